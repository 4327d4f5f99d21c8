/*
 * Stores the Xiaomi push app id and key in static fields so that push startup can read them later.
 * setConfig must run before either getter, because each getter throws NullPointerException when
 * its value is null or empty.
 */
package cn.alvarel.alvarel2s.push;

import android.text.TextUtils;

/**
 * Holds the app id and app key used to register with Xiaomi push.
 */
public class MiuiConfig {

    /**
     * Starts as null and is shared by every caller for the life of the process.
     */
    private static String miuiAppId = null;
    private static String miuiAppKey = null;

    public static String getMiuiAppId() {
        if (TextUtils.isEmpty(miuiAppId))
            throw new NullPointerException("please config miui_app_id before use it");

        return miuiAppId;
    }

    public static String getMiuiAppKey() {
        if (TextUtils.isEmpty(miuiAppKey))
            throw new NullPointerException("please config miui_app_key before use it");

        return miuiAppKey;
    }

    /**
     * Setting config of miui push
     *
     * @param app_id  app id of the xiaomi push application
     * @param app_key app key of the xiaomi push application
     */
    public static void setConfig(final String app_id, final String app_key) {
        // Values are stored as given, with no check, so an empty id is accepted here and only
        // rejected when it is read.
        setAppId(app_id);
        setAppKey(app_key);
    }

    private static void setAppId(String appId) {
        miuiAppId = appId;
    }

    private static void setAppKey(String appkey) {
        miuiAppKey = appkey;
    }


}
