/*
 * Groups the data types passed between the SDK and the game: items and packages, the user, the
 * exchange request, the login and screen enums, and the server parameters kept in netWorkParam.
 */
package com.mellevex.east2westsdk;

import java.util.ArrayList;

public class Const {
    public static class GameItem {
        public String index;
        public String name;
        public int state;
        /**
         * Read from the server as a double and narrowed to float.
         */
        public float price;
        public String cpOrderID;
        public String orderID;
    }

    public static class PackageGameItem {
        public String index;
        public int state;
        public float price;
        /**
         * Starts empty; Utils.getParamUrl replaces it with the package's own items.
         */
        public ArrayList<GameItem> itemList = new ArrayList<GameItem>();
    }

    public static class GameUser {
        public String uid;
    }

    public enum LoginType {
        LOGIN_HUAWEI_REQUIRED
    }

    public enum ScreentOrient {
        HORIZONTA,
        VERTICAL
    }

    public static class ExchangeParam {
        public String appid;
        public String accesstoken;
        public String exchangeUrl;
        public Callback.CallbackListener callback;
    }

    /** The SKU's parameters from the game server; Utils.getParamUrl fills them. */
    public static class NetWorkParam {
        /** The chance, 0 to 100, that ads are shown; null until the parameters arrive. */
        public String adv;
        public String announcementUrl;
    }

    /**
     * One shared instance. getParamUrl writes its fields one at a time, and readers see null until
     * the parameters arrive.
     */
    public static NetWorkParam netWorkParam = new NetWorkParam();
}
