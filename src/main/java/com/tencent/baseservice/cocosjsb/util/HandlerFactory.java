/*
 * Hands out one Handler per HandlerEnum value from a single instance; the only value is lockstep,
 * which is backed by a HandlerThread created on demand.
 */
package com.tencent.baseservice.cocosjsb.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * cocosjsb 的线程工具类
 */
public class HandlerFactory
{
    public static HandlerFactory instance = new HandlerFactory();
    private Handler handlerLockstep;
    private HandlerThread threadLockstep;
    private final Object lock = new Object();

    private static HandlerFactory getInstance()
    {
        return instance;
    }

    private HandlerFactory()
    {
    }

    private synchronized Handler getLockstepHandler()
    {
        // Recreates the thread and handler when none exists yet or the thread has died or been
        // interrupted; synchronized so that two callers cannot start two threads.
        if (handlerLockstep == null || threadLockstep == null || !threadLockstep.isAlive() || threadLockstep.isInterrupted())
        {
            threadLockstep = new HandlerThread(HandlerEnum.lockstep.name());
            threadLockstep.start();
            handlerLockstep = new Handler(threadLockstep.getLooper());
        }
        return handlerLockstep;
    }

    public static Handler getHandler(HandlerEnum handlerType)
    {
        switch (handlerType)
        {
            case lockstep:
                return getInstance().getLockstepHandler();
            default:
                // Any other enum value yields null.
                return null;
        }
    }

    public enum HandlerEnum
    {
        lockstep,
    }
}
