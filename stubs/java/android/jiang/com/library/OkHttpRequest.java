// stubs/: 替代 android.jiang.com.library 的 HTTP 库，通过 okhttp3 发出真实请求；回调都交回主线程
package android.jiang.com.library;

import android.jiang.com.library.callback.DownLoadCallBack;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static class Builder {
        private String url;
        private String path;
        private String fileName;
        private boolean post;
        private File file;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /** 下载保存的目录 */
        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder post() {
            post = true;
            return this;
        }

        /** 以 multipart 的 file 字段上传 */
        public Builder file(File file) {
            this.file = file;
            return this;
        }

        public Builder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public Builder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        /** 发出请求，成功时把响应正文交给回调 */
        public void execute(final DownLoadCallBack<String> callBack) {
            Request.Builder request = new Request.Builder();
            for (Map.Entry<String, String> e : headers.entrySet())
                if (e.getValue() != null) request.addHeader(e.getKey(), e.getValue());
            if (file != null) {
                MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> e : params.entrySet())
                    body.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
                body.addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
                request.url(url).post(body.build());
            } else if (post) {
                FormBody.Builder body = new FormBody.Builder();
                for (Map.Entry<String, String> e : params.entrySet())
                    body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                request.url(url).post(body.build());
            } else {
                HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> e : params.entrySet())
                    u.addQueryParameter(e.getKey(), e.getValue());
                request.url(u.build());
            }
            CLIENT.newCall(request.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fail(callBack, "网络连接失败");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        final String body = response.body().string();
                        if (!response.isSuccessful()) {
                            fail(callBack, "服务器错误：" + response.code());
                            return;
                        }
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    callBack.onSuccess(body);
                                } finally {
                                    callBack.onAfter();
                                }
                            }
                        });
                    } finally {
                        response.close();
                    }
                }
            });
        }

        /** 下载到 path/fileName，进度以百分比回调，成功时给出保存的路径 */
        @SuppressWarnings("unchecked")
        public void downLoad(final DownLoadCallBack callBack) {
            final File target = new File(path, fileName);
            CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fail(callBack, "下载失败：" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            fail(callBack, "下载失败：" + response.code());
                            return;
                        }
                        target.getParentFile().mkdirs();
                        long total = response.body().contentLength(), done = 0;
                        long last = -1;
                        byte[] buf = new byte[8192];
                        try (InputStream in = response.body().byteStream();
                             OutputStream out = new FileOutputStream(target)) {
                            int n;
                            while ((n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                                done += n;
                                final long percent = total > 0 ? done * 100 / total : 0;
                                if (percent != last) {
                                    last = percent;
                                    MAIN.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callBack.onProgress(percent);
                                        }
                                    });
                                }
                            }
                        }
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    callBack.onSuccess(target.getAbsolutePath());
                                } finally {
                                    callBack.onAfter();
                                }
                            }
                        });
                    } catch (IOException e) {
                        fail(callBack, "下载失败：" + e.getMessage());
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }

    private static void fail(final DownLoadCallBack<?> callBack, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callBack.onFail(new ws_ret(-1, msg));
                } finally {
                    callBack.onAfter();
                }
            }
        });
    }
}
