/*
 * Plays a micro-lesson video. initViews shows the loading state and requests "weike_new/details"
 * with the "weike_id" extra as uuid. The callback picks a playable address from the returned
 * detail, sets the title and prepares the player, and onAfter hides the loading state. onPause
 * releases the players so playback stops when the screen leaves the foreground.
 */
package cn.alvarel.alvarel2s.activity;

import android.jiang.com.library.ws_ret;
import android.text.TextUtils;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.response.WeiKeiDetailResponseModel;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.Utils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 播放微课：按 weike_id 取微课详情，播放其视频
 */
@EActivity(R.layout.activity_wei_ke_play)
public class WeiKePlayActivity extends BaseToolbarActivity {
    @ViewById(R.id.weike_player)
    JCVideoPlayerStandard player;

    @AfterViews
    void initViews() {
        setToolbarTitle("微课");
        showLoading();
        HttpHelper.get(this, "weike_new/details")
                .addHeader("k12av", "1.1")
                .addParams("uuid", weikeId())
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        // The cast assumes the callback delivers a
                        // BaseModel<WeiKeiDetailResponseModel>; anything else fails here with
                        // ClassCastException.
                        handleDetail((BaseModel<WeiKeiDetailResponseModel>) o);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        showToast(result.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        dismissLoading();
                    }

                    public void handleDetail(BaseModel<WeiKeiDetailResponseModel> detail) {
                        WeiKeiDetailResponseModel weike = detail.getData();
                        // The local key wins when it is non-empty. A null or "" local key falls
                        // back to file_url; otherwise the key goes through Utils.getFileUrl.
                        String url = TextUtils.isEmpty(weike.getLocal_key()) ? weike.getFile_url()
                                : Utils.getFileUrl(WeiKePlayActivity.this, weike.getLocal_key());
                        // The toolbar title set in initViews is replaced by the lesson's own title
                        // once the detail arrives.
                        setToolbarTitle(weike.getTitle());
                        player.setUp(url, 0, weike.getTitle());
                    }
                });
    }

    /** 微课 uuid */
    String weikeId() {
        // Returns null when the extra is absent, and that null is what reaches addParams as uuid.
        return getIntent().getStringExtra("weike_id");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This is a static call on JCVideoPlayer, not one made through this screen's player field.
        JCVideoPlayer.releaseAllVideos();
    }
}
