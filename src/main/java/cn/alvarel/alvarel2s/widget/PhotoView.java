/*
 * A SimpleDraweeView that takes its image as a URL string and parses it to a Uri.
 */
package cn.alvarel.alvarel2s.widget;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 翻页中显示的一张图片
 */
public class PhotoView extends SimpleDraweeView {
    public PhotoView(Context context) {
        super(context);
    }

    public void setImageUri(String url) {
        setImageURI(Uri.parse(url));
    }
}
