/*
 * Wraps every layout an activity sets in a shared toolbar layout. All three setContentView
 * overloads funnel into setContentWithToolbar, which places the content in the toolbar_content
 * frame, binds the title and right-text views, and wires the back button to onBackPressed.
 */
package cn.alvarel.alvarel2s;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2s.widget.LoadingDialog;

/**
 * 带标题栏的界面基类：内容放在标题栏下方，提供加载框和提示
 */
public class BaseToolbarActivity extends AppCompatActivity {
    protected TextView toolbarTitle;
    protected TextView toolbarRightText;

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the layout's own root layout params are dropped and the
        // content gets MATCH_PARENT on both axes instead.
        setContentWithToolbar(getLayoutInflater().inflate(layoutResID, null, false),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view) {
        setContentWithToolbar(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        setContentWithToolbar(view, params);
    }

    /** 内容放进标题栏布局；只调用 super 的 setContentView，子类的重写不会被重复触发 */
    private void setContentWithToolbar(View view, ViewGroup.LayoutParams params) {
        View root = getLayoutInflater().inflate(R.layout.activity_toolbar, null, false);
        ((FrameLayout) root.findViewById(R.id.toolbar_content)).addView(view, params);
        // These fields stay null until a setContentView call, so setToolbarTitle works only after
        // the layout is set.
        toolbarTitle = (TextView) root.findViewById(R.id.toolbar_title);
        toolbarRightText = (TextView) root.findViewById(R.id.toolbar_right_text);
        root.findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        super.setContentView(root);
    }

    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    /**
     * Forwards to showLoadingDialog; each call opens a new dialog.
     */
    public void showLoading() {
        showLoadingDialog();
    }

    public void showLoadingDialog() {
        new LoadingDialog(this).show();
    }

    /**
     * hideLoading and dismissLoading both close every loading dialog of this activity through
     * LoadingDialog.dismissAll.
     */
    public void hideLoading() {
        LoadingDialog.dismissAll(this);
    }

    public void dismissLoading() {
        LoadingDialog.dismissAll(this);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
