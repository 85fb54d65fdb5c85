/*
 * Collects the SDK's helpers: hashing and signing, HTTP requests, package and device lookups, the
 * parameter fetch and the permission request. httpGet and httpPost both build form encoding
 * through encode and send through request, which returns the body only for HTTP 200 and logs and
 * returns null otherwise. getParamUrl links these steps. It takes its URL from ConfigParam, blocks
 * until the request ends, stores two values in Const.netWorkParam, and hands its results to the
 * game through the given Handler rather than on the calling thread.
 */
package com.mellevex.east2westsdk;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;

public class Utils {
    /** The channel this build of the SDK is for. */
    private static final String CHANNEL = "uc";
    /**
     * Checked in this order; all the missing ones are requested together.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The MD5 of the app's first signing certificate in upper-case hex, or "" when it has none. */
    public static String getSignMd5Str(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            // Only the first signature is hashed. toHex gives lower case, which is then raised, so
            // the 16 bytes become 32 upper-case hex characters.
            return toHex(MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray())).toUpperCase();
        } catch (Exception e) {
            Logger.LOGE("sign error" + e, true);
            return "";
        }
    }

    public static String encryptionMD5(String text) {
        try {
            // Gives 32 lower-case hex characters for the UTF-8 bytes of text, or "" when hashing
            // fails.
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            Logger.LOGE("md5 error" + e, true);
            return "";
        }
    }

    /** Signs data with SHA1withRSA under a base64 PKCS#8 private key; the signature is base64. */
    public static String rsaSign(String data, String privateKey) {
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(spec));
            signature.update(data.getBytes("UTF-8"));
            // NO_WRAP keeps the signature on one line with no line breaks.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.LOGE("rsa sign error" + e, true);
            // Returns null on failure, unlike the MD5 helpers, which return "".
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x prints a negative byte as its unsigned value, so -1 becomes "ff" and 10 becomes
            // "0a".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** GETs url with the values as its query; the reply body, or null when the request fails. */
    public static String httpGet(String url, ContentValues content) {
        String query = encode(content);
        // An empty query leaves the URL as it is; otherwise it is added after "?", as in
        // url?sku=A.
        return request(query.isEmpty() ? url : url + "?" + query, null);
    }

    /** POSTs the values form-encoded to url; the reply body, or null when the request fails. */
    public static String httpPost(String url, ContentValues content) {
        // A non-null body, even an empty one, makes request send a POST.
        return request(url, encode(content));
    }

    private static String encode(ContentValues content) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String key : content.keySet()) {
                String value = content.getAsString(key);
                // Puts "&" before every pair after the first and sends a null value as "key=". For
                // example, sku "A B" gives "sku=A+B". Pairs follow keySet's order.
                sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                        .append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            }
        } catch (Exception e) {
            // On an encoding failure, the pairs built so far are still returned.
            Logger.LOGE("encode error" + e, true);
        }
        return sb.toString();
    }

    private static String request(String url, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // The connect and read timeouts are 10 seconds each.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // With no body, the connection keeps its default method, GET.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Any status but 200, including other 2xx codes, counts as a failure and gives null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.LOGE("http error[" + url + "]" + conn.getResponseCode(), true);
                return null;
            }
            String reply = readText(conn.getInputStream());
            // The full URL and reply are logged for every successful request.
            Logger.LOGI(url + " -> " + reply);
            return reply;
        } catch (Exception e) {
            Logger.LOGE("http error[" + url + "]" + e, true);
            return null;
        }
    }

    /**
     * Reads the whole stream in 4096-byte chunks, closes it, and decodes the result as UTF-8.
     * Package-private so that ConfigParam and ConfigProducts can read their assets.
     */
    static String readText(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public static String getCurrentChannel(Context context) {
        // Returns "uc" whatever context is passed.
        return CHANNEL;
    }

    public static String getVersion(Context context) {
        try {
            // Returns "" when the package is not found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Fetches the SKU's parameters from the game server, keeps adv and announcementUrl in
     * Const.netWorkParam, and posts the ads, item and package notifications through handler.
     */
    public static void getParamUrl(Activity activity, Handler handler, String sku,
                                   final Callback.CallbackListener callback) {
        ContentValues content = new ContentValues();
        content.put("sku", sku);
        // Blocks until the server answers. A null reply returns without any callback, so the game
        // hears nothing.
        String reply = httpGet(ConfigParam.getInstance(activity).E2WParamUrl, content);
        if (reply == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(reply);
            // A non-zero code logs the server's msg and returns before netWorkParam is touched.
            if (json.getInt("code") != 0) {
                Logger.LOGE("param error[" + sku + "]" + json.optString("msg"), true);
                return;
            }
            // These two values are stored before the items are parsed. A later parse failure
            // leaves them set even though no callback runs.
            Const.netWorkParam.adv = json.getString("adv");
            Const.netWorkParam.announcementUrl = json.getString("announcementUrl");
            // Decided once per fetch from adv; the result is passed to onIsShowAds.
            final boolean isShowAds = WrapperAd.getInstance().getRandomAd(Const.netWorkParam.adv);
            final ArrayList<Const.GameItem> items = readItems(json.getJSONArray("items"));
            final ArrayList<Const.PackageGameItem> packages = new ArrayList<Const.PackageGameItem>();
            JSONArray jsonPackages = json.getJSONArray("packages");
            for (int i = 0; i < jsonPackages.length(); i++) {
                JSONObject jsonPackage = jsonPackages.getJSONObject(i);
                Const.PackageGameItem packageGameItem = new Const.PackageGameItem();
                packageGameItem.index = jsonPackage.getString("index");
                packageGameItem.state = jsonPackage.getInt("state");
                // Narrowed to float, so 0.99 becomes the nearest float value.
                packageGameItem.price = (float) jsonPackage.getDouble("price");
                packageGameItem.itemList = readItems(jsonPackage.getJSONArray("items"));
                packages.add(packageGameItem);
            }
            // The task is posted only after everything has parsed. It runs the three callbacks in
            // order on the Handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onIsShowAds(isShowAds);
                    callback.onGameItemState(items);
                    callback.onGameItemPackage(packages);
                }
            });
        } catch (Exception e) {
            Logger.LOGE("param error[" + sku + "]" + e, true);
        }
    }

    /**
     * A missing or mistyped key throws JSONException to getParamUrl, which then drops the whole
     * fetch.
     */
    private static ArrayList<Const.GameItem> readItems(JSONArray jsonItems) throws org.json.JSONException {
        ArrayList<Const.GameItem> items = new ArrayList<Const.GameItem>();
        for (int i = 0; i < jsonItems.length(); i++) {
            JSONObject jsonItem = jsonItems.getJSONObject(i);
            Const.GameItem gameItem = new Const.GameItem();
            gameItem.index = jsonItem.getString("index");
            gameItem.name = jsonItem.getString("name");
            gameItem.state = jsonItem.getInt("state");
            gameItem.price = (float) jsonItem.getDouble("price");
            items.add(gameItem);
        }
        return items;
    }

    /** Asks for the SDK's permissions that are not granted yet; when none is missing, grant hears of it. */
    public static void requestPermissions(Activity activity, int requestCode,
                                          PermissionUtils.PermissionGrant grant) {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // grant is called only when nothing is missing. Otherwise the answer comes through the
        // activity's permission result callback.
        if (missing.isEmpty()) {
            grant.onPermissionGranted(requestCode);
        } else {
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }
}
