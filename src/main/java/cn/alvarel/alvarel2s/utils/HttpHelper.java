/*
 * Builds authenticated requests and turns their JSON replies into callback calls. A RequestBuilder
 * prefixes the path with the server address and adds the k12token header. build copies its state
 * into a RequestCall, which wraps the caller's NormalCallBack so every reply passes through
 * deliver. deliver then chooses onFail, onNoData or onSuccess. Replies for a Fragment whose view
 * is gone are dropped.
 */
package cn.alvarel.alvarel2s.utils;

import android.content.Context;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.callback.DownLoadCallBack;
import android.jiang.com.library.ws_ret;
import android.support.v4.app.Fragment;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.common.UserManager;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.response.User;

import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;

/**
 * 接口请求。地址为服务器地址（设置项 server_url，默认取字符串资源）加接口路径；
 * 返回的 JSON 按回调处理方法的参数类型解析，code 为 0 成功、1 无数据、其他失败
 */
public class HttpHelper {
    public static final int CODE_OK = 0;
    public static final int CODE_NO_DATA = 1;

    /** 服务器地址，以 "/" 结尾 */
    public static String getServer(Context context) {
        // Reads the preference on every call, so a changed server_url applies to the next request
        // built.
        return PrefsHelper.get(context, "server_url", context.getString(R.string.server_url));
    }

    public static RequestBuilder get(Context context, String path) {
        return new RequestBuilder(context, path, false);
    }

    public static RequestBuilder post(Context context, String path) {
        return new RequestBuilder(context, path, true);
    }

    /**
     * Behaves exactly like post and always builds a POST.
     */
    public static RequestBuilder request(Context context, String path) {
        return new RequestBuilder(context, path, true);
    }

    /**
     * Unlike get and post, the url is used as given and is not prefixed with the server address.
     */
    public static UploadBuilder uploadFile(Context context, String url) {
        return new UploadBuilder(context, url);
    }

    public static class RequestBuilder {
        final OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        private Object owner;

        RequestBuilder(Context context, String path, boolean post) {
            builder.url(getServer(context) + path);
            if (post) builder.post();
            // The token is read when the builder is created. With no user, the request goes out
            // without the header.
            User user = UserManager.getInstance().getUser(context);
            if (user != null) builder.addHeader("k12token", user.getToken());
        }

        public RequestBuilder addHeader(String key, String value) {
            builder.addHeader(key, value);
            return this;
        }

        public RequestBuilder addParams(String key, String value) {
            builder.addParams(key, value);
            return this;
        }

        /** 请求属于该界面：界面（Fragment 的视图）已销毁时不再回调 */
        public RequestBuilder with(Object owner) {
            this.owner = owner;
            return this;
        }

        public RequestBuilder tag(Object tag) {
            // An alias of with, so a tag also becomes the owner whose view state decides whether
            // callbacks run.
            return with(tag);
        }

        public RequestCall build() {
            RequestCall call = new RequestCall(builder);
            // The owner is copied now, so calling with after build has no effect on this call.
            call.owner = owner;
            return call;
        }

        public void execute(NormalCallBack callBack) {
            build().execute(callBack);
        }
    }

    public static class RequestCall {
        private final OkHttpRequest.Builder builder;
        private Object owner;

        RequestCall(OkHttpRequest.Builder builder) {
            this.builder = builder;
        }

        public void execute(final NormalCallBack callBack) {
            builder.execute(new DownLoadCallBack<String>() {
                @Override
                public void onSuccess(String body) {
                    // Each callback checks the owner on its own, so once the view is destroyed
                    // even onAfter is skipped.
                    if (ownerAlive()) deliver(body, callBack);
                }

                @Override
                public void onFail(ws_ret result) {
                    if (ownerAlive()) callBack.onFail(result);
                }

                @Override
                public void onAfter() {
                    if (ownerAlive()) callBack.onAfter();
                }
            });
        }

        private boolean ownerAlive() {
            // A null owner or any owner that is not a Fragment counts as alive, so such replies
            // are always delivered. A Fragment counts as alive only while getView is non-null.
            return !(owner instanceof Fragment) || ((Fragment) owner).getView() != null;
        }
    }

    public static class UploadBuilder {
        private final OkHttpRequest.Builder builder = new OkHttpRequest.Builder();

        UploadBuilder(Context context, String url) {
            builder.url(url);
            User user = UserManager.getInstance().getUser(context);
            if (user != null) builder.addHeader("k12token", user.getToken());
        }

        public UploadBuilder file(String path) {
            builder.file(new File(path));
            return this;
        }

        public void upload(NormalCallBack callBack) {
            // This call has no owner, so upload results are always delivered.
            new RequestCall(builder).execute(callBack);
        }
    }

    static void deliver(String body, NormalCallBack callBack) {
        Gson gson = new Gson();
        ws_ret ret;
        try {
            // This first pass reads only the envelope to get the code; the body is parsed again
            // below into the full type.
            ret = gson.fromJson(body, ws_ret.class);
        } catch (RuntimeException e) {
            callBack.onFail(new ws_ret(-1, "数据解析失败"));
            return;
        }
        // Gson returns null for an empty body, which is treated like a parse failure. Example:
        // code 0 goes on to onSuccess, code 1 goes to onNoData, and code 2 goes to onFail with the
        // server's own ws_ret.
        if (ret == null || (ret.getCode() != CODE_OK && ret.getCode() != CODE_NO_DATA)) {
            callBack.onFail(ret == null ? new ws_ret(-1, "数据解析失败") : ret);
        } else if (ret.getCode() == CODE_NO_DATA) {
            callBack.onNoData(ret);
        } else {
            Type type = callBack.getResultType();
            // Example: a handler handleResult(X) yields type X, and the whole body is parsed into
            // X. With no handler, the raw string is passed on unchanged.
            callBack.onSuccess(type == String.class ? body : gson.fromJson(body, type));
        }
    }
}
