package com.mellevex.east2westsdk;

/**
 * The application side of the store wrapper; this build's store is UC.
 */
public class WrapperApp extends ApplicationUC {
    private static WrapperApp sInstance;

    public static synchronized WrapperApp getInstance() {
        if (sInstance == null) {
            sInstance = new WrapperApp();
        }
        return sInstance;
    }
}
