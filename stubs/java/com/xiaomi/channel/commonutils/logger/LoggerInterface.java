// stubs/: 小米推送 SDK 的日志接口 LoggerInterface 的替代：只有项目实现的两个方法
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void log(String content);

    void log(String content, Throwable t);
}
