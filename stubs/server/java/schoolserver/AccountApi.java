// stubs/: 学校服务器替代实现的账号接口（登录、修改密码、修改邮箱）
package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;
import java.util.UUID;

import static schoolserver.SchoolServer.fail;
import static schoolserver.SchoolServer.ok;
import static schoolserver.SchoolServer.str;

class AccountApi {
    static void register(final SchoolServer s) {
        s.api("cloud/login", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                for (JsonElement e : s.data.getAsJsonArray("users")) {
                    JsonObject u = e.getAsJsonObject();
                    if (str(u, "username").equals(r.param("username"))) {
                        if (!str(u, "password").equals(r.param("password"))) return fail("密码错误");
                        u.addProperty("token", UUID.randomUUID().toString());
                        return ok(publicUser(u));
                    }
                }
                return fail("用户不存在");
            }
        });
        s.api("cloud/edit_password_new", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                if (r.user == null) return fail("请先登录");
                if (!str(r.user, "password").equals(r.param("old_password"))) return fail("原密码错误");
                if (r.param("new_password").length() < 6) return fail("新密码格式不正确");
                r.user.addProperty("password", r.param("new_password"));
                return ok(null);
            }
        });
        s.api("cloud/verify_password", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                if (r.user == null || !str(r.user, "kid").equals(r.param("kid"))) return fail("请先登录");
                if (!str(r.user, "password").equals(r.param("password"))) return fail("密码错误");
                return ok(null);
            }
        });
        s.api("cloud/send_vcode_mail_new", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                if (r.user == null) return fail("请先登录");
                if (!r.param("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("邮箱格式不正确");
                String code = String.format("%06d", new Random().nextInt(1000000));
                r.user.addProperty("pending_email", r.param("email"));
                r.user.addProperty("vcode", code);
                s.log.add("邮件 发往 " + r.param("email") + "：您的验证码是 " + code);
                return ok(null);
            }
        });
        s.api("cloud/edit_email", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                if (r.user == null) return fail("请先登录");
                if (str(r.user, "vcode").isEmpty() || !str(r.user, "vcode").equals(r.param("vcode"))
                        || !str(r.user, "pending_email").equals(r.param("email"))) return fail("验证码错误");
                r.user.addProperty("email", r.param("email"));
                r.user.remove("vcode");
                return ok(null);
            }
        });
    }

    /** 返回给 App 的用户信息，不含密码和验证码 */
    static JsonObject publicUser(JsonObject u) {
        JsonObject copy = u.deepCopy();
        copy.remove("password");
        copy.remove("vcode");
        copy.remove("pending_email");
        return copy;
    }
}
