/*
 * Mirrors each message to Android logcat and, once a context is set, appends it to an hourly file
 * under the log folder. The level methods capture the time and a pid-tid/process header on the
 * calling thread, then post the file write to one shared HandlerThread, so all file work runs
 * there in order. The open stream and its path are static state that only that thread touches.
 * When the path changes, the stream is reopened and older files are pruned to a size budget,
 * keeping the newest. setContext must run first or file output is skipped.
 */
package com.tencent.baseservice.cocosjsb.log;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.baseservice.cocosjsb.util.AppUtils;
import com.tencent.baseservice.cocosjsb.util.EnvironmentUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * 控制日志
 * 1.限制磁盘使用的大小
 * 2.小于大小限制的日志落盘
 * 3.日志落盘方式:新建log子线程
 * 4.日志记录方式:时间,进程号-线程号/进程名,级别/tag,自定义日志
 *
 */
public class Logger {
    public static final String TAG = "Logger";

    /**
     * Size budget in bytes for all files under the log folder: 100*1024*1024 = 104857600.
     * setLogFilePolicy replaces it, and because the value is an int it can be at most about 2 GB.
     */
    private static int MAX_LOG_FILE_SIZE = 100 * 1024 * 1024;//100M

    /**
     * When false, clearOutOfLimitLogFiles returns at once and files keep accumulating.
     */
    private static boolean needWeedOut = true;//是否按照规定的size清理日志文件

    /**
     * Only checked for null before file output and passed to the process-name lookup; while it is
     * null, log2File logs an error to logcat and returns.
     */
    private static Context mContext;
    public static final String THREAD_WRITE_LOG = "thread_write_log";//保存log的线程名

    /**
     * Starts empty so the first write always differs from it, which opens the stream and runs
     * cleanup.
     */
    private static String prePath = "";//当前写入的log文件路径
    /**
     * Kept open between writes and replaced only when the file path changes; used only on the log
     * thread.
     */
    private static FileOutputStream fileOutputStream;
    private static long processId = -1;
    /**
     * Cached process name for line headers, filled on first use and looked up again while the
     * lookup keeps returning an empty string.
     */
    private static String processName = "";

    /**
     * 把log线程和handle做成共享，这样多次打印log不会创建很多线程
     */
    private static HandlerThread logThread;
    /**
     * Created lazily by getLogHandler; every file write is posted here, so lines are written in
     * posting order.
     */
    public static Handler logHandler;

    //提高SimpleDateFormat性能
    private static final HashMap<String, SimpleDateFormat> simpleFormatMap = new HashMap<String, SimpleDateFormat>(5);

    //log落盘文件的命名规则,小时为 2023-04-06/2023-04-06_10.data
    public static final String dateFormatString = "yyyy-MM-dd";
    public static final String timeFormatString = "MM-dd HH:mm:ss.SSS";

    /**
     * 未设置context时日志不会落盘；
     * setContext最好是在application初始化的时候就执行
     *
     * @param context
     */
    public static void setContext(Context context) {
        mContext = context;
    }

    /**
     * 设置是否按照规定的size清理日志文件
     *
     * @param clearOutOfSize     是否删除超出大小限制的日志文件,true表示删除
     * @param maxLogFileSizeByte 日志文件最大多大,单位:字节
     */
    public static void setLogFilePolicy(boolean clearOutOfSize, int maxLogFileSizeByte) {
        needWeedOut = clearOutOfSize;
        MAX_LOG_FILE_SIZE = maxLogFileSizeByte;
    }

    //提高SimpleDateFormat性能
    public static SimpleDateFormat getDateFormat(String pattern) {
        // Builds one SimpleDateFormat per pattern on first request; later requests for the same
        // pattern get that same instance back.
        if (simpleFormatMap.containsKey(pattern)) {
            return simpleFormatMap.get(pattern);
        }
        simpleFormatMap.put(pattern, new SimpleDateFormat(pattern));
        return simpleFormatMap.get(pattern);
    }

    public static void i(String tag, String msg, Throwable tr) {
        // The stack trace goes after a newline. Because msg is concatenated, a null msg becomes
        // the text "null" and is still logged.
        i(tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void i(String tag, String msg) {
        // A null message is dropped from both logcat and the file.
        if (msg == null) {
            return;
        }
        Log.i(tag, msg);
        // Logcat gets the message right away; the file write is only queued.
        log2File("I", tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        d(tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void d(String tag, String msg) {
        if (msg == null) {
            return;
        }
        Log.d(tag, msg);
        log2File("D", tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        w(tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void w(String tag, String msg) {
        if (msg == null) {
            return;
        }
        Log.w(tag, msg);
        log2File("W", tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        e(tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void e(String tag, String msg) {
        if (msg == null) {
            return;
        }
        Log.e(tag, msg);
        log2File("E", tag, msg);
    }

    /**
     * 日志目录
     *
     */
    public static String getRootDirectory() {
        // The path ends in "/log/", so getLogFilePath can append the date folder without adding a
        // separator.
        return EnvironmentUtil.getLogFolderPath();
    }

    private static void log2File(final String level, final String tag, final String msg) {

        // Without a context nothing is queued; the message has already reached logcat.
        if (mContext == null) {
            Log.e(TAG, "context is empty,please setContext!");
            return;
        }

        // Time and thread header are taken here on the caller's thread. Inside the Runnable they
        // would report the log thread's pid-tid and the moment of writing instead.
        final long time = System.currentTimeMillis();
        final String threadHeader = getLogThreadHead();
        getLogHandler().post(new Runnable() {
            @Override
            public void run() {
                String filePath = "";
                String timeHeader = getLogDateHead(time);
                try {
                    filePath = getLogFilePath();
                    File file = new File(filePath);
                    // Creates the per-day date folder the first time a file in it is needed.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // The path differs on the first write and whenever the hour or day rolls over.
                    // Only then is the old stream closed, a new one opened in append mode so an
                    // existing file for this hour keeps its lines, and pruning run, so cleanup
                    // costs one scan per new file.
                    if (!prePath.equals(filePath)) {
                        if (null != fileOutputStream) {
                            fileOutputStream.close();
                        }
                        fileOutputStream = new FileOutputStream(file, true);
                        prePath = filePath;
                        clearOutOfLimitLogFiles();
                    }
                    // Line layout: "<MM-dd HH:mm:ss.SSS> <pid>-<tid>/<process> E/Tag: text",
                    // ending in a newline.
                    String logString = timeHeader + " " +
                            threadHeader + " " +
                            level + "/" + tag + ": " + msg + "\n";
                    fileOutputStream.write(logString.getBytes());
                    fileOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("log", "log to file failed,message is " + e.getMessage());
                }
            }
        });
    }

    /**
     * Synchronized so that concurrent first log calls create one HandlerThread and one Handler;
     * later calls return the cached handler.
     */
    private synchronized static Handler getLogHandler() {
        if (null == logHandler) {
            if (null == logThread) {
                logThread = new HandlerThread(THREAD_WRITE_LOG);
                logThread.start();
            }
            logHandler = new Handler(logThread.getLooper());
        }
        return logHandler;
    }

    private static String getLogFilePath() {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = getDateFormat(dateFormatString);
        long time = System.currentTimeMillis();

        // Builds root + date folder + date_hour.data. The hour comes from Calendar.HOUR_OF_DAY
        // without padding, so 9 o'clock gives "_9.data" and 21 gives "_21.data".
        return getRootDirectory() +
                dateFormat.format(time) + File.separator +
                dateFormat.format(time) + "_" +
                cal.get(Calendar.HOUR_OF_DAY) + ".data";
    }

    //如：04-06 13:53:39.354
    private static String getLogDateHead(long time) {
        return getDateFormat(timeFormatString).format(new Date(time));
    }

    //如：21284-21287/com.example.app
    private static String getLogThreadHead() {

        // Read on the logging caller's thread, so tid identifies the thread that logged.
        int pid = android.os.Process.myPid();
        long tid = android.os.Process.myTid();
        // Looked up once. AppUtils returns "" on failure, which leaves this field empty, so the
        // lookup is repeated on the next call.
        if (TextUtils.isEmpty(processName)) {
            processName = AppUtils.getCurrentProcessName(mContext);
        }
        return pid + "-" + tid + '/' + processName;
    }

    /**
     * 清除超出限制的日志文件
     */
    private static void clearOutOfLimitLogFiles() {

        if (!needWeedOut) {
            return;
        }

        File file = new File(getRootDirectory());
        ArrayList<File> fileList = getFilesRecursively(file);

        try {
            // Sorts newest first: compare returns 1 when rhs was modified later than lhs.
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    long diffLastModified = rhs.lastModified() - lhs.lastModified();
                    return diffLastModified > 0 ? 1 : diffLastModified == 0 ? 0 : -1;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Walking from newest to oldest, sizes are summed. The first file that pushes the total
        // over MAX_LOG_FILE_SIZE is deleted, and so is every older file. Example with a 100-byte
        // limit and files of 60, 30, 20 and 10 bytes: the totals are 60, 90, 110, so the 20- and
        // 10-byte files go.
        boolean shouldDelete = false;
        long totalLength = 0;
        for (int i = 0; i < fileList.size(); i++) {

            File targetFile = fileList.get(i);

            if (shouldDelete) {
                deleteFile(targetFile);
            } else {
                totalLength += targetFile.length();
                if (totalLength > MAX_LOG_FILE_SIZE) {
                    shouldDelete = true;
                    deleteFile(targetFile);
                }
            }
        }

        // Runs after the deletions so that date folders left empty are removed too.
        clearEmptyDirRecursively(file);
    }

    private static void deleteFile(File file) {

        if (null != file) {
            try {
                boolean success = file.delete();

                Log.d(TAG, "delete file:" + file.getAbsolutePath() + " " + success);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Depth-first list of regular files only. Folders are descended into but not returned, and a
     * folder whose listFiles is null adds nothing.
     */
    private static ArrayList<File> getFilesRecursively(File rootFile) {
        ArrayList<File> files = new ArrayList<File>();
        if (rootFile == null) return files;

        Log.d(TAG, "scan " + (rootFile.isDirectory() ? "folder" : "file") + ":" + rootFile.getAbsolutePath());

        if (rootFile.isDirectory()) {
            File[] childFiles = rootFile.listFiles();
            if (childFiles != null)
                for (File childFile : childFiles) {
                    files.addAll(getFilesRecursively(childFile));
                }
        } else files.add(rootFile);

        return files;
    }

    /**
     * Children are cleaned first and the folder is then listed again, so a folder that becomes
     * empty through its children's removal is deleted in the same pass; the root folder itself is
     * included.
     */
    private static void clearEmptyDirRecursively(File dir) {

        //僅考慮資料夾的狀況
        if (dir.isDirectory()) {

            File[] subFiles = dir.listFiles();
            if (subFiles != null)
                for (File file : subFiles) {
                    clearEmptyDirRecursively(file);
                }

            File[] newSubFiles = dir.listFiles();

            if (newSubFiles != null && newSubFiles.length == 0) {
                //是空目錄，可以删除
                boolean success = dir.delete();
                Log.d(TAG, "delete folder:" + dir.getAbsolutePath() + " " + success);
            }
        }
    }


    /**
     * Returns every file under the log folder in traversal order, not sorted by age.
     */
    public static ArrayList<File> getAllLogFile() {
        return getFilesRecursively(new File(getRootDirectory()));
    }

}
