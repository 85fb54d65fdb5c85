/*
 * Sets and reads each LogConfig setting, shows the defaults, and how isDebug follows the stored
 * key, the marker file and the process-wide flag. Runs under Robolectric for its Context.
 * mvn -q test -Dtest=LogConfigExample
 */
package com.mellevex.examples;

import android.content.Context;

import cn.uc.paysdk.log.LogConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogConfigExample {
    /**
     * Reads every setting through the one instance it is given, so each line shows the values as
     * that instance reports them.
     */
    private static void print(String when, LogConfig config) {
        System.out.println(when + ": external " + config.getExternalStorageLimit() + ", internal "
                + config.getInternalStorageLimit() + ", upload level " + config.getUploadLevel()
                + ", file size " + config.getMaxLogFileSize() + ", days " + config.getMaxStorageDays()
                + ", per action file " + config.getMaxLogCountOfActionLogFile() + ", files "
                + config.getMaxLogFileNumber() + ", debug " + config.isDebug());
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LogConfig config = new LogConfig(context);
        print("defaults", config);
        // 4 << 20 is 4194304 bytes (4 MiB), and 512 << 10 is 524288 bytes (512 KiB).
        config.setExternalStorageLimit(4 << 20);
        config.setInternalStorageLimit(512 << 10);
        config.setUploadLevel(1);
        config.setMaxLogFileSize(4096);
        config.setMaxStorageDays(3);
        config.setMaxLogCountOfActionLogFile(50);
        config.setMaxLogFileNumber(20);
        config.setDebug(true);
        // Reading through a fresh LogConfig shows whether the values outlast the object that set
        // them.
        print("set, read by a new instance", new LogConfig(context));
        config.setDebug(false);
        print("debug key false", config);
        File marker = new File(context.getExternalFilesDir(null), "logconfig");
        // The marker is written into the app's external files directory.
        Files.writeString(marker.toPath(), "debug=true\n");
        print("marker file " + marker, config);
        marker.delete();
        // Printed after the marker is gone, so isDebug here depends only on the stored key and the
        // process-wide flag.
        print("marker deleted, flag stays for the process", config);
    }
}
