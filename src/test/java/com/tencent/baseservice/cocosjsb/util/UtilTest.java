/*
 * Exercises the small helpers of the util package on the game host. It covers joining and slicing
 * byte arrays, big-endian 4-byte int conversion, left padding, a month-and-day string, and logging
 * bytes in decimal and hex. It also covers the process name, copying to the clipboard, ThreadPool
 * posting to workers and to the main looper, the shared lockstep handler thread, and the log
 * folder path.
 */
package com.tencent.baseservice.cocosjsb.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.baseservice.GameTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilTest extends GameTestBase {

    @Test
    public void byteUtil() {
        byte[] a = {1, 2};
        byte[] b = {3};
        assertArrayEquals(new byte[]{1, 2, 3}, ByteUtil.concatBytes(a, b));
        // When the first array is null, the second one itself comes back rather than a copy, and
        // two nulls give an empty array.
        assertSame(b, ByteUtil.concatBytes(null, b));
        assertArrayEquals(new byte[0], ByteUtil.concatBytes(null, null));

        byte[] five = {1, 2, 3, 4, 5};
        // subByteArray keeps the first n bytes and gives null when n is larger than the length.
        // sliceByteArray keeps the bytes from index n onward, and the test expects null for n of
        // 0.
        assertArrayEquals(new byte[]{1, 2}, ByteUtil.subByteArray(five, 2));
        assertNull(ByteUtil.subByteArray(five, 6));
        assertArrayEquals(new byte[]{3, 4, 5}, ByteUtil.sliceByteArray(five, 2));
        assertNull(ByteUtil.sliceByteArray(five, 0));

        // Big-endian order: 258 is 1*256 + 2, so the bytes are 0, 0, 1, 2. The value -2 has to
        // round-trip through the sign bit.
        assertArrayEquals(new byte[]{0, 0, 1, 2}, ByteUtil.intToBytes4(258));
        assertEquals(258, ByteUtil.bytes4ToInt(new byte[]{0, 0, 1, 2}));
        assertEquals(-2, ByteUtil.bytes4ToInt(ByteUtil.intToBytes4(-2)));

        // Pads to width 3 with the fill character, and a longer number such as 1234 is kept whole.
        assertEquals("007", ByteUtil.makeUpInFront(7, 3, '0'));
        assertEquals("1234", ByteUtil.makeUpInFront(1234, 3, '0'));

        Calendar calendar = Calendar.getInstance();
        // Calendar months start at zero, which is why the constant is used. The expected text is
        // month and day with their Chinese unit signs and no padding.
        calendar.set(2023, Calendar.AUGUST, 28);
        assertEquals("8月28日", ByteUtil.getMonthAndDayDateStr(calendar.getTimeInMillis()));

        ByteUtil.printBytes("bytes", new byte[]{(byte) 255, 10});
        ByteUtil.printBytesWithHex("hex", new byte[]{(byte) 255, 10});
        // In decimal, each byte is followed by three spaces, and 255 shows that bytes are read
        // unsigned. In hex, each byte is two uppercase digits followed by two spaces.
        assertEquals("255   10   ", ShadowLog.getLogsForTag("bytes").get(0).msg);
        assertEquals("FF  0A  ", ShadowLog.getLogsForTag("hex").get(0).msg);
    }

    @Test
    public void appUtilsNamesTheProcessAndCopiesToTheClipboard() {
        assertEquals(activity.getPackageName(), AppUtils.getCurrentProcessName(activity));
        AppUtils.copyToClipBoard(activity, "copied");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void threadPoolRunsOnWorkersAndOnTheMainLooper() throws Exception {
        // The latch counts only runs that happen off the main looper, so both the plain post and
        // the delayed post have to land on workers within five seconds.
        final CountDownLatch worker = new CountDownLatch(2);
        Runnable offMain = new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    worker.countDown();
                }
            }
        };
        ThreadPool.post(offMain);
        ThreadPool.postDelayed(offMain, 50);
        assertTrue(worker.await(5, TimeUnit.SECONDS));

        final boolean[] ran = new boolean[2];
        ThreadPool.postUI(new Runnable() {
            @Override
            public void run() {
                ran[0] = true;
            }
        });
        ThreadPool.postUIDelayed(new Runnable() {
            @Override
            public void run() {
                ran[1] = true;
            }
        }, 1000);
        // idle runs only the tasks that are due now, so the 1000 ms task waits until the shadow
        // clock moves forward one second.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);
        assertFalse(ran[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ran[1]);
    }

    @Test
    public void handlerFactoryKeepsOneLockstepThread() throws Exception {
        Handler handler = HandlerFactory.getHandler(HandlerFactory.HandlerEnum.lockstep);
        // The same enum value returns the same handler, and that handler runs on a thread named
        // lockstep.
        assertSame(handler, HandlerFactory.getHandler(HandlerFactory.HandlerEnum.lockstep));
        final String[] name = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                name[0] = Thread.currentThread().getName();
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("lockstep", name[0]);
    }

    @Test
    public void environmentUtilPutsLogsUnderExternalFiles() {
        // The expected path ends with a slash, so callers can append file names directly.
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath() + "/log/", EnvironmentUtil.getLogFolderPath());
    }
}
