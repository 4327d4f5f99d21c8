/*
 * Picks a Target from Build.MANUFACTURER, ignoring case, so "HUAWEI" gives EMUI; any other maker
 * falls back to JPUSH.
 */
package cn.alvarel.alvarel2s.push.utils;

import android.os.Build;

/**
 * 按设备厂商选推送平台：华为用华为推送，小米用小米推送，其他用极光
 */
public class PushPlatform {
    public static Target getTarget() {
        if ("Huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            return Target.EMUI;
        } else if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return Target.MIUI;
        }
        return Target.JPUSH;
    }
}
