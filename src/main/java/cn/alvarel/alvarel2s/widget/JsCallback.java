package cn.alvarel.alvarel2s.widget;

/**
 * 题目页面的回调（都在主线程）
 */
public interface JsCallback {
    /** 页面已加载，可以调用 details(...) */
    void onPageLoaded();

    /** 点击了某题的微课 */
    void onWeikeClick(String uuid);

    /** submit() 交回的作答或自批结果 */
    void onSubmit(String answerJson);
}
