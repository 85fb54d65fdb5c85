/*
 * Checks LogConfig under Robolectric: its seven numeric settings start at fixed defaults and
 * outlive the instance that set them, while isDebug turns on from a stored key or from a marker
 * file in the external files dir. Once on, debug stays on and CommonVars.debugMode is set too.
 */
package cn.uc.paysdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.uc.paysdk.common.CommonVars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** LogConfig's settings, defaults and debug switch. */
@RunWith(RobolectricTestRunner.class)
public class LogConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the settings in one fixed order, so a whole configuration can be compared against a
     * single list.
     */
    private static List<Integer> settings(LogConfig config) {
        return List.of(config.getExternalStorageLimit(), config.getInternalStorageLimit(), config.getUploadLevel(),
                config.getMaxLogFileSize(), config.getMaxStorageDays(), config.getMaxLogCountOfActionLogFile(),
                config.getMaxLogFileNumber());
    }

    @Test
    public void settingsDefaultThenPersistAcrossInstances() {
        // A fresh instance must give the defaults, so this check runs before any setter writes.
        // The values set below are all distinct, so a swapped getter would show.
        assertEquals(List.of(1048576, 1048576, 3, 2048, 7, 0, 200), settings(new LogConfig(context)));
        LogConfig config = new LogConfig(context);
        config.setExternalStorageLimit(1);
        config.setInternalStorageLimit(2);
        config.setUploadLevel(4);
        config.setMaxLogFileSize(5);
        config.setMaxStorageDays(6);
        config.setMaxLogCountOfActionLogFile(7);
        config.setMaxLogFileNumber(8);
        // Read back through a new instance, so the values must outlive the instance that set them.
        assertEquals(List.of(1, 2, 4, 5, 6, 7, 8), settings(new LogConfig(context)));
    }

    @Test
    public void debugFollowsTheKeyThenTheMarkerWithinItsFirst100BytesThenStaysOn() throws Exception {
        // Cleared first, because the last assertion expects isDebug itself to have switched debug
        // mode on.
        CommonVars.debugMode = false;
        LogConfig config = new LogConfig(context);
        assertFalse(config.isDebug());
        config.setDebug(true);
        assertTrue(new LogConfig(context).isDebug());
        config.setDebug(false);
        File marker = new File(context.getExternalFilesDir(null), "logconfig");
        // The marker text starts at byte 95, so it runs past byte 100 and isDebug must ignore it.
        Files.writeString(marker.toPath(), "x".repeat(95) + "debug=true");
        assertFalse(config.isDebug());
        Files.writeString(marker.toPath(), "level=2\ndebug=true\n");
        assertTrue(config.isDebug());
        assertTrue(marker.delete());
        // Deleting the marker does not turn debug off again.
        assertTrue(config.isDebug());
        assertTrue(CommonVars.debugMode);
    }
}
