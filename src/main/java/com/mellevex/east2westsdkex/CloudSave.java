/*
 * Talks to a remote cloud-storage service over HTTP GET: a third-party login obtains a session id,
 * and that id plus the login's app id then key per-tag loads and uploads of save data. Each public
 * call returns at once, runs its request on a new thread and reports through the given callback
 * from that thread. All calls share static state: the base address (from setURL, or the default
 * filled in on first use), the game id and the session id. So LoginThird must report success
 * before Load or Save can do more than fail with -1003. Save data is masked by the same XOR
 * routine in both directions.
 */
package com.mellevex.east2westsdkex;

import android.content.ContentValues;

import com.mellevex.east2westsdk.Callback;
import com.mellevex.east2westsdk.Logger;
import com.mellevex.east2westsdk.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CloudSave {

    /**
     * Default base used when setURL was not called; endpoint names are appended to it directly, so
     * it keeps its trailing slash.
     */
    protected static String URL = "https://203.0.113.10:9000/Auth/";

    protected static String LOGIN_THIRD = "thirdpartyauth";

    /**
     * Endpoint names joined to the base, e.g. the load request goes to base + LOAD.
     */
    protected static String LOAD = "getcloudstorage";
    protected static String SAVE = "upload";

    /**
     * The ret value a login reply must carry for its data field to become the session id.
     */
    public static final int CLOUD_SUCCEED = 0;
    /**
     * Shared by all calls: the active base, the game id taken from the last login's appid, and the
     * session id from the last successful login.
     */
    protected static String mStringURL,mGameid,mSessionId;

    /**
     * Applies to requests started after it; setting null makes the next call fall back to the
     * default base.
     */
    public static void setURL(String url) {
        mStringURL = url;
    }

    /**
     * Sends the login fields as a GET query and hands the reply's ret and msg to onLoginCallback.
     */
    public static void LoginThird(final String openid,
                                  final String appid,
                                  final String token,
                                  final String channel,
                                  final String sign,
                                  final Callback.CloudCallback callback) {

        // The game id is recorded before the request, so it changes even when this login fails.
        mGameid = appid;
        if (mStringURL == null)
            mStringURL = URL;
        new Thread(new Runnable() {
            public void run() {
                Logger.LOGI("LoginThird", true);
                ContentValues content = new ContentValues();
                content.put("openid", openid);
                content.put("appid", appid);
                content.put("token", token);
                content.put("channel", channel);
                content.put("sign", sign);
                int ret;
                String msg;

                Logger.LOGI(mStringURL+LOGIN_THIRD);
                String strJson = Utils.httpGet(mStringURL+LOGIN_THIRD, content);

                Logger.LOGI("json:" + strJson, true);
                JSONTokener jsonParser = new JSONTokener(strJson);
                JSONObject parameter = null;
                try {
                    // A reply that is valid JSON but not an object fails the cast and lands in the
                    // generic branch as -1002.
                    parameter = (JSONObject) jsonParser.nextValue();
                    ret = parameter.getInt("ret");
                    msg = parameter.getString("msg");
                    if (CLOUD_SUCCEED == ret) {
                        // A failed login leaves any earlier session id in place, so later Load and
                        // Save calls keep using it.
                        mSessionId=parameter.getString("data");
                    }
                    callback.onLoginCallback(ret,msg);
                } catch (JSONException e) {
                    // -1000 covers a reply that does not parse or lacks ret, msg or, on success,
                    // data.
                    callback.onLoginCallback(-1000,"JSONException");
                    e.printStackTrace();
                } catch (Exception e) {
                    callback.onLoginCallback(-1002,"Exception");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fetches the stored data for tag fileName and passes it unmasked to onLoadSuccessful; without
     * a session it fails with -1003 on the calling thread, before any thread starts.
     */
    public static void Load(final String fileName, final Callback.CloudLoadCallback cloudLoadCallback) {
        if(mSessionId==null){
            cloudLoadCallback.onLoadFailed(-1003);
            return ;
        }
        if(mStringURL==null)
            mStringURL = URL;
        new Thread(new Runnable() {
            public void run() {
                ContentValues content = new ContentValues();
                content.put("gameid", mGameid);
                content.put("tag", fileName);
                content.put("sessionid", mSessionId);

                Logger.LOGI(mStringURL+LOAD);
                String strJson = Utils.httpGet(mStringURL+LOAD, content);
                Logger.LOGI("json:" + strJson, true);
                // A null reply is reported as -1002, the same code as an unexpected exception.
                if (strJson != null) {
                    JSONTokener jsonParser = new JSONTokener(strJson);
                    JSONObject parameter = null;
                    try {
                        parameter = (JSONObject) jsonParser.nextValue();
                        String data = parameter.getString("data");
                        // The reply must carry a tm timestamp in yyyy-MM-dd HH:mm:ss form; if it
                        // does not parse, the load fails with -1001 even though data was already
                        // read.
                        String strTime = parameter.getString("tm");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date dt = sdf.parse(strTime);

                        long tm = dt.getTime();
                        Logger.LOGE(tm + "", true);
                        cloudLoadCallback.onLoadSuccessful(Encryption(data));
                    } catch (JSONException e) {
                        cloudLoadCallback.onLoadFailed(-1000);
                        e.printStackTrace();
                    } catch (ParseException e) {
                        cloudLoadCallback.onLoadFailed(-1001);
                        e.printStackTrace();
                    } catch (Exception e) {
                        cloudLoadCallback.onLoadFailed(-1002);
                        e.printStackTrace();
                    }
                } else {
                    cloudLoadCallback.onLoadFailed(-1002);
                }
            }
        }).start();
    }

    /**
     * XORs every char with 0x64; since x ^ k ^ k equals x, the same call masks on Save and unmasks
     * on Load, e.g. 'A' (0x41) becomes 0x25 '%' and back again, and empty input gives an empty
     * string.
     */
    private static String Encryption(String str){
       char[] c = str.toCharArray();
        for(int i = 0;i < c.length ;i++){
            c[i] =(char) (0x64 ^ c[i]);
        }
        return new String(c);
    }

    /**
     * Uploads backdata, masked by Encryption, under tag fileName with the given version; success
     * is decided only by the reply carrying a parsable tm field.
     */
    public static void Save(final String fileName,final String version,final String backdata,final Callback.CloudSaveCallback callback){
        if(mSessionId==null){
            callback.onSaveFailed(-1003);
            return ;
        }
        if(mStringURL==null)
            mStringURL = URL;
        new Thread(new Runnable() {
            public void run() {
                ContentValues content = new ContentValues();
                content.put("gameid", mGameid);
                content.put("tag", fileName);
                content.put("sessionid", mSessionId);
                content.put("back_data",Encryption(backdata));
                content.put("version", version);
                String strJson = Utils.httpGet(mStringURL+SAVE, content);
                if (strJson != null) {
                    JSONTokener jsonParser = new JSONTokener(strJson);
                    JSONObject parameter = null;
                    try {
                        parameter = (JSONObject) jsonParser.nextValue();
                        String strTime = parameter.getString("tm");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date dt = sdf.parse(strTime);

                        long tm = dt.getTime();
                        Logger.LOGE(tm + "", true);
                        callback.onSaveSuccessful();
                    } catch (JSONException e) {
                        callback.onSaveFailed(-1000);
                        e.printStackTrace();
                    } catch (ParseException e) {
                        callback.onSaveFailed(-1001);
                        e.printStackTrace();
                    } catch (Exception e) {
                        callback.onSaveFailed(-1002);
                        e.printStackTrace();
                    }
                } else {
                    callback.onSaveFailed(-1002);
                }
            }
        }).start();
    }


}
