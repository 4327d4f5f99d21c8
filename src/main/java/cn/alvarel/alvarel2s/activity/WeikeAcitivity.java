/*
 * Reuses WeiKePlayActivity's screen but takes the weike id from the "weike_key" extra, which is
 * null when the extra is missing.
 */
package cn.alvarel.alvarel2s.activity;

import cn.alvarel.alvarel2s.R;

import org.androidannotations.annotations.EActivity;

/**
 * 微课（extra：weike_key，微课 uuid），同 WeiKePlayActivity 取详情并播放
 */
@EActivity(R.layout.activity_wei_ke_play)
public class WeikeAcitivity extends WeiKePlayActivity {

    @Override
    String weikeId() {
        return getIntent().getStringExtra("weike_key");
    }
}
