// stubs/: 小米推送 SDK 的 Logger 的替代：保存 App 设置的日志接口，MiPushClient 的日志写到这里
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface loggerInterface) {
        logger = loggerInterface;
    }

    static void log(String content) {
        if (logger != null) logger.log(content);
    }
}
