/*
 * Plays the video address passed in the "url" extra in a player titled 微课, and stops every player
 * when the screen pauses. WeiKePlayLocalActivity_ fills player and calls initViews once the layout
 * is set.
 */
package cn.alvarel.alvarel2s.activity;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 播放服务器上的微课文件（url）
 */
@EActivity(R.layout.activity_wei_ke_play)
public class WeiKePlayLocalActivity extends BaseToolbarActivity {
    @ViewById(R.id.weike_player)
    JCVideoPlayerStandard player;

    @AfterViews
    void initViews() {
        setToolbarTitle("微课");
        player.setUp(getIntent().getStringExtra("url"), 0, "微课");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing all videos on pause stops playback and frees the player when the screen is
        // left.
        JCVideoPlayer.releaseAllVideos();
    }
}
