/*
 * Full-screen image pager. start() packs a list of image addresses and a starting index into the
 * intent. onCreate reads them back and feeds them to a PagerAdapter that builds one
 * SimpleDraweeView per page, and it keeps a "current/total" text in step with the selected page.
 */
package cn.alvarel.alvarel2s.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.utils.Utils;

/**
 * 查看图片，从指定的一张开始左右翻页
 */
public class PhotoPagerActivity extends AppCompatActivity {

    /**
     * Callers must pass a non-empty list and an index inside it. The extra keys "urls" and
     * "position" must match the ones read in onCreate.
     */
    public static void start(Context context, ArrayList<String> urls, int position) {
        context.startActivity(new Intent(context, PhotoPagerActivity.class)
                .putStringArrayListExtra("urls", urls).putExtra("position", position));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pager);
        final ArrayList<String> urls = getIntent().getStringArrayListExtra("urls");
        final TextView indicator = (TextView) findViewById(R.id.photo_indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.photo_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a new view that is added to the container and returned as its own
                // key. That is why isViewFromObject compares by identity and destroyItem removes
                // the same object.
                SimpleDraweeView image = new SimpleDraweeView(container.getContext());
                // Each stored entry goes through Utils.getFileUrl and then Utils.parseUri before
                // the image view loads it.
                image.setImageURI(Utils.parseUri(Utils.getFileUrl(container.getContext(), urls.get(position))));
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions start at zero, so the third page of five shows "3/5".
                indicator.setText((position + 1) + "/" + urls.size());
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        pager.setCurrentItem(position);
        // Set directly because no page-change event fires when the starting position is 0, which
        // is already the pager's current item.
        indicator.setText((position + 1) + "/" + urls.size());
    }
}
