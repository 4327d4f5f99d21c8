// stubs/: 学校服务器替代实现的练习接口（练习详情、我的答案与判分、提交作答和图片、某题的微课）
//
// 种子 "exercises"（列表，id 从 1 起）每项：
//   id, title, teacher_name, sex, avatar, created/start_time/end_time（秒）, content, exist_late, display_answers,
//   if_show, need_correct（0 不订正、1 订正、2 自批）, picture: [文件 key], attachment: [{fname, ftype, address}]（fsize 按文件算）,
//   questions: [{number, type_id（1 选择、2 判断、3 填空、4 解答）, type_name, details: [{id, number, uuid, option, answer}]}]
//     （客观题 answer 为答案：选择如 "A,C"，判断 "1" 对、"0" 错；主观题无 answer，由老师在 marks 中批阅）,
//   weikes: [{uuid, question（题目 uuid）, title, teacher_name, created, play_count, source, power}],
//   records: {学生 user_id: {status, answers: {题号: 答案}, corrects: {题号: 订正答案}, answer_pic: [key], correct_pic: [key],
//             marks: {主观题号: 1 错 | 2 半对 | 3 对}, resource_hash}}（学生提交后才有）
// 学生的状态：1 已交待批、2 订正待批、3 可作答、4 待订正、5 已完成、6 未开始、7 已截止（没有记录时按时间算 6、3、7）。
//
// exercise/my_answers 返回（两种读法的字段都在）：
//   {need_correct, correct_objective, correct_subject, resource_hash,
//    objective: [题型], question: [所有题型], subject: {answer: [{original, postil}], correct: [...], error: [{number, color}], details: [主观题型]}}
//   题型 = {number, type_id, type_name, count, error: [{number, color（1 错、2 半对、3 已订正对）}], details: [题], list: [题]（仅主观）}
//   题 = {id, number, uuid, option, answer（仅客观）, my_answer, my_correct, is_right（"0" 未答/未批、"1" 错、"2" 半对、"3" 对）, weike, child: []}
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;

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
            out.remove("weikes");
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
            JsonObject out = myAnswers(ex, record(ex, r));
            // 还没提交时发给该学生在本练习的资源批次号，附件和作答用同一个
            if (str(out, "resource_hash").isEmpty()) out.addProperty("resource_hash", "res-" + str(ex, "id") + "-" + str(r.user, "user_id"));
            return ok(out);
        });
        s.api("exercise/submit_answers_v3_1", r -> {
            JsonObject ex = exercise(s, r);
            if (ex == null) return fail(r.user == null ? "请先登录" : "练习不存在");
            int status = status(ex, record(ex, r));
            if (status != 3 && !(status == 7 && ex.get("exist_late").getAsInt() == 1)) return fail("本次练习不能提交");
            JsonObject answers = new JsonObject();
            if (!r.param("answer_data").isEmpty())
                for (JsonElement e : JsonParser.parseString(r.param("answer_data")).getAsJsonArray())
                    answers.addProperty(str(e.getAsJsonObject(), "number"), str(e.getAsJsonObject(), "answer"));
            int wrong = 0;
            boolean subjective = false;
            for (JsonObject q : questions(ex)) {
                if (q.get("type_id").getAsInt() > 2) {
                    subjective = true;
                } else if (str(answers, str(q, "number")).isEmpty()) {
                    return fail("客观题未答完");
                } else if (!same(str(answers, str(q, "number")), str(q, "answer"))) {
                    wrong++;
                }
            }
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
            for (JsonElement e : s.data.getAsJsonArray("exercises"))
                for (JsonElement w : array(e.getAsJsonObject(), "weikes"))
                    if (str(w.getAsJsonObject(), "question").equals(r.param("uuid"))) list.add(w);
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

    private static JsonObject myAnswers(JsonObject ex, JsonObject rec) {
        JsonObject answers = rec == null ? new JsonObject() : rec.getAsJsonObject("answers");
        JsonObject corrects = rec == null ? new JsonObject() : rec.getAsJsonObject("corrects");
        JsonObject marks = rec == null ? new JsonObject() : rec.getAsJsonObject("marks");
        JsonArray objective = new JsonArray(), question = new JsonArray(), subjectDetails = new JsonArray(), subjectErrors = new JsonArray();
        for (JsonElement g : ex.getAsJsonArray("questions")) {
            JsonObject group = g.getAsJsonObject();
            boolean isObjective = group.get("type_id").getAsInt() <= 2;
            JsonArray details = new JsonArray(), errors = new JsonArray();
            for (JsonElement d : group.getAsJsonArray("details")) {
                JsonObject q = d.getAsJsonObject().deepCopy();
                String number = str(q, "number");
                q.add("child", new JsonArray());
                q.addProperty("weike", weike(ex, str(q, "uuid")));
                String mine = str(answers, number), corrected = str(corrects, number);
                q.addProperty("my_answer", mine);
                q.addProperty("my_correct", corrected);
                int mark = isObjective ? (mine.isEmpty() ? 0 : same(mine, str(q, "answer")) ? 3 : 1) : marks.has(number) ? marks.get(number).getAsInt() : 0;
                q.addProperty("is_right", String.valueOf(mark));
                if (mark == 1 || mark == 2)
                    errors.add(obj("number", q.get("number").getAsInt(), "color", isObjective && same(corrected, str(q, "answer")) ? 3 : mark));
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
        return obj("need_correct", ex.get("need_correct"), "correct_objective", corrects.size() > 0 ? 1 : 0,
                "correct_subject", images(rec, "correct_pic").size() > 0 ? 1 : 0, "resource_hash", rec == null ? "" : str(rec, "resource_hash"),
                "objective", objective, "question", question, "subject", subject);
    }

    private static JsonObject exercise(SchoolServer s, SchoolServer.Request r) {
        if (r.user == null) return null;
        for (JsonElement e : s.data.getAsJsonArray("exercises"))
            if (str(e.getAsJsonObject(), "id").equals(r.param("exercise_id"))) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject record(JsonObject ex, SchoolServer.Request r) {
        return ex.getAsJsonObject("records").getAsJsonObject(str(r.user, "user_id"));
    }

    private static int status(JsonObject ex, JsonObject rec) {
        if (rec != null) return rec.get("status").getAsInt();
        long now = System.currentTimeMillis() / 1000;
        return now < ex.get("start_time").getAsLong() ? 6 : now > ex.get("end_time").getAsLong() ? 7 : 3;
    }

    private static Iterable<JsonObject> questions(JsonObject ex) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement g : ex.getAsJsonArray("questions"))
            for (JsonElement d : g.getAsJsonObject().getAsJsonArray("details")) {
                JsonObject q = d.getAsJsonObject().deepCopy();
                q.add("type_id", g.getAsJsonObject().get("type_id"));
                list.add(q);
            }
        return list;
    }

    /** 该题第一个微课的 uuid，没有为 "" */
    private static String weike(JsonObject ex, String uuid) {
        for (JsonElement w : array(ex, "weikes"))
            if (str(w.getAsJsonObject(), "question").equals(uuid)) return str(w.getAsJsonObject(), "uuid");
        return "";
    }

    /** answer_pic 中逗号分隔的文件 key；有不存在的文件时为 null */
    private static JsonArray pictures(SchoolServer s, SchoolServer.Request r) {
        JsonArray pics = new JsonArray();
        for (String key : r.param("answer_pic").split(",")) {
            if (key.isEmpty()) continue;
            if (!s.files.containsKey(key)) return null;
            pics.add(key);
        }
        return pics;
    }

    private static JsonArray images(JsonObject rec, String key) {
        JsonArray out = new JsonArray();
        if (rec != null)
            for (JsonElement p : rec.getAsJsonArray(key)) out.add(obj("original", p.getAsString(), "postil", ""));
        return out;
    }

    /** 答案相同：选项顺序不计，如 "C,A" 与 "A,C" */
    private static boolean same(String a, String b) {
        String[] x = a.split(","), y = b.split(",");
        Arrays.sort(x);
        Arrays.sort(y);
        return !a.isEmpty() && Arrays.equals(x, y);
    }
}
