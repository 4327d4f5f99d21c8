/*
 * Shows a page whose address is the "url" extra passed through Utils.getFileUrl, under the fixed
 * toolbar title "微课".
 */
package cn.alvarel.alvarel2s.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 显示网页（url）
 */
@EActivity(R.layout.activity_web_view_two)
public class WebViewTwoActivity extends BaseToolbarActivity {
    @ViewById(R.id.web_view)
    WebView webView;

    @AfterViews
    void initViews() {
        setToolbarTitle("微课");
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Utils.getFileUrl(this, getIntent().getStringExtra("url")));
    }
}
