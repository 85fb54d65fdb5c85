/*
 * Drives SDK features from a test screen. Each click handler makes one call on the Wrapper
 * singleton, CloudSave or an HTTP post, or opens AnnouncementActivity, and the back button hands
 * off to the SDK's exit flow. Cloud load and save require a third-party login first. mIsLoginCloud
 * records the login, and the login callback then resumes the pending load or save. A
 * Callback.CallbackListener formats item and ad notifications into strBuffer and shows the
 * accumulated text in mTextView on the UI thread.
 */
package com.mellevex.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mellevex.east2westsdk.Callback;
import com.mellevex.east2westsdk.ConfigParam;
import com.mellevex.east2westsdk.Const;
import com.mellevex.east2westsdk.Logger;
import com.mellevex.east2westsdk.Utils;
import com.mellevex.east2westsdk.Wrapper;
import com.mellevex.east2westsdkex.CloudSave;
import com.mellevex.minimetro.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class StartActivity extends Activity {
    private static String LogTag = "E2W";
    /**
     * Set only by a login callback with ret == 0, and cleared when building the login request
     * throws; Load and Save branch on it.
     */
    private boolean mIsLoginCloud = false;
    Activity mActivity;
    TextView mTextView;
    /**
     * The buffer is never cleared, so every display shows all messages appended so far;
     * StringBuffer keeps each single append atomic across threads.
     */
    StringBuffer strBuffer;
    private String mSign;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        mActivity = this;

        strBuffer = new StringBuffer();
        mTextView = findViewById(R.id.tv_main);
        mTextView.setMovementMethod(new ScrollingMovementMethod());

        mSign = Utils.getSignMd5Str(this);
        Log.e("EAST2WESTSDK", mSign);

        CloudSave.setURL(ConfigParam.getInstance(this).E2WCloudSaveUrl);
        Wrapper.getInstance().Initialise(this, mListener);
    }

    public void payClick(View v) {
        Wrapper.getInstance().purchase("com.chillingo.puzzlecraft2.android.gplayrunes1");
        Wrapper.getInstance().addRequestId("123456", "com.chillingo.puzzlecraft2.android.gplayrunes1");
    }

    public void cloundLoadClick(View v) {
        // Before login, the load is deferred to the login callback; after login, it runs directly.
        if (!mIsLoginCloud) {
            LoginCloud(true, "Ceshi", null);
        } else {
            Load("Ceshi");
        }
    }

    public void cloundSaveClick(View v) {
        if (!mIsLoginCloud) {
            LoginCloud(false, "Ceshi", "00000000000001111111111111000哈哈");
        } else {
            Save("Ceshi", "00000000000001111111111111000哈哈");
        }
    }

    public void initClick(View view) {
        // Network access is not allowed on the main thread, so the post runs on a new thread; the
        // response is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("version", "1");
                values.put("reflect", "");
                values.put("data", "{\"data\":{\"messages\":[{\"data\":null,\"message_type\":32768,\"message_nr\":0,\"turn_nr\":-1,\"command_nr\":-1}]},\"key\":\"devuser-DESKTOP-EXAMPLE1\"");
                values.put("txn", "278fbbc2-4862-436e-8c2b-fe04c22c553");

                String res = Utils.httpPost(ConfigParam.getInstance(mActivity).E2WBattleDataUrl, values);
                Log.e("StartActivity", res);
            }
        }).start();
    }

    public void annClick(View v) {
        Intent in = new Intent();
        in.setClass(getApplicationContext(), AnnouncementActivity.class);
        startActivity(in);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void expClick(View v) {
        ConfigParam ep = ConfigParam.getInstance(this);
        // Reads the exchange appid, token and URL from the ConfigParam instance for this context
        // and passes them on unchanged.
        Wrapper.getInstance().exchange(ep.E2WExchangeAppid, ep.E2WExchangeToken, ep.E2WExchangeUrl);
    }

    public void supClick(View v) {
        Wrapper.getInstance().supplementPurchase();
    }

    /**
     * 调用此接口可自动跳转到退出游戏接口
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity is not finished here; closing is left
        // to the SDK's exit flow.
        Wrapper.getInstance().exitGame();
    }

    final private static char[] HEX_CHAR = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private String toHexString(byte[] rawByteArray) {
        char[] chars = new char[rawByteArray.length * 2];
        for (int i = 0; i < rawByteArray.length; i++) {
            int b = rawByteArray[i];
            // The masks are needed because b is sign-extended from the byte. For byte 0xAB, b is
            // -85: (b >>> 4) & 0x0f is 10, giving 'A', and b & 0x0f is 11, giving 'B'. Without the
            // first mask, b >>> 4 would be an index far beyond 15.
            chars[i * 2] = HEX_CHAR[(b >>> 4) & 0x0f];
            chars[i * 2 + 1] = HEX_CHAR[b & 0x0f];
        }
        return new String(chars);
    }

    private String getSign() throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        PackageInfo packageInfo = getPackageManager()
                .getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
        // Only the first signing certificate is hashed, and null is returned when there are none.
        int numSignatures = packageInfo.signatures.length;
        if (numSignatures <= 0) {

            return null;
        }

        Signature signature = packageInfo.signatures[0];
        MessageDigest md = MessageDigest.getInstance("MD5");
        // Each digest byte becomes two hex characters, so the 16-byte MD5 becomes a 32-character
        // string. HEX_CHAR is already uppercase, so toUpperCase leaves it unchanged.
        return toHexString(md.digest(signature.toByteArray())).toUpperCase();
    }

    public boolean LoginCloud(final boolean isLoad, final String name, final String data) {
        try {
            // getSign is evaluated before LoginThird is called, so its exceptions land in the
            // catch blocks below without any login attempt.
            CloudSave.LoginThird("id001234567890", "YOUR_APP_KEY", "", Utils.getCurrentChannel(mActivity), getSign(), new Callback.CloudCallback() {
                @Override
                public void onLoginCallback(int ret, final String msg) {
                    // The callback captures isLoad, name and data, so the load or save that
                    // triggered the login is the one carried out afterwards.
                    if (ret == 0) {
                        mIsLoginCloud = true;
                        if (isLoad) {
                            Load(name);
                        } else {
                            Save(name, data);
                        }
                    }
                    Log.e(LogTag, "ret == " + ret);
                    Log.e(LogTag, "msg == " + msg);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            mIsLoginCloud = false;
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            mIsLoginCloud = false;
            e.printStackTrace();
        } catch (NullPointerException e) {
            mIsLoginCloud = false;
            e.printStackTrace();
        }
        // Returns the flag as it stands at return time. It is true only if the callback had
        // already run with ret == 0 by then, or an earlier login had succeeded.
        return mIsLoginCloud;
    }

    public void Load(final String savegameName) {
        Logger.LOGI("Load:" + savegameName);

        if (mIsLoginCloud) {
            CloudSave.Load(savegameName, new Callback.CloudLoadCallback() {
                @Override
                public void onLoadFailed(int ret) {
                    Log.e(LogTag, "onLoadFailed ret == " + ret);
                }

                @Override
                public void onLoadSuccessful(String ret) {
                    Log.e(LogTag, "onLoadSuccessful ret == " + ret);
                }
            });
        } else {
            // If login has completed when LoginCloud returns, the recursion takes the logged-in
            // branch; otherwise the login callback performs the load itself.
            if (LoginCloud(true, savegameName, null)) {
                Load(savegameName);
            }
        }
    }

    public void Save(final String savegameName, final String data) {
        Logger.LOGI("Save:" + savegameName + "|data:" + data);

        if (mIsLoginCloud) {
            CloudSave.Save(savegameName, Utils.getVersion(mActivity), data, new Callback.CloudSaveCallback() {
                @Override
                public void onSaveSuccessful() {
                    Log.e(LogTag, "onSaveSuccessful ");
                }

                @Override
                public void onSaveFailed(int ret) {
                    Log.e(LogTag, "onSaveFailed ");
                }
            });
        } else {
            if (LoginCloud(false, savegameName, data)) {
                Save(savegameName, data);
            }
        }
    }


    /**
     * The purchase, login, exchange and license callbacks do nothing; only the item, package and
     * ads callbacks produce output.
     */
    Callback.CallbackListener mListener = new Callback.CallbackListener() {
        @Override
        public void onPurchaseSuccessCallBack(Const.GameItem gameItem) {

        }

        @Override
        public void onPurchaseFailedCallBack(Const.GameItem gameItem) {
        }

        @Override
        public void onPurchaseCancelCallBack(Const.GameItem gameItem) {
        }

        @Override
        public void onSupplementPurchaseSuccessCallBack(Const.GameItem gameItem) {

        }

        @Override
        public void onSupplementPurchaseFailedCallBack(Const.GameItem gameItem, String errorCode, String msg) {

        }

        @Override
        public void onLoginSuccessCallBack(Const.GameUser obj) {
        }

        @Override
        public void onLoginFailedCallBack() {
        }

        @Override
        public void onLoginCancelCallBack() {
        }

        @Override
        public void onLoginInvalidCallBack() {
        }

        @Override
        public void onExchangeSuccessCallBack(String type, String num) {
        }

        @Override
        public void onExchangeFailedCallBack(String code, String msg) {
        }

        @Override
        public void onExchangeCancelCallBack() {
        }

        @Override
        public void onLicenseSuccess() {

        }

        @Override
        public void onLicenseFailed() {

        }

        @Override
        public void onGameItemState(final ArrayList<Const.GameItem> gameItemList) {

            // Writes one brace-delimited block per item, with its index, name, state and price,
            // between begin and end marker lines. An empty list still writes the markers and outer
            // braces.
            strBuffer.append("onGameItemState*******************begin\n");
            strBuffer.append("{\n");
            for (int i = 0; i < gameItemList.size(); i++) {
                Const.GameItem gameItem = gameItemList.get(i);
                strBuffer.append("{\n");
                strBuffer.append("index:" + gameItem.index + "\n" +
                        "name:" + gameItem.name + "\n" + "state:" +
                        gameItem.state + "\n" + "price:" + gameItem.price + "\n");
                strBuffer.append("}\n");
            }
            strBuffer.append("}\n");
            strBuffer.append("onGameItemState*******************end\n");
            // The text view is updated through runOnUiThread, so this works even when the callback
            // arrives on another thread; it shows the whole buffer at that moment.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTextView.setText(strBuffer.toString());
                }
            });
        }

        @Override
        public void onGameItemPackage(final ArrayList<Const.PackageGameItem> gameItemList) {
            strBuffer.append("onGameItemPackage*******************begin\n");
            strBuffer.append("{\n");
            for (int i = 0; i < gameItemList.size(); i++) {
                strBuffer.append("{\n");
                Const.PackageGameItem packageGameItem = gameItemList.get(i);
                strBuffer.append("index:" + packageGameItem.index + "\n" +
                        "state:" + packageGameItem.state + "\n" +
                        "price:" + packageGameItem.price + "\n");
                // Each package block lists its own index, state and price, then its contained
                // items in square brackets, using the same per-item format as onGameItemState.
                strBuffer.append("[\n");
                for (int j = 0; j < packageGameItem.itemList.size(); j++) {
                    Const.GameItem gameItem = packageGameItem.itemList.get(j);
                    strBuffer.append("{\n");
                    strBuffer.append("index:" + gameItem.index + "\n" +
                            "name:" + gameItem.name + "\n" + "state:" +
                            gameItem.state + "\n" + "price:" + gameItem.price + "\n");
                    strBuffer.append("}\n");
                }
                strBuffer.append("]\n");
                strBuffer.append("}\n");
            }

            strBuffer.append("}\n");
            strBuffer.append("onGameItemPackage*******************end\n");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTextView.setText(strBuffer.toString());
                }
            });
        }

        @Override
        public void onIsShowAds(final boolean isShow) {
            strBuffer.append("[ads is " + isShow + "]\n");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTextView.setText(strBuffer.toString());
                }
            });
        }
    };

}
