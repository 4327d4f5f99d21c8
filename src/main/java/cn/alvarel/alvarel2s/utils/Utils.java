package cn.alvarel.alvarel2s.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import cn.alvarel.alvarel2s.AppSession;
import cn.alvarel.alvarel2s.activity.LoginActivity;
import cn.alvarel.alvarel2s.common.UserManager;
import cn.alvarel.alvarel2s.response.User;

import imagepicker.ImagePickerActivity;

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

    /** 图片尺寸的类型 */
    public enum IMGTYPE {
        WH
    }

    /** 本地文件处理完成的回调 */
    public interface LocalFileCallback {
        void onFileReady(String file);
    }

    /** 文件服务地址，以 "/" 结尾 */
    public static String getFileHost(Context context) {
        return HttpHelper.getServer(context) + "file/";
    }

    /** 服务器文件 key 转成完整地址；已是完整地址或本地文件时原样返回 */
    public static String getFileUrl(Context context, String fileKey) {
        if (fileKey == null || fileKey.startsWith("http://") || fileKey.startsWith("https://") || fileKey.startsWith("file://"))
            return fileKey;
        return getFileHost(context) + (fileKey.startsWith("/") ? fileKey.substring(1) : fileKey);
    }

    /** 按显示尺寸取图片地址（服务器不缩放，尺寸未知时为 0） */
    public static String getImageUrl(Context context, String path, int width, int height, IMGTYPE type) {
        return getFileUrl(context, path);
    }

    public static Uri parseUri(String url) {
        return Uri.parse(url);
    }

    public static String getUploadUrl(Context context) {
        return HttpHelper.getServer(context) + "upload";
    }

    /** 一批附件的标识 */
    public static String getHash() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** 打开图片选择，结果以 extra_result_selection_path（绝对路径列表）返回 */
    public static void selectImages(Activity activity, int maxCount, int requestCode, int type) {
        activity.startActivityForResult(ImagePickerActivity.intent(activity, maxCount), requestCode);
    }

    public static void selectImages(Fragment fragment, int maxCount, int requestCode, int type) {
        fragment.startActivityForResult(ImagePickerActivity.intent(fragment.getActivity(), maxCount), requestCode);
    }

    /**
     * 上传前处理本地图片：边长超过 1280 的图片缩小后存入缓存目录，其他文件原样返回。
     * 路径可能缺少开头的 "/"，在工作线程调用
     */
    public static void prepareLocalFile(Context context, String path, LocalFileCallback callback) {
        File file = new File(path);
        if (!file.exists() && !path.startsWith("/")) file = new File("/" + path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > 1280) sample *= 2;
        if (sample > 1) {
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            File out = new File(context.getCacheDir(), "upload-" + file.getName());
            try (FileOutputStream os = new FileOutputStream(out)) {
                if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os)) file = out;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        callback.onFileReady(file.getAbsolutePath());
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 用能打开该类型文件的应用查看服务器上的文件（word、pdf、ppt 等） */
    public static void openFile(Context context, String fileKey, String title, String sha1) {
        String url = getFileUrl(context, fileKey);
        String type = android.webkit.MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(android.webkit.MimeTypeMap.getFileExtensionFromUrl(url));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(parseUri(url), type == null ? "*/*" : type);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            android.widget.Toast.makeText(context, "没有可以打开《" + title + "》的应用", android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
