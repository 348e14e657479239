/*
 * Drives LogExplorerActivity through its UI. A tap on the report_today header asks for
 * confirmation and then uploads today's logs. The success dialog's positive button shares the zip
 * through a content URI. A long press lists the date folders so one can be uploaded. A failed
 * upload shows a toast with its code and text. setUp initialises the uploader directly and
 * registers the file provider, so uploads and share URIs work without JS.
 */
package com.tencent.baseservice.cocoslogger.upload.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.baseservice.GameTestBase;
import com.tencent.baseservice.cocosjsb.log.Logger;
import com.tencent.baseservice.cocoslogger.LoggerFileProvider;
import com.tencent.baseservice.cocoslogger.R;
import com.tencent.baseservice.cocoslogger.upload.CosXmlUploader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LogExplorerActivityTest extends GameTestBase {
    private LogExplorerActivity explorer;

    @Before
    public void setUp() throws Exception {
        // Resets the singleton before initCos so every test starts from the same uploader.
        setStatic(CosXmlUploader.class, "instance", null);
        CosXmlUploader.getInstance().initCos("logs-1250000000", "ap-guangzhou", "id", "key");
        // The share intent carries a content URI under this provider's authority, so the provider
        // has to be registered.
        Robolectric.setupContentProvider(LoggerFileProvider.class);
        explorer = Robolectric.buildActivity(LogExplorerActivity.class).setup().get();
    }

    /**
     * Clicks a button on the newest dialog and returns that dialog, so the caller can wait for the
     * one after it.
     */
    private static AlertDialog confirmLatestDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        return dialog;
    }

    /**
     * Polls until a dialog other than previous is the latest one, because the upload result shows
     * its dialog only later.
     */
    private static AlertDialog waitForDialogAfter(final AlertDialog previous) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestDialog() != previous;
            }
        });
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void tapOnHeaderUploadsTodayAndShareSendsTheZip() throws Exception {
        // Writes a line first, and the wait makes sure a log file exists before the header is
        // tapped.
        Logger.i("game", "today's line");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Logger.getAllLogFile().isEmpty();
            }
        });
        // Registers an app that accepts ACTION_SEND with application/zip, so the share intent has
        // a target.
        ComponentName receiver = new ComponentName("share.app", "share.app.Receiver");
        shadowOf(explorer.getPackageManager()).addActivityIfNotPresent(receiver);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "application/zip");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(explorer.getPackageManager()).addIntentFilterForActivity(receiver, filter);

        explorer.findViewById(R.id.report_today).performClick();
        AlertDialog confirm = confirmLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("确定上传该日志？", message(confirm));

        AlertDialog success = waitForDialogAfter(confirm);
        // The success text is followed by the object URL under the android/log path.
        assertTrue(message(success), message(success).startsWith("日志上传成功\n文件路径已拷贝至剪贴板\nhttps://logs-1250000000.cos.ap-guangzhou.myqcloud.com/android/log/"));

        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The share intent is only started once the main looper has run.
        shadowOf(getMainLooper()).idle();
        Intent share = shadowOf(explorer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/zip", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.tencent.baseservice.cocoslogger.provider", uri.getAuthority());
        // The zip is served from the log zipfile folder under a name beginning 10000_user_.
        assertTrue(uri.getPath(), uri.getPath().startsWith("/log/zipfile/10000_user_"));
    }

    @Test
    public void longPressListsDateFoldersAndTapUploadsOne() throws Exception {
        // One date folder with one file, plus a zipfile folder that the list must leave out, so
        // the count stays at 1.
        File folder = new File(Logger.getRootDirectory() + "2020-01-02");
        folder.mkdirs();
        new FileOutputStream(new File(folder, "2020-01-02_9.data")).close();
        new File(Logger.getRootDirectory() + "zipfile").mkdirs();

        explorer.findViewById(R.id.report_today).performLongClick();
        ListView list = explorer.findViewById(R.id.log_file_list_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("2020-01-02", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
        // Rows for folders hide the size field.
        assertEquals(View.GONE, row.findViewById(R.id.file_size).getVisibility());

        shadowOf(list).performItemClick(0);
        AlertDialog confirm = confirmLatestDialog(DialogInterface.BUTTON_POSITIVE);
        AlertDialog success = waitForDialogAfter(confirm);
        assertTrue(message(success), message(success).startsWith("日志上传成功"));
    }

    @Test
    public void aFailedUploadShowsTheFailureToastWithItsCode() throws Exception {
        // An empty date folder: uploading it is expected to fail with -10 and the no-log-file
        // text.
        new File(Logger.getRootDirectory() + "2020-01-03").mkdirs();
        explorer.findViewById(R.id.report_today).performLongClick();
        ListView list = explorer.findViewById(R.id.log_file_list_view);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        confirmLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("日志上传失败");
            }
        });
        assertEquals("日志上传失败，请稍后重试！\n-10, 日志文件不存在", ShadowToast.getTextOfLatestToast());
    }
}
