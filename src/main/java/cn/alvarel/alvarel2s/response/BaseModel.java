/*
 * Adds a typed data field, with only a getter, to ws_ret.
 */
package cn.alvarel.alvarel2s.response;

import android.jiang.com.library.ws_ret;

/**
 * 接口返回的通用结构：code、msg、data
 */
public class BaseModel<T> extends ws_ret {
    private T data;

    public T getData() {
        return data;
    }
}
