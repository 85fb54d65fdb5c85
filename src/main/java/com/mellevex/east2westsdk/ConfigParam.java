/*
 * Holds the SDK settings as a singleton built on first use. getInstance creates it under the class
 * lock and fills it through load, which ConfigParamEx also uses for its own fields. Keys missing
 * from the asset leave their fields null. A read or parse failure is logged, and the fields not
 * yet set stay null.
 */
package com.mellevex.east2westsdk;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * The SDK settings, read once from the asset e2wsdk_config.json: each public field takes the
 * value of the key with its name.
 */
public class ConfigParam {
    protected static final String CONFIG_FILE = "e2wsdk_config.json";
    private static ConfigParam sInstance;

    public String SKU;
    public String ScreenOrient;
    public String E2WParamUrl;
    public String E2WExchangeAppid;
    public String E2WExchangeToken;
    public String E2WExchangeUrl;
    public String E2WSupplementUrl;
    public String E2WSupplementPirvateKey;
    public String E2WCloudSaveUrl;
    public String E2WBattleDataUrl;

    public static synchronized ConfigParam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConfigParam();
            // Runs only once. sInstance is already set before load, so a failed load is not
            // retried.
            load(context, sInstance);
        }
        return sInstance;
    }

    protected static void load(Context context, Object config) {
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            JSONObject json = new JSONObject(Utils.readText(in));
            // Only public fields are filled, each from the key with exactly its name. Each value
            // is read as a string.
            for (Field field : config.getClass().getFields()) {
                if (json.has(field.getName())) {
                    field.set(config, json.getString(field.getName()));
                }
            }
        } catch (Exception e) {
            // A missing asset or malformed JSON is only logged, so callers must cope with null
            // fields.
            Logger.LOGE("config error[" + CONFIG_FILE + "]" + e, true);
        }
    }
}
