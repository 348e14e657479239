/*
 * An activity for uploading log paths under the logger's root directory. A click picks today's
 * path, plus the previous day's shortly after midnight. A long-press reveals a list of
 * subdirectories to choose from instead. Each choice goes through a confirmation dialog, then
 * uploadFiles runs LogUploadUtil on a ThreadPool worker. Results return through ThreadPool.postUI
 * before any toast or dialog, and the zip path reported during the upload is handed on so the
 * success dialog can share it.
 */
package com.tencent.baseservice.cocoslogger.upload.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tencent.baseservice.cocosjsb.JsBridge;
import com.tencent.baseservice.cocosjsb.log.Logger;
import com.tencent.baseservice.cocosjsb.util.AppUtils;
import com.tencent.baseservice.cocosjsb.util.ThreadPool;
import com.tencent.baseservice.cocoslogger.R;
import com.tencent.baseservice.cocoslogger.upload.LogUploadUtil;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogExplorerActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "LogExplorerActivity";

    ViewGroup mReportToday;
    TextView mReportTodayTxt;
    ListView mFileListView;
    /**
     * Dates are appended to this root with no separator, so the built paths are only right if the
     * root already ends with one.
     */
    private final String mRootPath = Logger.getRootDirectory();
    /**
     * Stack of directories whose last entry is listed by render; the root added in onCreate is the
     * only entry this class ever adds.
     */
    private ArrayList<File> mFileCache = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_log_file_browser);

        mReportToday = findViewById(R.id.report_today);
        mReportTodayTxt = findViewById(R.id.report_today_txt);
        mFileListView = findViewById(R.id.log_file_list_view);

        mReportToday.setOnClickListener(this);
        mReportToday.setOnLongClickListener(this);

        initView();

        // Must be in place before any render call, since render reads the last element and an
        // empty list would throw.
        mFileCache.add(new File(mRootPath));
    }

    private void initView() {
        // "MMdd" is only used in the label, e.g. the 5th of March shows as "0305".
        String date = new SimpleDateFormat("MMdd").format(new Date(System.currentTimeMillis()));
        mReportTodayTxt.setText("点击上传今天日志(" + date + ")");
        mFileListView.setVisibility(View.GONE);
        mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the ViewHolder set by LogFileAdapter.getView, whose file is
                // reassigned on every bind, so a recycled row still reports the file it currently
                // shows.
                final File fileItem = ((LogFileAdapter.ViewHolder) view.getTag()).file;
                if (fileItem != null && fileItem.exists()) {
                    // Wraps the single chosen path in a one-element list so it shares the
                    // confirmation and upload path used for today's logs.
                    onUploadClicked(new ArrayList<String>() {{
                        add(fileItem.getAbsolutePath());
                    }});
                } else {
                    Toast.makeText(LogExplorerActivity.this, "日志文件不存在！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.report_today) {
            List<String> logFiles = new ArrayList<>();
            logFiles.add(mRootPath + Logger.getDateFormat(Logger.dateFormatString).format(System.currentTimeMillis()));
            // In the first hours after midnight, also include the previous day's logs
            if (Integer.parseInt(new SimpleDateFormat("HH").format(System.currentTimeMillis())) <= 2) {
                logFiles.add(mRootPath + Logger.getDateFormat(Logger.dateFormatString).format(System.currentTimeMillis() - 1000 * 60 * 60 * 12));
            }
            onUploadClicked(logFiles);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.report_today) {
            Toast.makeText(this, "选择其他日期的日志", Toast.LENGTH_SHORT).show();
            mFileListView.setVisibility(View.VISIBLE);
            render();
        }
        // Returning true consumes the long-press, so the click upload is not also triggered.
        return true;
    }

    private void render() {
        // Lists only the directory at the top of the stack.
        File[] childFiles = getChildFiles(mFileCache.get(mFileCache.size() - 1));
        LogFileAdapter adapter = new LogFileAdapter(this, childFiles);
        mFileListView.setAdapter(adapter);

    }

    private File[] getChildFiles(File file) {
        return file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File childFile) {
                // Keeps only subdirectories and drops any whose name ends in "zipfile", so plain
                // files never appear in the list.
                return childFile != null && childFile.isDirectory() && !childFile.getName().endsWith("zipfile");
            }
        });
    }

    /**
     * Nothing is uploaded unless the user confirms; cancelling just closes the dialog.
     */
    private void onUploadClicked(final List<String> logPathList) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("确定上传该日志？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Toast.makeText(LogExplorerActivity.this, "正在上传中...", Toast.LENGTH_SHORT).show();
                        uploadFiles(logPathList);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    private void uploadFiles(List<String> logPathList) {
        // The upload runs off the UI thread, which is why the failure and success paths post back
        // with ThreadPool.postUI before touching the UI.
        ThreadPool.post(new Runnable() {
            @Override
            public void run() {
                // The paths are first passed through LogUploadUtil.filterUploadFiles, and only its
                // result is uploaded.
                LogUploadUtil.uploadLog(10000, "user", LogUploadUtil.filterUploadFiles(logPathList), new LogUploadUtil.UploadListener() {

                    // Per-upload state: set by onZipSuccess and read in onSuccess, so sharing
                    // depends on onZipSuccess arriving before onSuccess.
                    private String mZipFilePath;

                    @Override
                    public void onZipSuccess(String zipFilePath) {
                        mZipFilePath = zipFilePath;
                    }

                    @Override
                    public void onSuccess(String finalResult) {
                        Logger.e(TAG, "uploadLog FINISH - " + finalResult);
                        onUploadLogSuccess(finalResult, mZipFilePath);
                    }

                    @Override
                    public void onFail(final int errorCode, final String errorMsg) {
                        Logger.e(TAG, "uploadLog onFail - errorCode:" + errorCode + "  errorMsg:" + errorMsg);
                        ThreadPool.postUI(new Runnable() {
                            @Override
                            public void run() {
                                // The message is appended only when it is non-empty, e.g. code -1
                                // with "timeout" shows "-1, timeout", and with an empty message
                                // just "-1".
                                Toast.makeText(LogExplorerActivity.this, "日志上传失败，请稍后重试！\n" + errorCode + (TextUtils.isEmpty(errorMsg) ? "" : ", " + errorMsg), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onProgress(long count) {

                    }
                });

            }
        });
    }

    private void onUploadLogSuccess(final String finalResult, final String zipFilePath) {
        ThreadPool.postUI(new Runnable() {
            @Override
            public void run() {
                // The result is copied to the clipboard only when non-empty, matching the dialog
                // text, which mentions the clipboard only then.
                if (!TextUtils.isEmpty(finalResult)) {
                    AppUtils.copyToClipBoard(LogExplorerActivity.this, "日志路径：" + finalResult);
                }
                // A dialog is only shown while the activity is not finishing; otherwise a toast
                // reports the success.
                if (!isFinishing()) {
                    AlertDialog dialog = new AlertDialog.Builder(LogExplorerActivity.this).setMessage("日志上传成功" + (TextUtils.isEmpty(finalResult) ? "" : "\n文件路径已拷贝至剪贴板\n" + finalResult)).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("分享", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.d(TAG, "start log share");
                            // Shares the zip path captured by the listener, not finalResult.
                            shareLogFile(zipFilePath);
                        }
                    }).create();
                    dialog.show();
                } else {
                    Toast.makeText(LogExplorerActivity.this, "日志上传成功，文件路径已拷贝至剪贴板", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void shareLogFile(final String path) {
        File file = new File(path);
        // A missing zip is only logged; the share is abandoned without telling the user.
        if (!file.exists()) {
            Logger.e(TAG, "share log not exit");
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The grant flags let the receiving app open the content URI without holding storage
        // permissions.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(this, JsBridge.getApplicationContext().getPackageName() + ".provider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.setDataAndType(fileUri, "application/zip");
        // Checking resolveActivity first avoids an ActivityNotFoundException when no app accepts
        // the share.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Logger.e(TAG, "no app can receive share log");
        }
    }
}
