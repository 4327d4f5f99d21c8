/*
 * Downloads an APK named by the starting intent's "url" and "name" extras into the storage
 * download directory, shows its progress in a custom notification, then launches the package
 * installer. onHandleIntent fixes the save path and file name in fields, and startDownload hands
 * them to an OkHttpRequest download. Its callbacks route progress and failure into
 * updateNotification and success into openInstaller. The notification manager is created lazily,
 * and every notification uses id 101010, so each update replaces the last one and openInstaller
 * can remove it.
 */
package cn.alvarel.alvarel2s.service;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.utils.StorageHelper;

import java.io.File;

public class ApkDownLoadService extends IntentService {
    /**
     * These fields are filled by onHandleIntent before startDownload runs; the callbacks and
     * updateNotification read them later to locate the finished file.
     */
    private String savePath;
    private String fileName;// 下载下载文件存放名字
    private String name;
    private String url;
    /**
     * Created on the first updateNotification call, so it stays null until a progress or failure
     * callback has fired.
     */
    private NotificationManager notificationManager = null;
    /**
     * Every callback checks this before it posts or cancels the notification.
     */
    private boolean cancelled = false;

    public ApkDownLoadService() {
        // The worker thread name comes from the current time in milliseconds, so each instance
        // gets a distinct name.
        super(System.currentTimeMillis() + "");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        savePath = StorageHelper.getInstance().getDownloadDir().toString();
        url = intent.getStringExtra("url");
        name = intent.getStringExtra("name");
        // The millisecond count keeps repeated downloads of one name apart: name "app" gives
        // "app--", then the millis, then ".apk". The same string is used again to rebuild the file
        // path in openInstaller and updateNotification.
        fileName = name + "--" + System.currentTimeMillis() + ".apk";

        // Without the write-storage permission the request returns without downloading or posting
        // any notification.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            startDownload();
        }
    }

    private void startDownload() {
        new OkHttpRequest
                .Builder()
                .url(url)
                .path(savePath)
                .fileName(fileName)
                .downLoad(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        openInstaller((String) result);
                    }

                    @Override
                    public void onFail(ws_ret error) {

                        // An error posts result -1, which updateNotification turns into the
                        // error-state notification plus a stopSelf call.
                        if (!cancelled) {
                            updateNotification(-1, error.getMsg());
                        }

                    }

                    @Override
                    public void onProgress(long progress) {
                        super.onProgress(progress);
                        if (!cancelled) {
                            // The long progress is narrowed to int, and updateNotification expects
                            // 0 to 100: 42 shows the bar at 42 of 100 with the text "42%".
                            updateNotification((int) progress, "");
                        }
                    }

                    public void openInstaller(String filePath) {
                        // Removes the progress notification, but only if one was ever posted,
                        // because the manager is created lazily.
                        if (!cancelled && notificationManager != null) {
                            notificationManager.cancel(101010);
                        }
                        // From Android N on, the APK is exposed through a FileProvider content URI
                        // with read access granted to the installer. Its authority must match the
                        // declared provider for getUriForFile to resolve the file.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            File apkFile = new File(savePath, fileName);
                            Uri apkUri = FileProvider.getUriForFile(ApkDownLoadService.this, "cn.alvarel.alvarel2s.liunan.fileprovider", apkFile);
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            startActivity(install);
                        } else {
                            // Older releases accept a plain file URI built from the save directory
                            // and the file name.
                            Intent install = new Intent();
                            install.setAction(Intent.ACTION_VIEW);
                            install.setDataAndType(Uri.parse("file://" + savePath + "/" + fileName), "application/vnd.android.package-archive");
                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(install);
                        }

                    }


                });
    }

    private void updateNotification(int result, String error) {
        // This lazy creation is shared with openInstaller, which skips cancel while the manager is
        // still null.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        Notification.Builder builder = new Notification.Builder(this);
        builder.setAutoCancel(false);//用户点击时，不取消通知的显示

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.download_layout);

        // Negative results mark a failure: stopSelf is requested, the bar is reset to 0, and the
        // error text fills both the percent label and the subtext.
        if (result < 0) {  //下载出错
            stopSelf();
            remoteViews.setTextViewText(R.id.notificationPercent, error);
            remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
            builder.setSubText(error);
        } else {
            // Results from 0 to 100 set the bar directly; 0 matches neither inner branch, so only
            // the bar changes.
            remoteViews.setProgressBar(R.id.notificationProgress, 100, result, false);
            if (result == 100) {  //下载完成
                remoteViews.setTextViewText(R.id.notificationPercent, "下载完成，点击安装");
                remoteViews.setTextViewText(R.id.notificationTitle, name);
                builder.setSubText("文件下载完成,点击安装");
            } else if (result > 0) {  //下载中
                remoteViews.setTextViewText(R.id.notificationPercent, result + "%");
                remoteViews.setTextViewText(R.id.notificationTitle, name);
                builder.setSubText("文件下载中");
            }
        }

        builder.setContent(remoteViews);
        builder.setSmallIcon(R.mipmap.ic_launcher);// 必须设置

        // Only at 100 or above does the notification get a tap action that opens the installer.
        // That action is built the same way as in openInstaller, with maximum priority and the
        // default notification sound.
        if (result >= 100) {//当下载完成后，点击通知打开文件
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri apkUri = FileProvider.getUriForFile(this, "cn.alvarel.alvarel2s.liunan.fileprovider",
                            new File(savePath, fileName));
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    // With request code 0 and flags 0, PendingIntent.getActivity hands back an
                    // already pending equal intent unchanged.
                    builder.setContentIntent(PendingIntent.getActivity(this, 0, install, 0));
                } else {
                    Intent install = new Intent();
                    install.setAction(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.parse("file://" + savePath + "/" + fileName),
                            "application/vnd.android.package-archive");
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    builder.setContentIntent(PendingIntent.getActivity(this, 0, install, 0));
                }
                builder.setSubText("下载完成,点击安装");
                builder.setPriority(Notification.PRIORITY_MAX);  //设置通知的优先级。
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                builder.setSound(alarmSound);
                builder.build();
                // The service is asked to stop once the completed notification has been prepared.
                stopSelf();
            } catch (Exception e) {
                // the notification is still shown below when the install intent cannot be built
            } finally {
                notificationManager.notify(101010, builder.getNotification());
            }
        } else {
            // Progress and error states are posted straight away under the same id, replacing the
            // previous notification.
            notificationManager.notify(101010, builder.getNotification());
        }

    }
}
