/*
 * A base callback whose concrete subclass decides, by reflection, what type HttpHelper.deliver
 * parses a successful reply into. It also receives onNoData when the reply code is 1.
 */
package cn.alvarel.alvarel2s.response;

import android.jiang.com.library.callback.DownLoadCallBack;
import android.jiang.com.library.ws_ret;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

/**
 * 通用请求回调。返回数据解析成的类型取自回调里唯一的单参数处理方法（如 handleResult(BaseModel&lt;X&gt;)）的参数类型
 */
public abstract class NormalCallBack extends DownLoadCallBack<Object> {

    /** 接口成功但没有数据 */
    public void onNoData(ws_ret result) {
    }

    /** 返回数据要解析成的类型；没有处理方法时为 String */
    public Type getResultType() {
        // Only methods declared on the runtime subclass are seen, not inherited ones, and their
        // order is unspecified, so exactly one qualifying handler should exist.
        for (Method method : getClass().getDeclaredMethods()) {
            // Bridge and synthetic methods are skipped because they carry erased parameter types.
            // Methods starting with "on" are callbacks, not handlers.
            if (Modifier.isPublic(method.getModifiers()) && !method.isBridge() && !method.isSynthetic()
                    && method.getParameterTypes().length == 1 && !method.getName().startsWith("on"))
                return method.getGenericParameterTypes()[0];
        }
        return String.class;
    }
}
