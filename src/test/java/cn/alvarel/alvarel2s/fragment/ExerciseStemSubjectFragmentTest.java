/*
 * Tests the exercise detail screen, whose questions are drawn by a local HTML page inside
 * AnalysisReportWebView. The app and the page talk through a JavaScript interface named "bridge"
 * and through JavaScript the app evaluates or loads. Robolectric runs no page scripts, so each
 * test plays the page's part itself. It calls bridge.onPageLoaded, waits for the app to evaluate
 * details(...), and answers the app's javascript:submit() with bridge.onSubmit. Results are
 * checked against the server's request log and the record stored for user "2001".
 */
package cn.alvarel.alvarel2s.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.ServerTestBase;
import cn.alvarel.alvarel2s.activity.ExerciseDetailActivity_;
import cn.alvarel.alvarel2s.widget.AnalysisReportWebView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExerciseStemSubjectFragmentTest extends ServerTestBase {
    /**
     * Set by open() and used by every helper, so open() must run first in each test.
     */
    private ExerciseDetailActivity_ activity;
    private AnalysisReportWebView web;

    /** 按推送的方式打开练习，页面加载完成后（页面脚本调用 bridge.onPageLoaded）等到 details(...) 被调用 */
    private String open(int exerciseId) throws Exception {
        loginAs("student");
        Intent intent = new Intent(app, ExerciseDetailActivity_.class).putExtra("Exercise_id", exerciseId).putExtra("Course_name", "数学");
        activity = Robolectric.buildActivity(ExerciseDetailActivity_.class, intent).setup().get();
        // The web view is added asynchronously once the fragment has loaded, so it may not exist
        // right after setup.
        waitFor(() -> view(R.id.timu_webview) != null);
        web = view(R.id.timu_webview);
        assertEquals(AnalysisReportWebView.PAGE_URL, shadowOf(web).getLastLoadedUrl());
        // The test stands in for the page's script announcing it has loaded, which prompts the app
        // to send the data.
        bridge().onPageLoaded();
        waitFor(() -> details() != null);
        return details();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private AnalysisReportWebView.Bridge bridge() {
        return (AnalysisReportWebView.Bridge) shadowOf(web).getJavascriptInterface("bridge");
    }

    private String details() {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // Only the most recent evaluation counts; if anything else was evaluated after
        // details(...), this returns null.
        return js != null && js.startsWith("details(") ? js : null;
    }

    /** 点提交按钮，页面的 submit() 交回 payload */
    private void submit(String payload) throws Exception {
        // Clearing toasts first lets waitForToast see only the toast from this submit, not an
        // identical earlier one.
        ShadowToast.reset();
        view(R.id.btn).performClick();
        // The app asks the page for its answers by loading this URL; the payload then comes back
        // through the bridge.
        assertEquals("javascript:submit()", shadowOf(web).getLastLoadedUrl());
        bridge().onSubmit(payload);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String button() {
        TextView btn = view(R.id.btn);
        // A hidden button reads as "", which lets a test wait for the button to disappear.
        return btn.getVisibility() == View.VISIBLE ? btn.getText().toString() : "";
    }

    private View child(RecyclerView rv, int position) throws Exception {
        waitFor(() -> rv.getChildCount() > position);
        // getChildAt indexes laid-out children, which matches adapter positions only while nothing
        // is scrolled off the top.
        return rv.getChildAt(position);
    }

    /** 点主观题网格的添加格，图片选择返回 path */
    private void pickPicture(File picture) throws Exception {
        RecyclerView grid = view(R.id.zgt_recycler_img);
        // The last cell of the picture grid is the add cell.
        child(grid, grid.getAdapter().getItemCount() - 1).findViewById(R.id.active_img_add).performClick();
        // The ForResult variant returns the exact intent that receiveResult must be given.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getAbsolutePath());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("extra_result_selection_path", paths));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File picture(String name) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A four-byte stub; the uploaded copy is later checked to be 4 bytes long.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        return f;
    }

    private JsonObject record(int exerciseId) {
        JsonObject ex = null;
        for (com.google.gson.JsonElement e : server.data.getAsJsonArray("exercises"))
            if (e.getAsJsonObject().get("id").getAsInt() == exerciseId) ex = e.getAsJsonObject();
        // If no exercise has this id, ex stays null and this line throws.
        return ex.getAsJsonObject("records").getAsJsonObject("2001");
    }

    private String logged(String path) {
        String found = null;
        // Iterates over a copy of the log. The last line that matches wins, so after a retry the
        // newest request is reported. A line holds the path, a space, the request, " -> " and the
        // response.
        for (String line : new ArrayList<>(server.log)) if (line.startsWith(path + " ")) found = line;
        return found;
    }

    private void clickDialogButton(String message, int which) throws Exception {
        // Waits until the newest dialog is a showing AlertDialog, skipping any other dialog that
        // was shown first.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingLoadsInfoAnswersAndQuestionsIntoThePage() throws Exception {
        String js = open(501);
        assertEquals("数学", ((TextView) view(R.id.toolbar_title)).getText().toString());
        assertTrue(js, js.contains("\"number\":\"4.1\"") && js.contains("\"weike\":\"1\""));
        assertTrue(js, js.contains("\"ex501-4-1\":{\"uuid\":\"ex501-4-1\",\"type\":3"));
        // The details call ends with the file host URL, the start time, two flags and a cache key,
        // matching the seven parameters in the page's details signature.
        assertTrue(js, js.endsWith(",'" + server.url() + "file/',1700000000000,0,1,'S0120015013')"));
        assertEquals("提交答案", button());
        // 页面定义了 App 调用的 details(7 个参数) 和 submit()，并通过 bridge 回报
        String page = new java.util.Scanner(app.getAssets().open("exercise_question.html"), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("function details(myAnswer, questionMap, host, startTime, viewFlag, readOnly, cacheKey)"));
        assertTrue(page.contains("function submit()") && page.contains("bridge.onSubmit(JSON.stringify(result))"));
        assertTrue(page.contains("bridge.onPageLoaded()") && page.contains("bridge.onWeikeClick("));
        // 未开始且 if_show 为 1 的练习：页面不显示题目和答案，只显示提示
        assertTrue(page.contains("作答时间未到，暂时无法查看练习题目。") && !page.contains("entity.answer"));
        // The second seeded exercise is the one opened here. A start time in the future turns both
        // flags before the cache key into 0.
        server.data.getAsJsonArray("exercises").get(1).getAsJsonObject().addProperty("start_time", 4000000000L);
        assertTrue(open(501).contains(",0,0,'"));
    }

    @Test
    public void submittingAnswersUploadsThePictureAndStoresMarkedAnswers() throws Exception {
        open(501);
        // Question 2 is missing, so submitting is refused with the objective-incomplete toast.
        submit("[{\"number\":\"1\",\"val\":\"B\"},{\"number\":\"3\",\"val\":\"0\"}]");
        waitForToast("客观题还未答完，需全部答完才可提交。");
        String answers = "[{\"number\":\"1\",\"val\":\"B\"},{\"number\":\"2\",\"val\":\"A,C\"},{\"number\":\"3\",\"val\":\"0\"}]";
        // All objective answers are present but there is no picture yet, so the subjective answer
        // is requested.
        submit(answers);
        waitForToast("请作答主观题");

        pickPicture(picture("answer.png"));
        submit(answers);
        // Confirming the self-marking notice submits, and the button changes to "完成自批".
        clickDialogButton("主观题需进行自批才能完成本次练习。", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "完成自批".equals(button()));
        assertTrue(logged("exercise/submit_answers_v3_1"), logged("exercise/submit_answers_v3_1")
                .contains("answer_data=[{\"number\":\"1\",\"answer\":\"B\"},{\"number\":\"2\",\"answer\":\"A,C\"},{\"number\":\"3\",\"answer\":\"0\"}]"));
        JsonObject rec = record(501);
        assertEquals(1, rec.get("status").getAsInt());
        assertEquals("{\"1\":\"B\",\"2\":\"A,C\",\"3\":\"0\"}", rec.get("answers").toString());
        String key = rec.getAsJsonArray("answer_pic").get(0).getAsString();
        // The stored file has the stub's 4 bytes, which proves the picked file itself was
        // uploaded.
        assertEquals(4, server.files.get(key).length);
        assertTrue(logged("attachment/add_batch"), logged("attachment/add_batch").contains("\"filetype\":\"png\""));
        // 状态变了，页面暂存作答的键也变了；重新加载时每道题只请求一次
        waitFor(() -> details().endsWith(",'S0120015011')"));
        String request = logged("question/public/question_details").split(" -> ")[0];
        // If the uuid appeared twice in the request, indexOf and lastIndexOf would differ.
        assertEquals(request, request.indexOf("ex501-1,"), request.lastIndexOf("ex501-1,"));
    }

    @Test
    public void selfMarkingSendsTheMarksAsColours() throws Exception {
        String js = open(502);
        assertEquals("完成自批", button());
        // 自批时页面只拿到主观题；父题没有 uuid 时只请求小题
        assertTrue(js, !js.substring(0, js.indexOf("},{\"ex502")).contains("\"number\":\"1\""));
        assertTrue(logged("question/public/question_details").contains("uuids=ex502-1,ex502-2-1,ex502-2-2,ex502-3"));
        // Question 3 has no mark yet, so the toast reports unfinished marking.
        submit("[{\"number\":\"2.1\",\"val\":\"0\"},{\"number\":\"2.2\",\"val\":\"1\"}]");
        waitForToast("主观题尚未批完");
        submit("[{\"number\":\"2.1\",\"val\":\"0\"},{\"number\":\"2.2\",\"val\":\"1\"},{\"number\":\"3\",\"val\":\"2\"}]");
        waitFor(() -> logged("exercise/marking_myself") != null);
        assertEquals(5, record(502).get("status").getAsInt());
        assertTrue(logged("exercise/marking_myself").contains(
                "error_data=[{\"number\":\"2.1\",\"color\":3},{\"number\":\"2.2\",\"color\":2},{\"number\":\"3\",\"color\":1}]"));
        assertEquals("{\"2.1\":3,\"2.2\":2,\"3\":1}", record(502).get("marks").toString());
        waitFor(() -> "".equals(button()));
    }

    @Test
    public void correctionChecksOnlyWrongBlanksAndRecountsOnRetry() throws Exception {
        open(503);
        assertEquals("提交订正", button());
        // An empty payload is refused, because the wrongly answered blank, question 2, must be
        // corrected.
        submit("[]");
        waitForToast("客观题还未答完，需全部答完才可提交。");
        String correction = "[{\"number\":\"2\",\"val\":\"D\"}]";
        submit(correction);
        waitForToast("请上传主观题答题图片");
        // 登录过期时提交失败；删掉一张图、重新登录后再提交，计数不因上次而翻倍，删掉的图不再上传
        pickPicture(picture("correction.png"));
        pickPicture(picture("extra.png"));
        // With the token expired, the correction request is sent but its logged response contains
        // the login prompt.
        server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("token", "expired");
        submit(correction);
        waitFor(() -> logged("exercise/submit_correct") != null);
        assertTrue(logged("exercise/submit_correct").contains("请先登录"));
        // Removes the picture in the third grid cell, so only one correction picture is uploaded
        // on the retry.
        child(view(R.id.zgt_recycler_img), 2).findViewById(R.id.imgDelete).performClick();
        loginAs("student");
        submit(correction);
        waitFor(() -> !logged("exercise/submit_correct").contains("请先登录"));
        // The successful retry stores status 2, the corrected answer and exactly one picture.
        assertEquals(2, record(503).get("status").getAsInt());
        assertTrue(logged("exercise/submit_correct").contains("answer_data=[{\"number\":\"2\",\"answer\":\"D\"}]"));
        assertEquals("{\"2\":\"D\"}", record(503).get("corrects").toString());
        assertEquals(1, record(503).getAsJsonArray("correct_pic").size());
        // 重新加载后页面上第 2 题记为已订正对
        waitFor(() -> details().endsWith(",'S0120015032')"));
        // After the reload, question 2 carries colour 3 in the details data.
        assertTrue(details().contains("{\"number\":\"2\",\"color\":3}"));
        waitFor(() -> "已订正,等待教师批阅".equals(((TextView) view(R.id.tijiao_state)).getText().toString()));
    }

    @Test
    public void microLessonsListPlayAndDelete() throws Exception {
        open(501);
        // The page reports a tapped question by uuid; the app then loads and lists that question's
        // micro lessons.
        bridge().onWeikeClick("ex501-1");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rlvWeikeList) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("选择微课程", ((TextView) dialog.findViewById(R.id.tvWeikeTitle)).getText().toString());
        RecyclerView list = dialog.findViewById(R.id.rlvWeikeList);
        TextView first = child(list, 0).findViewById(R.id.tvWeiKeItemTitle);
        assertEquals("王老师 2024-03-01 3次播放", first.getText().toString());
        first.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        // Clicking an item opens the play screen with the lesson id, and that screen shows the
        // lesson title once it has loaded.
        assertEquals("wk-1", play.getStringExtra("weike_id"));
        cn.alvarel.alvarel2s.activity.WeiKePlayActivity_ player = Robolectric.buildActivity(cn.alvarel.alvarel2s.activity.WeiKePlayActivity_.class, play).setup().get();
        waitFor(() -> "偶数的认识".equals(((TextView) player.findViewById(R.id.toolbar_title)).getText().toString()));

        bridge().onWeikeClick("ex501-1");
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().findViewById(R.id.rlvWeikeList) != null);
        RecyclerView list2 = ShadowDialog.getLatestDialog().findViewById(R.id.rlvWeikeList);
        child(list2, 1).findViewById(R.id.tvWeiKeItemTitle).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(server.url() + "file/weike/wk-2.mp4", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // Only the second lesson offers delete. Confirming removes wk-2 from the server data.
        assertEquals(View.GONE, child(list2, 0).findViewById(R.id.tvWeikeItemDelete).getVisibility());
        child(list2, 1).findViewById(R.id.tvWeikeItemDelete).performClick();
        clickDialogButton("你确定要删除该微课程吗？", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> logged("weike_new/del") != null);
        assertTrue(logged("weike_new/del").contains("uuid=wk-2") && !server.data.get("weikes").toString().contains("wk-2"));

        // A question with a single lesson gets a compact dialog with play and delete actions; here
        // delete is hidden.
        bridge().onWeikeClick("ex501-3");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ll_weike_play) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ll_weike_play).getVisibility() == View.VISIBLE);
        Dialog single = ShadowDialog.getLatestDialog();
        assertEquals("李老师 2024-03-03 1次播放", ((TextView) single.findViewById(R.id.tvWeikeTitle)).getText().toString());
        assertEquals(View.GONE, single.findViewById(R.id.ll_weike_delete).getVisibility());
        single.findViewById(R.id.ll_weike_play).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("cn.alvarel.alvarel2s.activity.WebViewTwoActivity_", web.getComponent().getClassName());
        // Playing this lesson opens the web screen with a relative page URL.
        assertEquals("weike/wk-3.html", web.getStringExtra("url"));
    }

    @Test
    public void answerPictureOpensTheInPagePagerAndCancelClosesIt() throws Exception {
        open(502);
        assertEquals(View.VISIBLE, view(R.id.linear_daan).getVisibility());
        // Tapping the second answer picture swaps the answer block for the in-page pager. The
        // pager is on item 1 and the indicator reads position+1 over count, "2/2".
        child(view(R.id.daan_recycler_img), 1).performClick();
        assertEquals(View.VISIBLE, view(R.id.photo_frame).getVisibility());
        assertEquals(View.GONE, view(R.id.linear_daan).getVisibility());
        assertEquals(1, ((android.support.v4.view.ViewPager) view(R.id.photo_view_pager)).getCurrentItem());
        assertEquals("2/2", ((TextView) view(R.id.indicator)).getText().toString());
        // Cancel restores the answer block and hides the pager.
        view(R.id.view_pager_cancel).performClick();
        assertEquals(View.GONE, view(R.id.photo_frame).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.linear_daan).getVisibility());
    }
}
