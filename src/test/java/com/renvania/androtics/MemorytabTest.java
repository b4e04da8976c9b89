/*
 * Checks Memorytab under Robolectric by faking available RAM through the ActivityManager shadow
 * and storage through ShadowStatFs, then reading the value column of the rows. Row 2 holds free
 * RAM, which a Timer refreshes, so tests poll the main looper until that text changes rather than
 * asserting right after setup.
 */
package com.renvania.androtics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import renvania.cpu.identifier.pro.R;

@RunWith(RobolectricTestRunner.class)
public class MemorytabTest {

    private static String value(LinearLayout root, int row) {
        // The row's second child is its value TextView; a child that is not a row layout throws
        // ClassCastException.
        return ((TextView) ((LinearLayout) root.getChildAt(row)).getChildAt(1)).getText().toString();
    }

    private static void setAvailMem(long bytes) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = bytes;
        shadowOf(am).setMemoryInfo(mi);
    }

    /** Waits for the Timer's next post to reach the main looper, then runs it. */
    private static void nextTick(LinearLayout root, String before) throws InterruptedException {
        // Polls up to 50 times at 100 ms, about five seconds, and returns silently if the text
        // never changes, leaving the assertions to fail.
        for (int i = 0; i < 50 && value(root, 2).equals(before); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsRamAndStorageRowsAndRefreshesFreeMemory() throws Exception {
        // 6000000 blocks of 4096 bytes, 3000000 of them free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 6000000, 3000000, 3000000);
        // 1610612736 bytes is 1.5 GiB, expected below as "1.50 GB".
        setAvailMem(1610612736L);
        ActivityController<Memorytab> controller = Robolectric.buildActivity(Memorytab.class).setup();
        LinearLayout root = controller.get().findViewById(R.id.memroot);
        try {
            // Free RAM starts out empty, so the first change marks the first tick.
            nextTick(root, "");

            // RAM, swap and internal storage rows; no SD card on this machine, so its two rows go
            assertEquals(8, root.getChildCount());
            int memTotalKb = 0;
            // Total RAM comes from the host's /proc/meminfo in kB, divided by 1024 twice and
            // formatted to two decimals.
            for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
                if (line.startsWith("MemTotal:")) memTotalKb = Integer.parseInt(line.replaceAll("\\D", ""));
            }
            assertEquals(String.format("%.2f", memTotalKb / (1024f * 1024f)) + " GB", value(root, 1));
            assertEquals("12 GB", value(root, 0)); // these machines have 24 GiB
            assertEquals("1.50 GB", value(root, 2));
            assertTrue(value(root, 3).matches("\\d+(\\.\\d+)? [MG]B"));
            // 6000000 x 4096 = 24,576,000,000 bytes, divided by 1024³ is 22.888, so 22.89 GB; the
            // 3000000 free blocks give 11.44 GB.
            assertEquals("22.89 GB", value(root, 6));
            assertEquals("11.44 GB", value(root, 7));

            setAvailMem(512L * 1024 * 1024);
            // 512 MiB is shown as a whole "512 MB", not in GB.
            nextTick(root, "1.50 GB");
            assertEquals("512 MB", value(root, 2));
        } finally {
            // Destroys the activity even when an assertion fails.
            controller.destroy();
        }
    }

    @Test
    public void dropsTheRowsOfAVolumeWithNoBlocks() {
        ActivityController<Memorytab> controller = Robolectric.buildActivity(Memorytab.class).setup();
        LinearLayout root = controller.get().findViewById(R.id.memroot);
        controller.destroy();
        // With no StatFs stats registered the volume has no blocks, so its two rows are dropped: 8
        // - 2 = 6.
        assertEquals(6, root.getChildCount());
    }

    @Test
    public void sdCardNameHasDigitsAndNoLowerCase() {
        // Built with new rather than through Robolectric, since only the two string checks are
        // called.
        Memorytab tab = new Memorytab();
        assertTrue(tab.hasNoLowerCase("1A2B-3C4D") && tab.containsDigit("1A2B-3C4D"));
        assertFalse(tab.hasNoLowerCase("sdcard1"));
        assertFalse(tab.containsDigit("USBDRIVE"));
        assertFalse(tab.containsDigit(""));
    }
}
