/*
 * Declares the listener interfaces that the SDK calls to report results to the game.
 * CallbackListener carries purchases, supplementary purchases, logins, exchanges, license checks,
 * and the item, package and ads state. The three cloud interfaces report login, load and save on
 * their own.
 */
package com.mellevex.east2westsdk;

import java.util.ArrayList;

/**
 * The listener interfaces through which the SDK reports back to the game.
 */
public class Callback {
    public interface CallbackListener {
        void onPurchaseSuccessCallBack(Const.GameItem gameItem);

        void onPurchaseFailedCallBack(Const.GameItem gameItem);

        void onPurchaseCancelCallBack(Const.GameItem gameItem);

        void onSupplementPurchaseSuccessCallBack(Const.GameItem gameItem);

        /**
         * Unlike onPurchaseFailedCallBack, this one also gets the error code and message.
         */
        void onSupplementPurchaseFailedCallBack(Const.GameItem gameItem, String errorCode, String msg);

        void onLoginSuccessCallBack(Const.GameUser obj);

        void onLoginFailedCallBack();

        void onLoginCancelCallBack();

        void onLoginInvalidCallBack();

        void onExchangeSuccessCallBack(String type, String num);

        void onExchangeFailedCallBack(String code, String msg);

        void onExchangeCancelCallBack();

        void onLicenseSuccess();

        void onLicenseFailed();

        /**
         * Utils.getParamUrl calls onIsShowAds, then this, then onGameItemPackage, in that order,
         * all in one task posted to its Handler.
         */
        void onGameItemState(ArrayList<Const.GameItem> gameItemList);

        void onGameItemPackage(ArrayList<Const.PackageGameItem> gameItemList);

        void onIsShowAds(boolean isShow);
    }

    public interface CloudCallback {
        void onLoginCallback(int ret, String msg);
    }

    public interface CloudLoadCallback {
        void onLoadFailed(int ret);

        void onLoadSuccessful(String ret);
    }

    public interface CloudSaveCallback {
        void onSaveSuccessful();

        void onSaveFailed(int ret);
    }

    /** Handed to the ad wrappers; a null one turns the timed interstitials off. */
    public interface VideoAdCallback {
    }
}
