package com.mellevex.east2westsdk;

import android.content.Context;

/**
 * The channel's own settings (the UC game id and the pay check address), read from the same
 * asset as ConfigParam.
 */
public class ConfigParamEx {
    private static ConfigParamEx sInstance;

    public String GameID;
    public String PayCheckURL;

    public static synchronized ConfigParamEx getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConfigParamEx();
            ConfigParam.load(context, sInstance);
        }
        return sInstance;
    }
}
