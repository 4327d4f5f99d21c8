/*
 * Shows a web page inside a pull-to-refresh layout. initViews wires the WebView's clients and the
 * refresh listener, then loads the "url" extra. Pulling down reloads the page, and the
 * page-finished callback ends the refresh animation. Each received page title replaces the toolbar
 * title.
 */
package cn.alvarel.alvarel2s.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 网页：打开 url，下拉重新加载
 */
@EActivity(R.layout.activity_refresh_web)
public class RefreshWebActivity extends BaseToolbarActivity {

    @ViewById(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.refresh_webview)
    WebView webView;

    @AfterViews
    void initViews() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Stops the refresh indicator after every finished load, including the first one
                // and link navigations, not only loads started by a pull.
                refreshLayout.finishRefresh();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setToolbarTitle(title);
            }
        });
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                webView.reload();
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first and leaves the screen only when there is
        // nothing left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
