/*
 * Downloads a file described by the starting intent's extras, shows progress in a per-download
 * notification, and when done lets the notification open the file in a matching app.
 * onHandleIntent copies the extras into fields and starts an OkHttpRequest download whose
 * callbacks feed updateNotification. Success and failure post their final update through a
 * main-thread Handler after one second, and image files are also added to the media store. The
 * notification id comes from the "only_key" extra, so separate downloads keep separate
 * notifications while each one's updates replace each other.
 */
package cn.alvarel.alvarel2s.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.callback.DownLoadCallBack;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.utils.MimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class DownLoaderService extends IntentService {

    /**
     * Holds the last progress value shown; it starts at -1 so that a first report of 0 still
     * counts as a change.
     */
    private int progress = -1;
    private int notificationId = 1000;
    private String displayName;
    private String url;
    private String savePath;
    private String fileName;
    /**
     * Created when the service object is constructed on the main thread, so the delayed runnables
     * and their notification updates run there.
     */
    private Handler handler = new Handler();

    public DownLoaderService() {
        super("IntentService1222");
    }

    /**
     * Inserts the downloaded file into the image media store under displayName, then broadcasts a
     * scan request for the same file. A missing file is only logged, and the broadcast is still
     * sent.
     */
    public void saveToGallery(Context context) {
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    new File(savePath, fileName).getPath(),
                    displayName,
                    null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + new File(savePath, fileName)));
        context.sendBroadcast(intent);
    }

    /**
     * The suffix check is case-sensitive and covers only .jpg, .JPEG, .png and .gif. "a.png" gives
     * false (an image), while "a.PNG" or "a.jpeg" give true. An empty or null name gives false, so
     * it is treated as an image.
     */
    private boolean isNonImageFile(String filename) {
        return !TextUtils.isEmpty(filename) && !filename.endsWith(".jpg") && !filename.endsWith(".JPEG") && !filename.endsWith(".png") && !filename.endsWith(".gif");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            url = intent.getExtras().getString("DOWN_URL");
            fileName = intent.getExtras().getString("DOWN_NAME");
            savePath = intent.getExtras().getString("DOWN_PATH");
            displayName = intent.getExtras().getString("DOWN_FILE_NAME");
            // The long key is narrowed to int for the notification id, keeping its low 32 bits, so
            // 4294967297 becomes 1; a missing key reads as 0.
            notificationId = (int) intent.getExtras().getLong("only_key");
            // Reset for each request so the first progress callback of this download is always
            // posted.
            progress = -1;

            new OkHttpRequest
                    .Builder()
                    .url(url + "?dl=1")
                    .path(savePath)
                    .fileName(fileName)
                    .downLoad(new DownLoadCallBack<Object>() {

                        @Override
                        public void onFail(final ws_ret error) {

                            // The toast appears at once, while the error notification is posted
                            // one second later through the handler.
                            Toast.makeText(DownLoaderService.this, "文件下载失败", Toast.LENGTH_SHORT).show();

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateNotification(-1, error.getMsg());
                                }
                            }, 1000);

                        }

                        @Override
                        public void onSuccess(Object result) {
                            Toast.makeText(DownLoaderService.this, displayName + "下载成功:" + savePath + "/" + fileName, Toast.LENGTH_SHORT).show();
                            // Files that isNonImageFile classes as images are also copied into the
                            // gallery before the completion notification.
                            if (!isNonImageFile(fileName)) {
                                saveToGallery(getApplicationContext());
                            }

                            // The 100% update is delayed one second. It is the only path that
                            // posts 100, because onProgress skips that value.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateNotification(100, null);
                                }
                            }, 1000);

                        }


                        @Override
                        public void onProgress(long progress) {
                            // Only changed values are forwarded, so repeated reports of 37 post
                            // one update. A value of 100 is recorded but left for onSuccess.
                            if (progress != DownLoaderService.this.progress) {
                                DownLoaderService.this.progress = (int) progress;
                                if (progress != 100) {
                                    updateNotification(DownLoaderService.this.progress, null);
                                }
                            }
                        }

                    });
        } catch (NullPointerException e) {
            throw new NullPointerException("参数路径不能为空");
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void updateNotification(int result, String error) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        manager = manager == null ? (NotificationManager) getSystemService(NOTIFICATION_SERVICE) : manager;
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.activity_download_layout);
        // Negative results show the error text with an empty bar, 1 to 99 show the percentage, and
        // 0 sets only the bar.
        if (result < 0) {  //下载出错
            remoteViews.setTextViewText(R.id.notificationPercent, error);
            remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
            builder.setContentText(error);
        } else {
            remoteViews.setProgressBar(R.id.notificationProgress, 100, result, false);
            if (result == 100) {  //下载完成
                remoteViews.setTextViewText(R.id.notificationPercent, "下载完成，点击打开");
                remoteViews.setTextViewText(R.id.notificationTitle, displayName);
                builder.setContentText("文件下载完成,点击打开");
            } else if (result > 0) {  //下载中
                remoteViews.setTextViewText(R.id.notificationPercent, result + "%");
                remoteViews.setTextViewText(R.id.notificationTitle, displayName);
                builder.setContentText("文件下载中");
            }
        }
        builder.setContent(remoteViews);
        builder.setSmallIcon(R.mipmap.ic_launcher);// 必须设置
        // At completion the notification gets a tap action that views the file with the MIME type
        // MimeUtils derives from it.
        if (result == 100) {//当下载完成后，点击通知打开文件
            File file = new File(savePath, fileName);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            String type = MimeUtils.getMimeType(file);
            Uri path;
            // Above Android M, a content URI from the app's FileProvider (package name plus
            // ".fileprovider") replaces the file URI. Read and write access is granted to every
            // activity that can handle the view intent, since any of them may be picked.
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M){
                path = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
                intent.setDataAndType(path, type);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    grantUriPermission(resolveInfo.activityInfo.packageName, path, Intent
                            .FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }else{
                // Up to M a direct file URI is used.
                path = Uri.fromFile(file);
            }
            intent.setDataAndType(path, type);
            builder.setContentTitle(displayName+ " 下载完成");
            builder.setContentText("点击打开");
            builder.setWhen(System.currentTimeMillis());
            // FLAG_UPDATE_CURRENT with request code 0 lets a later completion replace the extras
            // of a matching pending intent instead of keeping the old ones.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }
        // Posting under notificationId replaces this download's previous notification.
        manager.notify(notificationId, builder.build());
    }

    @Override
    public void onDestroy() {
        // Drops any delayed success or failure updates still queued on the handler when the
        // service is destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
