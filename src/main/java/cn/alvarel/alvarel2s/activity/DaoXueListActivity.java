/*
 * Lists the lessons of one unit and opens DaoXueClassActivity for a tapped lesson. initViews sets
 * the title, builds the adapter over the shared lessons list, registers with EventBus and calls
 * loadLessons, and each successful load replaces the list in place. An EventMessage with code
 * 10100 triggers the same reload, so the activity stays registered until onDestroy unregisters it.
 */
package cn.alvarel.alvarel2s.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.adapter.NormalAdapter;
import cn.alvarel.alvarel2s.adapter.OnItemClickListener;
import cn.alvarel.alvarel2s.event.EventMessage;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.DaoXueListModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 一个单元的导学课程列表（extra course_id、special_id、is_toa、course_name、name），点一课进入导学
 */
@EActivity(R.layout.activity_dao_xue_list)
public class DaoXueListActivity extends BaseToolbarActivity {
    @ViewById(R.id.daoxue_list)
    RecyclerView recyclerView;
    @ViewById(R.id.daoxue_list_msg)
    TextView msgText;

    /**
     * The adapter and the click handler both read this list by position, so it is cleared and
     * refilled rather than replaced.
     */
    private final List<DaoXueListModel.ListEntity> lessons = new ArrayList<>();
    private NormalAdapter<DaoXueListModel.ListEntity> adapter;

    @AfterViews
    void initViews() {
        String courseName = getIntent().getStringExtra("course_name");
        String name = getIntent().getStringExtra("name");
        // The title joins the two extras with a space, so "A" and "B" give "A B"; if one is empty
        // the other is used alone, and null counts as empty.
        setToolbarTitle(TextUtils.isEmpty(courseName) ? name : TextUtils.isEmpty(name) ? courseName : courseName + " " + name);
        adapter = new NormalAdapter<DaoXueListModel.ListEntity>(lessons, R.layout.item_dao_xue_list) {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                // Row text reads 第N课, then two spaces, then the title; for example, number 3 gives
                // 第3课.
                DaoXueListModel.ListEntity lesson = lessons.get(position);
                ((TextView) holder.getView(R.id.daoxue_item_title)).setText("第" + lesson.getNumber() + "课  " + lesson.getTitle());
                ((TextView) holder.getView(R.id.daoxue_item_state)).setText(stateText(lesson.getType()));
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openLesson(lessons.get(position));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Registered after the adapter exists, since a reload event ends in notifyDataSetChanged
        // on it.
        EventBus.getDefault().register(this);
        loadLessons();
    }

    /**
     * Maps a lesson type to its label. Types 0 to 3 each have their own text, and any other value
     * shows the same text as an empty list.
     */
    private static String stateText(int type) {
        switch (type) {
            case 0:
                return "学习";
            case 1:
                return "待自批";
            case 2:
                return "去答题";
            case 3:
                return "已完成";
            default:
                return "暂无课程";
        }
    }

    private void openLesson(DaoXueListModel.ListEntity lesson) {
        Intent intent = new Intent(this, DaoXueClassActivity.class);
        intent.putExtra("course_id", lesson.getId());
        intent.putExtra("toolbar_title", lesson.getTitle());
        intent.putExtra("type", lesson.getType());
        intent.putExtra("exist_subject", lesson.getExist_subject());
        // is_toa is passed through unchanged from this screen's intent; class_id comes from the
        // stored user info, not from an extra.
        intent.putExtra("is_toa", getIntent().getStringExtra("is_toa"));
        intent.putExtra("class_id", Utils.getUserInfo(this).getDetails().getClass_id());
        startActivity(intent);
    }

    private void loadLessons() {
        // course_id, special_id and is_toa come straight from the intent, so missing extras reach
        // addParams as null.
        HttpHelper.get(this, "guiding_new/library/curricula/list")
                .addParams("course_id", getIntent().getStringExtra("course_id"))
                .addParams("special_id", getIntent().getStringExtra("special_id"))
                .addParams("is_toa", getIntent().getStringExtra("is_toa"))
                .addParams("class_id", Utils.getUserInfo(this).getDetails().getClass_id())
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        handleResult((BaseModel<DaoXueListModel>) data);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        // Errors and the empty case only show the message; lessons already listed
                        // stay on screen.
                        msgText.setVisibility(View.VISIBLE);
                        msgText.setText(result.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        msgText.setVisibility(View.VISIBLE);
                        msgText.setText("暂无课程");
                    }

                    public void handleResult(BaseModel<DaoXueListModel> model) {
                        // Success hides the message and replaces all lessons with the new list.
                        msgText.setVisibility(View.GONE);
                        lessons.clear();
                        lessons.addAll(model.getData().getList());
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /** 导学提交后（10100）刷新各课状态 */
    @Subscribe
    public void onEvent(EventMessage message) {
        // Only code 10100 reloads; other messages are ignored.
        if (message.getCode() == 10100) loadLessons();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches the activity while it is torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
