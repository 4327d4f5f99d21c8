/*
 * Robolectric tests for the exercise-commit screen, run against the in-process school server from
 * ServerTestBase. Each test logs in as the student and seeds or edits the first exercise in
 * server.data. It then opens the generated activity and waits for a marker text, and drives the UI
 * by finding visible TextViews by text and clicking their nearest clickable ancestor. Results are
 * checked two ways: in the rendered texts, and in the record the server keeps under the user id
 * "2001". The controller field is torn down after every test, so each open starts from a fresh
 * activity.
 */
package cn.alvarel.alvarel2s.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.ServerTestBase;
import cn.alvarel.alvarel2s.event.EventMessage;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The very tall screen gives lists room to lay out all their rows, which matters because collect
 * can only find views that actually exist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class LianXiCommitActivityTest extends ServerTestBase {

    /**
     * While registered on the default EventBus, this collects the code of every EventMessage
     * posted, in posting order, so a test can assert the exact sequence.
     */
    public static class Events {
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void on(EventMessage message) {
            codes.add(message.getCode());
        }
    }

    /**
     * Kept so close() can run the teardown lifecycle; open() overwrites it, which is why the
     * back-press test calls close() before opening a second time.
     */
    private ActivityController<LianXiCommitActivity_> controller;
    private LianXiCommitActivity_ activity;

    @Before
    public void login() {
        loginAs("student");
    }

    @After
    public void close() {
        // The null check covers the status test, which never calls open(); the pause, stop,
        // destroy order follows the normal activity lifecycle.
        if (controller != null) controller.pause().stop().destroy();
    }

    private JsonObject exercise() {
        // Always the first seeded exercise. Changes made to it before open() change what the
        // screen loads.
        return server.data.getAsJsonArray("exercises").get(0).getAsJsonObject();
    }

    /** 老师批阅后（或学生提交后）服务器上的记录 */
    private void record(String json) {
        // JsonObject.add replaces any member with the same name, so this overwrites an existing
        // record for the user instead of adding a second one.
        exercise().getAsJsonObject("records").add("2001", JsonParser.parseString(json));
    }

    private void open(int activityKey, String loadedText) throws Exception {
        // activity_key changes the title: 0 gives "数学﹣练习" and 1 gives "课后练习 数学", as asserted in
        // the tests.
        Intent intent = new Intent(app, LianXiCommitActivity_.class).putExtra("exercise_id", 1).putExtra("course_name", "数学")
                .putExtra("activity_key", activityKey).putExtra("is_error_ben", 1).putExtra("function_name", "课后练习");
        controller = Robolectric.buildActivity(LianXiCommitActivity_.class, intent).setup();
        activity = controller.get();
        // Data arrives from the server asynchronously, so the marker text appearing is the only
        // sign that the response has been rendered.
        waitFor(() -> texts().contains(loadedText));
    }

    private List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out, null);
        return out;
    }

    /**
     * Serves two purposes. With out non-null it gathers every visible text depth-first; with
     * wanted non-null it returns the first TextView whose text matches exactly. Returning early on
     * a non-visible view skips the whole hidden subtree, including any children of a GONE group.
     */
    private static View collect(View v, List<String> out, String wanted) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView) {
            String text = ((TextView) v).getText().toString();
            if (out != null) out.add(text);
            // With wanted null, equals is always false, so texts() walks the entire tree.
            if (text.equals(wanted)) return v;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = collect(((ViewGroup) v).getChildAt(i), out, wanted);
                if (found != null) return found;
            }
        return null;
    }

    /** 点文字所在的可点击的 View（或其上层） */
    private void click(View root, String text) {
        // If no visible view has this text, v is null and the next line throws, which fails the
        // test.
        View v = collect(root, null, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // Runs the tasks queued on the main looper, so any UI change caused by the click is
        // applied before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 第 number 题的选项 */
    private void choose(int number, String... options) {
        // The question label, for example "3.", locates its row. The options are then searched
        // only inside that row, so the same letter in another question is never clicked.
        View row = (View) collect(activity.findViewById(R.id.rlvDaTi), null, number + ".").getParent();
        // Each tap toggles or replaces according to the question type. For example, choose(2, "A",
        // "C", "A") on the multiple-choice question leaves "C", and choose(1, "A", "B") on a
        // single-choice question leaves "B".
        for (String option : options) click(row, option);
    }

    private String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 点添加图片，在选择器里选这些图片 */
    private void pickPictures(String... names) throws Exception {
        activity.findViewById(R.id.active_img_add).performClick();
        // Captures the picker intent that the add click started, so the result can be delivered
        // back to it.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            File f = new File(app.getCacheDir(), name);
            try (FileOutputStream os = new FileOutputStream(f)) {
                // Each file is given the bytes of the server's stem picture. Its name is what the
                // upload handler sees as r.fileName, which is how the p2 failure is targeted.
                os.write(server.files.get("exercise/1/stem.png"));
            }
            paths.add(f.getAbsolutePath());
        }
        // The selected paths are returned under the extra key the screen reads from the picker
        // result.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("extra_result_selection_path", paths));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String getString(int id) {
        return app.getString(id);
    }

    private JsonObject stored() {
        // Null when the user has no record, for example before anything has been submitted.
        return exercise().getAsJsonObject("records").getAsJsonObject("2001");
    }

    @Test
    public void unansweredExerciseShowsHeaderAndSections() throws Exception {
        // 题号是字符串，小题如 "4.1"
        exercise().getAsJsonArray("questions").get(2).getAsJsonObject().getAsJsonArray("details").get(0).getAsJsonObject()
                .add("child", JsonParser.parseString("[{id:1041,number:'4.1',uuid:'q-1-4-1'}]"));
        // The subjective section then reports 2 questions, while the objective section still
        // reports 3.
        open(0, "共3题");
        List<String> texts = texts();
        assertEquals("数学\ufe63练习", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(texts.containsAll(Arrays.asList("王老师", "未提交", "完成下列各题，主观题写在纸上拍照上传。", "第三单元讲义.pdf",
                "客观题", "共3题", "主观题", "(解答题)", "共2题", "1.", "2.", "3.", "(多选)", "提交练习")));
        // Either order of the two type labels is accepted.
        assertTrue(texts.contains("(选择题, 判断题)") || texts.contains("(判断题, 选择题)"));
        // One child is the single stem picture of the exercise; the answer area stays hidden while
        // nothing has been submitted.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.rlvImg)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.rlAnswer).getVisibility());
    }

    @Test
    public void submittingUploadsAnswersAndPicturesThenShowsMarks() throws Exception {
        Events events = new Events();
        EventBus.getDefault().register(events);
        open(0, "共3题");
        // Committing with nothing chosen first shows a count of the unanswered objective questions
        // and does not submit.
        activity.findViewById(R.id.btnEXCommit).performClick();
        assertEquals("你还有3题客观题未做，请全部做完再提交！", dialogMessage());
        confirmDialog();
        choose(1, "D");
        choose(2, "A", "C");
        choose(3, getString(R.string.icon_ex_error));
        pickPictures("p1.png", "p2.png", "p3.png");
        // p2 上传失败：提示后不提交；从网格删掉 p2 再提交
        SchoolServer.Api upload = ((Map<String, SchoolServer.Api>) ReflectionHelpers.getField(server, "apis")).get("upload");
        server.api("upload", r -> "p2.png".equals(r.fileName) ? SchoolServer.fail("存储空间不足") : upload.handle(r));
        activity.findViewById(R.id.btnEXCommit).performClick();
        assertEquals("请仔细检查，批阅后将无法修改，是否确认提交？", dialogMessage());
        confirmDialog();
        // 等 p1、p3 的上传结果也回到界面，再删 p2
        waitFor(() -> "存储空间不足".equals(ShadowToast.getTextOfLatestToast())
                && ((SparseArray<?>) ReflectionHelpers.getField(activity, "iNetWork")).size() == 2);
        ((ViewGroup) activity.findViewById(R.id.rlvSubImg)).getChildAt(1).findViewById(R.id.imgDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // All objective answers are filled in now, so only the final confirmation dialog appears.
        activity.findViewById(R.id.btnEXCommit).performClick();
        confirmDialog();
        waitFor(() -> texts().contains("1题错误 / 共3题"));
        EventBus.getDefault().unregister(events);

        JsonObject rec = stored();
        assertEquals(1, rec.get("status").getAsInt());
        assertEquals("{\"1\":\"D\",\"2\":\"A,C\",\"3\":\"0\"}", rec.get("answers").toString());
        assertEquals(2, rec.getAsJsonArray("answer_pic").size());
        // The stored names keep the grid order and end with "-" plus the local file name.
        assertTrue(rec.getAsJsonArray("answer_pic").get(0).getAsString().endsWith("-p1.png"));
        assertTrue(rec.getAsJsonArray("answer_pic").get(1).getAsString().endsWith("-p3.png"));
        assertEquals("res-1-2001", rec.get("resource_hash").getAsString());
        // The record's resource_hash matches the hash of the first attachment entry, which links
        // the uploaded pictures to the submission.
        assertEquals("res-1-2001", server.data.getAsJsonArray("attachments").get(0).getAsJsonObject().get("hash").getAsString());
        // Exactly one event is posted during the whole submit flow.
        assertEquals(Arrays.asList(10008), events.codes);
        List<String> texts = texts();
        assertTrue(texts.containsAll(Arrays.asList("待批阅", "错题", "老师还未批阅，请耐心等待。")));
        assertEquals("1", ((TextView) activity.findViewById(R.id.item_ex_error)).getText().toString());
        // After submission the commit button is hidden and the screen shows the awaiting-marking
        // texts.
        assertEquals(View.GONE, activity.findViewById(R.id.btnEXCommit).getVisibility());
    }

    @Test
    public void markedExerciseShowsErrorsAndOpensMicroLesson() throws Exception {
        // A marked record (status 4) whose marks cover questions 4 and 5; the screen then shows
        // error counts and glyphs for the stored answers.
        record("{status:4,answers:{'1':'D','2':'A,C','3':'0'},corrects:{},answer_pic:['exercise/1/stem.png'],correct_pic:[],"
                + "marks:{'4':1,'5':3},resource_hash:'h1'}");
        open(1, "1题错误 / 共2题");
        assertEquals("课后练习 数学", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        List<String> texts = texts();
        assertTrue(texts.containsAll(Arrays.asList("1题错误 / 共3题", "1", "4", "D", "AC", getString(R.string.icon_ex_error), "4.")));
        // Posting this code makes the screen show a dialog while it reloads; afterwards the
        // visible texts are identical to those before the reload.
        EventBus.getDefault().post(new EventMessage(10007));
        Dialog reloading = ShadowDialog.getLatestDialog();
        assertTrue(reloading.isShowing());
        waitFor(() -> !reloading.isShowing());
        assertEquals(texts, texts());

        activity.findViewById(R.id.rlErrorBen).performClick();
        Intent errors = shadowOf(activity).getNextStartedActivity();
        assertEquals("课后练习 数学", errors.getStringExtra("title"));
        // The error-book screen built from the started intent lists the wrong question numbers, 1
        // and 4.
        ErrorLianXiReviseActivity_ book = Robolectric.buildActivity(ErrorLianXiReviseActivity_.class, errors).setup().get();
        waitFor(() -> ((TextView) book.findViewById(R.id.tvInfo)).getText().toString().equals("错题：1、4"));

        // Tapping an answer row asks the server for micro lessons and shows them in a popup list.
        // Each item shows the author, the time and the play count.
        click(activity.findViewById(R.id.rlvDaTi), "D");
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("王老师  2024-03-01 10:00  播放12次", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertEquals("当前非WiFi环境，是否播放微课程？", dialogMessage());
        // Confirming starts the lesson player with the lesson key "w-1"; the player resolves the
        // video to the server's file URL.
        confirmDialog();
        Intent weike = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeikeAcitivity_.class.getName(), weike.getComponent().getClassName());
        assertEquals("w-1", weike.getStringExtra("weike_key"));
        WeikeAcitivity_ lesson = Robolectric.buildActivity(WeikeAcitivity_.class, weike).setup().get();
        waitFor(() -> "选择题讲解".equals(((TextView) lesson.findViewById(R.id.toolbar_title)).getText().toString()));
        VideoView video = (VideoView) ((ViewGroup) lesson.findViewById(R.id.weike_player)).getChildAt(0);
        assertEquals(server.url() + "file/weike/w-1.mp4", shadowOf(video).getVideoURIString());

        // 取微课列表失败时提示
        server.api("weike_new/list_question", r -> SchoolServer.fail("服务器繁忙"));
        click(activity.findViewById(R.id.rlvDaTi), "D");
        waitFor(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backAsksFirstAndAttachmentsAndPicturesOpen() throws Exception {
        open(0, "共3题");
        // Clicking an attachment starts the download service. The extras give the stored file
        // name, the full URL under "file/", a target directory ending in /eduapp, the display name
        // without its extension, and a positive only_key.
        click(activity.findViewById(R.id.rlvFile), "第三单元讲义.pdf");
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals("cn.alvarel.alvarel2s.service.DownLoaderService", download.getComponent().getClassName());
        assertEquals("notes.pdf", download.getStringExtra("DOWN_NAME"));
        assertEquals(server.url() + "file/exercise/1/notes.pdf", download.getStringExtra("DOWN_URL"));
        assertTrue(download.getStringExtra("DOWN_PATH").endsWith("/eduapp"));
        assertEquals("第三单元讲义", download.getStringExtra("DOWN_FILE_NAME"));
        assertTrue(download.getLongExtra("only_key", 0) > 0);

        ((ViewGroup) activity.findViewById(R.id.rlvImg)).getChildAt(0).performClick();
        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPagerActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(Arrays.asList("exercise/1/stem.png"), photos.getStringArrayListExtra("urls"));

        // With nothing picked, back finishes at once. Once a picture has been picked, back asks
        // first and finishes only after confirmation.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        close();
        open(0, "共3题");
        pickPictures("p1.png");
        activity.onBackPressed();
        assertEquals("你的答卷还没有提交，退出将会被清空！", dialogMessage());
        assertFalse(activity.isFinishing());
        confirmDialog();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void objectiveAnswersFollowChoiceRulesAndCountUnanswered() throws Exception {
        // Removing the third question leaves only objective questions.
        exercise().getAsJsonArray("questions").remove(2);
        open(0, "共3题");
        choose(2, "A", "C", "A");
        choose(1, "A", "B");
        activity.findViewById(R.id.btnEXCommit).performClick();
        assertEquals("你还有1题客观题未做，请全部做完再提交！", dialogMessage());
        confirmDialog();
        // The last tap wins on the true/false question, so "wrong" is sent as "0".
        choose(3, getString(R.string.icon_ex_right), getString(R.string.icon_ex_error));
        activity.findViewById(R.id.btnEXCommit).performClick();
        confirmDialog();
        waitFor(() -> texts().contains("1题错误 / 共3题"));
        // The first logged submit request; get() fails the test if none was sent.
        String submit = server.log.stream().filter(l -> l.startsWith("exercise/submit_answers_v3_1")).findFirst().get();
        assertTrue(submit, submit.contains("answer_data=[{\"number\":\"1\",\"answer\":\"B\"},{\"number\":\"2\",\"answer\":\"C\"},{\"number\":\"3\",\"answer\":\"0\"}]"));
        // With no subjective question left, the stored status is 4 and the screen shows "待订正"
        // rather than "待批阅".
        assertEquals(4, stored().get("status").getAsInt());
        assertTrue(texts().contains("待订正"));
    }

    @Test
    public void editedPicturesAreSubmittedInGridOrder() throws Exception {
        // The server must be able to serve both existing answer pictures so the grid can show
        // them.
        server.files.put("upload/a.png", server.files.get("exercise/1/stem.png"));
        server.files.put("upload/b.png", server.files.get("exercise/1/stem.png"));
        record("{status:1,answers:{'1':'B','2':'A,C','3':'0'},corrects:{},answer_pic:['upload/a.png','upload/b.png'],correct_pic:[],"
                + "marks:{},resource_hash:'h1'}");
        open(0, "老师还未批阅，请耐心等待。");
        click(activity.findViewById(R.id.llUpdateImg), "修改图片");
        ((ViewGroup) activity.findViewById(R.id.rlvSubImg)).getChildAt(0).findViewById(R.id.imgDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickPictures("new.png");
        activity.findViewById(R.id.tvConfirm).performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The result follows the grid after editing: b stays first, new comes second, and a is
        // gone.
        assertEquals("upload/b.png", stored().getAsJsonArray("answer_pic").get(0).getAsString());
        assertTrue(stored().getAsJsonArray("answer_pic").get(1).getAsString().endsWith("-new.png"));
        assertEquals(2, stored().getAsJsonArray("answer_pic").size());
        // The existing resource hash "h1" is reused, not replaced.
        assertEquals("h1", server.data.getAsJsonArray("attachments").get(0).getAsJsonObject().get("hash").getAsString());
    }

    @Test
    public void statusesOneTwoFourFiveShowResults() throws Exception {
        // The private rule is declared on the base class, so it is looked up there and invoked on
        // an instance of the generated subclass.
        Method rule = LianXiCommitActivity.class.getDeclaredMethod("humanUnderStandStatus", int.class);
        rule.setAccessible(true);
        // The activity is only built, never created, which is enough to call the rule.
        LianXiCommitActivity_ screen = Robolectric.buildActivity(LianXiCommitActivity_.class).get();
        // The index is the status: 1, 2, 4 and 5 give 1, and every other status from 0 to 8 gives
        // 0.
        int[] expected = {0, 1, 1, 0, 1, 1, 0, 0, 0};
        for (int status = 0; status <= 8; status++)
            assertEquals("status " + status, expected[status], rule.invoke(screen, status));
    }
}
