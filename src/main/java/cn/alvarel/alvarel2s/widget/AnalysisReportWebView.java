/*
 * Hosts a bundled HTML exercise page and relays its bridge events to a JsCallback on the main
 * thread. The constructor enables JavaScript and DOM storage, registers a Bridge under the name
 * bridge and loads the page at once, so events can arrive before a callback is set; those are
 * dropped. evaluateScript sends script the other way, into the page.
 */
package cn.alvarel.alvarel2s.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 练习题目页面：加载 assets 中的题目页，页面通过 bridge 回报加载完成、微课点击和提交结果，转到主线程交给 JsCallback
 */
public class AnalysisReportWebView extends WebView {
    public static final String PAGE_URL = "file:///android_asset/exercise_question.html";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private JsCallback callBack;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public AnalysisReportWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new Bridge(), "bridge");
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        setWebViewClient(new WebViewClient());
        loadUrl(PAGE_URL);
    }

    public void setJavaScriptCallBack(JsCallback callBack) {
        this.callBack = callBack;
    }

    /** 执行页面脚本，如 details(...) */
    public void evaluateScript(String js) {
        // evaluateJavascript exists from KitKat on; earlier versions run the script through a
        // javascript: URL. Neither path returns a result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(js, null);
        } else {
            loadUrl("javascript:" + js);
        }
    }

    private void runOnMain(final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback is checked when the posted task runs, not when it is posted, so
                // clearing it drops events still queued.
                if (callBack != null) runnable.run();
            }
        });
    }

    /** 页面里的 bridge 对象，方法在 JavaBridge 线程调用 */
    public class Bridge {
        @JavascriptInterface
        public void onPageLoaded() {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callBack.onPageLoaded();
                }
            });
        }

        @JavascriptInterface
        public void onWeikeClick(final String uuid) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callBack.onWeikeClick(uuid);
                }
            });
        }

        @JavascriptInterface
        public void onSubmit(final String answerJson) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callBack.onSubmit(answerJson);
                }
            });
        }
    }
}
