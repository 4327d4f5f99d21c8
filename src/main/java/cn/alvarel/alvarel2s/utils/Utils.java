/*
 * Static helpers shared across screens: clearing login state and logging out, building file and
 * upload URLs from the server address HttpHelper gives, launching the image picker, shrinking
 * images before upload, opening server files in other apps, and formatting status labels,
 * timestamps and Chinese numerals. getImageUrl and openFile go through getFileUrl, which prefixes
 * keys with getFileHost. User data comes from UserManager and stored login data from PrefsHelper.
 */
package cn.alvarel.alvarel2s.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import cn.alvarel.alvarel2s.AppSession;
import cn.alvarel.alvarel2s.R;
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
        // Only these two keys are removed; other preferences survive logout.
        PrefsHelper.remove(context, "Login_Info");
        PrefsHelper.remove(context, "PassWord");
    }

    /** 退出登录并回到登录界面 */
    public static void logout(Context context) {
        clearLoginInfo(context);
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TASK drops every
        // existing activity of the task, so Back cannot return to the signed-out screens.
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
        // One leading slash is dropped because the host already ends with one: "/a/b.png" becomes
        // host + "a/b.png".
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
     * 在工作线程调用
     */
    public static void prepareLocalFile(Context context, String path, LocalFileCallback callback) {
        File file = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the size is read and no pixels are allocated. Files that
        // don't decode as images report no size above 1280, so they keep sample 1 and are handed
        // back as is.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > 1280) sample *= 2;
        if (sample > 1) {
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // Output goes to the cache dir under the source's name, so a later file with the same
            // name overwrites it; it is always written as JPEG at quality 85.
            File out = new File(context.getCacheDir(), "upload-" + file.getName());
            try (FileOutputStream os = new FileOutputStream(out)) {
                // Only a successful compress switches to the new file; a failed decode, compress
                // or write leaves the original path.
                if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os)) file = out;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The callback runs synchronously on the calling thread in every branch.
        callback.onFileReady(file.getAbsolutePath());
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 33dp at density 1.5 is 49.5, plus 0.5
        // gives 50.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 用能打开该类型文件的应用查看服务器上的文件（word、pdf、ppt 等） */
    public static void openFile(Context context, String fileKey, String title, String sha1) {
        String url = getFileUrl(context, fileKey);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // MimeUtils receives the URL wrapped as a File, so the type comes from its path.
        intent.setDataAndType(parseUri(url), MimeUtils.getMimeType(new File(url)));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开《" + title + "》的应用", Toast.LENGTH_SHORT).show();
        }
    }
    /** 头像：有地址时加载，没有时显示占位并以姓名作说明 */
    public static void loadAvatar(Context context, String name, String sex, SimpleDraweeView view, String avatarUrl, int size) {
        view.setContentDescription(name);
        int px = dp2px(context, size);
        // A null or empty address sets a null URI, which clears any image set earlier; size is in
        // dp and used for both width and height.
        view.setImageURI(avatarUrl == null || avatarUrl.isEmpty() ? null : parseUri(getImageUrl(context, avatarUrl, px, px, IMGTYPE.WH)));
    }

    /** 练习状态的文字和底色 */
    public static void setStatusText(TextView view, int status) {
        String[] texts = {"", "待批阅", "订正待批", "未提交", "待订正", "已完成", "未开始", "已截止"};
        int[] colors = {R.color._bbbbbb, R.color._ff9500, R.color._ff9500,
                R.color._ff2d55, R.color._ff2d55, R.color._83d470,
                R.color._bbbbbb, R.color._bbbbbb};
        // Status 0, negatives, and anything at or past the array length fall back to index 0,
        // which gives empty text on the grey colour. Status 3, for example, shows 未提交 on _ff2d55.
        int i = status > 0 && status < texts.length ? status : 0;
        view.setText(texts[i]);
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), colors[i]));
    }

    /** 秒级时间戳转成 yyyy-MM-dd HH:mm */
    public static String formatTime(String timestamp) {
        return formatDate(timestamp, 0);
    }

    /** 秒级时间戳按格式转成文字：7 为 MM-dd HH:mm，其他为 yyyy-MM-dd HH:mm */
    public static String formatDate(String timestamp, int format) {
        try {
            // Input is whole seconds. Surrounding whitespace is trimmed, and a non-numeric string
            // yields an empty result instead of an exception.
            long seconds = Long.parseLong(timestamp.trim());
            // A new formatter per call avoids sharing SimpleDateFormat across threads; the
            // device's default time zone applies.
            return new SimpleDateFormat(format == 7 ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm", Locale.CHINA)
                    .format(new Date(seconds * 1000));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** 0~99 的中文数字，如 12 为 十二 */
    public static String toChineseNumber(int number) {
        String digits = "零一二三四五六七八九";
        // Single digits index the table directly; negatives are clamped to 零.
        if (number < 10) return String.valueOf(digits.charAt(Math.max(number, 0)));
        // The teens drop the leading 一, so 12 gives 十 here, while 35 gives 三十.
        String tens = number / 10 == 1 ? "十" : digits.charAt(number / 10 % 10) + "十";
        // A zero units digit adds nothing, so 20 is 二十 and 35 is 三十五.
        return number % 10 == 0 ? tens : tens + digits.charAt(number % 10);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo is null with no network, which counts as not on Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 屏幕宽度（px） */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
