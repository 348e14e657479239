/*
 * Checks where Logger writes lines and how it trims old files. A line goes into an hour file
 * inside a date folder under the external files log folder. When the file switches, the oldest
 * files over the size limit are deleted, and so is a date folder that is left empty.
 */
package com.tencent.baseservice.cocosjsb.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.baseservice.GameTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest extends GameTestBase {

    /**
     * Builds the expected path: a yyyy-MM-dd folder holding date_hour.data, where the hour is
     * unpadded on the 24-hour clock. A test that runs across an hour boundary would get a
     * different name.
     */
    private File hourFile() {
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return new File(activity.getExternalFilesDir(null), "log/" + date + "/" + date + "_" + hour + ".data");
    }

    @Test
    public void linesGoToTheHoursFileUnderTheDateFolder() throws Exception {
        Logger.w("tag", "warned");
        File file = waitForLine(" W/tag: warned\n");
        assertEquals(hourFile(), file);
        assertTrue(Logger.getAllLogFile().contains(file));
    }

    @Test
    public void theOldestFilesPastTheLimitAreWeededOutWhenTheFileSwitches() throws Exception {
        long now = System.currentTimeMillis();
        // Three 600-byte files make 1800 bytes, dated oldest first. A 1500-byte limit means
        // deleting just the oldest, which leaves 1200.
        File oldest = makeFile("2019-12-30/2019-12-30_1.data", now - 3000000);
        File older = makeFile("2019-12-31/2019-12-31_1.data", now - 2000000);
        File newer = makeFile("2019-12-31/2019-12-31_2.data", now - 1000000);
        Logger.setLogFilePolicy(true, 1500);
        try {
            Logger.i("tag", "switch");
            assertEquals(hourFile(), waitForLine("switch"));
        } finally {
            // The policy is static, so it is restored in finally to keep the small limit out of
            // later tests.
            Logger.setLogFilePolicy(true, 100 * 1024 * 1024);
        }
        assertFalse(oldest.exists());
        assertFalse(oldest.getParentFile().exists());
        assertTrue(older.exists());
        assertTrue(newer.exists());
        // The two kept files plus the new hour file.
        assertEquals(3, Logger.getAllLogFile().size());
    }

    private static File makeFile(String name, long modified) throws Exception {
        File file = new File(Logger.getRootDirectory() + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[600]);
        file.setLastModified(modified);
        return file;
    }
}
