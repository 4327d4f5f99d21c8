/*
 * The three push services that PushPlatform chooses among.
 */
package cn.alvarel.alvarel2s.push.utils;

/**
 * 推送平台：华为、小米、极光
 */
public enum Target {
    EMUI, MIUI, JPUSH
}
