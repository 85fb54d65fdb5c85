package com.mellevex.east2westsdk;

import android.util.Log;

/**
 * The SDK's log, under the tag E2W. The forms with a second argument are kept for the callers
 * that mark a line as one to show; every line is written either way.
 */
public class Logger {
    private static final String TAG = "E2W";

    public static void LOGI(String msg) {
        Log.i(TAG, msg);
    }

    public static void LOGI(String msg, boolean show) {
        Log.i(TAG, msg);
    }

    public static void LOGD(String msg) {
        Log.d(TAG, msg);
    }

    public static void LOGE(String msg) {
        Log.e(TAG, msg);
    }

    public static void LOGE(String msg, boolean show) {
        Log.e(TAG, msg);
    }
}
