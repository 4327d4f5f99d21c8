/*
 * Fetches one activity's detail, then builds two fixed pages, the detail view and a list of its
 * comments, and hands them to a ViewPager with a tab strip. initViews reads the intent extras and
 * starts the request. MultiStateView shows loading, empty, error or content depending on which
 * callback runs, and showActivity builds the pages only after success. commentIndexId, taken from
 * the intent, both highlights the matching comment and chooses which page opens first.
 */
package cn.alvarel.alvarel2s.activity;

import android.jiang.com.library.ws_ret;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.adapter.NormalAdapter;
import cn.alvarel.alvarel2s.response.ActiveDetailModel;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.widget.MultiStateView;
import cn.alvarel.alvarel2s.widget.SlideTripTabLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.List;

/**
 * 活动详情：“活动详情”和“评论”两页；推送指向某条评论时打开评论页并标出该评论
 */
@EActivity(R.layout.activity_active_main)
public class ActiveMainActivity extends BaseToolbarActivity {
    @ViewById(R.id.multiStateView)
    MultiStateView multiStateView;
    @ViewById(R.id.tabStrip)
    SlideTripTabLayout tabStrip;
    @ViewById(R.id.viewPager)
    ViewPager viewPager;

    /**
     * 0 means there is no comment to point at; any other value is compared with each comment's id.
     */
    private int commentIndexId;

    @AfterViews
    void initViews() {
        String typeName = getIntent().getStringExtra("type_name");
        commentIndexId = getIntent().getIntExtra("comment_index_id", 0);
        // A missing or empty type_name falls back to the fixed title.
        setToolbarTitle(typeName == null || typeName.isEmpty() ? "活动详情" : typeName);
        multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        // activity_id defaults to 0 when the extra is missing, and String.valueOf turns a missing
        // class_id into the text "null" rather than throwing.
        HttpHelper.get(this, "activity/detail")
                .addParams("activity_id", String.valueOf(getIntent().getIntExtra("activity_id", 0)))
                .addParams("class_id", String.valueOf(getIntent().getStringExtra("class_id")))
                .build().execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResult((BaseModel<ActiveDetailModel>) result);
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        // The server message is shown inside the error state rather than as a
                        // toast.
                        multiStateView.setErrorText(result.getMsg());
                        multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
                    }

                    public void handleResult(BaseModel<ActiveDetailModel> model) {
                        showActivity(model.getData());
                    }
                });
    }

    private void showActivity(ActiveDetailModel activity) {
        View detail = LayoutInflater.from(this).inflate(R.layout.item_active_detail, viewPager, false);
        ((TextView) detail.findViewById(R.id.active_title)).setText(activity.getTitle());
        ((TextView) detail.findViewById(R.id.active_time)).setText(activity.getTime());
        ((TextView) detail.findViewById(R.id.active_content)).setText(activity.getContent());

        // The comment count in the second tab title is taken once from this list; for example, 3
        // comments give 评论(3).
        final List<ActiveDetailModel.Comment> comments = activity.getComments();
        RecyclerView commentList = new RecyclerView(this);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        commentList.setAdapter(new NormalAdapter<ActiveDetailModel.Comment>(comments, R.layout.item_active_comment) {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                ActiveDetailModel.Comment comment = comments.get(position);
                ((TextView) holder.getView(R.id.comment_name)).setText(comment.getName());
                ((TextView) holder.getView(R.id.comment_content)).setText(comment.getContent());
                // The background is set on every bind, not only on a match, because a recycled row
                // would otherwise keep the highlight of the comment it showed before.
                holder.getItemView().setBackgroundResource(comment.getId() == commentIndexId
                        ? R.color.comment_selected : android.R.color.transparent);
            }
        });

        // Both pages are built once and reused, so the pager adapter never inflates anything.
        final View[] pages = {detail, commentList};
        final String[] titles = {"活动详情", "评论(" + comments.size() + ")"};
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The key returned by instantiateItem is the view itself, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same view object is added each time; destroyItem removes it first, because a
                // view can have only one parent.
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        tabStrip.setViewPager(viewPager);
        // Set after the adapter and tab strip so there is a page 1 to move to; a pushed comment id
        // opens the comments tab.
        if (commentIndexId != 0) {
            viewPager.setCurrentItem(1);
        }
        // Content is shown only after both pages are in place.
        multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
    }
}
