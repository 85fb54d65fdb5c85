/*
 * Persists the logging settings in a private SharedPreferences file named by PREFS_NAME, with one
 * key per setting. When a key has never been written, the DEFAULT_ constants are used instead.
 * Every getter and setter reopens the preferences through the held Context, so a value written by
 * one instance is seen by any other instance in the same app. Setters use commit, which writes
 * synchronously before returning. The debug switch also checks a process-wide flag and a marker
 * file on external storage, and a match in that file sets the process-wide flag.
 */
package cn.uc.paysdk.log;

import android.content.Context;
import android.content.SharedPreferences;

import cn.uc.paysdk.config.SdkFlags;
import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.security.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class LogConfig {
    /**
     * 1048576 is 1024 * 1024; both storage-limit getters return this value until a setter stores
     * another.
     */
    public static final int DEFAULT_EXTERNAL_STORAGE_LIMIT = 1048576;// 1M
    public static final int DEFAULT_INTERNAL_STORAGE_LIMIT = 1048576;// 1M
    public static final int DEFAULT_UPLOAD_LEVEL = 3;
    public static final int DEFAULT_MAX_LOG_FILE_SIZE = 2048;
    public static final int DEFAULT_MAX_STORAGE_DAYS = 7;
    public static final int DEFAULT_MAX_LOG_COUNT_OF_ACTION_LOG_FILE = 0;
    public static final int DEFAULT_MAX_LOG_FILE_NUMBER = 200;

    /**
     * The same name serves as the preferences file name and as the name of the debug marker file
     * that checkDebugFile reads.
     */
    private static final String PREFS_NAME = "logconfig";

    private static final String KEY_EXTERNAL_STORAGE_LIMIT = "externalStorageLimit";
    private static final String KEY_INTERNAL_STORAGE_LIMIT = "internalStorageLimit";
    private static final String KEY_IS_DEBUG = "isDebug";
    private static final String KEY_UPLOAD_LEVEL = "uploadLevel";
    private static final String KEY_MAX_LOG_FILE_SIZE = "maxLogFileSize";
    private static final String KEY_MAX_STORAGE_DAYS = "maxStorageDays";
    private static final String KEY_MAX_LOG_COUNT_OF_ACTION_LOG_FILE = "maxLogCountOfActionLogFile";
    private static final String KEY_MAX_LOG_FILE_NUMBER = "maxLogFileNumber";

    /**
     * Taken from SdkFlags.DEBUG when the class is initialized; it is only the fallback for the
     * stored isDebug key, not an override.
     */
    public static final boolean DEFAULT_DEBUG = SdkFlags.DEBUG;

    private final Context context;

    public LogConfig(Context context) {
        this.context = context;
    }

    /**
     * 获得限制使用的外部存储器的容量
     */
    public int getExternalStorageLimit() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_EXTERNAL_STORAGE_LIMIT,
                        DEFAULT_EXTERNAL_STORAGE_LIMIT);
    }

    /**
     * 设置限制使用的外部存储器的容量
     */
    public void setExternalStorageLimit(int externalStorageLimit) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_EXTERNAL_STORAGE_LIMIT, externalStorageLimit);
        // commit blocks until the write completes; the boolean it returns is not used here.
        editor.commit();
    }

    /**
     * 获得限制使用的内部存储器的容量
     */
    public int getInternalStorageLimit() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_INTERNAL_STORAGE_LIMIT,
                        DEFAULT_INTERNAL_STORAGE_LIMIT);
    }

    /**
     * 设置限制使用的内部存储器的容量
     */
    public void setInternalStorageLimit(int internalStorageLimit) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_INTERNAL_STORAGE_LIMIT, internalStorageLimit);
        editor.commit();
    }

    public boolean isDebug() {
        // The checks short-circuit in this order: CommonVars.debugMode, then the stored key
        // (defaulting to DEFAULT_DEBUG), then the marker file. The file is read only when both
        // earlier checks are false, and once it matches, debugMode makes later calls stop at the
        // first check.
        return CommonVars.debugMode || context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_IS_DEBUG, DEFAULT_DEBUG) || checkDebugFile(
                context, PREFS_NAME);
    }

    // True when the named file in the external files dir contains "debug=true" in its first 100 bytes
    private boolean checkDebugFile(Context context, String fileName) {
        boolean ret = false;
        // getExternalFilesDir can return null when external storage is unavailable; the null and
        // exists checks make the method return false in that case.
        File sdPath = context.getExternalFilesDir(null);
        if (null != sdPath && sdPath.exists()) {
            String fullPath = sdPath.getPath() + File.separator + fileName;
            InputStream stream = null;
            try {
                stream = new FileInputStream(fullPath);
                // The count is capped at 100, so a marker beyond the first 100 bytes is not seen,
                // and an empty file skips the read entirely.
                int len = stream.available();
                if (len > 0) {
                    if (len > 100)
                        len = 100;
                    byte[] buffer = new byte[len];
                    stream.read(buffer);
                    String text = new String(buffer, "UTF-8");
                    // This is a plain substring test, so the marker counts wherever it appears
                    // inside other text in those bytes.
                    if (text.contains("debug=true")) {
                        ret = true;
                        // Sets the global flag for the rest of the process, so isDebug stays true
                        // even if the file is later removed or setDebug(false) is called.
                        CommonVars.debugMode = true;
                    }
                }
            } catch (Exception e) {
            } finally {
                StreamUtil.close(stream);
            }
        }
        return ret;
    }

    /**
     * Stores only the preference; isDebug ORs it with CommonVars.debugMode and the marker file, so
     * storing false cannot turn debug off while either of those is set.
     */
    public void setDebug(boolean isDebug) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_DEBUG, isDebug);
        editor.commit();
    }

    public int getUploadLevel() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_UPLOAD_LEVEL, DEFAULT_UPLOAD_LEVEL);
    }

    public void setUploadLevel(int uploadLevel) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_UPLOAD_LEVEL, uploadLevel);
        editor.commit();
    }

    public int getMaxLogFileSize() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_MAX_LOG_FILE_SIZE, DEFAULT_MAX_LOG_FILE_SIZE);
    }

    public void setMaxLogFileSize(int maxLogFileSize) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_MAX_LOG_FILE_SIZE, maxLogFileSize);
        editor.commit();
    }

    public int getMaxStorageDays() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_MAX_STORAGE_DAYS, DEFAULT_MAX_STORAGE_DAYS);
    }

    public void setMaxStorageDays(int maxStorageDays) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_MAX_STORAGE_DAYS, maxStorageDays);
        editor.commit();
    }

    public int getMaxLogCountOfActionLogFile() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_MAX_LOG_COUNT_OF_ACTION_LOG_FILE,
                        DEFAULT_MAX_LOG_COUNT_OF_ACTION_LOG_FILE);
    }

    public void setMaxLogCountOfActionLogFile(int maxLogCountOfActionLogFile) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_MAX_LOG_COUNT_OF_ACTION_LOG_FILE,
                maxLogCountOfActionLogFile);
        editor.commit();
    }

    public int getMaxLogFileNumber() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_MAX_LOG_FILE_NUMBER, DEFAULT_MAX_LOG_FILE_NUMBER);
    }

    public void setMaxLogFileNumber(int maxFileNumber) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_MAX_LOG_FILE_NUMBER, maxFileNumber);
        editor.commit();
    }
}
