/*
 * Collects log files, packs them into one zip and hands the zip to CosXmlUploader.
 * filterUploadFiles turns directory or file paths into a deduplicated list of files with log
 * extensions. When a directory path ends in a date, it also adds that day's Apollo files and the
 * MSDK log. uploadLog zips the list under the Logger root and uploads it, reporting through
 * UploadListener, and failures before the upload starts use the negative codes declared here.
 * uploadTraceFile uploads an existing file to the trace folder and deletes it after success.
 */
package com.tencent.baseservice.cocoslogger.upload;

import android.text.TextUtils;

import com.tencent.baseservice.cocosjsb.JsBridge;
import com.tencent.baseservice.cocosjsb.log.Logger;
import com.tencent.baseservice.cocosjsb.util.EnvironmentUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogUploadUtil {
    public final static String TAG = LogUploadUtil.class.getSimpleName();
    /**
     * Reported when zipFile returns null or the zip does not exist afterwards.
     */
    public static final int UPLOAD_CODE_ZIP_FAIL = -20;
    /**
     * Reported when the file list is null or empty, before anything is written.
     */
    public static final int UPLOAD_CODE_LOG_FILE_NOT_EXISTS = -10;

    /**
     * Copy buffer of 102400 bytes, allocated once per zip entry.
     */
    private final static int BUFFER_SIZE = 1024 * 100;

    /**
     * Everything up to the start of the upload runs on the caller's thread, including writing the
     * zip, which is why LoggerApi calls this from a worker thread. onZipSuccess fires before the
     * upload begins, and the later callbacks come from the COS listeners.
     */
    public static void uploadLog(long userId, String nickName, ArrayList<File> arrayLogFiles, UploadListener listener) {
        if (arrayLogFiles == null || arrayLogFiles.size() == 0) {
            listener.onFail(UPLOAD_CODE_LOG_FILE_NOT_EXISTS, "日志文件不存在");
            return;
        }

        //先压缩
        File zipFile = zipFile(userId, userId + "_" + (!TextUtils.isEmpty(nickName) && nickName.length() > 10 ? nickName.substring(0, 10) : nickName), arrayLogFiles);
        // The zip name starts as userId_nickname, with the nickname cut to its first 10
        // characters. For example, 42 and "abcdefghijkl" give 42_abcdefghij, and a null nickname
        // becomes the text null.
        if (zipFile != null && zipFile.exists()) {
            listener.onZipSuccess(zipFile.getAbsolutePath());

            //上传压缩文件
            upload(userId, zipFile, listener);
        } else {
            listener.onFail(UPLOAD_CODE_ZIP_FAIL, "日志文件压缩失败");
        }
    }

    /**
     * Returns the new zip file, or null if it cannot be created or if any log file fails to open.
     */
    public static File zipFile(long userId, String zipName, ArrayList<File> arrayLogFiles) {
        ZipOutputStream zos = null;
        FileOutputStream fos = null;

        long currentTimeMillis = System.currentTimeMillis();
        if (zipName != null) {
            // Without this, slashes would turn part of the nickname into a subdirectory of
            // zipfile.
            zipName = zipName.replace('/', '_').replace('\\', '_');
        }
        // The final name is <zipName>_<MMdd>_<millis>.zip. The millisecond stamp gives each call
        // on the same day a different file.
        zipName = String.format("%s_%s_%d.zip", zipName, new SimpleDateFormat("MMdd").format(new Date(currentTimeMillis)), currentTimeMillis);

        File zipFile = new File(Logger.getRootDirectory() + "/zipfile/" + zipName);
        if (zipFile.getParentFile() != null && !zipFile.getParentFile().exists()) {
            zipFile.getParentFile().mkdirs();
        }
        if (zipFile.exists()) {
            zipFile.deleteOnExit();
        }
        try {
            zipFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(TAG, "create zip file failed,message is " + e.getMessage());
            return null;
        }

        try {

            fos = new FileOutputStream(zipFile);
            zos = new ZipOutputStream(fos);

            for (File logFile : arrayLogFiles) {
                String fileName = userId + "_" + logFile.getName();
                // This is opened outside the inner try, so a file that cannot be opened aborts the
                // whole zip through the outer catch and returns null.
                FileInputStream fileInputStream = new FileInputStream(logFile);
                ZipEntry zipEntry = new ZipEntry(fileName);
                zipEntry.setSize(logFile.length());

                // An error while copying one file is only printed, and the loop goes on with the
                // next file.
                try {
                    zos.putNextEntry(zipEntry);
                    int bytesRead = 0;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    // read returns -1 at end of file, which ends the loop.
                    while ((bytesRead = fileInputStream.read(buffer)) >= 0) {
                        zos.write(buffer, 0, bytesRead);
                    }
                    zos.flush();
                    zos.closeEntry();
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fileInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            // finish writes the zip central directory, and without it the archive cannot be read.
            zos.finish();
            zos.close();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "add logFile to zip failed,message is " + e.getMessage());
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return zipFile;
    }

    /**
     * Forwards every callback unchanged to the caller's listener. The zip stays on disk after the
     * upload.
     */
    private static void upload(long userId, File zipFile, UploadListener listener) {
        String cosPath = CosXmlUploader.generateCosPath(zipFile, userId);
        CosXmlUploader.getInstance().upload(cosPath, zipFile.getAbsolutePath(), new UploadListener() {
            @Override
            public void onZipSuccess(String zipPath) {
                listener.onZipSuccess(zipPath);
            }

            @Override
            public void onProgress(long progress) {
                listener.onProgress(progress);
            }

            @Override
            public void onSuccess(String logPath) {
                listener.onSuccess(logPath);
            }

            @Override
            public void onFail(int responseCode, String message) {
                listener.onFail(responseCode, message);
            }
        });
    }

    /**
     * Unlike upload, this takes an already existing file, uses the trace folder and deletes the
     * local file once the upload succeeds.
     */
    public static void uploadTraceFile(long userId, File zipFile, UploadListener listener) {
        String cosPath = CosXmlUploader.generateCosPathForTraceFile(zipFile, userId);
        CosXmlUploader.getInstance().upload(cosPath, zipFile.getAbsolutePath(), new UploadListener() {
            @Override
            public void onZipSuccess(String zipPath) {
                listener.onZipSuccess(zipPath);
            }

            @Override
            public void onProgress(long progress) {
                listener.onProgress(progress);
            }

            @Override
            public void onSuccess(String logPath) {
                listener.onSuccess(logPath);

                // The path is read before deletion so it can still be logged.
                String zipFileAbsolutePath = zipFile.getAbsolutePath();
                boolean delete = zipFile.delete();
                Logger.i(TAG, "delete zipFile " + (delete? "success" : "failed") + ", path is " + zipFileAbsolutePath);
            }

            @Override
            public void onFail(int responseCode, String message) {
                listener.onFail(responseCode, message);
            }
        });
    }


    /**
     * Progress reporting for one upload. Failures raised before the transfer starts use this
     * class's codes, and COS failures use -1.
     */
    public interface UploadListener {
        /**
         * 将日志文件压缩成zip包成功
         *
         * @param zipPath zip日志文件的绝对路径
         */
        void onZipSuccess(String zipPath);

        /**
         * 上传进度
         *
         * @param progress 已经上传的进度
         */
        void onProgress(long progress);

        /**
         * 上传日志文件成功
         *
         * @param logUrl 上传成功之后的url
         */
        void onSuccess(String logUrl);

        /**
         * 上传日志文件失败
         *
         * @param responseCode 上传失败的错误码，可参考LogUploadUtil中的常量
         * @param message      上传失败的消息
         */
        void onFail(int responseCode, String message);
    }

    /**
     * Merges the results for several paths, keeping the first file seen for each absolute path.
     * With today's and yesterday's folders, the shared MSDK log therefore appears only once.
     */
    public static ArrayList<File> filterUploadFiles(List<String> logFileContainerPathList) {
        ArrayList<File> result = new ArrayList<>();

        ArrayList<String> files = new ArrayList<>();
        for (String logFileContainerPath : logFileContainerPathList) {
            for (File file : filterUploadFiles(logFileContainerPath)) {
                if (!files.contains(file.getAbsolutePath())) {
                    result.add(file);
                    files.add(file.getAbsolutePath());
                }
            }
        }
        files.clear();

        return result;
    }

    /**
     * Returns an empty list for an empty or missing path. A plain file is kept only if it passes
     * isValidLogFile.
     */
    public static ArrayList<File> filterUploadFiles(String logFileContainerPath) {
        ArrayList<File> arrayFiles = new ArrayList<>();

        if (TextUtils.isEmpty(logFileContainerPath)) {
            return arrayFiles;
        }


        File logFile = new File(logFileContainerPath);
        if (!logFile.exists()) {
            return arrayFiles;
        }

        if (logFile.isDirectory()) {
            // Only direct children with a log extension are taken, and subdirectories are not
            // searched.
            File[] files = logFile.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (isValidLogFile(pathname)) {
                        return true;
                    }

                    return false;
                }
            });

            if (files != null && files.length != 0) {
                for (File file : files) {
                    arrayFiles.add(file);
                }
            }

            // 目录名以日期结尾时，额外上传同日期的Apollo和MSDK日志
            if (logFileContainerPath.length() >= "2018-08-08".length()) {
                // The last ten characters are taken as the date with hyphens removed. A path
                // ending in 2018-08-08 yields 20180808, which selects files named Apollo_20180808
                // followed by anything.
                String folderDate = logFileContainerPath.substring(logFileContainerPath.length() - "2018-08-08".length()).replaceAll("-", "");

                //Apollo日志上传
                File externalDir = JsBridge.getApplicationContext().getExternalCacheDir();
                // getExternalCacheDir returns null when external storage is unavailable, and the
                // Apollo files are then skipped.
                if (externalDir != null) {
                    String apolloLogDir = externalDir.getAbsolutePath() + "/Apollo";
                    File apolloLogDirFile = new File(apolloLogDir);
                    if (apolloLogDirFile.exists() && apolloLogDirFile.isDirectory()) {
                        File[] apolloFiles = apolloLogDirFile.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File pathname) {
                                return isValidLogFile(pathname) && pathname.getName().startsWith("Apollo_" + folderDate);
                            }
                        });

                        if (apolloFiles != null) {
                            for (File apolloFile : apolloFiles) {
                                arrayFiles.add(apolloFile);
                            }
                        }
                    }
                }

                //MSDKLog日志上传
                File msdkLogFile = new File(EnvironmentUtil.getUserDirectoryExternal() + "/MSDKLog.log.0");
                // Added whenever it exists, without the extension check, for every date-named
                // directory. The list-level filterUploadFiles removes the repeats.
                if (msdkLogFile.exists()) {
                    arrayFiles.add(msdkLogFile);
                }
            }
        } else {
            if (isValidLogFile(logFile)) {
                arrayFiles.add(logFile);
            }
        }

        return arrayFiles;
    }

    /**
     * Accepts existing files ending in .log, .xlog or .data. MSDKLog.log.0, for example, would not
     * pass.
     */
    private static boolean isValidLogFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }

        String fileName = file.getName();
        if (fileName.endsWith(".log") || fileName.endsWith(".xlog") || fileName.endsWith(".data")) {
            return true;
        }

        return false;
    }
}
