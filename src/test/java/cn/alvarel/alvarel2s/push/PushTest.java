/*
 * Robolectric tests for the push layer. Each test fakes the broadcasts the JPush service would
 * send and drains the main looper so the app's receivers run. It then pops the started Intent with
 * getNextStartedActivity and checks its class and extras through assertOpens. A @Before hook puts
 * AppSession's activityCount back to zero, so every test starts with the app treated as not
 * running; tests that want a running app set up SplashActivity_ first. Started activities are
 * popped in order, so each assertion must consume the Intent produced by its own step.
 */
package cn.alvarel.alvarel2s.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import cn.alvarel.alvarel2s.AppSession;
import cn.alvarel.alvarel2s.ServerTestBase;
import cn.alvarel.alvarel2s.activity.LoginActivity;
import cn.alvarel.alvarel2s.activity.SplashActivity_;
import cn.alvarel.alvarel2s.common.UserManager;
import cn.alvarel.alvarel2s.push.emui.EMHuaweiPushReceiver;
import cn.alvarel.alvarel2s.push.model.PushInfo;
import cn.alvarel.alvarel2s.push.utils.Target;
import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTestBase {
    /**
     * Prefix that assertOpens puts before a short class name, so the tables can write
     * "LoginActivity" instead of the full class name.
     */
    private static final String ACT = "cn.alvarel.alvarel2s.activity.";

    /**
     * Zero matters because routing depends on it: with no live activity a tap goes through the
     * splash (tappingANotification...), while with one it opens the screen straight from the
     * receiver (routerRules).
     */
    @Before
    public void appNotRunning() {
        // 每个测试开始时应用没有存活的界面（计数是进程内的静态状态）
        ReflectionHelpers.setField(AppSession.getInstance(), "activityCount", 0);
    }

    /** 极光服务发来的广播 */
    private void jpush(String action, String extraKey, String content) {
        // setPackage limits delivery to this app's own receivers. Idling the main looper right
        // after makes those receivers run before the caller checks what they started.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra(extraKey, content));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * JSONObject.quote escapes detail, so a nested JSON text such as {"id":501} arrives as a
     * string field, not as an object.
     */
    private void tap(int type, String detail) {
        jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA,
                "{\"type\":" + type + ",\"detail\":" + org.json.JSONObject.quote(detail) + "}");
    }

    /**
     * extras is a flat list of key/value pairs. For ("noticep_id", 501, "function_id", 1) the loop
     * checks key 0 against value 1, then key 2 against value 3. The message names the activity and
     * key, so a failing row is easy to find.
     */
    private static void assertOpens(Intent intent, String activity, Object... extras) {
        assertEquals(ACT + activity, intent.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2)
            assertEquals(activity + " " + extras[i], extras[i + 1], intent.getExtras().get((String) extras[i]));
    }

    @Test
    public void initRegistersWithTheMakersServiceAndStopsAndResumes() {
        final List<String> calls = new ArrayList<>();
        // The anonymous subclass overrides only the three callbacks the test records and keeps the
        // rest of PushInterfaceImpl's behaviour.
        PushInterface recorder = new PushInterfaceImpl(app) {
            @Override
            public void onRegister(Context context, String regId) {
                calls.add("register " + regId);
            }

            @Override
            public void onPaused(Context context) {
                calls.add("paused");
            }

            @Override
            public void onResume(Context context) {
                calls.add("resumed");
            }
        };
        // Each row pairs a Build.MANUFACTURER value with the Target name that init must choose for
        // it; Target.valueOf turns the second column into the enum.
        for (String[] device : new String[][]{{"Xiaomi", "MIUI"}, {"HUAWEI", "EMUI"}, {"samsung", "JPUSH"}}) {
            ShadowBuild.setManufacturer(device[0]);
            calls.clear();
            PushSdk.init(app, true, recorder);
            // This target gets its token only by broadcast. So the test sends one registration
            // carrying hw-token-1 and idles the looper before reading PushInfo.
            if (device[1].equals("EMUI")) {
                app.sendBroadcast(new Intent(EMHuaweiPushReceiver.ACTION_REGISTRATION).setPackage(app.getPackageName())
                        .putExtra(EMHuaweiPushReceiver.EXTRA_TOKEN, "hw-token-1"));
                shadowOf(Looper.getMainLooper()).idle();
            }
            PushInfo info = PushSdk.getPushInfo(app);
            assertEquals(Target.valueOf(device[1]), info.getTarget());
            // A token longer than 8 characters is only a sanity check that some token was stored.
            // Its exact value is pinned only for the broadcast row.
            assertTrue(device[0], info.getToken() != null && info.getToken().length() > 8);
            PushSdk.stop(app);
            // The stopped state is checked only for the JPUSH row, but after resume JPush must
            // report not stopped on every row.
            if (device[1].equals("JPUSH")) assertTrue(JPushInterface.isPushStopped(app));
            PushSdk.resume(app);
            assertFalse(JPushInterface.isPushStopped(app));
            // The expected order is paused, then resumed. For the broadcast-registered row the
            // register callback comes first, so it is inserted at index 0.
            List<String> expected = new ArrayList<>(Arrays.asList("paused", "resumed"));
            if (device[1].equals("EMUI")) {
                assertEquals("hw-token-1", info.getToken());
                expected.add(0, "register hw-token-1");
            }
            assertEquals(device[0], expected, calls);
        }
    }

    @Test
    public void accountMessageLogsOutAndCountMessageSetsTheBadge() {
        // 桌面：一个能收角标广播的启动器
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The badge code must find a HOME launcher and a receiver for the badge action in the same
        // package; both are registered in the shadow package manager.
        ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addActivityIfNotPresent(home);
        pm.addIntentFilterForActivity(home, homeFilter);
        ComponentName badge = new ComponentName("com.example.launcher", "com.example.launcher.Badge");
        pm.addReceiverIfNotPresent(badge);
        pm.addIntentFilterForReceiver(badge, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        // total_num 5 must come out as badge_count 5 on the last broadcast sent, addressed to the
        // launcher package.
        jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA,
                "{\"type\":1,\"total_num\":5,\"detail\":\"{\\\"id\\\":501}\"}");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last item is taken because the shadow also records the JPush broadcast that the test
        // itself sent.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.example.launcher", last.getPackage());
        assertEquals(5, last.getIntExtra("badge_count", -1));

        loginAs("student");
        // The splash is set up first, so an activity is alive when the logout message arrives.
        Robolectric.buildActivity(SplashActivity_.class).setup();
        jpush(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "{\"type\":0}");
        assertNull(UserManager.getInstance().getUser(app));
        assertOpens(shadowOf(app).getNextStartedActivity(), "LoginActivity");
    }

    @Test
    public void tappingANotificationOpensItsScreenThroughTheSplash() {
        loginAs("student");
        // Each row holds the push type, the detail JSON, the expected activity, then key/value
        // extras. Types 11 and 30 both put the server base before the url. Type 7 without
        // comment_index_id yields 0. Type 13 keeps its numbers as strings. Type 48 has no screen
        // of its own.
        Object[][] taps = {
                {1, "{\"id\":501}", "AnnouncementDetailActivity_", "noticep_id", 501, "function_id", 1},
                {6, "{\"id\":601,\"type_name\":\"读书节\",\"comment_index_id\":72}", "ActiveMainActivity_",
                        "activity_id", 601, "class_id", "11", "type_name", "读书节", "comment_index_id", 72},
                {7, "{\"id\":602,\"type_name\":\"运动会\"}", "ActiveMainActivity_",
                        "activity_id", 602, "class_id", "11", "type_name", "运动会", "comment_index_id", 0},
                {10, "{\"id\":9,\"course_name\":\"数学\"}", "ExerciseDetailActivity_", "Exercise_id", 9, "Course_name", "数学"},
                {11, "{\"url\":\"page/a.html\"}", "RefreshWebActivity_", "url", "http://s.school.example/page/a.html"},
                {30, "{\"url\":\"page/b.html\"}", "RefreshWebActivity_", "url", "http://s.school.example/page/b.html"},
                {13, "{\"course_id\":5,\"special_id\":6,\"is_toa\":1,\"course_name\":\"语文\",\"name\":\"第一课\"}",
                        "DaoXueListActivity_", "course_id", "5", "special_id", "6", "is_toa", "1", "course_name", "语文", "name", "第一课"},
                {48, "{}", "LoginActivity"},
        };
        for (Object[] t : taps) {
            tap((Integer) t[0], (String) t[1]);
            // With no live activity the receiver only starts the splash, carrying push=true and
            // the type. The splash built from that same Intent then starts the real screen.
            Intent splash = shadowOf(app).getNextStartedActivity();
            assertOpens(splash, "SplashActivity_", "push", true, "type", t[0]);
            ActivityController<SplashActivity_> controller = Robolectric.buildActivity(SplashActivity_.class, splash).setup();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertOpens(opened, (String) t[2], Arrays.copyOfRange(t, 3, t.length));
            // 48 在接收器里就已退出登录，启动页随后进入登录界面
            assertTrue(t[2] + " 应在新任务中打开", t[0].equals(48) || (opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            // Each splash is destroyed before the next row, so rows do not share a live activity.
            controller.destroy();
        }
        // Row 48 logged the user out and nothing after it logs back in, so no user remains at the
        // end.
        assertNull(UserManager.getInstance().getUser(app));
    }

    @Test
    public void uriIntentsOfEachJpushType() {
        loginAs("student");
        assertOpens(uri("jpush=2&noticep_id=501&function_id=1"), "AnnouncementDetailActivity_", "noticep_id", 501, "function_id", 1);
        assertOpens(uri("jpush=3&type_name=读书节&activity_id=601&comment_index_id=72"), "ActiveMainActivity_",
                "type_name", "读书节", "activity_id", 601, "comment_index_id", 72, "class_id", "11");
        assertOpens(uri("jpush=4&url=page/a.html"), "RefreshWebActivity_", "url", "http://s.school.example/page/a.html");
        assertOpens(uri("jpush=5&exercise_id=9&course_name=数学"), "ExerciseDetailActivity_", "Exercise_id", 9, "Course_name", "数学");
        Intent lesson = uri("jpush=7&course_id=5&special_id=6&is_toa=1&course_name=语文&name=第一课");
        assertOpens(lesson, "DaoXueListActivity_", "course_id", "5", "special_id", "6", "is_toa", "1", "course_name", "语文", "name", "第一课");
        assertTrue((lesson.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** 以 alvarel2s:// 链接启动：链接解析到启动页，启动页打开链接对应的界面 */
    private Intent uri(String query) {
        // BROWSABLE is added so the intent resolves the way a link from a browser would; the check
        // below requires it to land on the splash.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("alvarel2s://push?" + query)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(ACT + "SplashActivity_", app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Robolectric.buildActivity(SplashActivity_.class, view).setup();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void routerRules() {
        loginAs("student");
        // 应用在运行时，点击通知直接从接收器打开界面（须带 NEW_TASK）
        Robolectric.buildActivity(SplashActivity_.class).setup();
        tap(1, "{\"id\":502}");
        assertOpens(shadowOf(app).getNextStartedActivity(), "AnnouncementDetailActivity_", "noticep_id", 502);
        // 没有网址的网页通知、未知类型：不打开任何界面
        tap(11, "{\"url\":\"\"}");
        tap(99, "{\"id\":1}");
        // Both taps are checked together: the queue is empty only if neither of them started
        // anything.
        assertNull(shadowOf(app).getNextStartedActivity());
        // 计数不是数字时仍照常打开
        assertOpens(uri("jpush=2&total_num=x&noticep_id=7&function_id=1"), "AnnouncementDetailActivity_", "noticep_id", 7);
    }
}
