/*
 * Shows an HTML fragment with JavaScript on and no vertical scrollbar.
 */
package cn.alvarel.alvarel2s.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import cn.alvarel.alvarel2s.utils.Utils;

/**
 * 显示一段 HTML 的 WebView，高度随内容。页面里的脚本可以请求文件服务器
 */
public class HtmlWrapWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public HtmlWrapWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setVerticalScrollBarEnabled(false);
    }

    public void loadHtml(String html) {
        // The file host is the base URL, so relative links resolve against it and page scripts
        // share its origin.
        loadDataWithBaseURL(Utils.getFileHost(getContext()), html, "text/html", "utf-8", null);
    }
}
