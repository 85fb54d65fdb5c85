/*
 * Runs the store-side logic of the SDK: setup, splash images, redeem codes, pending-purchase
 * recovery and stub store hooks that subclasses can override. Initialise stores the activity and
 * callback, loads the product config, queues the first splash image, reloads pending purchase
 * request IDs from shared preferences, asks for permissions, starts the SKU parameter lookup and
 * reads the supplement URL. Work moves through mHandler by message code: 1 fetches parameters for
 * a SKU on a new thread, 2 shows numbered splash images one after another, and 3 opens the
 * redeem-code dialog. Purchases record request IDs through addRequestId. supplementPurchase later
 * sends each stored ID to the supplement URL and reports each result through the callback on the
 * UI thread. Most public methods check that Initialise has run and return early if it has not.
 */
package com.mellevex.east2westsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import cn.uc.paysdk.common.security.StreamUtil;

public class BaseWrapper {
    /**
     * Key in shared preferences under which the map of pending request IDs to goods IDs is saved
     * and reloaded.
     */
    protected static final String UNCHECKPAYREQUESTID = "UN_CHECK_PAY_REQUEST_IDS";

    protected Activity mActivity = null;
    protected Callback.CallbackListener mCallback;
    protected ConfigProducts mProduct = null;
    protected boolean mIsSplash = false;
    protected String mSku;

    /**
     * Login() branches on this state. Nothing in the code shown here changes it, so it keeps
     * eNotLogin unless a subclass assigns it.
     */
    protected LoginState mLoginState = LoginState.eNotLogin;
    protected String mUUid;

    public BaseWrapper() {
        mIsSplash = false;
    }

    public LoginState getLoginState(){
        return mLoginState;
    }

    public String getUUid() {
        return mUUid;
    }

    /**
     * Static, so every wrapper instance shares it. It stays null until Initialise fills it, so
     * addRequestId, removeRequestId and supplementPurchase need Initialise to have run first.
     */
    protected static Map<String, String> CheckPayRequestIdmap = null;

    /**
     * Stores the SKU and posts message 1, so the parameter lookup starts from the handler and then
     * runs on a new thread.
     */
    protected void setSku(String sku) {
        mSku = sku;

        Message msg = mHandler.obtainMessage();
        msg.what = 1;
        msg.obj = sku;
        mHandler.sendMessage(msg);
    }

    /**
     * Empty hook. Initialise calls it with the orientation read from ConfigParam.
     */
    protected void setScreentOrient(Const.ScreentOrient screentOrient) {}

    public ConfigProducts getProduct() {
        return mProduct;
    }

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates the
     * wrapper, so messages 1–3 are handled there. Case 3 moves its dialog work to the UI thread
     * itself.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1: {
                    final String sku = (String) msg.obj;
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.getParamUrl(mActivity, mHandler, sku, mCallback);
                        }
                    })).start();
                }
                break;
                case 2: {
                    // 显示启动图。

                    final Activity activity = (Activity) msg.obj;
                    // Full-size layout so each splash image covers the whole content area.
                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout
                            .LayoutParams.MATCH_PARENT);

                    // Picks the asset from arg1. 0 gives e2wsdk_splash.png, 1 gives
                    // e2wsdk_splash1.png, 2 gives e2wsdk_splash2.png, and so on. The chain stops
                    // at the first index whose asset cannot be opened.
                    String assetName = "e2wsdk_splash.png";
                    final int count = msg.arg1;
                    if (count > 0) {
                        assetName = "e2wsdk_splash" + count + ".png";
                    }
                    InputStream in = null;
                    try {
                        in = activity.getResources().getAssets().open(assetName);
                    } catch (Exception e) {
                        // A missing asset only prints the stack trace and leaves in null, which
                        // leads to the else branch and ends the chain.
                        e.printStackTrace();
                    }
                    if (in != null) {
                        // The bitmap is decoded before the stream is closed, so the image still
                        // has its pixels afterwards.
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        StreamUtil.close(in);
                        // Adding the view is posted to the decor view so it runs on the UI thread.
                        activity.getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                final ImageView image = new ImageView(activity);
                                image.setImageBitmap(bitmap);
                                activity.addContentView(image, params);
                                image.setScaleType(ImageView.ScaleType.FIT_XY);

                                (new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(3000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                        // Removal is delayed 300 ms, while the next splash message
                                        // is posted at once. Loading of the next image therefore
                                        // starts before this one is taken away.
                                        activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ViewGroup vg = (ViewGroup) image.getParent();
                                                vg.removeView(image);
                                            }
                                        }, 300);

                                        activity.getWindow().getDecorView().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Message message = mHandler.obtainMessage();
                                                message.what = 2;
                                                message.obj = activity;
                                                // count + 1 selects the next numbered asset for the
                                                // following round.
                                                message.arg1 = count + 1;
                                                mHandler.sendMessage(message);
                                            }
                                        });
                                    }
                                })).start();
                            }
                        });
                    } else {
                        // Set only when no further splash asset opens. For example, with
                        // e2wsdk_splash.png and e2wsdk_splash1.png present, both are shown for
                        // about 3 s each. The lookup for e2wsdk_splash2.png then fails and the
                        // flag turns true.
                        mIsSplash = true;
                    }
                }
                break;
                case 3: {
                    final Const.ExchangeParam ep = (Const.ExchangeParam) msg.obj;
                    // The dialog is built on the UI thread, because this handler may run on
                    // another thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final EditText codeInput = new EditText(mActivity);
                            // Limits the typed code to 10 characters.
                            codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setTitle("请输入兑换码:").setView(codeInput)
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The cancel callback runs on a new thread, not on the
                                            // UI thread.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ep.callback.onExchangeCancelCallBack();
                                                }

                                            }).start();
                                        }
                                    });
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The sign is Utils.encryptionMD5 of the access token
                                            // with the typed code appended. The POST sends appid,
                                            // sign and the code as cdkey.
                                            String code = codeInput.getText().toString();
                                            String prKey = ep.accesstoken + code;
                                            String sign = Utils.encryptionMD5(prKey);

                                            ContentValues content = new ContentValues();
                                            content.put("appid", ep.appid);
                                            content.put("sign", sign);
                                            content.put("cdkey", code);
                                            String reply = Utils.httpPost(ep.exchangeUrl, content);
                                            // If no reply comes back, neither the success nor the
                                            // failure callback fires.
                                            if (reply == null) {
                                                return;
                                            }

                                            JSONTokener jsonParser = new JSONTokener(reply);
                                            try {
                                                JSONObject result = (JSONObject) jsonParser.nextValue();
                                                String errorcodeString = result.getString("code");
                                                // Code "0" means success. In that case msg is an
                                                // array of JSON strings, each mapping item keys to
                                                // counts. Each key fires the success callback once
                                                // per unit with "1". For example, {"k":"3"} gives
                                                // onExchangeSuccessCallBack("k","1") three times.
                                                if (errorcodeString.equalsIgnoreCase("0")) {
                                                    JSONArray itemArray = result.getJSONArray("msg");
                                                    int nNum = itemArray.length();
                                                    for (int i = 0; i < nNum; i++) {
                                                        String itemJson = itemArray.getString(i);
                                                        JSONObject jsonObject = new JSONObject(itemJson);
                                                        Iterator<String> iterator = jsonObject.keys();
                                                        while (iterator.hasNext()) {
                                                            String key = iterator.next();
                                                            String num = jsonObject.getString(key);
                                                            int keyNum = Integer.parseInt(num);
                                                            for (int j = 0; j < keyNum; j++) {
                                                                ep.callback.onExchangeSuccessCallBack(key, "1");
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // 兑换失败
                                                    String errorMsg = result.getString("errmsg");
                                                    // For any other code, the failure callback gets the
                                                    // code text and errmsg, and the raw reply is logged.
                                                    ep.callback.onExchangeFailedCallBack(errorcodeString, errorMsg);
                                                    Logger.LOGI(reply, true);
                                                }
                                            } catch (JSONException e) {
                                                // A reply that does not parse only prints the stack
                                                // trace, with no callback.
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                }
                            }).setCancelable(false).show();
                        }
                    });
                }
                break;
            }
        }
    };

    /**
     * Sets mActivity and mCallback first, because the guards in supplementPurchase, redeem,
     * exchange and exitGame check them.
     */
    public void Initialise(Activity activity, Callback.CallbackListener callback) {
        mActivity = activity;
        mCallback = callback;

        mProduct = new ConfigProducts(activity);
        //显示启动图
        Message msg = mHandler.obtainMessage();
        // What 2 with arg1 0 starts the splash chain at e2wsdk_splash.png.
        msg.what = 2;
        msg.obj = activity;
        msg.arg1 = 0;
        mHandler.sendMessage(msg);

        // The return value is not used. The call runs before getHashMapData reads the saved
        // request IDs.
        SharedPreferencesUtil.getInstance(activity, "pay_request_ids");
        // A concurrent map, as purchases add IDs while a supplement thread walks it.
        CheckPayRequestIdmap = new ConcurrentHashMap<String, String>(SharedPreferencesUtil.getHashMapData(UNCHECKPAYREQUESTID, String.class));

        //申请权限
        Utils.requestPermissions(activity, 2, permissionGrant);

        // Starts the SKU lookup through message 1.
        setSku(ConfigParam.getInstance(activity).SKU);
        String strScreenOrient = ConfigParam.getInstance(activity).ScreenOrient;
        // The comparison is case-sensitive, so any value other than exactly "VERTICAL" keeps
        // HORIZONTA.
        Const.ScreentOrient screenOrient = Const.ScreentOrient.HORIZONTA;
        if (strScreenOrient.compareTo("VERTICAL") == 0) {
            screenOrient = Const.ScreentOrient.VERTICAL;
        }
        setScreentOrient(screenOrient);

        // supplementPurchase later posts to this URL.
        mE2WSupplementUrl = ConfigParam.getInstance(mActivity).E2WSupplementUrl;
    }

    /**
     * If already logged in, returns at once. In the eNotAccount state, only mUUid is set from the
     * device ID and no callback fires. In any other state, it delegates to login with the required
     * login type.
     */
    public void Login() {
        if (mLoginState == LoginState.eLogined) {
            return;
        } else if (mLoginState == LoginState.eNotAccount) {
            // 获取设备号。
            mUUid = Utils.getDeviceId(mActivity);
        } else {
            login(Const.LoginType.LOGIN_HUAWEI_REQUIRED);
        }
    }

    /**
     * The base version reports login success with a null argument right away, and ignores
     * loginType except in the log line.
     */
    public void login(Const.LoginType loginType) {
        Logger.LOGI(GetStoreName() + "[login]" + loginType);
        if (mCallback != null) {
            mCallback.onLoginSuccessCallBack(null);
        }
    }

    public void logout() {
        Logger.LOGI(GetStoreName() + "[logout]");
    }

    public void purchase(String productID) {
        // An unknown product ID is only logged. The overload taking an Item is not called.
        ConfigProducts.Item item = mProduct.getItem(productID);
        if (item == null) {
            Logger.LOGE("item error" + "[item is null]" + productID);
        } else {
            purchase(item);
        }
    }

    /**
     * Base version only logs the item's index, price and name.
     */
    public void purchase(ConfigProducts.Item item) {
        Logger.LOGI(GetStoreName() + "[purchase:" + item.sProductIndex + "," + item.sProductPrice + "," + item.sProductName + "]");
    }

    /**
     * Writes the given price and name onto the item returned by getItem before purchasing it.
     */
    public void purchase(String productID, String productPrice, String productName) {
        ConfigProducts.Item item = mProduct.getItem(productID);
        if (item == null) {
            Logger.LOGE("item error" + "[item is null]" + productID, true);
        } else {
            item.sProductPrice = productPrice;
            item.sProductName = productName;
            purchase(item);
        }
    }

    /**
     * Saves the whole map after every change, so pending IDs survive a restart and are reloaded by
     * Initialise.
     */
    public void addRequestId(String requestId, String goodsId) {
        CheckPayRequestIdmap.put(requestId, goodsId);
        SharedPreferencesUtil.putHashMapData(UNCHECKPAYREQUESTID, CheckPayRequestIdmap);
    }

    public void removeRequestId(String requestId) {
        CheckPayRequestIdmap.remove(requestId);
        SharedPreferencesUtil.putHashMapData(UNCHECKPAYREQUESTID, CheckPayRequestIdmap);
    }

    protected String mE2WSupplementUrl;
    /**
     * Volatile so the worker thread's reset is seen by later callers. While true, a new call only
     * shows a toast.
     */
    protected volatile boolean mIsSupplement = false;
    public void supplementPurchase() {
        if (mCallback == null || mActivity == null) {
            Logger.LOGE("init fail. please check if not Initialise.", true);
            return;
        }

        if (!mIsSupplement) {
            // The flag is set before the thread starts, so a second call during the run takes the
            // toast branch.
            mIsSupplement = true;
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    Logger.LOGE("start supplement!");
                    // The ConcurrentHashMap iterator allows it.remove and does not throw when
                    // addRequestId adds entries during the loop. Such new entries may or may not
                    // be visited in this run.
                    Iterator<Map.Entry<String, String>> it = CheckPayRequestIdmap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> entry = it.next();
                        final String reqId = entry.getKey();
                        Logger.LOGI("requid:" + reqId, true);

                        ContentValues content = new ContentValues();
                        String channel = Utils.getCurrentChannel(mActivity);

                        // A fresh random int goes into both the POST fields and the signed string.
                        Random random = new Random();
                        String rand = "" + random.nextInt();

                        content.put("userID", mUUid);
                        content.put("requestId", reqId);
                        content.put("channel", channel);
                        content.put("rand", rand);

                        // For reqId "a" and rand "7", this gives "requestId=a&7". It is signed
                        // with the configured RSA private key, and the signature is sent as sign.
                        String data = "requestId=" + reqId + "&" + rand;
                        String url = mE2WSupplementUrl;
                        String privateKey = ConfigParam.getInstance(mActivity).E2WSupplementPirvateKey;
                        String sign = Utils.rsaSign(data, privateKey);
                        content.put("sign", sign);
                        content.put("appid", ConfigParam.getInstance(mActivity).SKU);

                        String req = Utils.httpPost(url, content);
                        // The goods ID stored by addRequestId for this request. It is reported
                        // back in GameItem.index.
                        String goodsid = entry.getValue();

                        Logger.LOGI("req:" + req, true);

                        // A null or empty reply keeps the entry for the next run and fires no
                        // callback.
                        if (req == null || req.isEmpty()) {
                            // POST失败
                        } else {
                            JSONTokener jsonTokener = new JSONTokener(req);
                            try {
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                if (jsonObject == null) {
                                    // A null parse result skips this entry and keeps it.
                                    continue;
                                }

                                int code = jsonObject.getInt("code");
                                // Code 0 and code 1 both remove the entry. Code 0 reports success;
                                // code 1 reports failure with the server's msg.
                                if (code == 0) {
                                    // 订单补单成功，则删除本地订单
                                    it.remove();
                                    // Callbacks are posted to the UI thread, not run on the worker
                                    // thread.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Const.GameItem gameItem = new Const.GameItem();
                                            gameItem.index = goodsid;
                                            gameItem.cpOrderID = reqId;
                                            mCallback.onSupplementPurchaseSuccessCallBack(gameItem);
                                        }
                                    });
                                } else if (code == 1) {
                                    String msg = jsonObject.getString("msg");
                                    Logger.LOGI(code + "[" + msg + "]");
                                    // 订单补单失败，则删除本地订单
                                    it.remove();
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Const.GameItem gameItem = new Const.GameItem();
                                            gameItem.index = goodsid;
                                            gameItem.cpOrderID = reqId;
                                            mCallback.onSupplementPurchaseFailedCallBack(gameItem, code + "", msg);
                                        }
                                    });
                                } else {
                                    // 后台返回错误码
                                    String msg = jsonObject.getString("msg");
                                    Logger.LOGD(code + "[" + msg + "]");

                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Const.GameItem gameItem = new Const.GameItem();
                                            gameItem.index = goodsid;
                                            gameItem.cpOrderID = reqId;
                                            mCallback.onSupplementPurchaseFailedCallBack(gameItem, code + "", msg);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // A parse or field error keeps the entry and fires no callback.
                                e.printStackTrace();
                                Logger.LOGE(e.toString(), true);
                            }
                        }
                    }
                    // Removals are saved once after the loop. The flag is cleared afterwards, so a
                    // new run can start only after the map is persisted.
                    SharedPreferencesUtil.putHashMapData(UNCHECKPAYREQUESTID, CheckPayRequestIdmap);
                    mIsSupplement = false;
                }
            })).start();
        } else {
            // mIsSupplement stays set while a supplement thread runs, so a second call only
            // shows this toast.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "查询中，请稍候...", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Lifecycle hooks here only log with the subclass name.
     */
    public void onRestart() {
        Logger.LOGI(GetStoreName() + "[onRestart]");
    }

    public void onPause() {
        Logger.LOGI(GetStoreName() + "[onPause]");
    }

    public void onResume() {
        Logger.LOGI(GetStoreName() + "[onResume]");
    }

    public void onStop() {
        Logger.LOGI(GetStoreName() + "[onStop]");
    }

    public void onDestroy() {
        Logger.LOGI(GetStoreName() + "[onDestroy]");
    }

    /**
     * Returns the runtime subclass's simple name, so log lines show which store wrapper is active.
     */
    public String GetStoreName() {
        return this.getClass().getSimpleName();
    }

    public boolean IsTencentChannel(){
        // Base version always reports false.
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.LOGI(GetStoreName() + "[onActivityResult]");
    }

    public void onNewIntent(Intent intent){
        Logger.LOGI(GetStoreName() + "[onNewIntent]");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        Logger.LOGI(GetStoreName() + "[onRequestPermissionsResult]");
        switch (requestCode) {
            case 2:
                // On request code 2, a denied first permission is asked for again only while the
                // system would still show its dialog, so "never ask again" ends the requests.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                        && mActivity.shouldShowRequestPermissionRationale(permissions[0])) {
                    Utils.requestPermissions(mActivity, 2, permissionGrant);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passed to both permission requests. Its grant callback does nothing.
     */
    private PermissionUtils.PermissionGrant permissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
        }
    };

    /**
     * redeem() and redeem(url) fill in the URL, appid and token from ConfigParam, then hand them
     * to exchange.
     */
    public void redeem() {
        if (mCallback == null || mActivity == null) {
            Logger.LOGE("init fail. please check if not Initialise.", true);
            return;
        }

        String exchangeUrl = ConfigParam.getInstance(mActivity).E2WExchangeUrl;
        redeem(exchangeUrl);
    }

    public void redeem(String exchangeUrl) {
        if (mCallback == null || mActivity == null) {
            Logger.LOGE("init fail. please check if not Initialise.", true);
            return;
        }

        String appid = ConfigParam.getInstance(mActivity).E2WExchangeAppid;
        String accesstoken = ConfigParam.getInstance(mActivity).E2WExchangeToken;

        exchange(appid, accesstoken, exchangeUrl);
    }

    /**
     * Bundles the arguments and the current callback into an ExchangeParam and posts message 3,
     * which shows the code dialog.
     */
    public void exchange(String appid, String accesstoken, String exchangeUrl) {
        if (mCallback == null || mActivity == null) {
            Logger.LOGE("init fail. please check if not Initialise.", true);
            return;
        }
        Message msg = mHandler.obtainMessage();
        msg.what = 3;

        Const.ExchangeParam ep = new Const.ExchangeParam();
        ep.appid = appid;
        ep.accesstoken = accesstoken;
        ep.exchangeUrl = exchangeUrl;
        ep.callback = mCallback;

        msg.obj = ep;
        mHandler.sendMessage(msg);
    }

    public void exitGame() {
        if (mCallback == null || mActivity == null) {
            Logger.LOGE("init fail. please check if not Initialise.", true);
            return;
        }

        // Posted to the decor view so the dialog is built on the UI thread.
        mActivity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage("确认退出吗?");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        mActivity.finish();
                        // After finishing the activity, the process is killed, which ends every
                        // other component of the app as well.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Unlike exitGame(), this version has no guard for Initialise, yet it still builds the dialog
     * on mActivity.
     */
    public void exitGame(final ArrayList<Activity> activities) {
        if (activities == null){
            return;
        }
        mActivity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage("确认退出吗?");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Finishes every listed activity before killing the process.
                        for (int i = 0; i < activities.size(); i ++){
                            activities.get(i).finish();
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * eLogined makes Login() return at once. eNotAccount makes it fetch only the device ID. Any
     * other state calls login.
     */
    enum LoginState {
        eNotLogin,
        eLogined,
        eNotAccount
    }
}
