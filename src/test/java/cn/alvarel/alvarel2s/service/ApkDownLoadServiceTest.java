/*
 * Tests that ApkDownLoadService fetches an APK from the test server, shows progress and then
 * completion under notification id 101010, and starts the installer exactly once. download calls
 * onHandleIntent directly on the test thread. runUntil then pumps the paused main looper one
 * message at a time and records every new notification object, so short-lived progress states are
 * not missed. Before each test, setUp clears FileProvider's static root cache and grants storage
 * permission.
 */
package cn.alvarel.alvarel2s.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import cn.alvarel.alvarel2s.ServerTestBase;
import cn.alvarel.alvarel2s.utils.StorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApkDownLoadServiceTest extends ServerTestBase {
    private ShadowNotificationManager notifications;
    /**
     * Holds the notifications seen during one test. A new object is added only if it differs by
     * identity from the last one recorded.
     */
    private final List<Notification> shown = new ArrayList<>();

    /** 已授予存储权限；FileProvider 按授权名缓存目录，而 Robolectric 每个测试换一个临时目录 */
    @Before
    public void setUp() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    private void download(String key) {
        // key becomes a path under the server's file/ route. The name extra becomes the prefix of
        // the saved file name, which the regex below matches.
        Intent intent = new Intent(app, ApkDownLoadService.class)
                .putExtra("url", server.url() + "file/" + key).putExtra("name", "学生端");
        Robolectric.buildIntentService(ApkDownLoadService.class, intent).create().get().onHandleIntent(intent);
    }

    /** 一次运行一条主线程消息，记下每次显示的下载通知，直到下载回调结束 */
    private void runUntil(Predicate<Notification> done) throws Exception {
        // The cast needs the paused looper mode, where runOneTask lets the test observe each
        // message's effect on its own.
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // At most 1000 rounds. An idle looper sleeps 10 ms so the download thread can post work,
        // which bounds the wait before the failure that prints the server log.
        for (int i = 0; i < 1000; i++) {
            if (looper.isIdle()) Thread.sleep(10);
            else looper.runOneTask();
            Notification n = notifications.getNotification(101010);
            if (n != null && (shown.isEmpty() || shown.get(shown.size() - 1) != n)) shown.add(n);
            // done receives null once the notification is cancelled, which is what the success
            // predicate waits for after something was shown.
            if (done.test(n)) return;
        }
        throw new AssertionError("没有等到下载结束：" + server.log);
    }

    private static String subText(Notification n) {
        CharSequence s = n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
        return s == null ? null : s.toString();
    }

    @Test
    public void savesApkShowsProgressAndCompletionThenOpensInstallerOnce() throws Exception {
        byte[] apk = new byte[64 * 1024];
        Arrays.fill(apk, (byte) 7);
        server.files.put("update.apk", apk);
        download("update.apk");
        // Completion is taken to be the notification disappearing after at least one was shown.
        // The last recorded notification is then the finished state.
        runUntil(n -> n == null && !shown.isEmpty());

        // The saved name must be the name extra, two dashes, digits and .apk. Exactly one such
        // file must exist, with the same bytes as served.
        File[] saved = StorageHelper.getInstance().getDownloadDir().listFiles((d, name) -> name.matches("学生端--\\d+\\.apk"));
        assertEquals(1, saved.length);
        assertArrayEquals(apk, Files.readAllBytes(saved[0].toPath()));

        List<String> texts = new ArrayList<>();
        for (Notification n : shown) texts.add(subText(n));
        assertTrue(texts.toString(), texts.contains("文件下载中"));
        Notification done = shown.get(shown.size() - 1);
        assertEquals("下载完成,点击安装", subText(done));

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("cn.alvarel.alvarel2s.liunan.fileprovider", install.getData().getAuthority());
        // The content URI maps the saved file to Download under the external root of that
        // authority.
        assertEquals("/external/Download/" + saved[0].getName(), install.getData().getPath());
        // A second null pop shows the installer was started only once.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(install.getData(), shadowOf(done.contentIntent).getSavedIntent().getData());
    }

    @Test
    public void failedDownloadShowsTheErrorAndOpensNothing() throws Exception {
        download("missing.apk");
        // Failure leaves the notification posted, with a sub-text that carries the 404 returned
        // for the missing key.
        runUntil(n -> n != null && "下载失败：404".equals(subText(n)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
