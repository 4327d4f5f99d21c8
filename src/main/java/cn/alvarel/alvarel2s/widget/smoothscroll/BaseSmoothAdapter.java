/*
 * Base RecyclerView adapter that inflates each row from the layout id its subclass returns as the
 * view type. Once a click listener is set, bindItemView also marks the row at selectedPosition as
 * selected and reports clicks by position, before bindItem fills the row.
 */
package cn.alvarel.alvarel2s.widget.smoothscroll;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.adapter.OnItemClickListener;

public abstract class BaseSmoothAdapter extends RecyclerView.Adapter {

    /**
     * Defaults to 0, so the first row shows as selected once a listener is set.
     */
    private int selectedPosition;

    private OnItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setSelectedPosition(int selectedPosition) {
        // Does not notify the adapter, so selected states change only when rows are rebound.
        this.selectedPosition = selectedPosition;
    }

    /**
     * 创建holder
     *
     * @param parent   parent
     * @param viewType view type
     * @return a new holder
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        // The view type is used directly as the layout resource id.
        return new BaseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false));
    }

    public void bindItemView(BaseViewHolder holder, int position) {

        // Without a listener, neither the click handling nor the selected state is set.
        if (listener != null) {
            holder.getItemView().setClickable(true);
            holder.getItemView().setSelected(selectedPosition == position);
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when the row was bound.
                    listener.onItemClick(position);
                }
            });
        }

        bindItem(holder, position);
    }

    protected abstract void bindItem(BaseViewHolder holder, int position);

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    protected abstract int getItemType(int position);


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
