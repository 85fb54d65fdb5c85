package com.mellevex.east2westsdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps maps in one SharedPreferences file, each as a JSON object under its key. getInstance
 * chooses the file that the static calls then use.
 */
public class SharedPreferencesUtil {
    private static SharedPreferencesUtil sInstance;
    private static SharedPreferences sPreferences;

    public static synchronized SharedPreferencesUtil getInstance(Context context, String name) {
        sPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (sInstance == null) {
            sInstance = new SharedPreferencesUtil();
        }
        return sInstance;
    }

    public static void putHashMapData(String key, Map<String, String> map) {
        sPreferences.edit().putString(key, new JSONObject(map).toString()).commit();
    }

    /** The map stored under key, or an empty one; its values are taken as clsV. */
    public static <V> HashMap<String, V> getHashMapData(String key, Class<V> clsV) {
        HashMap<String, V> map = new HashMap<String, V>();
        try {
            JSONObject json = new JSONObject(sPreferences.getString(key, "{}"));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String name = it.next();
                map.put(name, clsV.cast(json.get(name)));
            }
        } catch (Exception e) {
            Logger.LOGE("preferences error[" + key + "]" + e, true);
        }
        return map;
    }
}
