// stubs/: 视频播放器 fm.jiecao.jcvideoplayer_lib 的简单替代：用系统 VideoView 播放，带播放、全屏、关闭按钮
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

public class JCVideoPlayer extends FrameLayout {
    /** 最近设置过地址的播放器 */
    private static JCVideoPlayer current;

    protected final VideoView videoView;
    protected final TextView titleText;
    protected final LinearLayout buttons;
    public final TextView fullscreenButton;
    private boolean fullscreen;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        titleText = new TextView(context);
        titleText.setTextColor(0xffffffff);
        addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        buttons = new LinearLayout(context);
        addView(buttons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        addButton("▶").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) videoView.pause();
                else videoView.start();
            }
        });
        fullscreenButton = addButton("⛶");
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullscreen(!fullscreen);
            }
        });
    }

    protected TextView addButton(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(0xffffffff);
        button.setPadding(24, 12, 24, 12);
        buttons.addView(button);
        return button;
    }

    /** 全屏时把其他界面元素盖住：占满父布局并放到最上层 */
    private void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (fullscreen) bringToFront();
        setSystemUiVisibility(fullscreen ? SYSTEM_UI_FLAG_FULLSCREEN : 0);
    }

    /**
     * screen is ignored here, unlike the library, which uses it to set the player's screen mode.
     */
    public boolean setUp(String url, int screen, Object... objects) {
        current = this;
        titleText.setText(objects.length > 0 && objects[0] != null ? objects[0].toString() : "");
        videoView.setVideoURI(Uri.parse(url));
        return true;
    }

    public void release() {
        videoView.stopPlayback();
        setFullscreen(false);
    }

    /** 全屏时退出全屏并返回 true，否则返回 false */
    public static boolean backPress() {
        if (current != null && current.fullscreen) {
            current.setFullscreen(false);
            return true;
        }
        return false;
    }

    public static void releaseAllVideos() {
        if (current != null) current.release();
    }
}
