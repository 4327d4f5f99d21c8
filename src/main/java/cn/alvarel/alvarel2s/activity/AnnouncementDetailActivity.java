/*
 * Shows one notice and its paged replies in a single list. loadNotice fetches the notice and, on
 * success, asks for reply page 1; scrolling to the end asks for page + 1, and pulling down
 * restarts from loadNotice. The notice, the replies list and page are shared between the callbacks
 * and NoticeAdapter, which draws the notice as row 0 and the replies after it.
 */
package cn.alvarel.alvarel2s.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.NoticeModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.widget.refresh.BaseLoadMoreAdapter;
import cn.alvarel.alvarel2s.widget.refresh.BaseViewHolder;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知详情：第一行是通知，下面是回复，到底加载下一页，下拉刷新
 */
@EActivity(R.layout.activity_announcementdetail)
public class AnnouncementDetailActivity extends BaseToolbarActivity {
    /** 回复每页条数，与服务器一致 */
    private static final int PAGE_SIZE = 10;

    @ViewById(R.id.announcementDetail_RecycleView)
    RecyclerView recyclerView;
    @ViewById(R.id.mRefresh)
    MaterialRefreshLayout refreshLayout;

    private int noticeId;
    private int functionId;
    private NoticeModel notice;
    private final List<NoticeModel.Reply> replies = new ArrayList<>();
    /**
     * Last reply page loaded successfully. It advances only in handleResult, so a failed load-more
     * asks for the same page again.
     */
    private int page;
    private NoticeAdapter adapter;

    @AfterViews
    void initViews() {
        setToolbarTitle("通知详情");
        // Both ids default to 0 when the extras are missing.
        noticeId = getIntent().getIntExtra("noticep_id", 0);
        functionId = getIntent().getIntExtra("function_id", 0);
        adapter = new NoticeAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadReplies(page + 1);
            }
        });
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadNotice();
            }
        });
        // Marks the adapter as loading before the first request.
        adapter.setLoading(true);
        loadNotice();
    }

    /** 取通知，成功后取第一页回复 */
    private void loadNotice() {
        HttpHelper.get(this, "notice/detail")
                .addParams("noticep_id", String.valueOf(noticeId))
                .addParams("function_id", String.valueOf(functionId))
                .build().execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResult((BaseModel<NoticeModel>) result);
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        // With no notice, getContentCount drops to 0 and the reply list is
                        // emptied, so no stale rows remain in the data.
                        notice = null;
                        replies.clear();
                        adapter.setLoading(false);
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        showToast(result.getMsg());
                        adapter.setLoading(false);
                        // Only a notice failure sets the error state; a failed reply page just
                        // ends load-more.
                        adapter.setShowError(true);
                        refreshLayout.finishRefresh();
                    }

                    public void handleResult(BaseModel<NoticeModel> model) {
                        notice = model.getData();
                        // Replies are requested only after the notice arrives, and always from
                        // page 1, which also resets the list on refresh.
                        loadReplies(1);
                    }
                });
    }

    /**
     * nextPage is final so the callback can compare it with 1 and store it in page after success.
     */
    private void loadReplies(final int nextPage) {
        HttpHelper.get(this, "notice/reply_list")
                .addParams("noticep_id", String.valueOf(noticeId))
                .addParams("page", String.valueOf(nextPage))
                .build().execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResult((BaseModel<NoticeModel.ReplyList>) result);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        showToast(result.getMsg());
                        adapter.finishLoadMore();
                    }

                    @Override
                    public void onAfter() {
                        // The pull-to-refresh indicator is stopped in onAfter, not in onSuccess or
                        // onFail.
                        refreshLayout.finishRefresh();
                    }

                    public void handleResult(BaseModel<NoticeModel.ReplyList> model) {
                        List<NoticeModel.Reply> list = model.getData().getList();
                        // Page 1 replaces the list (first load or refresh); later pages append.
                        if (nextPage == 1) {
                            replies.clear();
                        }
                        replies.addAll(list);
                        page = nextPage;
                        // A short page ends paging. With PAGE_SIZE 10, 7 replies set no-more-data,
                        // while exactly 10 lets one more request run, which may come back empty.
                        adapter.setNoMoreData(list.size() < PAGE_SIZE);
                        adapter.finishLoadMore();
                    }
                });
    }

    /** 通知与回复列表 */
    class NoticeAdapter extends BaseLoadMoreAdapter {

        @Override
        public void bindContentItem(BaseViewHolder holder, int position) {
            // Row 0 is always the notice, and row n shows replies[n - 1]; for example, row 3 shows
            // the third reply.
            if (position == 0) {
                text(holder, R.id.notice_title).setText(notice.getTitle());
                text(holder, R.id.notice_info).setText(notice.getPublisher() + "  " + notice.getTime());
                text(holder, R.id.notice_content).setText(notice.getContent());
            } else {
                NoticeModel.Reply reply = replies.get(position - 1);
                text(holder, R.id.reply_name).setText(reply.getName());
                text(holder, R.id.reply_content).setText(reply.getContent());
                text(holder, R.id.reply_time).setText(reply.getTime());
            }
        }

        /**
         * Looks the view up in the row on each bind instead of caching it in the holder.
         */
        private TextView text(BaseViewHolder holder, int id) {
            return (TextView) holder.getItemView().findViewById(id);
        }

        /**
         * Each row type is a layout resource id: the header for row 0 and the reply layout for all
         * others.
         */
        @Override
        public int getContentItemType(int position) {
            return position == 0 ? R.layout.item_notice_header : R.layout.item_notice_reply;
        }

        @Override
        public boolean isItemClickable() {
            return false;
        }

        @Override
        public int getContentCount() {
            // Nothing is listed until a notice is present; with one, the count is replies + 1, so
            // 4 replies give 5 rows.
            return notice == null ? 0 : replies.size() + 1;
        }
    }
}
