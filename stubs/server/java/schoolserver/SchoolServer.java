// stubs/: 学校服务器的替代实现（com.sun.net.httpserver），数据来自 seed.json 并保存在内存中；可单独运行：main [端口]
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class SchoolServer {
    public interface Api {
        JsonObject handle(Request request) throws Exception;
    }

    /** 一次请求：参数（查询串、表单或 multipart）、请求头、上传的文件 */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public String fileName;
        public byte[] fileBytes;
        public JsonObject user;

        public String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        public int intParam(String key) {
            try {
                return Integer.parseInt(param(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    public final JsonObject data;
    public final Map<String, byte[]> files = new HashMap<>();
    /** 服务器日志，发出的邮件也写在这里 */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Api> apis = new HashMap<>();
    private HttpServer http;

    public SchoolServer() {
        InputStream in = SchoolServer.class.getResourceAsStream("/seed.json");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("files").entrySet())
            files.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
        AccountApi.register(this);
        GuidingApi.register(this);
        PushApi.register(this);
        BadgeApi.register(this);
        ExerciseApi.register(this);
        ExerciseStemApi.register(this);
        api("upload", new Api() {
            @Override
            public JsonObject handle(Request r) {
                if (r.fileBytes == null) return fail("没有上传文件");
                String key = "upload/" + UUID.randomUUID().toString().substring(0, 8) + "-" + r.fileName;
                files.put(key, r.fileBytes);
                JsonObject d = new JsonObject();
                d.addProperty("url", key);
                return ok(d);
            }
        });
        api("attachment/add_batch", new Api() {
            @Override
            public JsonObject handle(Request r) {
                JsonArray list = JsonParser.parseString(r.param("attachment")).getAsJsonObject().getAsJsonArray("attachment");
                if (r.param("hash").isEmpty() || list.size() == 0) return fail("附件信息不完整");
                array(data, "attachments").add(obj("hash", r.param("hash"), "attachment", list));
                return ok(null);
            }
        });
    }

    public void api(String path, Api api) {
        apis.put(path, api);
    }

    public SchoolServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newSingleThreadExecutor());
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** 供 App 使用的服务器地址，以 "/" 结尾 */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            if (path.startsWith("file/")) {
                out = files.get(URLDecoder.decode(path.substring(5), "UTF-8"));
                type = "application/octet-stream";
                if (out == null) {
                    status = 404;
                    out = new byte[0];
                }
            } else {
                Api api = apis.get(path);
                Request r = parse(ex);
                JsonObject reply;
                synchronized (this) {
                    r.user = userByToken(r.headers.get("k12token"));
                    reply = api == null ? fail("接口不存在：" + path) : api.handle(r);
                }
                log.add(path + " " + r.params + " -> " + reply);
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            log.add(path + " 出错：" + e);
            out = fail("服务器错误：" + e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Request parse(HttpExchange ex) throws IOException {
        Request r = new Request();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
            r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) != -1) buf.write(b, 0, n);
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data"))
            parseMultipart(buf.toByteArray(), "--" + contentType.substring(contentType.indexOf("boundary=") + 9), r);
        else parseForm(new String(buf.toByteArray(), StandardCharsets.UTF_8), r.params);
        return r;
    }

    private static void parseForm(String s, Map<String, String> params) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request r) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String head = part.substring(0, sep);
            String value = part.substring(sep + 4, part.length() - 2);
            String name = between(head, "name=\"", "\"");
            if (head.contains("filename=\"")) {
                r.fileName = between(head, "filename=\"", "\"");
                r.fileBytes = value.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name != null) {
                r.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String s, String a, String b) {
        int i = s.indexOf(a);
        return i < 0 ? null : s.substring(i + a.length(), s.indexOf(b, i + a.length()));
    }

    JsonObject userByToken(String token) {
        if (token == null) return null;
        for (JsonElement u : data.getAsJsonArray("users"))
            if (token.equals(str(u.getAsJsonObject(), "token"))) return u.getAsJsonObject();
        return null;
    }

    // ---- 返回结构与 JSON 小工具 ----

    public static JsonObject ok(Object data) {
        JsonObject o = obj("code", 0, "msg", "成功");
        o.add("data", data == null ? null : new Gson().toJsonTree(data));
        return o;
    }

    public static JsonObject noData(String msg) {
        return obj("code", 1, "msg", msg);
    }

    public static JsonObject fail(String msg) {
        return obj("code", 2, "msg", msg);
    }

    /** 按 key、value 交替给出的对象 */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
        return o;
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public static JsonArray array(JsonObject o, String key) {
        if (!o.has(key)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    public static void main(String[] args) throws IOException {
        SchoolServer server = new SchoolServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("学校服务器已启动：" + server.url());
    }
}
