/*
 * Static entry points that run work on a shared cached thread pool, after a delay, or on the main
 * thread. A lazily built singleton owns the main-looper Handler, the cached pool and a one-thread
 * scheduler.
 */
package com.tencent.baseservice.cocosjsb.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
    private Handler uiHandler;

    private ThreadPool() {
        uiHandler = new Handler(Looper.getMainLooper());
        executorService = Executors.newCachedThreadPool();
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
    }

    private static volatile ThreadPool instance = null;

    /**
     * Double-checked locking; because instance is volatile, other threads see the fully built
     * object.
     */
    private static ThreadPool getInstance() {
        if (instance == null) {
            synchronized (ThreadPool.class) {
                if (instance == null) {
                    instance = new ThreadPool();
                }
            }
        }
        return instance;
    }

    // 线程池
    private ExecutorService executorService;
    private ScheduledExecutorService scheduledExecutorService;


    public static void post(Runnable runnable) {
        getInstance().executorService.execute(runnable);
    }

    public static void postDelayed(final Runnable runnable, final long delay) {
        // The single scheduler thread only waits out the delay, in milliseconds, then hands the
        // task to the cached pool, so a slow task cannot hold up other delayed tasks.
        getInstance().scheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                getInstance().executorService.execute(runnable);
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    public static void postUI(Runnable runnable) {
        getInstance().uiHandler.post(runnable);
    }

    public static void postUIDelayed(Runnable runnable, long delay) {
        // The delay is in milliseconds and the task runs on the main thread.
        getInstance().uiHandler.postDelayed(runnable, delay);
    }

}
