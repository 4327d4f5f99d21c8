/*
 * Walks the guided-lesson screen through each state a lesson can be in, reaching it the way a user
 * does: open the unit's lesson list with push-style extras, tap a row, and build the activity that
 * row starts. Which state appears depends only on the row picked, because each row leads to a
 * different seeded lesson. The helpers move the main-looper clock forward, find chips and pages,
 * feed the image picker real files, and read the server's stored answer records to check what the
 * app submitted.
 */
package cn.alvarel.alvarel2s.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.ServerTestBase;
import cn.alvarel.alvarel2s.utils.Utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import imagepicker.ImagePickerActivity;
import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 导学课程界面：从单元课程列表进入，按各状态操作，请求发往替代服务器 */
@RunWith(RobolectricTestRunner.class)
public class DaoXueClassActivityTest extends ServerTestBase {
    /**
     * Opaque ARGB colours compared against chip text, option backgrounds and answer icons;
     * getColor includes the alpha byte, so the ff prefix must stay.
     */
    private static final int BLUE = 0xff5ac8fa, WHITE = 0xffffffff, GREEN = 0xff4cd964, RED = 0xffff2d55;

    // ---- 小工具 ----

    /** 推进主线程时钟并等待条件（请求回调、延时任务、滚动动画都在主线程） */
    private void await(Callable<Boolean> condition) throws Exception {
        // Each poll also moves the main clock forward by 50 ms, so delayed posts and scroll
        // animations make progress. waitFor's own idle only runs messages that are already due.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    private void settle() {
        // One second of clock is treated as enough for page flips, chip scrolls and list layout to
        // finish after a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** 像推送那样打开单元课程列表，点第 row 课，进入它启动的导学界面 */
    private DaoXueClassActivity openLesson(int row) throws Exception {
        // loginAs runs before the list opens, so the saved user exists when the list's requests
        // start.
        loginAs("student");
        // The same extras as a push for course 7, unit 1. The rows of that unit's seed lessons
        // decide which state each test gets.
        Intent listIntent = new Intent(app, DaoXueListActivity_.class).putExtra("course_id", "7").putExtra("special_id", "1")
                .putExtra("is_toa", "0").putExtra("course_name", "数学").putExtra("name", "第一单元");
        ActivityController<DaoXueListActivity_> list = Robolectric.buildActivity(DaoXueListActivity_.class, listIntent).setup();
        final RecyclerView rows = list.get().findViewById(R.id.daoxue_list);
        // The row has a holder only once the list request has returned and the row is laid out.
        await(() -> rows.findViewHolderForAdapterPosition(row) != null);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent next = shadowOf(list.get()).getNextStartedActivity();
        list.pause().stop().destroy();
        return start(next);
    }

    private DaoXueClassActivity start(Intent intent) throws Exception {
        final DaoXueClassActivity a = Robolectric.buildActivity(DaoXueClassActivity.class, intent).setup().get();
        final RecyclerView main = a.findViewById(R.id.rlvBaseLayout);
        final TextView msg = a.findViewById(R.id.tv_msg);
        // The screen is ready when either the message text shows, as with the no-course notice, or
        // the main list has a second row besides the header. settle then lets the pages and chips
        // lay out.
        await(() -> msg.getVisibility() == View.VISIBLE || main.findViewHolderForAdapterPosition(1) != null);
        settle();
        return a;
    }

    private static RecyclerView bottom(Activity a) {
        return a.findViewById(R.id.rlvBottom);
    }

    private static View chip(Activity a, int i) {
        // Only chips that are laid out have a holder; for any other chip this throws instead of
        // returning a view.
        return bottom(a).findViewHolderForAdapterPosition(i).itemView;
    }

    private static int chipTextColor(Activity a, int i) {
        // The current text colour of the chip's number, which changes when the question is
        // answered.
        return ((TextView) chip(a, i).findViewById(R.id.tvNum)).getCurrentTextColor();
    }

    private static String html(View page, int id) {
        // A WebView that was never given data gives an empty string, so pages can be searched
        // without null checks.
        ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) page.findViewById(id)).getLastLoadDataWithBaseURL();
        return data == null ? "" : data.data;
    }

    /** 点题号翻到该题，返回显示它的页面（按题干内容找） */
    private View page(Activity a, int index, String stemText) {
        // The pager keeps several pages as children at once, in no fixed order. The page being
        // shown is therefore found by the stem text in its title or body WebView, not by child
        // index.
        chip(a, index).performClick();
        settle();
        ViewGroup pager = a.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if ((html(p, R.id.id_title_textview) + html(p, R.id.tv_webview)).contains(stemText)) return p;
        }
        throw new AssertionError("没有显示“" + stemText + "”的页面");
    }

    private static View option(View page, int i) {
        return ((RecyclerView) page.findViewById(R.id.id_answer_recycler)).findViewHolderForAdapterPosition(i).itemView;
    }

    private void tapOptions(View page, int... options) {
        // Taps happen in the given order with a settle after each, so a repeated index toggles.
        // For example, 0,1,2,1 on a multiple choice leaves A and C chosen.
        for (int i : options) {
            option(page, i).performClick();
            settle();
        }
    }

    private static TextView actionButton(Activity a) {
        return a.findViewById(R.id.toolbar_right_text);
    }

    private static String dialogMessage() {
        // Only the newest dialog is read. Callers idle the looper first, so the dialog from their
        // last click already exists.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the click handling posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 点主观题网格的添加格，在图片选择器里选相册中的这些图片，返回选中的路径 */
    private ArrayList<String> pickPictures(Activity a, RecyclerView grid, String... names) throws Exception {
        // The add cell is always the last grid item, so it is found at itemCount - 1.
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.active_img_add).performClick();
        // The request Intent is kept so that the picker's result can be delivered back for this
        // same request.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (String name : names)
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(server.files.get("guiding/answer1.png"));
            }
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        // The picker is walked by position: child 0 of its root is the album list and child 1 the
        // confirm control.
        LinearLayout root = (LinearLayout) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Checks the first names.length rows, which relies on the album holding just the files
        // written above, in that order.
        for (int i = 0; i < names.length; i++) ((ListView) root.getChildAt(0)).setItemChecked(i, true);
        root.getChildAt(1).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        // The picker's result is handed to the lesson screen as RESULT_OK for the original
        // request.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, result);
        settle();
        return result.getStringArrayListExtra(ImagePickerActivity.EXTRA_RESULT_SELECTION_PATH);
    }

    private JsonObject record(String lesson) {
        // Finds the server's answer record for a lesson id such as c1; it returns null while the
        // lesson has no record.
        for (JsonElement e : server.data.getAsJsonObject("guiding").getAsJsonArray("answers"))
            if (SchoolServer.str(e.getAsJsonObject(), "curricula_id").equals(lesson)) return e.getAsJsonObject();
        return null;
    }

    private static String isRight(JsonObject record, String question) {
        // Reads one question's mark, as a string, from the record's is_right object.
        return SchoolServer.str(record.getAsJsonObject("is_right"), question);
    }

    // ---- 各状态 ----

    @Test
    public void courseOnlyShowsHeaderAndOpensEachResourceType() throws Exception {
        // Row 4 is a courseware-only lesson: a header with a state label and no toolbar action.
        // Once expanded, it lists seven resources, and the taps below rely on their positions: 0
        // is a word file, 3 an excel file, 4 an image, 5 a video.
        DaoXueClassActivity a = openLesson(4);
        View header = ((RecyclerView) a.findViewById(R.id.rlvBaseLayout)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("第5课  分数的初步认识（课件）", ((TextView) header.findViewById(R.id.tvHeader)).getText().toString());
        assertEquals("本课的课件、讲义和视频。", ((TextView) header.findViewById(R.id.course_jieshao)).getText().toString());
        assertEquals(View.VISIBLE, header.findViewById(R.id.tv_state).getVisibility());
        assertEquals(View.GONE, actionButton(a).getVisibility());

        TextView expand = header.findViewById(R.id.tv_expand);
        expand.performClick();
        settle();
        assertEquals("▲", expand.getText().toString());
        RecyclerView resources = header.findViewById(R.id.dao_xue_header_recycler);
        assertEquals(7, resources.getAdapter().getItemCount());

        // 图片：查看大图
        resources.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent photo = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoPagerActivity.class.getName(), photo.getComponent().getClassName());
        // A resource URL is the file host followed by the stored relative path.
        assertEquals(Utils.getFileHost(a) + "guiding/pizza.png", photo.getStringArrayListExtra("urls").get(0));

        // 视频：打开播放层，返回键关闭
        resources.findViewHolderForAdapterPosition(5).itemView.performClick();
        View layer = a.findViewById(R.id.videoLayout);
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertTrue(((ViewGroup) a.findViewById(R.id.videoView_one)).getChildCount() > 0);
        // While the video layer is open, back closes the layer instead of leaving the screen.
        a.findViewById(R.id.toolbar_back).performClick();
        assertEquals(View.GONE, layer.getVisibility());
        assertFalse(a.isFinishing());

        // excel：提示无法预览
        resources.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Idling lets the dialog posted by the click show before its message is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手机无法预览该类型文件，请到电脑端查看。", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);

        // word：先询问，确定后交给能查看该文件的应用
        resources.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("确定打开讲义?", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // After confirmation the file goes out as an ACTION_VIEW Intent on its full URL, so
        // another app can open it.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Utils.getFileHost(a) + "guiding/fenshu.docx", view.getDataString());
    }

    @Test
    public void answeringUploadsPicturesSubmitsAndMovesToSelfMarking() throws Exception {
        // Row 0 is an unanswered lesson with five questions: four objective ones and one
        // subjective one on the last page.
        DaoXueClassActivity a = openLesson(0);
        assertEquals("提交答案", actionButton(a).getText().toString());
        assertEquals(5, bottom(a).getAdapter().getItemCount());

        // Submitting before every objective question has a choice only warns, and the negative
        // button keeps the user on the screen.
        actionButton(a).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("客观题还未答完，无法\"提交答案\"。", dialogMessage());
        press(DialogInterface.BUTTON_NEGATIVE);

        View q1 = page(a, 0, "二分之一写作");
        // An unanswered chip has blue text, which turns white once its question has a choice; the
        // chosen option gets a blue background.
        assertEquals(BLUE, chipTextColor(a, 0));
        tapOptions(q1, 1);
        assertEquals(WHITE, chipTextColor(a, 0));
        assertEquals(BLUE, ((ColorDrawable) option(q1, 1).findViewById(R.id.tvOption).getBackground()).getColor());
        tapOptions(page(a, 1, "哪些分数等于"), 0, 2);
        tapOptions(page(a, 2, "1/2 大于 1/3"), 0);
        tapOptions(page(a, 3, "1/4 大于 1/2"), 1);

        // 主观题页：从图片选择器选两张图
        View q5 = page(a, 4, "guiding/q5.png");
        RecyclerView grid = q5.findViewById(R.id.id_img_upload_recycler);
        assertEquals(View.VISIBLE, grid.getVisibility());
        ArrayList<String> picked = pickPictures(a, grid, "a.png", "b.png");
        // Two picked images give three grid cells: the two pictures plus the add cell that always
        // trails them.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgDZ).getVisibility());
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgAnswer).performClick();
        Intent photo = shadowOf(a).getNextStartedActivity();
        // Tapping the second picture opens the viewer with just that one picture, at position 0.
        assertEquals(1, photo.getStringArrayListExtra("urls").size());
        assertEquals(0, photo.getIntExtra("position", -1));

        actionButton(a).performClick();
        // Submitting uploads the pictures first and then posts the answers. The wait ends when the
        // prompt about unmarked subjective questions is showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && dialogMessage().startsWith("主观题还未自批"));
        JsonObject record = record("c1");
        JsonArray subject = record.getAsJsonArray("subject");
        // The record's subject list holds the two upload keys in pick order. Each key ends with
        // the local file name and is present in server.files.
        assertEquals(2, subject.size());
        for (int i = 0; i < 2; i++) {
            String key = subject.get(i).getAsString();
            assertTrue(key, key.endsWith(new File(picked.get(i)).getName()));
            assertNotNull(server.files.get(key));
        }
        assertEquals(1, server.data.getAsJsonArray("attachments").size());
        // The four objective questions are marked right at once, while the subjective q5 stays
        // unmarked until the student marks it.
        for (String q : new String[]{"q1", "q2", "q3", "q4"}) assertEquals(q, "1", isRight(record, q));
        assertEquals("", isRight(record, "q5"));

        // Confirming leads to the answer-details request, after which the action becomes the
        // finish-self-marking button.
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> server.log.toString().contains("guiding_new/student/answer_details"));
        assertEquals("完成自批", actionButton(a).getText().toString());
    }

    @Test
    public void selfMarkingNeedsEverySubjectiveMarkThenSendsCorrect() throws Exception {
        // Row 2 is a submitted lesson waiting for self-marking, with subjective questions on pages
        // 1 and 2 and the objective q1 already marked.
        DaoXueClassActivity a = openLesson(2);
        assertEquals("完成自批", actionButton(a).getText().toString());
        actionButton(a).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("还有主观题未进行自批，无法\"完成自批\"。", dialogMessage());
        press(DialogInterface.BUTTON_NEGATIVE);

        View q5 = page(a, 1, "guiding/q5.png");
        assertEquals(View.VISIBLE, q5.findViewById(R.id.line_zipi).getVisibility());
        // Marking one of the two subjective questions still blocks finishing; each one needs its
        // own right or wrong mark.
        q5.findViewById(R.id.tv_right).performClick();
        actionButton(a).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("还有主观题未进行自批，无法\"完成自批\"。", dialogMessage());
        press(DialogInterface.BUTTON_NEGATIVE);

        page(a, 2, "写出三个").findViewById(R.id.tv_wrong).performClick();
        actionButton(a).performClick();
        // After finishing, the action turns into the feedback button and the marks are stored: q5
        // right, q6 wrong, and q1 unchanged.
        await(() -> "问题反馈".equals(actionButton(a).getText().toString()));
        assertEquals("1", isRight(record("c3"), "q5"));
        assertEquals("0", isRight(record("c3"), "q6"));
        assertEquals("1", isRight(record("c3"), "q1"));
        // Entering the result state fetches any saved feedback.
        await(() -> server.log.toString().contains("guiding_new/student/feedback"));
    }

    @Test
    public void resultShowsMarksAndFeedbackIsStored() throws Exception {
        // Row 3 is a finished lesson; opening it requests the saved feedback, which is waited for
        // before checking pages.
        DaoXueClassActivity a = openLesson(3);
        await(() -> server.log.toString().contains("guiding_new/student/feedback"));
        settle();
        // 选择题答错：显示学生的答案 C（红底）和正确答案
        View q1 = page(a, 0, "二分之一写作");
        assertEquals(View.VISIBLE, q1.findViewById(R.id.ll_parse_one).getVisibility());
        assertEquals("B", ((TextView) q1.findViewById(R.id.tvHtmlParse_one)).getText().toString());
        View answer = ((RecyclerView) q1.findViewById(R.id.daan_recycler)).findViewHolderForAdapterPosition(0).itemView;
        TextView icon = answer.findViewById(R.id.iconOption);
        assertEquals("C", icon.getText().toString());
        assertEquals(RED, ((GradientDrawable) icon.getBackground()).getColor().getDefaultColor());
        // 判断题答对：绿底的 ✓
        icon = ((RecyclerView) page(a, 1, "1/2 大于 1/3").findViewById(R.id.daan_recycler))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iconOption);
        assertEquals("✓", icon.getText().toString());
        assertEquals(GREEN, ((GradientDrawable) icon.getBackground()).getColor().getDefaultColor());
        TextView state = page(a, 2, "guiding/q5.png").findViewById(R.id.tv_viewpager_state);
        assertEquals("正确", state.getText().toString());

        // 主观题图片
        View header = ((RecyclerView) a.findViewById(R.id.rlvBaseLayout)).findViewHolderForAdapterPosition(0).itemView;
        // The header counts the student's subjective pictures, and tapping the answer area opens
        // them in ShowZhuGuanTiActivity_.
        assertEquals("1张", ((TextView) header.findViewById(R.id.tv_num)).getText().toString());
        header.findViewById(R.id.area_dati).performClick();
        Intent show = shadowOf(a).getNextStartedActivity();
        ShowZhuGuanTiActivity_ pictures = Robolectric.buildActivity(ShowZhuGuanTiActivity_.class, show).setup().get();
        assertEquals(1, ((RecyclerView) pictures.findViewById(R.id.zhuguanti_recycler)).getAdapter().getItemCount());

        // 反馈：只有空格时不提交，其他内容提交并保存
        actionButton(a).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.message)).setText("   ");
        dialog.findViewById(R.id.tijiao).performClick();
        assertEquals("不能输入纯文本内容", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.message)).setText("视频打不开");
        dialog.findViewById(R.id.tijiao).performClick();
        // The dialog closes as soon as the text is accepted, before the server answers; success is
        // only seen in the later toast.
        assertFalse(dialog.isShowing());
        await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("视频打不开", SchoolServer.str(record("c4"), "feedback"));

        // 下次打开时显示已保存的反馈
        DaoXueClassActivity again = start(a.getIntent());
        // Splitting the log on the feedback path gives 3 parts when there have been two feedback
        // requests: the first open and this one.
        await(() -> server.log.toString().split("student/feedback ").length == 3);
        actionButton(again).performClick();
        assertEquals("视频打不开", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void noCourseLeavesAtOnceWhileAnsweringAsksFirst() throws Exception {
        // Row 5 has no lesson, so only the message shows and back finishes at once.
        DaoXueClassActivity none = openLesson(5);
        assertEquals("暂无课程", ((TextView) none.findViewById(R.id.tv_msg)).getText().toString());
        none.findViewById(R.id.toolbar_back).performClick();
        assertTrue(none.isFinishing());

        DaoXueClassActivity answering = openLesson(0);
        // On an unsubmitted lesson back asks first: the negative button keeps the screen, and the
        // positive one finishes it and drops the answers.
        answering.findViewById(R.id.toolbar_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您的答案还未提交，返回列表答案将被清空", dialogMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(answering.isFinishing());
        answering.findViewById(R.id.toolbar_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(answering.isFinishing());
    }

    @Test
    public void tappingChipMovesPagerAndCentresTheChip() throws Exception {
        DaoXueClassActivity a = openLesson(0);
        RecyclerView bar = bottom(a);
        View target = chip(a, 2);
        // The chip has to start more than 10 px away from the bar's centre, so that centring it is
        // a real move.
        assertTrue(Math.abs((target.getLeft() + target.getRight()) / 2 - bar.getWidth() / 2) > 10);
        target.performClick();
        // settle gives the pager flip and the bar's smooth scroll time to finish.
        settle();
        assertEquals(2, ((android.support.v4.view.ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        target = chip(a, 2);
        // The chip's midpoint must land within 1 px of the bar's midpoint, which allows for
        // integer division.
        assertEquals(bar.getWidth() / 2, (target.getLeft() + target.getRight()) / 2, 1);
    }

    // ---- 规则 ----

    /** 多选切换、单选替换、判断题的答案写成 objective_json；图片上传失败时不提交；没有图片时确认后主观题空着提交，直接出结果 */
    @Test
    public void answerJsonFollowsChoicesAndSubmitWithoutPicturesGoesToResult() throws Exception {
        // Row 1 is another unanswered lesson whose pages run q2, q1, q3 and then the subjective
        // q6.
        DaoXueClassActivity a = openLesson(1);
        // The taps 0,1,2,1 on the multiple choice turn B on and off again, leaving AC. On the
        // single choice, 0 then 3 keeps only D, and option 1 of the judgement is recorded as 0.
        tapOptions(page(a, 0, "哪些分数等于"), 0, 1, 2, 1);
        tapOptions(page(a, 1, "二分之一写作"), 0, 3);
        tapOptions(page(a, 2, "1/2 大于 1/3"), 1);
        // 图片上传失败：提示，不提交；从网格删掉它再提交
        RecyclerView grid = page(a, 3, "写出三个").findViewById(R.id.id_img_upload_recycler);
        pickPictures(a, grid, "c.png");
        // From here on the upload route answers with a failure, so submitting stops at the upload
        // toast and no answer request is logged.
        server.api("upload", r -> SchoolServer.fail("存储空间不足"));
        actionButton(a).performClick();
        await(() -> "上传失败，请重新上传！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.log.toString().contains("submit_answer"));
        // Deleting the only picture leaves just the add cell, so submitting now warns that the
        // subjective questions will count as wrong.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgDelete).performClick();
        settle();
        actionButton(a).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("主观题还未作答,若不上传图片则默认为主观题全错。", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> "问题反馈".equals(actionButton(a).getText().toString()));
        String log = server.log.toString();
        // objective_json lists the questions in page order, with multiple-choice letters joined
        // and the judgement answer as a digit.
        assertTrue(log, log.contains("objective_json=[{\"uuid\":\"q2\",\"answer\":\"AC\"},{\"uuid\":\"q1\",\"answer\":\"D\"},{\"uuid\":\"q3\",\"answer\":\"0\"}]"));
        // subject_json carries no value, whichever separator follows it in the log.
        assertTrue(log, log.contains("subject_json=,") || log.contains("subject_json=}"));
        JsonObject record = record("c2");
        assertEquals("1", isRight(record, "q2"));
        assertEquals("0", isRight(record, "q1"));
        assertEquals("0", isRight(record, "q3"));
        // Without pictures the subjective q6 is marked wrong at once, and the screen goes straight
        // to the feedback state.
        assertEquals("0", isRight(record, "q6"));
    }
}
