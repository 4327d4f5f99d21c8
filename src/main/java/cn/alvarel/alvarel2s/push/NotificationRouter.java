/*
 * Turns push payloads into Intents that open the matching screen, and sends the user back to login
 * or the splash screen for the account case. buildUriIntent reads a numeric type and its
 * parameters from the query string of an incoming Intent's data URI. buildIntent reads them from a
 * JSON detail object and uses a different set of type codes. Both return null for an unknown type,
 * and the caller starts the returned Intent. openHome clears the stored login info first, then
 * picks login or splash depending on whether the app is running.
 */
package cn.alvarel.alvarel2s.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.alvarel.alvarel2s.AppSession;
import cn.alvarel.alvarel2s.activity.ActiveMainActivity_;
import cn.alvarel.alvarel2s.activity.AnnouncementDetailActivity_;
import cn.alvarel.alvarel2s.activity.DaoXueListActivity_;
import cn.alvarel.alvarel2s.activity.ExerciseDetailActivity_;
import cn.alvarel.alvarel2s.activity.LoginActivity;
import cn.alvarel.alvarel2s.activity.RefreshWebActivity_;
import cn.alvarel.alvarel2s.activity.SplashActivity_;
import cn.alvarel.alvarel2s.utils.Utils;

import org.json.JSONObject;

/**
 * 通知路由，用于根据推送消息构建Intent，并直接跳转
 */
public class NotificationRouter {

    public static Intent buildUriIntent(Context context, Intent intent) {
        Intent uriIntent = null;
        // Parsed before the try block, so a missing or non-numeric "jpush" parameter throws
        // NumberFormatException out of the method before the counter is touched.
        final int jpush_type = Integer.valueOf(intent.getData().getQueryParameter("jpush"));
              /*处理消息中带的计数*/
        try {
            // The counter update is best effort: a bad "total_num" is caught and logged, and
            // routing in the finally block still runs. For example, total_num=abc with jpush=2
            // logs the error and still builds the announcement Intent.
            String num = intent.getData().getQueryParameter("total_num");
            if(!TextUtils.isEmpty(num)){
                int total_num = Integer.valueOf(num);
                UnreadCounter.INSTANCE.setTotalNum(total_num);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Type codes here (2, 3, 4, 5, 7) differ from those in buildIntent. For example, 7
            // here opens the guided-study list, while 7 there opens activity details. Per-type ids
            // are parsed with Integer.valueOf, so a missing id throws instead of returning null.
            switch (jpush_type) {
                case 2:
                    int id_notice = Integer.valueOf(intent.getData().getQueryParameter("noticep_id"));
                    int function_id_notice = Integer.valueOf(intent.getData().getQueryParameter("function_id"));
                    uriIntent = new Intent(context, AnnouncementDetailActivity_.class);
                    uriIntent.putExtra("noticep_id", id_notice);
                    uriIntent.putExtra("function_id", function_id_notice);
                    break;
                case 3://推送活动详情
                    String activity_type_name = intent.getData().getQueryParameter("type_name");
                    int activity_id = Integer.valueOf(intent.getData().getQueryParameter("activity_id"));
                    int comment_index_id = Integer.valueOf(intent.getData().getQueryParameter("comment_index_id"));

                    uriIntent = new Intent(context, ActiveMainActivity_.class);
                    uriIntent.putExtra("type_name", activity_type_name);
                    uriIntent.putExtra("activity_id", activity_id);
                    uriIntent.putExtra("comment_index_id", comment_index_id);
                    // class_id is read from the locally stored user info, not from the link.
                    uriIntent.putExtra("class_id", Utils.getUserInfo(context).getDetails().getClass_id());
                    break;

                case 5:
                    int exerciseId = Integer.valueOf(intent.getData().getQueryParameter("exercise_id"));
                    String courseName = intent.getData().getQueryParameter("course_name");
                    uriIntent = new Intent(context, ExerciseDetailActivity_.class);
                    uriIntent.putExtra("Exercise_id", exerciseId);
                    uriIntent.putExtra("Course_name", courseName);
                    break;

                case 4:
                    String url = intent.getData().getQueryParameter("url");
                    uriIntent = new Intent(context, RefreshWebActivity_.class);
                    // The link carries only a path, which is appended to a fixed base address.
                    uriIntent.putExtra("url", "http://s.school.example/" + url);
                    break;

                // 导学跳转
                case 7:
                    uriIntent = new Intent(context, DaoXueListActivity_.class);
                    // Only this branch of the URI path sets FLAG_ACTIVITY_NEW_TASK. String.valueOf
                    // on an absent parameter yields the text "null".
                    uriIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("course_id", String.valueOf(intent.getData().getQueryParameter("course_id")))
                            .putExtra("special_id", String.valueOf(intent.getData().getQueryParameter("special_id")))
                            .putExtra("is_toa", intent.getData().getQueryParameter("is_toa"))
                            .putExtra("course_name", intent.getData().getQueryParameter("course_name"))
                            .putExtra("name", intent.getData().getQueryParameter("name"));
                    break;
            }
            // Returned from inside finally, so an unmatched type yields null.
            return uriIntent;
        }
    }

    /**
     * Uses optInt and optString, so missing fields become 0 or an empty string instead of
     * throwing. Every Intent built here gets FLAG_ACTIVITY_NEW_TASK, which lets it be started from
     * a non-activity context such as a push callback.
     */
    public static Intent buildIntent(Context context, JSONObject json, int type) {
        Intent result = null;
        switch (type) {
            // 通知
            case 1:
                int id = json.optInt("id");
                result = new Intent(context, AnnouncementDetailActivity_.class);
                result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                result.putExtra("noticep_id", id);
                // function_id takes the push type, which is always 1 in this branch.
                result.putExtra("function_id", type);
                break;

            //组织活动
            case 6:
            case 7:
                result = new Intent(context, ActiveMainActivity_.class);
                result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                result.putExtra("activity_id", json.optInt("id"))
                        .putExtra("class_id", Utils.getUserInfo(context).getDetails().getClass_id())
                        .putExtra("type_name", json.optString("type_name"))
                        .putExtra("comment_index_id", json.optInt("comment_index_id"));
                break;

            case 10:
                result = new Intent(context, ExerciseDetailActivity_.class);
                result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                result.putExtra("Exercise_id", json.optInt("id", 0))
                        .putExtra("Course_name", json.optString("course_name"));
                break;

            case 11:
            case 30:
                String url = json.optString("url");
                // An empty or missing url leaves result null, so nothing is opened.
                if (!TextUtils.isEmpty(url)) {
                    result = new Intent(context, RefreshWebActivity_.class);
                    result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    result.putExtra("url", "http://s.school.example/" + url);
                }
                break;

            // 导学跳转
            case 13:
                result = new Intent(context, DaoXueListActivity_.class);
                result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("course_id", String.valueOf(json.optInt("course_id")))
                        .putExtra("special_id", String.valueOf(json.optInt("special_id")))
                        .putExtra("is_toa", String.valueOf(json.optInt("is_toa")))
                        .putExtra("course_name", json.optString("course_name"))
                        .putExtra("name", json.optString("name"));
                break;

            case 48:
                // Type 48 launches a screen itself and leaves result null, so the caller has
                // nothing more to start.
                openHome(context);
                break;
        }

        return result;
    }

    /**
     * Login info is cleared in both branches. A running app gets LoginActivity in a new task.
     * Otherwise openSplash decides whether to launch anything.
     */
    public static void openHome(Context context) {
        Utils.clearLoginInfo(context);
        if (Utils.isAppRunning(context)) {
            if (context != null) {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            openSplash(context);
        }
    }

    public static void openSplash(Context context) {
        // Splash launches only when the session counts zero activities, so a call while any
        // activity is open does nothing.
        if (AppSession.getInstance().getActivityCount() == 0) {
            SplashActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .start();
        }
    }

}
