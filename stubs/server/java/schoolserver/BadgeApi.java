// stubs/: 学校服务器替代实现的未读消息数接口（清空学生的未读消息数，App 随之清除桌面图标角标）
package schoolserver;

import com.google.gson.JsonObject;

import static schoolserver.SchoolServer.fail;
import static schoolserver.SchoolServer.ok;
import static schoolserver.SchoolServer.str;

class BadgeApi {
    static void register(final SchoolServer s) {
        s.api("school_public/empty_message_number", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                if (r.user == null) return fail("请先登录");
                JsonObject numbers = s.data.getAsJsonObject("message_number");
                String userId = str(r.user, "user_id");
                int before = numbers.has(userId) ? numbers.get(userId).getAsInt() : 0;
                numbers.addProperty(userId, 0);
                JsonObject reply = ok(null);
                reply.addProperty("msg", "已清空 " + before + " 条未读消息");
                return reply;
            }
        });
    }
}
