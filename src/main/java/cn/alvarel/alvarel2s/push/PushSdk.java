/*
 * Starts, pauses and resumes push delivery through whichever service PushPlatform.getTarget()
 * picks: Huawei push, Xiaomi push or JPush. Each entry point branches on that target, registers
 * the app's PushInterface with the matching receiver and calls that service's own API. stop and
 * resume then notify the same registered interface through onPaused and onResume. getPushInfo
 * reports the target and its device token. For Xiaomi, MiuiConfig must be set before init, because
 * init reads the app id and key and the getters throw when they are unset.
 */
package cn.alvarel.alvarel2s.push;

import android.app.ActivityManager;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.alvarel.alvarel2s.push.emui.EMHuaweiPushReceiver;
import cn.alvarel.alvarel2s.push.jp.JPushReceiver;
import cn.alvarel.alvarel2s.push.miui.MiuiReceiver;
import cn.alvarel.alvarel2s.push.model.PushInfo;
import cn.alvarel.alvarel2s.push.utils.PushLog;
import cn.alvarel.alvarel2s.push.utils.PushPlatform;
import cn.alvarel.alvarel2s.push.utils.Target;

import com.huawei.android.pushagent.api.PushManager;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class PushSdk {

    /**
     * True from stop until the next init or resume.
     */
    private static boolean pushStopped = false;

    /**
     * Initialize push sdk
     *
     * @param context       application
     * @param debugMode     enables the debug logging of the push sdk
     * @param pushInterface message callback method
     */
    public static void init(Context context, boolean debugMode, final PushInterface pushInterface) {
        // A null context makes init do nothing, without error.
        if (context != null) {
            pushStopped = false;
            /*PushManager包（华为SDK） 初始化推送SDK*/
            if (PushPlatform.getTarget() == Target.EMUI) {
                if (pushInterface != null) {
                    EMHuaweiPushReceiver.registerInterface(pushInterface);
                }
                /*华为 推送service获取当前push客户端的信息（token）*/
                PushManager.requestToken(context);
                /*MiPushClient包（小米SDK） 初始化并开始推送*/
            } else if (PushPlatform.getTarget() == Target.MIUI) {
                if (pushInterface != null) {
                    MiuiReceiver.registerInterface(pushInterface);
                }
                // Other processes that run init still register the interface and logger, but only
                // the main process registers the device with Xiaomi push.
                if (isMainProcess(context)) {
                    /*小米推送请求（注册用户）*/
                    MiPushClient.registerPush(context, MiuiConfig.getMiuiAppId(), MiuiConfig.getMiuiAppKey());
                }

                /*小米sdk日志*/
                if (debugMode) {
                    // The Xiaomi SDK logger is replaced only in debug mode, and its output goes
                    // through PushLog.
                    Logger.setLogger(context, new LoggerInterface() {
                        @Override
                        public void log(String content, Throwable throwable) {
                            PushLog.log("content" + content + " exception: " + throwable.toString());
                        }

                        @Override
                        public void log(String content) {
                            PushLog.log("miui: " + content);
                        }
                    });
                }
            } else if (PushPlatform.getTarget() == Target.JPUSH) {
                if (pushInterface != null) {
                    JPushReceiver.registerInterface(pushInterface);
                }
                JPushInterface.init(context);
                JPushInterface.setDebugMode(debugMode);
            }

        }
    }

    /**
     * Finds this process by pid in the running-process list and requires its name to equal the
     * package name, which is the default name of the main process. Returns false when no entry
     * matches.
     */
    private static boolean isMainProcess(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get device information
     *
     * @param context context
     * @return the device information object {@link PushInfo}
     */
    public static PushInfo getPushInfo(Context context) {

        // Stays null when the context is null.
        PushInfo pushInfo = null;

        if (context != null) {
            pushInfo = new PushInfo();

            // The token is left unset if the target is none of the three services.
            pushInfo.setTarget(PushPlatform.getTarget());
            /*华为获取token*/
            if (PushPlatform.getTarget() == Target.EMUI)
                pushInfo.setToken(EMHuaweiPushReceiver.getToken());
            /*小米获取id(regId)*/
            if (PushPlatform.getTarget() == Target.MIUI)
                pushInfo.setToken(MiPushClient.getRegId(context));
            /*极光获取id(regId)*/
            if (PushPlatform.getTarget() == Target.JPUSH)
                pushInfo.setToken(JPushInterface.getRegistrationID(context));
        }

        return pushInfo;
    }

    /**
     * push stopped cannot receive any messages.
     */
    public static void stop(Context context) {
        if (context != null) {
            pushStopped = true;
            // For Huawei, both pass-through and notification messages are disabled, and onPaused
            // is sent on every call.
            if (PushPlatform.getTarget() == Target.EMUI) {
                PushManager.enableReceiveNormalMsg(context, false); // 关闭透传消息接收
                PushManager.enableReceiveNotifyMsg(context, false);// 关闭通知栏消息接收
                if (EMHuaweiPushReceiver.getPushInterface() != null) {
                    EMHuaweiPushReceiver.getPushInterface().onPaused(context);
                }
            } else if (PushPlatform.getTarget() == Target.MIUI) {
                // Xiaomi pausing is called with a null category, and onPaused is sent on every
                // call.
                MiPushClient.pausePush(context, null);
                if (MiuiReceiver.getPushInterface() != null) {
                    MiuiReceiver.getPushInterface().onPaused(context);
                }
            } else if (PushPlatform.getTarget() == Target.JPUSH) {
                // JPush is stopped, and onPaused sent, only if it is not already stopped, so
                // repeated stop calls notify once.
                if (!JPushInterface.isPushStopped(context)) {
                    JPushInterface.stopPush(context);
                    if (JPushReceiver.getPushInterface() != null) {
                        JPushReceiver.getPushInterface().onPaused(context);
                    }
                }
            }
        }
    }

    /**
     * resume the push if it is stopped already with stop() method.
     */
    public static void resume(Context context) {
        // Reverses stop for the same target. A null context is ignored.
        if (context != null) {
            pushStopped = false;
            if (PushPlatform.getTarget() == Target.EMUI) {
                PushManager.enableReceiveNormalMsg(context, true);
                PushManager.enableReceiveNotifyMsg(context, true);
                if (EMHuaweiPushReceiver.getPushInterface() != null) {
                    EMHuaweiPushReceiver.getPushInterface().onResume(context);
                }
            } else if (PushPlatform.getTarget() == Target.MIUI) {
                MiPushClient.resumePush(context, null);
                if (MiuiReceiver.getPushInterface() != null) {
                    MiuiReceiver.getPushInterface().onResume(context);
                }
            } else if (PushPlatform.getTarget() == Target.JPUSH) {
                // Mirrors stop: JPush is resumed and onResume sent only when it is currently
                // stopped, while the other two services notify on every call.
                if (JPushInterface.isPushStopped(context)) {
                    JPushInterface.resumePush(context);
                    if (JPushReceiver.getPushInterface() != null) {
                        JPushReceiver.getPushInterface().onResume(context);
                    }
                }
            }
        }
    }

}
