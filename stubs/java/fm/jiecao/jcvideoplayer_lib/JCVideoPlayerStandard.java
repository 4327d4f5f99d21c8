// stubs/: 视频播放器 fm.jiecao.jcvideoplayer_lib 的简单替代：标准播放器多一个关闭按钮
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class JCVideoPlayerStandard extends JCVideoPlayer {
    private onCloseListener closeListener;

    public interface onCloseListener {
        void closed();
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        addButton("✕").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) closeListener.closed();
            }
        });
    }

    public void setCloseListener(onCloseListener listener) {
        closeListener = listener;
    }
}
