/*
 * Shows the images of a subjective-question answer. initViews reads the "files" list from the
 * intent and hands it, together with the RecyclerView, to an ImageAdapter.
 */
package cn.alvarel.alvarel2s.activity;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.adapter.ImageAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 主观题作答的图片（extra files：图片地址列表）
 */
@EActivity(R.layout.activity_show_zhu_guan_ti)
public class ShowZhuGuanTiActivity extends BaseToolbarActivity {
    @ViewById(R.id.zhuguanti_recycler)
    RecyclerView recyclerView;

    @AfterViews
    void initViews() {
        setToolbarTitle("主观题");
        // The extra must have been stored as a serializable ArrayList of strings; any other type
        // fails this cast.
        ArrayList<String> files = (ArrayList<String>) getIntent().getSerializableExtra("files");
        recyclerView.setAdapter(new ImageAdapter(this, files, recyclerView, 3));
    }
}
