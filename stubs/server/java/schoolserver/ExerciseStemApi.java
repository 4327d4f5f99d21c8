// stubs/: 学校服务器替代实现的练习题目页接口（练习信息、订正、自批）和微课详情、删除
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static schoolserver.SchoolServer.array;
import static schoolserver.SchoolServer.fail;
import static schoolserver.SchoolServer.ok;
import static schoolserver.SchoolServer.str;

/**
 * 练习（种子 "exercises"）和学生的记录、微课（种子 "weikes"）的结构写在 ExerciseApi.java 开头，这里用它的查找与记录方法。
 * 练习状态按时间算：1 未开始、2 进行中、3 已截止；学生状态同 ExerciseApi。
 */
class ExerciseStemApi {
    static void register(final SchoolServer s) {
        s.api("exercise/info", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                JsonObject ex = ExerciseApi.exercise(s, r);
                if (ex == null) return fail(r.user == null ? "请先登录" : "练习不存在");
                JsonObject d = new JsonObject();
                for (String key : Arrays.asList("id", "title", "if_show", "start_time", "end_time", "need_correct", "exist_late", "answer"))
                    d.add(key, ex.get(key));
                long now = System.currentTimeMillis() / 1000;
                d.addProperty("status", now < ex.get("start_time").getAsLong() ? 1 : now > ex.get("end_time").getAsLong() ? 3 : 2);
                d.addProperty("exist_subject", ExerciseApi.blanks(ex, false).isEmpty() ? 0 : 1);
                d.addProperty("status_student", ExerciseApi.status(ex, ExerciseApi.record(ex, r)));
                return ok(d);
            }
        });
        s.api("exercise/submit_correct", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                JsonObject ex = ExerciseApi.exercise(s, r);
                if (ex == null) return fail(r.user == null ? "请先登录" : "练习不存在");
                JsonObject rec = ExerciseApi.record(ex, r);
                if (ExerciseApi.status(ex, rec) != 4) return fail("当前不需要订正");
                Map<String, JsonObject> objective = ExerciseApi.blanks(ex, true);
                JsonArray pictures = ExerciseApi.pictures(s, r);
                if (pictures == null) return fail("图片不存在");
                JsonArray answers = ExerciseApi.answerData(r);
                for (JsonElement e : answers) {
                    String number = str(e.getAsJsonObject(), "number");
                    // 只订正做错的客观题
                    if (!objective.containsKey(number)
                            || ExerciseApi.same(str(rec.getAsJsonObject("answers"), number), str(objective.get(number), "answer")))
                        return fail("题号不正确：" + number);
                }
                if (answers.size() == 0 && pictures.size() == 0) return fail("没有订正内容");
                for (JsonElement e : answers)
                    rec.getAsJsonObject("corrects").addProperty(str(e.getAsJsonObject(), "number"), str(e.getAsJsonObject(), "answer"));
                if (pictures.size() > 0) rec.add("correct_pic", pictures);
                rec.addProperty("status", pictures.size() == 0 ? 5 : 2);
                return ok(null);
            }
        });
        s.api("exercise/marking_myself", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                JsonObject ex = ExerciseApi.exercise(s, r);
                if (ex == null) return fail(r.user == null ? "请先登录" : "练习不存在");
                JsonObject rec = ExerciseApi.record(ex, r);
                if (ExerciseApi.status(ex, rec) != 1 || ex.get("need_correct").getAsInt() != 2) return fail("当前不需要自批");
                Map<String, JsonObject> subjective = ExerciseApi.blanks(ex, false);
                Map<String, Integer> colors = new LinkedHashMap<>();
                for (JsonElement e : JsonParser.parseString(r.param("error_data")).getAsJsonArray()) {
                    String number = str(e.getAsJsonObject(), "number");
                    int color = e.getAsJsonObject().get("color").getAsInt();
                    if (!subjective.containsKey(number)) return fail("题号不正确：" + number);
                    if (color < 1 || color > 3) return fail("批改结果不正确：" + number);
                    colors.put(number, color);
                }
                if (!colors.keySet().equals(subjective.keySet())) return fail("主观题尚未批完");
                for (Map.Entry<String, Integer> e : colors.entrySet())
                    rec.getAsJsonObject("marks").addProperty(e.getKey(), e.getValue());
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

    private static JsonObject weike(SchoolServer s, String uuid) {
        for (JsonElement e : array(s.data, "weikes"))
            if (str(e.getAsJsonObject(), "uuid").equals(uuid)) return e.getAsJsonObject();
        return null;
    }
}
