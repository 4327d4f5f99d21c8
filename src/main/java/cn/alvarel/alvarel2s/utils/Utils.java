package cn.alvarel.alvarel2s.utils;

import android.content.Context;
import android.content.Intent;

import cn.alvarel.alvarel2s.AppSession;
import cn.alvarel.alvarel2s.activity.LoginActivity;
import cn.alvarel.alvarel2s.common.UserManager;
import cn.alvarel.alvarel2s.response.User;

/**
 * 常用工具
 */
public class Utils {

    public static User getUser(Context context) {
        return UserManager.getInstance().getUser(context);
    }

    public static User getUserInfo(Context context) {
        return UserManager.getInstance().getUserInfo(context);
    }

    /** 清除登录信息 */
    public static void clearLoginInfo(Context context) {
        PrefsHelper.remove(context, "Login_Info");
        PrefsHelper.remove(context, "PassWord");
    }

    /** 退出登录并回到登录界面 */
    public static void logout(Context context) {
        clearLoginInfo(context);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static boolean isAppRunning(Context context) {
        return AppSession.getInstance().getActivityCount() > 0;
    }
}
