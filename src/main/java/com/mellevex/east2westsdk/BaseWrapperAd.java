/*
 * Base ad wrapper whose show methods only log, for subclasses to replace with real ad calls.
 * Initialise starts a thread that keeps calling showTimeIntervalAds(15) for up to two minutes
 * until it reports support. Once supported, an endless timer thread shows an interstitial through
 * the WrapperAd singleton whenever the interval passes with no ad marked as showing.
 * resetShowAdTimeInterval clears that mark and restarts the timer. The volatile flags are shared
 * between these threads.
 */
package com.mellevex.east2westsdk;

import android.app.Activity;

import java.util.Random;

public class BaseWrapperAd {
    protected Activity mActivity = null;
    protected Callback.VideoAdCallback mCallback;
    protected volatile boolean mResetTimeCount = false;
    protected volatile boolean mResetTime = false;
    protected volatile boolean mbAdIsShowing = false;

    public BaseWrapperAd(){

    }

    public BaseWrapperAd(Activity activity, Callback.VideoAdCallback callback){
        Initialise(activity, callback);
    }

    public void Initialise(Activity activity, Callback.VideoAdCallback callback){
        mActivity = activity;
        mCallback = callback;
        // 两分钟内反复尝试开启定时插屏广告
        new Thread(new Runnable() {
            @Override
            public void run() {
                long tm = System.currentTimeMillis();
                // Each try rolls getRandomAd again, with no pause between tries. With adv "30",
                // each try passes with a chance of 30 in 100. A null callback or null adv fails
                // every try until two minutes pass.
                while (!showTimeIntervalAds(15)) {
                    long endTm = System.currentTimeMillis();
                    // Integer division means the loop stops once at least 120000 ms have passed.
                    if ((endTm - tm) / 1000 / 60 >= 2) {
                        break;
                    }
                }
            }
        }).start();
    }

    public String GetStoreName(){
        return this.getClass().getSimpleName();
    }

    public void showBannerAd() {
        Logger.LOGE("showBannerAd");
    }

    public void showInterstitialAd() {
        Logger.LOGE("showInterstitialAd");
    }

    public void showOpenScreenAd() {
        Logger.LOGE("showOpenScreenAd");
    }

    public void showVideoAd() {
        Logger.LOGE("showVideoAd");
    }

    /**
     * 播放插屏广告，循环播放。
     * @param nShowAdTimeInterval 播放的时间间隔，秒。
     * @return 是否支持播放插屏广告。
     */
    public boolean showTimeIntervalAds(final int nShowAdTimeInterval){
        boolean bSupportAd = false;
        if (
                mCallback != null &&
                Const.netWorkParam.adv != null &&
                getRandomAd(Const.netWorkParam.adv) &&
                nShowAdTimeInterval > 0
        ) {
            bSupportAd = true;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    long startMili = System.currentTimeMillis();// 当前时间对应的毫秒
                    // Never exits. After one ad fires, mbAdIsShowing stays true until
                    // resetShowAdTimeInterval clears it. With interval 15, whole elapsed seconds
                    // must exceed 15, so the ad fires at 16 s.
                    while (true){
                        long endMili = System.currentTimeMillis();
                        // A reset request moves the start time to now, so the interval counts from
                        // the reset.
                        if (mResetTime){
                            mResetTime = false;
                            startMili = System.currentTimeMillis();
                        }

                        if ((!mbAdIsShowing)
                                && ((endMili - startMili) / 1000) > nShowAdTimeInterval
                        ){
                            // Marked as showing before the call, so the loop cannot fire twice
                            // while the ad is up.
                            mbAdIsShowing = true;
                            startMili = System.currentTimeMillis();
                            BaseWrapperAd baseWrapperAd = WrapperAd.getInstance();
                            // The singleton takes this activity and callback; Initialise is not
                            // called, as it would start one more timer thread each time an ad fires.
                            baseWrapperAd.mActivity = mActivity;
                            baseWrapperAd.mCallback = mCallback;
                            baseWrapperAd.showInterstitialAd();
                        }
                    }
                }
            });
            thread.start();
        }
        return bSupportAd;
    }

    /**
     * 根据概率决定是否播放广告
     * @param v 概率，0～100。
     * @return 是否播放广告
     */
    public boolean getRandomAd(String v){
        return getRandomAd(Integer.valueOf(v));
    }

    /**
     * 根据概率决定是否播放广告
     * @param v 概率，0～100。
     * @return 是否播放广告
     */
    public boolean getRandomAd(int v){
        Random rand = new Random();
        // n ranges over 0–99, so v 0 is never true, v 100 is always true, and v 30 is true for 30
        // of the 100 values.
        int n = rand.nextInt(100);
        return n < v;
    }

    /**
     * 重置对应的时间。
     */
    public void resetShowAdTimeInterval(){
        // Restarts the interval count and allows the next ad to fire.
        mResetTime = true;
        mbAdIsShowing = false;
        mResetTimeCount = true;
    }

    public boolean IsVideoAdAvailable(){
        return false;
    }
}
