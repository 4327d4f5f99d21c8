package cn.alvarel.alvarel2s.activity;

import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 微课（extra：weike_key，微课 uuid）
 */
@EActivity(R.layout.activity_ex_info)
public class WeikeAcitivity extends BaseToolbarActivity {

    @ViewById(R.id.tvInfo)
    TextView tvInfo;

    @AfterViews
    void initViews() {
        setToolbarTitle("微课");
        tvInfo.setText("微课：" + getIntent().getStringExtra("weike_key"));
    }
}
