/*
 * Gives the game one shared ad wrapper, created on the first getInstance call while holding the
 * class lock.
 */
package com.mellevex.east2westsdk;

/**
 * The ad wrapper a game calls.
 */
public class WrapperAd extends BaseWrapperAd {
    private static WrapperAd sInstance;

    public static synchronized WrapperAd getInstance() {
        if (sInstance == null) {
            sInstance = new WrapperAd();
        }
        return sInstance;
    }
}
