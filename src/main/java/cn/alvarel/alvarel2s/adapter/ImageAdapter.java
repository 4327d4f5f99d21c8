/*
 * Shows a grid of images from a list of strings. Each string is turned into a URI through
 * Utils.getFileUrl and Utils.parseUri and loaded into a SimpleDraweeView.
 */
package cn.alvarel.alvarel2s.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.utils.Utils;

/**
 * 图片网格，每行 spanCount 张
 */
public class ImageAdapter extends NormalAdapter<String> {
    private final Context context;
    private final List<String> urls;

    public ImageAdapter(Context context, List<String> urls, RecyclerView recyclerView, int spanCount) {
        super(urls, R.layout.item_image);
        this.context = context;
        this.urls = urls;
        // Installs the grid on the given RecyclerView; with spanCount 3 and 7 urls, the rows hold
        // 3, 3 and 1 images.
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
    }

    @Override
    protected void bindItem(BaseViewHolder holder, int position) {
        ((SimpleDraweeView) holder.getView(R.id.item_image)).setImageURI(Utils.parseUri(Utils.getFileUrl(context, urls.get(position))));
    }
}
