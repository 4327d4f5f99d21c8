/*
 * Turns a RecyclerView adapter into one where subclasses supply only content rows. It appends a
 * footer row, and when there is no content it shows a single loading, error or empty row instead.
 * getItemCount and getItemViewType decide which rows exist from getContentCount and the loading,
 * showError, loadMoreEnabled and noMoreData flags, and createHolder and bindItemView then inflate
 * and fill each row by that type. On attach it makes the footer span a full row in grid and
 * staggered layouts, and it adds a scroll listener that calls the OnLoadMoreListener once the last
 * row is visible. After each load the caller must call finishLoadMore, or markNoMoreData when the
 * data has run out, before another load can fire.
 */
package cn.alvarel.alvarel2s.widget.refresh;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2s.R;

/**
 * LoadMore RecyclerView Adapter
 */
public abstract class BaseLoadMoreAdapter extends RecyclerView.Adapter {

    /**
     * View types reserved for the state rows. createHolder treats every other view type as a
     * layout resource id, so getContentItemType must not return any of these four values.
     */
    private static final int CONTENT_ERROR = 549;
    private static final int CONTENT_LOADING = 550;
    private static final int CONTENT_EMPTY = 551;
    private static final int CONTENT_FOOTER = 552;

    /**
     * When true, the footer shows the no-more-data text and triggerLoadMore stops calling the
     * listener; it is changed only through markNoMoreData or setNoMoreData.
     */
    private boolean noMoreData;
    // 回调
    private OnLoadMoreListener loadMoreListener;
    // 使能
    private boolean loadMoreEnabled = true;
    // Loading
    private boolean loading = false;
    // 出错
    private boolean showError = false;
    // 正在加载更多
    private boolean loadingMore = false;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds as long as onCreateViewHolder keeps delegating to createHolder, which
        // only builds BaseViewHolder instances.
        bindItemView((BaseViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * 让RecyclerView的View布局为瀑布流中，LoadMore View占整行。
     *
     * @param holder Parent ViewHolder.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // applyFullSpan already calls super.onViewAttachedToWindow, so this override must not call
        // it again.
        applyFullSpan((BaseViewHolder) holder);
    }

    /**
     * 创建holder
     *
     * @param parent   parent
     * @param viewType view type
     * @return a new holder
     */
    @NonNull
    public BaseViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder result;
        // The four state types get fixed layouts; any other value goes straight to inflate as a
        // layout resource id.
        switch (viewType) {
            case CONTENT_EMPTY:
                result =
                        BaseViewHolder.create(LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.stateview_empty_view, parent, false));
                break;
            case CONTENT_ERROR:
                result =
                        BaseViewHolder.create(LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.stateview_error_view, parent, false));
                break;
            case CONTENT_LOADING:
                result =
                        BaseViewHolder.create(LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.stateview_loading_view, parent, false));
                break;
            case CONTENT_FOOTER:
                result =
                        BaseViewHolder.create(LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.stateview_foot_view, parent, false));
                break;
            default:
                result = BaseViewHolder.create(LayoutInflater.from(parent.getContext())
                        .inflate(viewType, parent, false));
        }
        return result;
    }

    public void bindItemView(@NonNull BaseViewHolder holder, int position) {

        // The view type is recomputed here so that state rows and the footer go to bindFooter and
        // everything else goes to the subclass.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case CONTENT_EMPTY:
            case CONTENT_ERROR:
            case CONTENT_LOADING:
            case CONTENT_FOOTER:
                bindFooter(holder, viewType);
                break;
            default:
                // The click listener captures the position passed at bind time, so onItemClick
                // gets that value even if the row has moved without being rebound. When
                // isItemClickable is false, no listener is set here.
                if (isItemClickable()) {
                    holder.getItemView().setClickable(true);
                    holder.getItemView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick(v, position);
                        }
                    });
                }
                bindContentItem(holder, position);
                break;
        }
    }

    /**
     * Does nothing by default; subclasses override it to handle clicks, which only arrive while
     * isItemClickable returns true.
     */
    public void onItemClick(View v, int position) {

    }

    public abstract void bindContentItem(BaseViewHolder holder, int position);

    public abstract int getContentItemType(int position);

    public abstract boolean isItemClickable();

    public abstract int getContentCount();

    /**
     * Only the footer gets text; the empty, error and loading rows stay as inflated. The footer
     * layout must contain footview_tv, or setText is called on null.
     */
    public void bindFooter(BaseViewHolder holder, int viewType) {
        if (viewType == CONTENT_FOOTER) {
            TextView footview_tv = holder.getItemView().findViewById(R.id.footview_tv);
            if (noMoreData) {
                footview_tv.setText("已无更多数据");
            } else {
                footview_tv.setText("加载中...");
            }
        }
    }

    /**
     * 提供给外部的回调，当触发加载更多时候会回调
     *
     * @param loadMoreListener LoadMoreListener
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        int dataCount = getContentCount();
        // getItemCount returns 1 whenever there is no content, so the second check holds whenever
        // the first does. The single row is loading if loading is set, then error if showError is
        // set, else empty; e.g. loading false and showError true gives CONTENT_ERROR.
        if (dataCount == 0 && getItemCount() == 1) {
            if (loading) {
                return CONTENT_LOADING;
            } else if (showError) {
                return CONTENT_ERROR;
            } else {
                return CONTENT_EMPTY;
            }
        } else if (position == dataCount) {
            return CONTENT_FOOTER;
        } else {
            return getContentItemType(position);
        }
    }

    @Override
    public int getItemCount() {
        int dataCount = getContentCount();
        // With no content there is always exactly one row, the state row.
        if (dataCount == 0) {
            return 1;
        }

        // Once content exists, this call clears loading and showError as a side effect. The next
        // time the list empties it shows the empty view unless setLoading or setShowError is
        // called again.
        if (loading) {
            loading = false;
        }
        if (showError) {
            showError = false;
        }

        // Adds one row for the footer only while enabled; e.g. 5 items give 6 rows, or 5 when
        // disabled.
        return loadMoreEnabled ? dataCount + 1 : dataCount;
    }

    /**
     * 设置是否需要加载更多，在必要情况下你可以设置为false，来停用甚至移除加载更多功能
     * 设置为false，会移除加载更多的视图
     *
     * @param loadMoreEnabled isLoadMoreEnabled
     */
    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        // The row count changes with the flag, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    /**
     * 是否为LoadMore View的位置。
     *
     * @param position position of RecyclerView item.
     * @return true if the position is LoadMore View position.
     */
    private boolean isLoadMorePosition(int position) {
        // True for the last row only while enabled. With no content, the single state row at
        // position 0 also qualifies, so it spans the full width too.
        return loadMoreEnabled && position == (getItemCount() - 1);
    }

    public void applyFullSpan(@NonNull BaseViewHolder holder) {
        // This is where the superclass attach callback runs, since onViewAttachedToWindow
        // delegates here.
        super.onViewAttachedToWindow(holder);
        if (isLoadMorePosition(holder.getLayoutPosition())) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // Only staggered-grid params carry a full-span flag; GridLayoutManager is handled by
            // the SpanSizeLookup in onAttachedToRecyclerView.
            if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }
    }

    /**
     * 让 GridLayoutManager 加载更多占满一行。
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager is read once at attach time, so it must be set before the adapter.
        // With none, findLastVisiblePosition returns -1 and loading never triggers.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Replaces any SpanSizeLookup already on the grid. The footer takes every span and
            // each other row takes one.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isLoadMorePosition(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }

        // Each attach adds one more scroll listener; none is removed here.
        addLoadMoreScrollListener(recyclerView, layoutManager);
    }

    /**
     * addLoadMoreScrollListener.
     *
     * @param recyclerView  recyclerView.
     * @param layoutManager layoutManager.
     */
    private void addLoadMoreScrollListener(RecyclerView recyclerView, final RecyclerView.LayoutManager layoutManager) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 状态改变的时候
                if (newState == RecyclerView.SCROLL_STATE_IDLE && getContentCount() != 0) {
                    int lastVisibleItemPosition = findLastVisiblePosition(layoutManager);
                    if (lastVisibleItemPosition + 1 == getItemCount()) {
                        triggerLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 滚动时也检查是否已到最后一项
                if (getContentCount() != 0) {
                    // onScrolled runs for every scroll step, so this check repeats many times per
                    // fling. The loadingMore guard in triggerLoadMore limits the listener to one
                    // call per load.
                    int lastVisibleItemPosition = findLastVisiblePosition(layoutManager);
                    if (lastVisibleItemPosition + 1 == getItemCount()) {
                        triggerLoadMore();
                    }
                }
            }
        });
    }

    /**
     * 你在处理完数据之后，需要调用该方法来关闭加载更多状态
     */
    public void finishLoadMore() {
        // Clearing loadingMore re-arms triggerLoadMore. It does not check the scroll position, so
        // the next load needs another scroll event.
        loadingMore = false;
        notifyDataSetChanged();
    }

    /**
     * 触发加载更多
     */
    private void triggerLoadMore() {
        // loadingMore is set before the callback. A scroll event during onLoadMore then returns
        // early, and a finishLoadMore called synchronously inside the callback is not overwritten.
        if (!loadingMore && loadMoreEnabled && !noMoreData && loadMoreListener != null) {
            if (loadMoreListener != null) {
                loadingMore = true;
                loadMoreListener.onLoadMore();
            }
        }
    }

    private int findLastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        int lastVisiblePosition;
        // GridLayoutManager extends LinearLayoutManager, so grids take this branch too.
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            //瀑布流布局找出最后一个位置
            int[] lastVisiblePositions =
                    ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            // A staggered grid reports one last position per span, and the largest one is the true
            // last visible row.
            lastVisiblePosition = maxOf(lastVisiblePositions);
        } else {
            // getItemCount is always at least 1, so -1 + 1 never matches it and no load is
            // triggered for other layout managers.
            lastVisiblePosition = -1;
        }
        return lastVisiblePosition;
    }

    //瀑布流中比较多个位置中最大的那个
    public static int maxOf(int[] lastVisiblePositions) {
        // The array must have at least one element, or index 0 throws. Example: {3, 7, 5} gives 7.
        int result = lastVisiblePositions[0];
        for (int position : lastVisiblePositions) {
            if (position > result) {
                result = position;
            }
        }
        return result;
    }

    /**
     * 数据加载完毕的时候调用此函数，完结加载更多
     */
    public void markNoMoreData() {
        // The footer text and triggerLoadMore read this flag.
        noMoreData = true;
        notifyDataSetChanged();
    }
    /**
     * 设置是否已无更多数据
     */
    public void setNoMoreData(boolean noMoreData) {
        // Passing false re-arms triggering after markNoMoreData, e.g. after the list is reloaded
        // from the start.
        this.noMoreData = noMoreData;
        notifyDataSetChanged();
    }

    /**
     * 设置是否正在加载，无数据时显示加载中视图
     */
    public void setLoading(boolean loading) {
        // Takes effect only while there is no content, because getItemCount clears the flag once
        // content exists.
        this.loading = loading;
        notifyDataSetChanged();
    }

    /**
     * 设置是否出错，无数据时显示出错视图
     */
    public void setShowError(boolean showError) {
        this.showError = showError;
        notifyDataSetChanged();
    }

    /**
     * onLoadMore is called from the scroll callbacks, and the handler must eventually call
     * finishLoadMore or markNoMoreData.
     */
    public interface OnLoadMoreListener {
        /**
         * 如果你需要实现上拉加载更多的功能，请在此回调中处理
         */
        void onLoadMore();
    }
}
