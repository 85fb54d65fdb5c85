package com.mellevex.east2westsdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The products on sale, read from the asset e2wsdk_products.json: an array of objects with
 * index, price and name.
 */
public class ConfigProducts {
    private static final String PRODUCTS_FILE = "e2wsdk_products.json";

    public static class Item {
        public String sProductIndex;
        public String sProductPrice;
        public String sProductName;
        public String sUserId;
    }

    private final Map<String, Item> mItems = new HashMap<String, Item>();

    public ConfigProducts(Context context) {
        try {
            JSONArray products = new JSONArray(Utils.readText(context.getAssets().open(PRODUCTS_FILE)));
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                Item item = new Item();
                item.sProductIndex = product.getString("index");
                item.sProductPrice = product.getString("price");
                item.sProductName = product.getString("name");
                mItems.put(item.sProductIndex, item);
            }
        } catch (Exception e) {
            Logger.LOGE("config error[" + PRODUCTS_FILE + "]" + e, true);
        }
    }

    /** The product with that id, or null when the file has none. */
    public Item getItem(String productID) {
        return mItems.get(productID);
    }
}
