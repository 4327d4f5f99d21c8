/*
 * Tests ShortCutBadgerService. With a student logged in, it must clear the unread count on the
 * test server and broadcast a zero badge to the launcher; with no saved user, it must do nothing.
 * The @Before hook makes the badge action resolve to a launcher package for the service to
 * address. start runs onHandleIntent on the test thread, and results arrive asynchronously, so the
 * tests wait or sleep before checking.
 */
package cn.alvarel.alvarel2s.service;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import cn.alvarel.alvarel2s.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortCutBadgerServiceTest extends ServerTestBase {
    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    /** 桌面上有一个接收角标广播的启动器 */
    @Before
    public void installLauncher() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.BadgeReceiver";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(BADGE), launcher);
    }

    private void start() {
        Intent intent = new Intent(app, ShortCutBadgerService.class);
        Robolectric.buildIntentService(ShortCutBadgerService.class, intent).create().get().onHandleIntent(intent);
    }

    private int unread() {
        // Reads the server's stored unread count under key 2001, which starts at 3 as the second
        // test shows.
        return server.data.getAsJsonObject("message_number").get("2001").getAsInt();
    }

    @Test
    public void clearsUnreadCountOnServerAndRemovesBadge() throws Exception {
        loginAs("student");
        start();
        waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals(0, unread());
        // The first server log entry must report that 3 unread messages were cleared.
        assertTrue(server.log.toString(), server.log.get(0).contains("已清空 3 条未读消息"));
        Intent badge = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(BADGE, badge.getAction());
        assertEquals(0, badge.getIntExtra("badge_count", -1));
        assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
    }

    @Test
    public void withoutSavedUserDoesNothing() throws Exception {
        // No loginAs here, so the service finds no user. After 200 ms and an idle looper there
        // must be no broadcast, no logged request, and the count still at 3.
        start();
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent.isEmpty());
        assertTrue(server.log.isEmpty());
        assertEquals(3, unread());
    }
}
