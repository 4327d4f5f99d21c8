// stubs/: 学校服务器替代实现中推送打开的详情接口（通知详情及其回复、活动详情）
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static schoolserver.SchoolServer.fail;
import static schoolserver.SchoolServer.noData;
import static schoolserver.SchoolServer.obj;
import static schoolserver.SchoolServer.ok;
import static schoolserver.SchoolServer.str;

class PushApi {
    /** 回复列表每页条数 */
    static final int PAGE_SIZE = 10;

    static void register(final SchoolServer s) {
        s.api("notice/detail", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                if (r.user == null) return fail("请先登录");
                JsonObject notice = find(s, "notices", r.intParam("noticep_id"));
                if (notice == null || notice.get("function_id").getAsInt() != r.intParam("function_id"))
                    return noData("通知不存在");
                if (!inClass(notice, classOf(r.user))) return fail("无权查看该通知");
                JsonObject copy = notice.deepCopy();
                copy.remove("replies");
                copy.remove("class_ids");
                return ok(copy);
            }
        });
        s.api("notice/reply_list", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                if (r.user == null) return fail("请先登录");
                JsonObject notice = find(s, "notices", r.intParam("noticep_id"));
                if (notice == null) return noData("通知不存在");
                if (!inClass(notice, classOf(r.user))) return fail("无权查看该通知");
                int page = r.intParam("page");
                if (page < 1) return fail("页码不正确");
                JsonArray replies = notice.getAsJsonArray("replies");
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, replies.size()); i++)
                    list.add(replies.get(i));
                return ok(obj("list", list));
            }
        });
        s.api("activity/detail", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                if (r.user == null) return fail("请先登录");
                JsonObject activity = find(s, "activities", r.intParam("activity_id"));
                if (activity == null) return noData("活动不存在");
                if (!classOf(r.user).equals(r.param("class_id")) || !inClass(activity, r.param("class_id")))
                    return fail("无权查看该活动");
                JsonObject copy = activity.deepCopy();
                copy.remove("class_ids");
                return ok(copy);
            }
        });
    }

    static JsonObject find(SchoolServer s, String key, int id) {
        for (JsonElement e : s.data.getAsJsonArray(key))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    static String classOf(JsonObject user) {
        return str(user.getAsJsonObject("details"), "class_id");
    }

    static boolean inClass(JsonObject item, String classId) {
        for (JsonElement c : item.getAsJsonArray("class_ids"))
            if (c.getAsString().equals(classId)) return true;
        return false;
    }
}
