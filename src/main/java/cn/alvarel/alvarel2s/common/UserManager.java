/*
 * Keeps the logged-in user as JSON under the "Login_Info" preference and rebuilds it with Gson on
 * each read, through one shared instance.
 */
package cn.alvarel.alvarel2s.common;

import android.content.Context;
import android.text.TextUtils;

import cn.alvarel.alvarel2s.response.User;
import cn.alvarel.alvarel2s.utils.PrefsHelper;

import com.google.gson.Gson;

/**
 * 登录用户的保存与读取（存于 "Login_Info"）
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /** 未登录时返回 null */
    public User getUser(Context context) {
        String json = PrefsHelper.get(context, "Login_Info", "");
        // An empty or absent value means no one is logged in, giving null instead of parsing.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, User.class);
    }

    public void saveUser(Context context, User user) {
        PrefsHelper.put(context, "Login_Info", user);
    }

    /** 学生信息（student_id、class_id）随用户一起保存 */
    public User getUserInfo(Context context) {
        return getUser(context);
    }

    public User.SchoolEntity getSchoolInfo(Context context) {
        // Requires a saved user, because getUser returns null when none is stored.
        return getUser(context).getSchool();
    }
}
