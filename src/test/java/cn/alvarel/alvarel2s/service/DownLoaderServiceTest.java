/*
 * Tests DownLoaderService, which saves a server file as DOWN_NAME inside DOWN_PATH and posts a
 * notification whose id is the only_key extra. download starts the service on the test thread.
 * waitFor then advances the main looper in 200 ms steps until that notification has a
 * contentIntent (success) or text that starts with the failure prefix. Pictures must be inserted
 * into MediaStore images and announced to the media scanner; other files are only opened by their
 * MIME type. FileImageDecoderShadow is installed so the gallery insert can decode the saved image.
 */
package cn.alvarel.alvarel2s.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import cn.alvarel.alvarel2s.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoderShadow.class)
public class DownLoaderServiceTest extends ServerTestBase {

    /** FileProvider 按授权名缓存目录，而 Robolectric 每个测试换一个临时目录 */
    @Before
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** 按调用方的写法启动下载（存为 name），等到编号为 id 的完成或失败通知（回调一秒后才更新通知） */
    private Notification download(String key, String name, String displayName, File dir, long id) throws Exception {
        // DOWN_NAME is the file name on disk. DOWN_FILE_NAME is the display name used in the title
        // and in the gallery entry.
        Intent intent = new Intent(app, DownLoaderService.class)
                .putExtra("DOWN_URL", server.url() + "file/" + key).putExtra("DOWN_NAME", name)
                .putExtra("DOWN_PATH", dir.getPath()).putExtra("DOWN_FILE_NAME", displayName).putExtra("only_key", id);
        Robolectric.buildIntentService(DownLoaderService.class, intent).create().get().onHandleIntent(intent);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        waitFor(() -> {
            // Each poll moves the fake clock on by 200 ms, so after a few polls the delayed
            // callback has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The id is the long only_key cast to int, so 7L becomes notification 7.
            Notification n = shadowOf(manager).getNotification((int) id);
            return n != null && (n.contentIntent != null || n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("下载失败"));
        });
        return shadowOf(manager).getNotification((int) id);
    }

    @Test
    public void savesPictureIntoGalleryAndNotificationOpensIt() throws Exception {
        File dir = app.getExternalFilesDir("download");
        // 地址没有扩展名，按保存的文件名判断是图片
        server.files.put("pictures/7", server.files.get("picture.png"));
        Notification done = download("pictures/7", "picture.png", "图片", dir, 7L);
        File saved = new File(dir, "picture.png");
        assertArrayEquals(server.files.get("picture.png"), Files.readAllBytes(saved.toPath()));
        assertEquals("图片 下载完成", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The saved intent of the PendingIntent is what a tap on the notification would launch.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("image/png", open.getType());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The URI is the fileprovider authority, then the external_files root, then the download
        // folder and the saved name.
        assertEquals("content://cn.alvarel.alvarel2s.fileprovider/external_files/download/picture.png", open.getData().toString());

        boolean inGallery = false;
        // Looks for an insert into the external images table whose DISPLAY_NAME is the display
        // name passed in, not the file name.
        for (ShadowContentResolver.InsertStatement s : shadowOf(app.getContentResolver()).getInsertStatements())
            inGallery |= s.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())
                    && "图片".equals(s.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertTrue(inGallery);
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + saved.getPath(), scan.getDataString());
    }

    @Test
    public void otherFilesOpenWithTheirTypeAndStayOutOfGallery() throws Exception {
        // An apk gets no gallery entry, so there must be neither inserts nor broadcasts.
        Notification done = download("student.apk", "student.apk", "安装包", app.getExternalFilesDir("download"), 8L);
        assertEquals("application/vnd.android.package-archive", shadowOf(done.contentIntent).getSavedIntent().getType());
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void failedDownloadToastsAndShowsErrorNotification() throws Exception {
        // The 404 for the missing key must produce a toast, the failure text on notification 9 and
        // no gallery insert.
        Notification failed = download("missing.png", "missing.png", "图片", app.getExternalFilesDir("download"), 9L);
        assertEquals("文件下载失败", ShadowToast.getTextOfLatestToast());
        assertEquals("下载失败：404", failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
    }
}
