/*
 * Adds view binding to ExerciseStemSubjectFragment. onCreate registers it with its own notifier,
 * and onViewCreated fires that notifier so onViewChanged looks up twelve views and routes three
 * buttons' clicks to onViewClicked. onDestroyView drops every reference, so the fields are valid
 * only between onViewCreated and onDestroyView.
 */
package cn.alvarel.alvarel2s.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.widget.AnalysisReportWebView;
import cn.alvarel.alvarel2s.widget.HackyViewPager;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExerciseStemSubjectFragment_
    extends ExerciseStemSubjectFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this fragment; it reaches only listeners registered while it was current in
     * onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView; null before creation and after onDestroyView, which
     * internalFindViewById checks.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this notifier while init_ registers makes the listener attach here; the
        // previous one is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null instead of throwing when no view exists, so lookups outside the view
        // lifecycle give null fields.
        return ((contentView_ == null) ? null : ((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent class wins, and the layout is inflated only when it
        // returns null. attachToRoot is false because the fragment manager adds the view to
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_exerice_stem_subject, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing references lets destroyed views be collected while the fragment instance lives
        // on, for example on the back stack. onViewChanged binds fresh ones for the next view.
        contentView_ = null;
        questionWebView = null;
        answerRecycler = null;
        zgtRecycler = null;
        answerToggle = null;
        submitButton = null;
        submitStatusText = null;
        answerLayout = null;
        zgtLayout = null;
        photoViewPager = null;
        photoFrame = null;
        pageIndicator = null;
        cancelPhotoButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated binds the fields once the parent has handled the
        // view, and again for each new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        questionWebView = ((AnalysisReportWebView) hasViews.internalFindViewById(R.id.timu_webview));
        answerRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.daan_recycler_img));
        zgtRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.zgt_recycler_img));
        answerToggle = ((TextView) hasViews.internalFindViewById(R.id.daan_title_up_down));
        submitButton = ((TextView) hasViews.internalFindViewById(R.id.btn));
        submitStatusText = ((TextView) hasViews.internalFindViewById(R.id.tijiao_state));
        answerLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.linear_daan));
        zgtLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.linear_zgt));
        photoViewPager = ((HackyViewPager) hasViews.internalFindViewById(R.id.photo_view_pager));
        photoFrame = ((FrameLayout) hasViews.internalFindViewById(R.id.photo_frame));
        pageIndicator = ((TextView) hasViews.internalFindViewById(R.id.indicator));
        cancelPhotoButton = ((TextView) hasViews.internalFindViewById(R.id.view_pager_cancel));
        // Each listener is attached only if the layout has that id. All three share onViewClicked,
        // which must tell them apart by the clicked view.
        if (submitButton!= null) {
            submitButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExerciseStemSubjectFragment_.this.onViewClicked(view);
                }

            }
            );
        }
        if (answerToggle!= null) {
            answerToggle.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExerciseStemSubjectFragment_.this.onViewClicked(view);
                }

            }
            );
        }
        if (cancelPhotoButton!= null) {
            cancelPhotoButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExerciseStemSubjectFragment_.this.onViewClicked(view);
                }

            }
            );
        }
    }
}
