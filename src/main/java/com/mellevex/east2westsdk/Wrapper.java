package com.mellevex.east2westsdk;

/**
 * The store wrapper a game calls; this build's store is UC.
 */
public class Wrapper extends ActivityUC {
    private static Wrapper sInstance;

    public static synchronized Wrapper getInstance() {
        if (sInstance == null) {
            sInstance = new Wrapper();
        }
        return sInstance;
    }
}
