// stubs/: 学校服务器替代实现的导学接口（课程列表、课程详情、习题、答题、自批、问题反馈），数据在 seed.json 的 guiding 下
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.MessageDigest;
import java.util.Arrays;

import static schoolserver.SchoolServer.array;
import static schoolserver.SchoolServer.fail;
import static schoolserver.SchoolServer.noData;
import static schoolserver.SchoolServer.obj;
import static schoolserver.SchoolServer.ok;
import static schoolserver.SchoolServer.str;

class GuidingApi {
    static void register(final SchoolServer s) {
        s.api("guiding_new/library/curricula/list", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                if (r.user == null) return fail("请先登录");
                for (JsonElement e : guiding(s).getAsJsonArray("units")) {
                    JsonObject unit = e.getAsJsonObject();
                    if (!str(unit, "course_id").equals(r.param("course_id")) || !str(unit, "special_id").equals(r.param("special_id")))
                        continue;
                    JsonArray list = new JsonArray();
                    for (JsonElement id : unit.getAsJsonArray("lessons")) {
                        JsonObject c = curricula(s, id.getAsString());
                        list.add(obj("id", id.getAsString(), "number", c.get("number"), "title", str(c, "title"),
                                "type", state(s, c, record(s, r.user, id.getAsString())), "exist_subject", hasSubject(s, c) ? "1" : "0"));
                    }
                    return list.size() == 0 ? noData("暂无课程") : ok(obj("list", list));
                }
                return noData("暂无课程");
            }
        });
        s.api("guiding_new/library/curricula/details", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) throws Exception {
                JsonObject c = curricula(s, r.param("id"));
                if (c == null) return noData("暂无课程");
                JsonArray resources = new JsonArray();
                for (JsonElement e : c.getAsJsonArray("resource")) {
                    JsonObject res = e.getAsJsonObject().deepCopy();
                    byte[] bytes = s.files.get(str(res, "file_key"));
                    if (bytes != null) res.addProperty("sha1", sha1(bytes));
                    resources.add(res);
                }
                return ok(obj("number", c.get("number"), "title", str(c, "title"), "introduce", str(c, "introduce"), "resource", resources));
            }
        });
        s.api("guiding_new/guiding/question_list", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                JsonObject c = curricula(s, r.param("curricula_id"));
                if (c == null || c.getAsJsonArray("questions").size() == 0) return noData("暂无习题");
                JsonArray list = new JsonArray();
                for (JsonElement id : c.getAsJsonArray("questions")) {
                    JsonObject q = question(s, id.getAsString());
                    list.add(obj("uuid", id.getAsString(), "title_key", str(q, "title_key"), "title", str(q, "title")));
                }
                return ok(obj("list", list));
            }
        });
        s.api("question/public/question_details", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                if (r.param("uuids").isEmpty()) return noData("暂无习题");
                JsonArray list = new JsonArray();
                // 导学的题或练习的题（含小空）；重复的 uuid 只给一次
                for (String id : new java.util.LinkedHashSet<>(Arrays.asList(r.param("uuids").split(",")))) {
                    JsonObject q = question(s, id);
                    JsonObject item = q == null ? ExerciseApi.questionDetails(s, id)
                            : obj("uuid", id, "type", q.get("type"), "options", q.get("options"), "title", str(q, "title"), "answer", str(q, "answer"));
                    if (item == null) return fail("题目不存在：" + id);
                    list.add(item);
                }
                return ok(obj("list", list));
            }
        });
        s.api("guiding_new/student/answer_details", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                if (r.user == null || !studentId(r.user).equals(r.param("student_id"))) return fail("请先登录");
                JsonObject c = curricula(s, r.param("curricula_id"));
                JsonObject record = record(s, r.user, r.param("curricula_id"));
                if (c == null || record == null) return noData("还没有答题");
                JsonArray questions = new JsonArray();
                for (JsonElement id : c.getAsJsonArray("questions")) {
                    JsonObject q = question(s, id.getAsString());
                    questions.add(obj("uuid", id.getAsString(), "type", q.get("type"), "options", q.get("options"),
                            "answer", str(record.getAsJsonObject("answers"), id.getAsString()),
                            "is_right", str(record.getAsJsonObject("is_right"), id.getAsString()),
                            "right_answer", str(q, "answer"), "title_key", str(q, "title_key"), "title", str(q, "title"),
                            "parse_key", str(q, "parse_key"), "parse", str(q, "parse")));
                }
                return ok(obj("questions", questions, "subject", record.getAsJsonArray("subject")));
            }
        });
        s.api("guiding_new/student/submit_answer", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                if (r.user == null) return fail("请先登录");
                JsonObject c = curricula(s, r.param("curricula_id"));
                if (c == null) return fail("课程不存在");
                if (record(s, r.user, r.param("curricula_id")) != null) return fail("已提交过答案");
                JsonObject given = new JsonObject();
                if (!r.param("objective_json").isEmpty())
                    for (JsonElement e : JsonParser.parseString(r.param("objective_json")).getAsJsonArray())
                        given.addProperty(str(e.getAsJsonObject(), "uuid"), str(e.getAsJsonObject(), "answer"));
                JsonArray subject = r.param("subject_json").isEmpty() ? new JsonArray()
                        : JsonParser.parseString(r.param("subject_json")).getAsJsonArray();
                JsonObject answers = new JsonObject();
                JsonObject isRight = new JsonObject();
                for (JsonElement id : c.getAsJsonArray("questions")) {
                    JsonObject q = question(s, id.getAsString());
                    if (objective(q)) {
                        String answer = str(given, id.getAsString());
                        answers.addProperty(id.getAsString(), answer);
                        isRight.addProperty(id.getAsString(), ExerciseApi.same(answer, str(q, "answer")) ? "1" : "0");
                    } else {
                        // 没有上传图片的主观题记为错，有图片的等学生自批
                        answers.addProperty(id.getAsString(), "");
                        isRight.addProperty(id.getAsString(), subject.size() == 0 ? "0" : "");
                    }
                }
                array(guiding(s), "answers").add(obj("student_id", studentId(r.user), "curricula_id", r.param("curricula_id"),
                        "class_id", r.param("class_id"), "answers", answers, "is_right", isRight, "subject", subject, "feedback", ""));
                return ok(null);
            }
        });
        s.api("guiding_new/student/correct", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                if (r.user == null) return fail("请先登录");
                JsonObject record = record(s, r.user, r.param("curricula_id"));
                if (record == null) return fail("还没有答题");
                JsonObject isRight = record.getAsJsonObject("is_right");
                for (JsonElement e : JsonParser.parseString(r.param("correct_json")).getAsJsonArray()) {
                    String id = str(e.getAsJsonObject(), "uuid");
                    String mark = str(e.getAsJsonObject(), "is_right");
                    JsonObject q = question(s, id);
                    if (q == null || objective(q) || !isRight.has(id)) return fail("只能自批本课的主观题");
                    if (!mark.equals("1") && !mark.equals("0")) return fail("自批结果不正确");
                    isRight.addProperty(id, mark);
                }
                return ok(null);
            }
        });
        s.api("guiding_new/student/feedback", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                if (r.user == null || !studentId(r.user).equals(r.param("student_id"))) return fail("请先登录");
                JsonObject record = record(s, r.user, r.param("curricula_id"));
                return ok(obj("feedback", record == null ? "" : str(record, "feedback")));
            }
        });
        s.api("guiding_new/student/submit_feedback", new SchoolServer.Api() {
            @Override
            public JsonObject handle(SchoolServer.Request r) {
                if (r.user == null) return fail("请先登录");
                JsonObject record = record(s, r.user, r.param("curricula_id"));
                if (record == null) return fail("还没有答题");
                if (r.param("feedback").trim().isEmpty()) return fail("反馈内容不能为空");
                record.addProperty("feedback", r.param("feedback"));
                return ok(null);
            }
        });
    }

    private static JsonObject guiding(SchoolServer s) {
        return s.data.getAsJsonObject("guiding");
    }

    private static JsonObject curricula(SchoolServer s, String id) {
        JsonElement c = guiding(s).getAsJsonObject("curricula").get(id);
        return c == null ? null : c.getAsJsonObject();
    }

    private static JsonObject question(SchoolServer s, String id) {
        JsonElement q = guiding(s).getAsJsonObject("questions").get(id);
        return q == null ? null : q.getAsJsonObject();
    }

    private static String studentId(JsonObject user) {
        return str(user.getAsJsonObject("details"), "student_id");
    }

    /** 学生在某课的答题记录，没有时为 null */
    private static JsonObject record(SchoolServer s, JsonObject user, String curriculaId) {
        for (JsonElement e : array(guiding(s), "answers")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "student_id").equals(studentId(user)) && str(a, "curricula_id").equals(curriculaId)) return a;
        }
        return null;
    }

    /** 1 选择题、2 判断题为客观题 */
    private static boolean objective(JsonObject q) {
        int type = q.get("type").getAsInt();
        return type == 1 || type == 2;
    }

    private static boolean hasSubject(SchoolServer s, JsonObject c) {
        for (JsonElement id : c.getAsJsonArray("questions"))
            if (!objective(question(s, id.getAsString()))) return true;
        return false;
    }

    /** 学生在该课的状态：5 暂无课程，0 只有课程，2 待答题，1 待自批，3 已完成 */
    private static int state(SchoolServer s, JsonObject c, JsonObject record) {
        if (c.getAsJsonArray("questions").size() == 0) return c.getAsJsonArray("resource").size() == 0 ? 5 : 0;
        if (record == null) return 2;
        for (java.util.Map.Entry<String, JsonElement> e : record.getAsJsonObject("is_right").entrySet())
            if (e.getValue().getAsString().isEmpty()) return 1;
        return 3;
    }

    private static String sha1(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
