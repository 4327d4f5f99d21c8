/*
 * Wires WeikeAcitivity's annotated members. Its own notifier is made current while this activity
 * registers as listener, and each setContentView call notifies it, binding player and running the
 * inherited initViews. IntentBuilder builds intents that launch this class.
 */
package cn.alvarel.alvarel2s.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2s.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeikeAcitivity_
    extends WeikeAcitivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; notifyViewChanged reaches only listeners registered while it was
     * current.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround initAnnotations, or the listener would register on whichever
        // notifier was current. Restoring afterwards keeps the swap local to this onCreate.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // Setting the layout after super.onCreate triggers binding, so initViews runs after the
        // base onCreate with a non-null player.
        setContentView(R.layout.activity_wei_ke_play);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns whatever findViewById finds, cast unchecked; null if the id is not in the
        // layout.
        return ((T)(findViewById(id)));
    }

    private void initAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(((HasViews) this));
    }

    /**
     * Static entry point; callers add extras such as "weike_key", which weikeId reads, and then
     * start.
     */
    public static WeikeAcitivity_ .IntentBuilder intent(Context context) {
        return new WeikeAcitivity_ .IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews holder) {
        // Called again after any later setContentView, so initViews can run more than once per
        // activity.
        player = ((JCVideoPlayerStandard) holder.internalFindViewById(R.id.weike_player));
        initViews();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<WeikeAcitivity_ .IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, WeikeAcitivity_.class);
        }

        /**
         * Launcher choice: support fragment first, then framework fragment, then an Activity for a
         * result. Otherwise it does a plain start that ignores requestCode, and lastOptions is
         * used only on API 16 or newer.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
