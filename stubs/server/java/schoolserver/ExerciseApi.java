// stubs/: 学校服务器替代实现的练习接口（练习详情、我的答案与判分、提交作答和图片、某题的微课列表）；
// 练习信息、订正、自批和微课详情、删除在 ExerciseStemApi，题目详情在 GuidingApi（也查这里的练习题），都用这里的数据与记录。
//
// 种子 "exercises"（列表）每项：
//   id, title, teacher_name, sex, avatar, created/start_time/end_time（秒）, content, exist_late, display_answers,
//   if_show, need_correct（0 不订正、1 订正、2 自批）, picture: [文件 key], answer: [参考答案图片 key],
//   attachment: [{fname, ftype, address}]（fsize 按文件算）,
//   questions: [{number（大题序号）, type_id（1 选择、2 判断、3 填空、4 解答）, type_name, details: [题]}]
//     题 = {id, number（题号字符串，如 "4"）, uuid（可为 ""）, title, option（客观题的选项，如 "A,B,C,D"、"1,0"）,
//           answer（客观题答案：选择如 "A,C"，判断 "1" 对、"0" 错；主观题没有，由老师批阅或学生自批）,
//           child: [小空，同题的结构，题号如 "4.1"]（可省）}；有小空的题按小空作答、判分,
//   records: {学生 user_id: {status, answers: {题号: 答案}, corrects: {题号: 订正答案}, answer_pic: [key], correct_pic: [key],
//             marks: {主观题号: 1 错 | 2 半对 | 3 对}, resource_hash}}（学生提交后才有）
// 种子 "weikes"（微课列表）每项：uuid, question_uuid（题目 uuid）, title, teacher_name, created, play_count,
//   source（1 服务器上的文件 local_key，2 网页 file_url，0 按 uuid 播放）, local_key, file_url, user_id（上传者）
// 学生的状态：1 已交待批、2 订正待批、3 可作答、4 待订正、5 已完成、6 未开始、7 已截止（没有记录时按时间算 6、3、7）。
//
// exercise/my_answers 返回（两种读法的字段都在）：
//   {status, need_correct, correct_objective, correct_subject, resource_hash,
//    objective: [题型], question: [所有题型], subject: {answer: [{original, postil}], correct: [...], error: [{number, color}], details: [主观题型]}}
//   题型 = {number, type_id, type_name, count, error: [{number, color（1 错、2 半对、3 已订正对）}], details: [题], list: [题]（仅主观）}
//   题 = 种子的题（客观题带 answer）加 my_answer, my_correct, is_right（"0" 未答/未批、"1" 错、"2" 半对、"3" 对）,
//        weike（有微课为 "1"）, child: [小空，同结构]
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static schoolserver.SchoolServer.array;
import static schoolserver.SchoolServer.fail;
import static schoolserver.SchoolServer.noData;
import static schoolserver.SchoolServer.obj;
import static schoolserver.SchoolServer.ok;
import static schoolserver.SchoolServer.str;

class ExerciseApi {
    static void register(final SchoolServer s) {
        s.api("exercise/show", r -> {
            JsonObject ex = exercise(s, r);
            if (ex == null) return fail(r.user == null ? "请先登录" : "练习不存在");
            JsonObject out = ex.deepCopy();
            out.remove("questions");
            out.remove("records");
            out.addProperty("status", status(ex, record(ex, r)));
            for (JsonElement a : out.getAsJsonArray("attachment")) {
                byte[] file = s.files.get(str(a.getAsJsonObject(), "address"));
                a.getAsJsonObject().addProperty("fsize", String.valueOf(file == null ? 0 : file.length));
            }
            return ok(out);
        });
        s.api("exercise/my_answers", r -> {
            JsonObject ex = exercise(s, r);
            if (ex == null) return fail(r.user == null ? "请先登录" : "练习不存在");
            JsonObject out = myAnswers(s, ex, record(ex, r));
            // 还没提交时发给该学生在本练习的资源批次号，附件和作答用同一个
            if (str(out, "resource_hash").isEmpty()) out.addProperty("resource_hash", "res-" + str(ex, "id") + "-" + str(r.user, "user_id"));
            return ok(out);
        });
        s.api("exercise/submit_answers_v3_1", r -> {
            JsonObject ex = exercise(s, r);
            if (ex == null) return fail(r.user == null ? "请先登录" : "练习不存在");
            int status = status(ex, record(ex, r));
            if (status != 3 && !(status == 7 && ex.get("exist_late").getAsInt() == 1)) return fail("本次练习不能提交");
            Map<String, JsonObject> objective = blanks(ex, true);
            JsonObject answers = new JsonObject();
            for (JsonElement e : answerData(r)) {
                if (!objective.containsKey(str(e.getAsJsonObject(), "number"))) return fail("题号不正确：" + str(e.getAsJsonObject(), "number"));
                answers.addProperty(str(e.getAsJsonObject(), "number"), str(e.getAsJsonObject(), "answer"));
            }
            int wrong = 0;
            for (Map.Entry<String, JsonObject> q : objective.entrySet()) {
                if (str(answers, q.getKey()).isEmpty()) return fail("客观题未答完");
                if (!same(str(answers, q.getKey()), str(q.getValue(), "answer"))) wrong++;
            }
            boolean subjective = !blanks(ex, false).isEmpty();
            JsonArray pics = pictures(s, r);
            if (pics == null) return fail("图片不存在");
            if (subjective && pics.size() == 0) return fail("请上传主观题答题图片");
            JsonObject rec = obj("answers", answers, "corrects", new JsonObject(), "answer_pic", pics, "correct_pic", new JsonArray(),
                    "marks", new JsonObject(), "resource_hash", r.param("resource_hash"));
            rec.addProperty("status", subjective ? 1 : wrong > 0 && ex.get("need_correct").getAsInt() == 1 ? 4 : 5);
            ex.getAsJsonObject("records").add(str(r.user, "user_id"), rec);
            return ok(null);
        });
        s.api("exercise/submit_subject_answer", r -> submitPictures(s, r, 1, "answer_pic"));
        s.api("exercise/submit_subject", r -> submitPictures(s, r, 4, "correct_pic"));
        s.api("weike_new/list_question", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : array(s.data, "weikes")) {
                JsonObject w = e.getAsJsonObject();
                if (!str(w, "question_uuid").equals(r.param("uuid"))) continue;
                boolean mine = r.user != null && str(w, "user_id").equals(str(r.user, "user_id"));
                list.add(obj("uuid", str(w, "uuid"), "title", str(w, "title"), "created", str(w, "created"), "teacher_name", str(w, "teacher_name"),
                        "play_count", w.get("play_count").getAsInt(), "source", w.get("source").getAsInt(), "power", mine ? 1 : 0));
            }
            return list.size() == 0 ? noData("暂无微课程") : ok(obj("list", list));
        });
    }

    /** 重交答题图片（状态 1）或交订正图片（状态 4，或 2 时修改），交订正后为 2 */
    private static JsonObject submitPictures(SchoolServer s, SchoolServer.Request r, int from, String key) {
        JsonObject ex = exercise(s, r);
        if (ex == null) return fail(r.user == null ? "请先登录" : "练习不存在");
        JsonObject rec = record(ex, r);
        int status = status(ex, rec);
        if (status != from && !(from == 4 && status == 2)) return fail("本次练习不能提交");
        JsonArray pics = pictures(s, r);
        if (pics == null) return fail("图片不存在");
        if (pics.size() == 0) return fail("请上传图片");
        rec.add(key, pics);
        if (!r.param("resource_hash").isEmpty()) rec.addProperty("resource_hash", r.param("resource_hash"));
        if (from == 4) rec.addProperty("status", 2);
        return ok(null);
    }

    private static JsonObject myAnswers(SchoolServer s, JsonObject ex, JsonObject rec) {
        JsonObject corrects = rec == null ? new JsonObject() : rec.getAsJsonObject("corrects");
        JsonArray objective = new JsonArray(), question = new JsonArray(), subjectDetails = new JsonArray(), subjectErrors = new JsonArray();
        for (JsonElement g : ex.getAsJsonArray("questions")) {
            JsonObject group = g.getAsJsonObject();
            boolean isObjective = group.get("type_id").getAsInt() <= 2;
            JsonArray details = new JsonArray(), errors = new JsonArray();
            for (JsonElement d : group.getAsJsonArray("details")) {
                JsonObject q = answered(s, d.getAsJsonObject(), isObjective, rec, errors);
                JsonArray child = new JsonArray();
                for (JsonElement c : children(d.getAsJsonObject())) child.add(answered(s, c.getAsJsonObject(), isObjective, rec, errors));
                q.add("child", child);
                details.add(q);
            }
            JsonObject out = obj("number", group.get("number"), "type_id", group.get("type_id"), "type_name", group.get("type_name"),
                    "count", details.size(), "error", errors, "details", details);
            question.add(out);
            if (isObjective) {
                objective.add(out);
            } else {
                out.add("list", details);
                subjectDetails.add(out);
                subjectErrors.addAll(errors);
            }
        }
        JsonObject subject = obj("answer", images(rec, "answer_pic"), "correct", images(rec, "correct_pic"), "error", subjectErrors, "details", subjectDetails);
        return obj("status", status(ex, rec), "need_correct", ex.get("need_correct"), "correct_objective", corrects.size() > 0 ? 1 : 0,
                "correct_subject", images(rec, "correct_pic").size() > 0 ? 1 : 0, "resource_hash", rec == null ? "" : str(rec, "resource_hash"),
                "objective", objective, "question", question, "subject", subject);
    }

    /** 一道题（或小空）加上学生的作答、订正和判分；错的记入 errors（有小空的父题自身不判） */
    private static JsonObject answered(SchoolServer s, JsonObject seed, boolean isObjective, JsonObject rec, JsonArray errors) {
        JsonObject q = seed.deepCopy();
        String number = str(q, "number");
        String mine = rec == null ? "" : str(rec.getAsJsonObject("answers"), number);
        String corrected = rec == null ? "" : str(rec.getAsJsonObject("corrects"), number);
        q.addProperty("weike", hasWeike(s, str(q, "uuid")) ? "1" : "");
        q.addProperty("my_answer", mine);
        q.addProperty("my_correct", corrected);
        int mark = isObjective ? (mine.isEmpty() ? 0 : same(mine, str(q, "answer")) ? 3 : 1) : mark(rec, number);
        q.addProperty("is_right", String.valueOf(mark));
        if (mark == 1 || mark == 2)
            errors.add(obj("number", q.get("number"), "color", isObjective && same(corrected, str(q, "answer")) ? 3 : mark));
        return q;
    }

    static JsonObject exercise(SchoolServer s, SchoolServer.Request r) {
        if (r.user == null) return null;
        for (JsonElement e : s.data.getAsJsonArray("exercises"))
            if (str(e.getAsJsonObject(), "id").equals(r.param("exercise_id"))) return e.getAsJsonObject();
        return null;
    }

    /** 学生在该练习的记录，还没提交时为 null */
    static JsonObject record(JsonObject ex, SchoolServer.Request r) {
        return ex.getAsJsonObject("records").getAsJsonObject(str(r.user, "user_id"));
    }

    static int status(JsonObject ex, JsonObject rec) {
        if (rec != null) return rec.get("status").getAsInt();
        long now = System.currentTimeMillis() / 1000;
        return now < ex.get("start_time").getAsLong() ? 6 : now > ex.get("end_time").getAsLong() ? 7 : 3;
    }

    /** 主观题号的批阅结果，没批为 0 */
    private static int mark(JsonObject rec, String number) {
        JsonObject marks = rec == null ? new JsonObject() : rec.getAsJsonObject("marks");
        return marks.has(number) ? marks.get(number).getAsInt() : 0;
    }

    /** 客观题（objective 为 true）或主观题要作答的空，按题号：有小空的题按小空算 */
    static Map<String, JsonObject> blanks(JsonObject ex, boolean objective) {
        Map<String, JsonObject> map = new LinkedHashMap<>();
        for (JsonElement g : ex.getAsJsonArray("questions")) {
            if ((g.getAsJsonObject().get("type_id").getAsInt() <= 2) != objective) continue;
            for (JsonElement d : g.getAsJsonObject().getAsJsonArray("details")) {
                JsonArray child = children(d.getAsJsonObject());
                if (child.size() == 0) map.put(str(d.getAsJsonObject(), "number"), d.getAsJsonObject());
                for (JsonElement c : child) map.put(str(c.getAsJsonObject(), "number"), c.getAsJsonObject());
            }
        }
        return map;
    }

    /** 各练习中 uuid 为此的题或小空：{uuid, type（题型）, options（选项个数）, title, answer}，没有为 null */
    static JsonObject questionDetails(SchoolServer s, String uuid) {
        for (JsonElement e : s.data.getAsJsonArray("exercises"))
            for (JsonElement g : e.getAsJsonObject().getAsJsonArray("questions"))
                for (JsonElement d : g.getAsJsonObject().getAsJsonArray("details")) {
                    List<JsonObject> items = new ArrayList<>();
                    items.add(d.getAsJsonObject());
                    for (JsonElement c : children(d.getAsJsonObject())) items.add(c.getAsJsonObject());
                    for (JsonObject q : items)
                        if (!uuid.isEmpty() && str(q, "uuid").equals(uuid))
                            return obj("uuid", uuid, "type", g.getAsJsonObject().get("type_id").getAsInt(),
                                    "options", str(q, "option").isEmpty() ? 0 : str(q, "option").split(",").length,
                                    "title", str(q, "title"), "answer", str(q, "answer"));
                }
        return null;
    }

    /** 题的小空，没有时为空 */
    private static JsonArray children(JsonObject q) {
        return q.has("child") ? q.getAsJsonArray("child") : new JsonArray();
    }

    /** answer_data：[{number, answer}]，没有时为空 */
    static JsonArray answerData(SchoolServer.Request r) {
        return r.param("answer_data").isEmpty() ? new JsonArray() : JsonParser.parseString(r.param("answer_data")).getAsJsonArray();
    }

    private static boolean hasWeike(SchoolServer s, String uuid) {
        for (JsonElement w : array(s.data, "weikes"))
            if (!uuid.isEmpty() && str(w.getAsJsonObject(), "question_uuid").equals(uuid)) return true;
        return false;
    }

    /** answer_pic 中逗号分隔的文件 key；有不存在的文件时为 null */
    static JsonArray pictures(SchoolServer s, SchoolServer.Request r) {
        JsonArray pics = new JsonArray();
        for (String key : r.param("answer_pic").split(",")) {
            if (key.trim().isEmpty()) continue;
            if (!s.files.containsKey(key.trim())) return null;
            pics.add(key.trim());
        }
        return pics;
    }

    private static JsonArray images(JsonObject rec, String key) {
        JsonArray out = new JsonArray();
        if (rec != null)
            for (JsonElement p : rec.getAsJsonArray(key)) out.add(obj("original", p.getAsString(), "postil", ""));
        return out;
    }

    /** 答案相同：忽略大小写、顺序和分隔符，如 "c,a" 与 "A,C" */
    static boolean same(String a, String key) {
        return !a.isEmpty() && normalize(a).equals(normalize(key));
    }

    private static String normalize(String s) {
        char[] c = s.toUpperCase().replaceAll("[^A-Z0-9]", "").toCharArray();
        Arrays.sort(c);
        return new String(c);
    }
}
