// stubs/: 学校服务器替代实现的练习题目页接口（练习信息、订正、自批）和微课详情、删除
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static schoolserver.SchoolServer.array;
import static schoolserver.SchoolServer.fail;
import static schoolserver.SchoolServer.obj;
import static schoolserver.SchoolServer.ok;
import static schoolserver.SchoolServer.str;

/**
 * 练习（种子 "exercises"）：id、status（练习状态）、if_show、start_time、need_correct（1 老师批改，2 自批）、exist_late、
 * answer（参考答案图片）、questions[]（type_id 1 选择、2 判断、3 和 4 主观题；details[] 有 uuid、number、title、options、
 * answer、child[]）、records（按 user_id：status 学生状态，answers 按题号存 my_answer、is_right、my_correct，
 * pictures 作答图片，corrects 订正图片）。is_right："0" 未批，"1" 错，"2" 半对，"3" 对。
 * 微课（种子 "weikes"）：uuid、question_uuid、title、teacher_name、created、play_count、source、local_key、file_url、user_id
 */
class ExerciseStemApi {
    static void register(final SchoolServer s) {
        s.api("exercise/info", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                if (r.user == null) return fail("请先登录");
                JsonObject ex = exercise(s, r.intParam("exercise_id"));
                if (ex == null) return fail("练习不存在");
                JsonObject d = new JsonObject();
                for (String key : Arrays.asList("id", "title", "status", "if_show", "start_time", "end_time",
                        "need_correct", "exist_late", "answer"))
                    d.add(key, ex.get(key));
                d.addProperty("exist_subject", blanks(ex, false).isEmpty() ? 0 : 1);
                d.addProperty("status_student", record(ex, r.user).get("status").getAsInt());
                return ok(d);
            }
        });
        s.api("exercise/submit_correct", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                if (r.user == null) return fail("请先登录");
                JsonObject ex = exercise(s, r.intParam("exercise_id"));
                if (ex == null) return fail("练习不存在");
                JsonObject rec = record(ex, r.user);
                if (rec.get("status").getAsInt() != 4) return fail("当前不需要订正");
                Map<String, JsonObject> objective = byNumber(blanks(ex, true));
                List<String> pictures = keys(r.param("answer_pic"));
                for (String key : pictures) if (!s.files.containsKey(key)) return fail("图片不存在：" + key);
                JsonArray answers = r.param("answer_data").isEmpty() ? new JsonArray() : JsonParser.parseString(r.param("answer_data")).getAsJsonArray();
                for (JsonElement e : answers) {
                    String number = str(e.getAsJsonObject(), "number");
                    if (!objective.containsKey(number) || "3".equals(str(mark(rec, number), "is_right")))
                        return fail("题号不正确：" + number);
                }
                if (answers.size() == 0 && pictures.isEmpty()) return fail("没有订正内容");
                for (JsonElement e : answers) {
                    String number = str(e.getAsJsonObject(), "number");
                    String answer = str(e.getAsJsonObject(), "answer");
                    JsonObject mark = mark(rec, number);
                    mark.addProperty("my_correct", answer);
                    mark.addProperty("is_right", sameAnswer(answer, str(objective.get(number), "answer")) ? "3" : "1");
                }
                for (String key : pictures) array(rec, "corrects").add(key);
                rec.addProperty("status", pictures.isEmpty() ? 5 : 2);
                return ok(null);
            }
        });
        s.api("exercise/marking_myself", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                if (r.user == null) return fail("请先登录");
                JsonObject ex = exercise(s, r.intParam("exercise_id"));
                if (ex == null) return fail("练习不存在");
                JsonObject rec = record(ex, r.user);
                if (rec.get("status").getAsInt() != 1 || ex.get("need_correct").getAsInt() != 2) return fail("当前不需要自批");
                Map<String, JsonObject> subjective = byNumber(blanks(ex, false));
                Map<String, Integer> colors = new HashMap<>();
                for (JsonElement e : JsonParser.parseString(r.param("error_data")).getAsJsonArray()) {
                    String number = str(e.getAsJsonObject(), "number");
                    int color = e.getAsJsonObject().get("color").getAsInt();
                    if (!subjective.containsKey(number)) return fail("题号不正确：" + number);
                    if (color < 1 || color > 3) return fail("批改结果不正确：" + number);
                    colors.put(number, color);
                }
                if (!colors.keySet().equals(subjective.keySet())) return fail("主观题尚未批完");
                for (Map.Entry<String, Integer> e : colors.entrySet())
                    mark(rec, e.getKey()).addProperty("is_right", String.valueOf(e.getValue()));
                rec.addProperty("status", 5);
                return ok(null);
            }
        });
        s.api("weike_new/details", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                JsonObject w = weike(s, r.param("uuid"));
                if (w == null) return fail("微课不存在");
                w.addProperty("play_count", w.get("play_count").getAsInt() + 1);
                JsonObject d = new JsonObject();
                for (String key : Arrays.asList("uuid", "title", "teacher_name", "source", "local_key", "file_url"))
                    d.add(key, w.get(key));
                return ok(d);
            }
        });
        s.api("weike_new/del", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                if (r.user == null) return fail("请先登录");
                JsonObject w = weike(s, r.param("uuid"));
                if (w == null) return fail("微课不存在");
                if (!str(w, "user_id").equals(str(r.user, "user_id"))) return fail("只能删除自己的微课");
                s.data.getAsJsonArray("weikes").remove(w);
                return ok(null);
            }
        });
    }

    static JsonObject exercise(SchoolServer s, int id) {
        for (JsonElement e : array(s.data, "exercises"))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    /** 学生在该练习的记录，没有时为未提交（status 3） */
    static JsonObject record(JsonObject ex, JsonObject user) {
        if (!ex.has("records")) ex.add("records", new JsonObject());
        JsonObject records = ex.getAsJsonObject("records");
        String id = str(user, "user_id");
        if (!records.has(id)) records.add(id, obj("status", 3, "answers", new JsonObject(), "pictures", new JsonArray(), "corrects", new JsonArray()));
        return records.getAsJsonObject(id);
    }

    /** 记录中某题的作答与批改，没有时新建 */
    static JsonObject mark(JsonObject rec, String number) {
        JsonObject answers = rec.getAsJsonObject("answers");
        if (!answers.has(number)) answers.add(number, obj("is_right", "0"));
        return answers.getAsJsonObject(number);
    }

    /** 客观题（objective 为 true）或主观题的各个空：有小题的题按小题算 */
    static List<JsonObject> blanks(JsonObject ex, boolean objective) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement q : ex.getAsJsonArray("questions")) {
            int type = q.getAsJsonObject().get("type_id").getAsInt();
            if ((type == 1 || type == 2) != objective) continue;
            for (JsonElement d : q.getAsJsonObject().getAsJsonArray("details")) {
                JsonArray child = d.getAsJsonObject().getAsJsonArray("child");
                if (child == null || child.size() == 0) list.add(d.getAsJsonObject());
                else for (JsonElement c : child) list.add(c.getAsJsonObject());
            }
        }
        return list;
    }

    static Map<String, JsonObject> byNumber(List<JsonObject> blanks) {
        Map<String, JsonObject> map = new HashMap<>();
        for (JsonObject b : blanks) map.put(str(b, "number"), b);
        return map;
    }

    /** 逗号分隔的文件 key */
    static List<String> keys(String joined) {
        List<String> list = new ArrayList<>();
        for (String k : joined.split(",")) if (!k.trim().isEmpty()) list.add(k.trim());
        return list;
    }

    /** 答案相同：忽略大小写、顺序和分隔符，如 "c,a" 与 "A,C" */
    static boolean sameAnswer(String a, String key) {
        return !a.isEmpty() && normalize(a).equals(normalize(key));
    }

    private static String normalize(String s) {
        char[] c = s.toUpperCase().replaceAll("[^A-Z0-9]", "").toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    static JsonObject weike(SchoolServer s, String uuid) {
        for (JsonElement e : array(s.data, "weikes"))
            if (str(e.getAsJsonObject(), "uuid").equals(uuid)) return e.getAsJsonObject();
        return null;
    }
}
