// stubs/: 替代 android.jiang.com.library 的请求回调，回调都在主线程
package android.jiang.com.library.callback;

import android.jiang.com.library.ws_ret;

public abstract class DownLoadCallBack<T> {

    public abstract void onSuccess(T result);

    public abstract void onFail(ws_ret result);

    /** 下载进度，百分比 0..100 */
    public void onProgress(long progress) {
    }

    public void onAfter() {
    }
}
