/*
 * PopupWindow whose content is a white ListView with one text row per micro-lesson entry, built
 * from teacher name, creation time and play count. A row tap reports its index, which follows the
 * order of the list passed in, so the caller can look the entry up there.
 */
package cn.alvarel.alvarel2s.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import cn.alvarel.alvarel2s.response.LianXiWeiKeModel;

/**
 * 底部弹出的微课列表：每行显示老师、时间和播放次数，点一行回调 onSelect
 */
public class WeikeListPopup extends PopupWindow {

    public interface OnWeikeSelectListener {
        void onSelect(int position);
    }

    private OnWeikeSelectListener listener;

    public WeikeListPopup(Context context, ArrayList<LianXiWeiKeModel.ListEntity> list) {
        // The last argument makes the popup focusable, so it takes key input such as Back.
        super(new ListView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        List<String> rows = new ArrayList<>();
        for (LianXiWeiKeModel.ListEntity entity : list) {
            rows.add(entity.getTeacher_name() + "  " + entity.getCreated() + "  播放" + entity.getPlay_count() + "次");
        }
        ListView listView = (ListView) getContentView();
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps before a listener is set are ignored.
                if (listener != null) {
                    listener.onSelect(position);
                }
            }
        });
        // A background drawable together with outside touchability lets a tap outside close the
        // popup.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }

    public void setOnWeikeSelectListener(OnWeikeSelectListener listener) {
        this.listener = listener;
    }
}
