package cn.alvarel.alvarel2s.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.event.EventMessage;
import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.adapter.NormalAdapter;
import cn.alvarel.alvarel2s.adapter.OnItemClickListener;
import cn.alvarel.alvarel2s.adapter.base.BaseAdapter;
import cn.alvarel.alvarel2s.common.UserManager;
import cn.alvarel.alvarel2s.response.AttachModel;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.DaTiModel;
import cn.alvarel.alvarel2s.response.DaoXueClassModel;
import cn.alvarel.alvarel2s.response.GetFanKuiModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.response.TiMuDetailModel;
import cn.alvarel.alvarel2s.response.UploadFileModel;
import cn.alvarel.alvarel2s.response.XiTiListModel;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.ToastUtils;
import cn.alvarel.alvarel2s.utils.Utils;
import cn.alvarel.alvarel2s.widget.HtmlWrapWebView;
import cn.alvarel.alvarel2s.widget.IconTextView;
import cn.alvarel.alvarel2s.widget.LoadingDialog;
import cn.alvarel.alvarel2s.widget.MessageDialog;
import cn.alvarel.alvarel2s.widget.NumView;
import cn.alvarel.alvarel2s.widget.WrapContentHeightViewPager;
import cn.alvarel.alvarel2s.widget.smoothscroll.BaseSmoothAdapter;
import cn.alvarel.alvarel2s.widget.smoothscroll.ScrollLinearLayoutManager;
import cn.alvarel.alvarel2s.widget.smoothscroll.SmoothScrollHelper;
import cn.alvarel.alvarel2s.widget.smoothscroll.SnapType;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.greenrobot.eventbus.EventBus;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The mode in type changes while the screen is open: a successful answer submit moves 2 to 1 or 3,
 * and successful self-marking moves 1 to 3. Each change is followed by configureActionButton and
 * loadCourseDetails, so the toolbar label, the lists and the pages are rebuilt for the new mode.
 */
public class DaoXueClassActivity extends BaseToolbarActivity {
    /**
     * Looked up inside row 1 of the main list when that row binds, not in onCreate, so it stays
     * null until the main adapter has bound that row. The bottom bar's click handler,
     * setupViewPager and its delayed start-up task all use it.
     */
    WrapContentHeightViewPager viewPager;
    /**
     * Horizontal bar of numbered question bubbles; most toasts on this screen also use it as their
     * anchor view.
     */
    RecyclerView bottomRecycler;

    /**
     * Vertical list holding the two rows built by refreshMainAdapter: the course header and the
     * question area.
     */
    RecyclerView baseRecycler;

    /**
     * Player inside videoLayout; playVideo sets it up, and its close listener, onBackPressed and
     * onPause release it.
     */
    JCVideoPlayerStandard videoPlayer;

    /**
     * Overlay that is visible only while a resource video or audio plays; onBackPressed closes it
     * before anything else happens.
     */
    RelativeLayout videoLayout;

    /**
     * Shows 暂无课程 for type 5 or when a load reports no data, or the message of a failed load;
     * exitPage finishes at once when it holds exactly 暂无课程.
     */
    TextView msgText;
    /**
     * Sent as curricula_id in the course requests and as id when loading course details.
     */
    private String courseId;
    private String toolbarTitle;
    /**
     * Flipped by the header's expand icon to show or hide the resource panel.
     */
    private boolean isHeaderExpand = false;
    //1:自批中, 2:答题中, 5:暂无课程
    private int type = -1;
    /**
     * Question list entries for type 2, filled by loadQuestionList; pages read the stem from this
     * list by position, while answers come from timuList at the same position.
     */
    private ArrayList<XiTiListModel.ListEntity> xiTiList = new ArrayList<>();
    //题目详情列表
    private ArrayList<TiMuDetailModel.ListEntity> timuList = new ArrayList<>();
    //主观题数据
    private ArrayList<String> files = new ArrayList<>();
    //答题详情列表
    private ArrayList<DaTiModel.QuestionsEntity> answerList = new ArrayList<>();
    /**
     * Built once by refreshMainAdapter; later calls only notify it, which rebinds both rows.
     */
    private BaseAdapter mainAdapter;
    /**
     * Records the bubble most recently tapped in the bottom bar.
     */
    private int clickIndex =0;
    /**
     * Index of the question on screen, shared by the page-change listener, the bubble click
     * handler and the bubble colouring; it starts at 0 to match the pager's first page.
     */
    private int currentIndex = 0;
    //问题反馈
    private String feedback;
    /**
     * Last feedback text the server is known to hold, set when feedback loads or is submitted;
     * cancelling the dialog copies it back into feedback so unsent edits are dropped.
     */
    private String originalFeedback;
    /**
     * Scratch counter for the all-spaces check in the feedback dialog; both outcomes reset it to 0
     * so the next submit counts from scratch.
     */
    private int spaceCount =0;
    /**
     * Set once self-marking is accepted; exitPage in type 1 then leaves without warning about
     * losing the marks.
     */
    private boolean finish = false;
    /**
     * Set once an answer submit succeeds; exitPage in type 2 then leaves without the lost-answers
     * warning.
     */
    private boolean isSubmit =false;
    /**
     * Passed unchanged as is_toa in every course and answer request.
     */
    private String isToa;
    /**
     * Course details from loadCourseDetails; the header row reads its introduction, number, title
     * and resources, and playVideo, confirmOpenFile and openFile read resource entries by
     * position.
     */
    private DaoXueClassModel model;
    /**
     * Bubble bar adapter, built once; its item count follows timuList in type 2 and answerList in
     * the other types.
     */
    private BaseSmoothAdapter bottomAdapter;
    /**
     * Rebuilt every time the header row binds, for the course resource list.
     */
    private BaseAdapter resourceAdapter;
    /**
     * Comma-joined uuids of the listed questions, sent to question_details to fetch them all in
     * one request.
     */
    private String uuids ="";
    private ViewPagerAdapter pagerAdapter;
    /**
     * One inflated page per question for the ViewPager; ViewPagerAdapter, findPageView and the
     * page-change listener all treat page i as views.get(i).
     */
    private List<View> views = new ArrayList<>();
    /**
     * Static single page used instead of the pager when there is exactly one question.
     */
    private View pagerLayout;
    /**
     * Created on the first showLoadingDialog call and reused afterwards.
     */
    private LoadingDialog loadingDialog;
    /**
     * Intent extra; the value 1 turns on the subjective picture upload area and the no-picture
     * warning on submit.
     */
    private String existSubject;

    /**
     * Sent as class_id with the course and answer requests.
     */
    private String class_id;

    /**
     * Set by the toolbar handler before every submit path and read later by submitAnswer, which
     * may run only after uploads finish.
     */
    private String objectiveJson;
    /**
     * Rebuilt at the start of each submitAnswer call: empty when no paths are passed, otherwise a
     * JSON array of paths.
     */
    private String subjectJson;
    /**
     * Created by the first setupImageGrid call; later calls only notify it.
     */
    private BaseAdapter imageAdapter;
    /**
     * Page index that carries the picture upload grid; row 1 sets it in type 2 to the last
     * non-objective question, and it is 0 until then.
     */
    private int uploadPosition = 0;
    private List<String> imgList = new ArrayList<>();

    //key __ localpaths
    private SparseArray<String> localPaths;
    //key __ 上传成功后的网络路径
    private SparseArray<String> uploadedPaths;
    /**
     * Read from the intent; the requests that send student_id take the id from UserManager
     * instead.
     */
    private String studentId;
    /**
     * Holds the adapter of the stored-answer row built most recently; each page binding builds its
     * own and overwrites this field.
     */
    private BaseAdapter answerAdapter;
    /**
     * Source of choice labels: a question with n options takes the first n letters, so 4 options
     * give A, B, C and D.
     */
    private static final String[] OPTION_LETTERS = new String[] {
            "A", "B", "C", "D", "E","F"
            ,"G","H","I","J","K","L","M","N",
            "O","P","Q","R","S","T","U","V","W","X","Y","Z"
    };
    /**
     * Reads the mode and ids from the intent; a missing type extra gives 0. Type 5 only shows the
     * notice and sends no request, type 0 sets the title without a toolbar action, and any other
     * type also gets the action button before the course loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dao_xue_class);
        courseId = getIntent().getExtras().getString("course_id");
        toolbarTitle = getIntent().getExtras().getString("toolbar_title");
        type = getIntent().getIntExtra("type",0);
        existSubject = getIntent().getExtras().getString("exist_subject");
        isToa = getIntent().getStringExtra("is_toa");
        studentId = getIntent().getStringExtra("student_id");
        class_id = getIntent().getStringExtra("class_id");
        bottomRecycler = (RecyclerView) findViewById(R.id.rlvBottom);
        baseRecycler = (RecyclerView) findViewById(R.id.rlvBaseLayout);
        videoPlayer = (JCVideoPlayerStandard) findViewById(R.id.videoView_one);
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        msgText = (TextView) findViewById(R.id.tv_msg);
        if (type == 5){
            msgText.setVisibility(View.VISIBLE);
            msgText.setText("暂无课程");
        }else if (type == 0){
            setToolbarTitle(toolbarTitle);
            loadCourseDetails();
        }else {
            configureActionButton(type);
            loadCourseDetails();
        }
    }
    /**
     * Shows the right-hand toolbar text with a label chosen from type: 3 gives the feedback label,
     * 1 the finish-marking label and 2 the submit label; any other value keeps whatever text was
     * there. The click handler branches on that label text, not on type, so relabelling is what
     * changes the button's behaviour.
     */
    private void configureActionButton(int type) {
        setToolbarTitle(toolbarTitle);
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarRightText.setTextSize(14);
        if (type ==3){
            toolbarRightText.setText("问题反馈");
        }else {
            if (type == 1){
                toolbarRightText.setText("完成自批");
            }else if (type == 2){
                toolbarRightText.setText("提交答案");
            }
        }
        // setOnClickListener replaces the earlier listener, so calling this again after a mode
        // change still leaves a single handler.
        toolbarRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit path: any objective question with no option checked blocks it. The
                // objective JSON is built before branching because every path below ends in
                // submitAnswer, which sends it.
                if (toolbarRightText.getText().toString().equals("提交答案")){
                    if (!TextUtils.isEmpty(unansweredIndexes(false))){
                        new AlertDialog.Builder(DaoXueClassActivity.this).setMessage("客观题还未答完，无法\"提交答案\"。")
                                .setNegativeButton("确定",null).show();
                    }else {
                        //objectiveJson 客观题部分json
                        objectiveJson = buildAnswerJson(false);
                        //如果没有图片,
                        if (!hasImages()&&existSubject.equals("1")){
                            // Shown only when subjective questions exist and no picture was
                            // picked, so the student must confirm submitting without a subjective
                            // part.
                            new AlertDialog.Builder(DaoXueClassActivity.this)
                                    .setMessage("主观题还未作答,若不上传图片则默认为主观题全错。")
                                    .setCancelable(false)
                                    .setNegativeButton("取消",null)
                                    .setPositiveButton("仍旧提交", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // No picture is picked, so submitAnswer sends an empty
                                            // subject_json.
                                            submitAnswer(null);
                                        }
                                    })
                                    .show();
                        }else {
                            //上传问题答案
                            submitWithUpload(hasImages());
                        }
                    }
                }else if (toolbarRightText.getText().toString().equals("完成自批")){
                    // Self-marking path: every subjective question must have been marked right or
                    // wrong, which checks option 1 or option 0; then the is_right JSON is sent.
                    if (!TextUtils.isEmpty(unansweredIndexes(true))){
                        new AlertDialog.Builder(DaoXueClassActivity.this).setMessage("还有主观题未进行自批，无法\"完成自批\"。")
                                .setNegativeButton("确定",null).show();
                    }else {
                        String json = buildAnswerJson(true);
                        submitCorrection(json);
                    }
                }else if (toolbarRightText.getText().toString().equals("问题反馈")){
                    // Feedback path, reachable once type is 3.
                    showFeedbackDialog();
                }
            }
        });
    }

    /**
     * localPaths and uploadedPaths are rebuilt on every submit and keyed by the position in
     * imgList at that moment, so three picks give keys 0, 1 and 2. Work leaves the UI thread only
     * when a local file remains; otherwise the answer is posted straight away. Loading is shown
     * here and hidden by submitAnswer's onAfter, by the failure branch of submitAttachments, or by
     * a failed upload or the catch in uploadImages.
     */
    private void submitWithUpload( boolean hasImg) {
        showLoading();
        localPaths = new SparseArray<>();
        uploadedPaths = new SparseArray<>();

        for (int i = 0; i < imgList.size(); i++) {
            localPaths.append(i, imgList.get(i));
        }

        if (hasImg){
            if (allUploaded()) {
                submitAnswer(localPaths);
            }else {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadImages();
                    }
                });
                thread.start();
            }
        }else {
            // Without pictures localPaths is empty here, so submitAnswer sends an empty
            // subject_json.
            submitAnswer( localPaths);
        }
    }

    /**
     * Builds the JSON for one submit. Callers pair type 2 with isAssay false for objective
     * answers, and type 1 with isAssay true for self-marks. The first loop only collects the
     * relevant questions so that an empty selection returns an empty string instead of [], and the
     * second loop writes them.
     */
    private String buildAnswerJson(boolean isAssay) {
        String answerJson = "";
        List<DaTiModel.QuestionsEntity> subjectQuesList = new ArrayList<>();
        int listSize = 0;
        List<TiMuDetailModel.ListEntity> objectQuesList = new ArrayList<>();
        // The list length comes from type while the loop body picks its list from isAssay, so the
        // two must agree the way the callers pair them.
        if (type==2){
            listSize = timuList.size();
        }else {
            listSize = answerList.size();
        }
        for (int i = 0; i < listSize; i++) {
            if (!isAssay){
                //客观题部分
                if (timuList.get(i).getType() == 1||timuList.get(i).getType() ==2){
                    objectQuesList.add(timuList.get(i));
                }
            }else {
                //主观题部分
                if (answerList.get(i).getType() == 1||answerList.get(i).getType() ==2){

                }else {
                    subjectQuesList.add(answerList.get(i));
                }
            }
        }
        if (type == 2){
            if (objectQuesList.isEmpty()){
                answerJson = "";
            }else {
                StringBuffer sb = new StringBuffer();
                sb.append("[");
                // One object per type 1 or type 2 question: its uuid and the labels of its checked
                // options joined in option order. Example: u1 with A and C checked and u2 with
                // option 1 checked give [{"uuid":"u1","answer":"AC"},{"uuid":"u2","answer":"1"}].
                for (int i = 0; i < listSize; i++) {
                    if (timuList.get(i).getType() == 1||timuList.get(i).getType() ==2){
                        sb.append("{");
                        sb.append("\"").append("uuid").append("\"").append(":").append("\"").append(timuList.get(i).getUuid()).append("\"").append(",");
                        StringBuffer sb1 = new StringBuffer();
                        for (int j = 0; j < timuList.get(i).getOptionLists().size(); j++) {
                            if (timuList.get(i).getOptionLists().get(j).isCheck()){
                                sb1.append(timuList.get(i).getOptionLists().get(j).getOption());
                            }
                        }
                        sb.append("\"").append("answer").append("\"").append(":").append("\"").append(sb1.toString()).append("\"");
                        sb.append("}").append(",");
                    }
                }
                // Removes the comma after the last object; the selection was non-empty, so such a
                // comma exists.
                if (sb.length()>0){
                    sb.deleteCharAt(sb.length() - 1);
                }
                sb.append("]");
                answerJson = sb.toString();
            }
        }else {
            if (subjectQuesList.isEmpty()){
                answerJson = "";
            }else {
                StringBuffer sb = new StringBuffer();
                sb.append("[");
                for (int i = 0; i < listSize; i++) {
                    if (answerList.get(i).getType() == 1||answerList.get(i).getType() ==2){

                    }else {
                        // One object per subjective question: uuid plus False_is_right written
                        // without quotes, which the right and wrong buttons set to 1 or 0.
                        // Example: [{"uuid":"s1","is_right":1}].
                        sb.append("{");
                        sb.append("\"").append("uuid").append("\"").append(":").append("\"").append(answerList.get(i).getUuid()).append("\"").append(",");
                        sb.append("\"").append("is_right").append("\"").append(":").append(answerList.get(i).getFalse_is_right()).append("}").append(",");
                    }
                }
                // subjectQuesList is non-empty here, so the last character is the comma after the
                // final entry.
                if (sb.length()>0){
                    sb.deleteCharAt(sb.length() - 1);
                }
                sb.append("]");
                answerJson = sb.toString();
            }
        }

        return answerJson;
    }
    /**
     * Returns the numbers of questions with no option checked, each followed by 、; callers only
     * test whether the result is empty. Type 2 checks the objective questions in timuList; other
     * types check the subjective questions in answerList, where marking right or wrong checks
     * option 1 or 0.
     */
    private String unansweredIndexes(boolean isAssay) {
        StringBuffer sb = new StringBuffer();
        String latestIndexes = "";
        List<TiMuDetailModel.ListEntity> kgtQuesList = new ArrayList<>();
        List<DaTiModel.QuestionsEntity> zgtQuesList = new ArrayList<>();
        int listSize = 0;
        if (type == 2){
            listSize = timuList.size();
        }else {
            listSize =answerList.size();
        }

        for (int i = 0; i < listSize; i++) {
            if (!isAssay){
                /**客观题*/
                if (timuList.get(i).getType() == 1||timuList.get(i).getType() == 2){
                    kgtQuesList.add(timuList.get(i));
                }
            }else {
                /**主观题*/
                if (answerList.get(i).getType() == 1||answerList.get(i).getType() == 2){

                }else {
                    zgtQuesList.add(answerList.get(i));
                }
            }
        }
        if (type == 2){
            if (kgtQuesList.isEmpty()){
                latestIndexes="";
            }else {
                for (int i = 0; i < kgtQuesList.size(); i++) {
                    int uncheckedCount = 0;
                    for (int j = 0; j < kgtQuesList.get(i).getOptionLists().size(); j++) {
                        if (!kgtQuesList.get(i).getOptionLists().get(j).isCheck()){
                            uncheckedCount++;
                        }
                    }
                    if (uncheckedCount==kgtQuesList.get(i).getOptionLists().size()){
                        // The number is timuList.size() minus the objective count plus i. Example:
                        // three questions whose first two are objective and blank give 3 - 2 + 0
                        // and 3 - 2 + 1, so the result is 1、2、.
                        sb.append((timuList.size() -kgtQuesList.size()+i)+"、");
                    }
                }
                latestIndexes = sb.toString();
            }
        }else {
            if (zgtQuesList.isEmpty()){
                latestIndexes="";
            }else {
                for (int i = 0; i < zgtQuesList.size(); i++) {
                    int uncheckedCount = 0;
                    for (int j = 0; j < zgtQuesList.get(i).getOptionLists().size(); j++) {
                        if (!zgtQuesList.get(i).getOptionLists().get(j).isCheck()){
                            uncheckedCount++;
                        }
                    }
                    if (uncheckedCount==zgtQuesList.get(i).getOptionLists().size()){
                        // The additions run left to right before the 、 is joined. Example: four
                        // answers whose last is subjective and unmarked give (4 - 1) + 0 + 1, so
                        // the result is 4、.
                        sb.append((answerList.size()-zgtQuesList.size())+i+1+"、");
                    }
                }
                latestIndexes = sb.toString();
            }
        }
        return latestIndexes;
    }
    /**
     * Opens a custom dialog prefilled with the last known feedback. The watcher copies every edit
     * into feedback, so the submit handler and submitFeedback read that field rather than the
     * EditText.
     */
    private void showFeedbackDialog() {//显示问题反馈 用了自定义的Dialog
        final Dialog dialog = new Dialog(this);
        View v = View.inflate(this, R.layout.daoxue_tj_wentifankui, null);
        dialog.setContentView(v);
        final TextView cancelButton = (TextView) v.findViewById(R.id.cancel);
        final TextView submitButton = (TextView) v.findViewById(R.id.tijiao);
        final EditText editText = (EditText) v.findViewById(R.id.message);
        if (!TextUtils.isEmpty(feedback)) {
            editText.setText(feedback);
        }
        // Returning true consumes every editor action, so the keyboard's action key does nothing
        // further here.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                feedback = s.toString();
                // At 200 characters or more a toast warns; this handler does not cut the text.
                if (editText.getText().length()>=200){
                    ToastUtils.show(bottomRecycler,"问题反馈不能超过200个字");
                }
               // The submit button's background shows whether there is any text at all.
               if (s.length() != 0){
                   submitButton.setBackgroundResource(R.drawable.dx_tj_wtfk_bg_three);
               }else {
                   submitButton.setBackgroundResource(R.drawable.dx_tj_wtfk_bg_two);
               }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Discards the edits.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedback = originalFeedback;
                dialog.dismiss();
            }
        });
        // Submits. Empty text does nothing, and text made only of spaces is refused.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(editText.getText().toString())){
                    // Counts spaces in feedback, which the watcher keeps equal to the field text.
                    // Example: three spaces give 3 of 3 and are refused, while " a " gives 2 of 3
                    // and is sent.
                    for (int i = 0; i < feedback.length(); i++) {
                        String ch = feedback.substring(i, i + 1);
                        if (ch.equals(" ")){
                            spaceCount++;
                        }
                    }
                    if (spaceCount ==feedback.length()){
                        spaceCount =0;
                        ToastUtils.show(bottomRecycler,"不能输入纯文本内容");
                    }else {
                        spaceCount =0;
                        dialog.dismiss();
                        // Saved before the request so a later cancel restores the submitted text.
                        originalFeedback = feedback;
                        submitFeedback();
                    }
                }
            }
        });
        // Not cancelable, so the dialog closes only through its two buttons and feedback is always
        // either saved or reset.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Posts the self-mark JSON as correct_json. On success it posts event 10100 on the default
     * EventBus, switches to type 3 with the feedback button and reloads everything; finish then
     * lets exitPage leave without asking. onAfter hides the loading.
     */
    private void submitCorrection(final String json) {//上传给服务器自批正确性
        showLoading();
        HttpHelper.post(this,"guiding_new/student/correct")
                .addHeader("k12av", "1.1")
                .addParams("curricula_id", courseId)
                .addParams("correct_json",json)
                .addParams("is_toa",isToa)
                .addParams("class_id",class_id)
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        handleResult((BaseModel<ws_ret>)data);
                    }

                    @Override
                    public void onFail(ws_ret baseModel) {
                        ToastUtils.show(bottomRecycler,baseModel.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }

                    public void handleResult(BaseModel<ws_ret> model) {
                        EventBus.getDefault().post(new EventMessage(10100,null));
                        type = 3;
                        configureActionButton(type);
                        loadCourseDetails();
                        finish =true;
                    }
                });
    }

    /**
     * 获取反馈问题
     */
    private void loadFeedback() {
        // Called after the stored answers load; fills both feedback and originalFeedback, so the
        // dialog opens with the saved text and cancel returns to it.
        HttpHelper.get(this, "guiding_new/student/feedback")
                .addParams("curricula_id", courseId)
                .addParams("student_id", String.valueOf(UserManager
                        .getInstance().getUserInfo(this)
                        .getDetails().getStudent_id()))
                  .addParams("is_toa",isToa)
                .addParams("class_id",class_id)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        handleResult((BaseModel<GetFanKuiModel>)data);
                    }

                    @Override
                    public void onFail(ws_ret baseModel) {
                        ToastUtils.show(bottomRecycler,baseModel.getMsg());
                    }

                    public void handleResult(BaseModel<GetFanKuiModel> model) {
                         // Both fields take the same value, so an unedited dialog cancel changes
                         // nothing.
                         feedback = model.getData().getFeedback();
                        originalFeedback = model.getData().getFeedback();
                    }
                });
    }

    /**
     * Sends the current feedback text; success is reported only with a toast and leaves the mode
     * as it is.
     */
    private void submitFeedback() {//上传问题反馈
        showLoading();
        HttpHelper.post(this,"guiding_new/student/submit_feedback")
                .addHeader("k12av", "1.1")
                .addParams("curricula_id", courseId)
                .addParams("feedback",feedback)
                .addParams("is_toa",isToa)
                .addParams("class_id",class_id)
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        handleResult((BaseModel<ws_ret>)data);
                    }

                    @Override
                    public void onFail(ws_ret baseModel) {
                        ToastUtils.show(bottomRecycler,baseModel.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }

                    public void handleResult(BaseModel<ws_ret> model) {
                        ToastUtils.show(bottomRecycler,"提交成功");
                    }
                });
    }

    /**
     * Last step of every submit path. localPaths holds either picked paths that needed no upload
     * or the server URLs from uploads, keyed by picture position; buildSubjectJson writes them in
     * key order. It sends the objectiveJson built earlier alongside them.
     */
    private void submitAnswer(SparseArray<String> localPaths) {//上传问题答案
        if (localPaths==null ||localPaths.size()==0){
            this.subjectJson = "";
        }else {
            this.subjectJson = buildSubjectJson(localPaths);
        }
        showLoading();
        HttpHelper.post(this, "guiding_new/student/submit_answer")
                .addHeader("k12av", "1.1")
                .addParams("curricula_id",courseId)
                .addParams("objective_json",objectiveJson)
                .addParams("subject_json",subjectJson)
                .addParams("is_toa",isToa)
                .addParams("class_id",class_id)
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        handleResult((BaseModel<ws_ret>)data);
                    }

                    @Override
                    public void onFail(ws_ret baseModel) {
                        ToastUtils.show(bottomRecycler,baseModel.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }

                    public void handleResult(BaseModel<ws_ret> model) {
                        String unfinishedIndexes ="";
                        // With subjective questions and at least one picture, the student is told
                        // self-marking is now needed, and only tapping OK moves to type 1; with no
                        // pictures, or no subjective questions, it moves straight to type 3.
                        if (existSubject.equals("1")){
                            for (int i = 0; i < timuList.size(); i++) {
                                if (timuList.get(i).getType() ==1||timuList.get(i).getType() ==2){

                                }else {
                                    unfinishedIndexes+=(i+1)+"、";
                                }
                            }
                            if (imgList.size() !=0){
                                new AlertDialog.Builder(DaoXueClassActivity.this).setMessage("主观题还未自批，需进行自批方可完成导学。")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                EventBus.getDefault().post(new EventMessage(10100,null));
                                                type = 1;
                                                configureActionButton(type);
                                                loadCourseDetails();
                                            }
                                        }).show();
                            }else {
                                EventBus.getDefault().post(new EventMessage(10100,null));
                                type = 3;
                                configureActionButton(type);
                                loadCourseDetails();
                            }
                        }else {
                            EventBus.getDefault().post(new EventMessage(10100,null));
                            type = 3;
                            configureActionButton(type);
                            loadCourseDetails();
                        }
                        // Set as soon as the response is handled, before the dialog's OK is
                        // tapped.
                        isSubmit = true;
                    }
                });
    }

    /**
     * Start of every load chain, and of every reload after a submit: it replaces model and
     * continues by type. Type 2 loads the question list, types 1 and 3 load the stored answers,
     * and type 0 stops here and builds the lists at once; a response without data only shows a
     * toast.
     */
    private void loadCourseDetails() {//获取课程详情
        HttpHelper.get(this, "guiding_new/library/curricula/details")
                .addParams("id", courseId)
                .addParams("is_toa",isToa)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        handleResult((BaseModel<DaoXueClassModel>)data);
                    }
                    @Override
                    public void onFail(ws_ret baseModel) {
                        msgText.setVisibility(View.VISIBLE);
                        msgText.setText(baseModel.getMsg());
                    }

                    public void handleResult(BaseModel<DaoXueClassModel> t) {

                        if (t.getData() != null){
                            model  = t.getData();
                            if (type == 2){
                                loadQuestionList();
                            }else {
                                if (type == 1 || type == 3){
                                    loadAnswerDetails();
                                }else {
                                    // Type 0 never fills answerList here, so the bottom bar gets
                                    // no bubbles and the main list shows mainly the header.
                                    if (type == 0) {

                                        //刷新底部数据
                                        refreshBottomAdapter();
                                        //刷新主界面
                                        refreshMainAdapter();
                                    }
                                }

                            }
                        }else {
                            ToastUtils.show(bottomRecycler,"网络请求异常");
                        }
                    }

                    @Override
                    public void onNoData(ws_ret baseModel) {
                        msgText.setVisibility(View.VISIBLE);
                        msgText.setText("暂无课程");
                        toolbarRightText.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fetches the question list for this class and course, joins its uuids, then loads the full
     * question details with loadQuestionDetails.
     */
    private void loadQuestionList() {//请求习题列表
        HttpHelper.get(this, "guiding_new/guiding/question_list")
                .addParams("class_id",class_id)
                .addParams("curricula_id",courseId)
                .addParams("is_toa",isToa)
                .addHeader("k12av","1.1")
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        handleResult((BaseModel<XiTiListModel>)data);

                    }
                    @Override
                    public void onFail(ws_ret baseModel) {
                        msgText.setVisibility(View.VISIBLE);
                        msgText.setText(baseModel.getMsg());
                    }
                    public void handleResult(BaseModel<XiTiListModel> t) {
                        if (t.getData() != null && t.getData().getList() != null  && t.getData().getList().size() !=0){
                            // Joins uuids with commas: a, b and c become a,b,c by appending a
                            // comma after each and removing the last one, while a single entry is
                            // used as it is.
                            if(t.getData().getList().size() ==1){
                                uuids = t.getData().getList().get(0).getUuid();
                            }else {
                                uuids = t.getData().getList().get(0).getUuid() + ",";
                                for (int i = 1; i < t.getData().getList().size(); i++) {
                                    uuids += t.getData().getList().get(i).getUuid() + ",";
                                }
                                uuids = uuids.substring(0,uuids.length()-1);
                            }
                            // Appended to xiTiList, which the pages later read by position to show
                            // each stem.
                            xiTiList.addAll(t.getData().getList());
                            loadQuestionDetails();
                        }else {
                            ToastUtils.show(bottomRecycler,"网络请求异常");
                        }
                    }

                    @Override
                    public void onNoData(ws_ret baseModel) {
                        msgText.setVisibility(View.VISIBLE);
                        msgText.setText("暂无课程");
                        toolbarRightText.setVisibility(View.GONE);
                    }
                });
    }

    /**此方法判定展开式哪个选项是被勾选*/
    public void updateFinishState() {
        // Marks each timuList question finished when at least one option is checked, which the
        // bottom bubbles show as a filled colour; it runs after every option tap.
        for (int i = 0; i < timuList.size(); i++) {
            StringBuffer sb = new StringBuffer();
            for (int j = 0; j < timuList.get(i).getOptionLists().size(); j++) {
                if (timuList.get(i).getOptionLists().get(j).isCheck()){
                    sb.append(timuList.get(i).getOptionLists().get(j).getOption());
                }
            }
            if (sb.length() == 0){
                timuList.get(i).setFinish(false);
            }else {
                timuList.get(i).setFinish(true);
            }
        }
    }
    /**
     * Turns the returned questions into timuList: each gets a 1-based number and new option
     * entries, then every option is unchecked and the main list, bottom bar and snapping layout
     * manager are rebuilt.
     */
    private void loadQuestionDetails() {//请求习题详情
        HttpHelper.get(this, "question/public/question_details")
                .addParams("uuids",uuids)
                .addParams("is_toa",isToa)
                .addHeader("k12av","1.1")
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        handleResult((BaseModel<TiMuDetailModel>)data);
                    }
                    @Override
                    public void onFail(ws_ret baseModel) {
                        ToastUtils.show(bottomRecycler,baseModel.getMsg());
                    }
                    public void handleResult(BaseModel<TiMuDetailModel> t) {
                        if (t.getData() != null && t.getData().getList() != null && t.getData().getList().size() !=0){
                            for (int i = 0; i < t.getData().getList().size(); i++) {
                                t.getData().getList().get(i).setNumber(i+1);
                                // Type 1 takes one letter per option from OPTION_LETTERS, so a
                                // count of 4 gives A, B, C, D. Arrays.copyOfRange pads with null
                                // past the 26 letters and throws for a negative count.
                                if (t.getData().getList().get(i).getType() ==1){
                                    String[] letters = Arrays.copyOfRange(OPTION_LETTERS,0,t.getData().getList().get(i).getOptions());
                                    List<TiMuDetailModel.ListEntity.OptionEntity> bean = new ArrayList<>();

                                    for (int j = 0; j < letters.length; j++) {
                                        TiMuDetailModel.ListEntity.OptionEntity option = new TiMuDetailModel.ListEntity.OptionEntity(letters[j], false);
                                        bean.add(option);
                                    }
                                    t.getData().getList().get(i).setOptionLists(bean);
                                }else {
                                    List<TiMuDetailModel.ListEntity.OptionEntity> bean = new ArrayList<>();
                                    TiMuDetailModel.ListEntity.OptionEntity option = new TiMuDetailModel.ListEntity.OptionEntity("1", false);
                                    TiMuDetailModel.ListEntity.OptionEntity option1 = new TiMuDetailModel.ListEntity.OptionEntity("0", false);
                                    bean.add(option);
                                    bean.add(option1);
                                    t.getData().getList().get(i).setOptionLists(bean);
                                }
                            }
                            // Replaces any earlier questions instead of adding to them.
                            if (!timuList.isEmpty()){
                                timuList.clear();
                            }
                            timuList.addAll(t.getData().getList());
                            // Clears every check so the first display starts with nothing
                            // answered.
                            for (int i = 0; i < timuList.size(); i++) {
                                for (int j = 0; j < timuList.get(i).getOptionLists().size(); j++) {
                                    timuList.get(i).getOptionLists().get(j).setCheck(false);
                                }
                            }
                            refreshBottomAdapter();
                            refreshMainAdapter();
                            setupSnapLayout();
                        }else {
                            ToastUtils.show(bottomRecycler,"网络请求异常");
                        }
                    }

                    @Override
                    public void onNoData(ws_ret baseModel) {
                        ToastUtils.show(bottomRecycler,baseModel.getMsg());
                    }
                });
    }

    /**
     * Loads the student's stored answers for types 1 and 3 into answerList and their pictures into
     * files, builds option entries as for questions, rebuilds the lists and the snapping bar, and
     * then loads the feedback.
     */
    private void loadAnswerDetails() {//请求答题详情列表
        HttpHelper.get(this, "guiding_new/student/answer_details")
                .addParams("curricula_id",courseId)
                .addParams("student_id", String.valueOf(UserManager
                        .getInstance().getUserInfo(this)
                        .getDetails().getStudent_id()))
                .addParams("is_toa",isToa)
                .addParams("class_id",class_id)
                .addHeader("k12av","1.1")
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        handleResult((BaseModel<DaTiModel>)data) ;
                    }

                    @Override
                    public void onFail(ws_ret baseModel) {
                        ToastUtils.show(bottomRecycler,baseModel.getMsg());
                    }
                    @Override
                    public void onNoData(ws_ret baseModel) {
                        ToastUtils.show(bottomRecycler,baseModel.getMsg());
                    }

                    public void handleResult(BaseModel<DaTiModel> t) {
                        if (t.getData() != null && t.getData().getQuestions() != null && t.getData().getQuestions().size() !=0){
                            for (int i = 0; i < t.getData().getQuestions().size(); i++) {
                                t.getData().getQuestions().get(i).setNumber(i+1);
                                if (t.getData().getQuestions().get(i).getType() == 1){
                                    String[] letters = Arrays.copyOfRange(OPTION_LETTERS,0,t.getData().getQuestions().get(i).getOptions());
                                    List<TiMuDetailModel.ListEntity.OptionEntity> bean = new ArrayList<>();
                                    for (int j = 0; j < letters.length; j++) {
                                        TiMuDetailModel.ListEntity.OptionEntity option = new TiMuDetailModel.ListEntity.OptionEntity(letters[j], false);
                                        bean.add(option);
                                    }
                                    t.getData().getQuestions().get(i).setOptionLists(bean);
                                }else {
                                    List<TiMuDetailModel.ListEntity.OptionEntity> bean = new ArrayList<>();
                                    TiMuDetailModel.ListEntity.OptionEntity option = new TiMuDetailModel.ListEntity.OptionEntity("0", false);
                                    TiMuDetailModel.ListEntity.OptionEntity option1 = new TiMuDetailModel.ListEntity.OptionEntity("1", false);
                                    bean.add(option);
                                    bean.add(option1);
                                    t.getData().getQuestions().get(i).setOptionLists(bean);
                                }
                            }
                            if (!answerList.isEmpty()){
                                answerList.clear();
                            }
                            answerList.addAll(t.getData().getQuestions());
                            // files is replaced, not merged, so a reload after a submit shows only
                            // the server's picture list.
                            if (files !=null && files.size() !=0){
                                files.clear();
                            }
                            if (t.getData().getSubject() != null){
                                // A null picture list from the server leaves files empty, which
                                // hides the picture count row in the header.
                                files.addAll(t.getData().getSubject());
                            }
                            //刷新底部数据
                            refreshBottomAdapter();
                            //刷新主界面
                            refreshMainAdapter();
                            setupSnapLayout();
                            loadFeedback();
                        }else {
                            ToastUtils.show(bottomRecycler,"网络请求异常");
                        }
                    }
                });
    }

    /**
     * Starts ShowZhuGuanTiActivity_ with files passed as the files extra.
     */
    private void showSubjectiveImages() {//查看主观题的详情
         ShowZhuGuanTiActivity_.intent(DaoXueClassActivity.this).extra("files", files).start();

    }

    /**
     * The main list always has two rows: row 0 is the course header and row 1 the question area.
     * The adapter is built once, and later calls only notify it, which rebinds both rows from the
     * current type, model, files and question lists.
     */
    private void refreshMainAdapter() {//刷新主界面
        if (mainAdapter == null){
            mainAdapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, final int position) {
                    switch (position){
                        case 0:
                            TextView tvCourseJieshao = (TextView) holder.getView(R.id.course_jieshao);
                            tvCourseJieshao.setText(model.getIntroduce());
                            final TextView tvState = (TextView) holder.getView(R.id.tv_state);
                            View view = holder.getView(R.id.view2);
                            // The state label in the header appears only in type 0.
                            if (type == 0){
                                tvState.setVisibility(View.VISIBLE);
                            }else {
                                tvState.setVisibility(View.GONE);
                            }
                            TextView tvHeaderTitle = (TextView) holder.getView(R.id.tvHeader);
                            LinearLayout llYuanShiTi = (LinearLayout) holder.getView(R.id.area_dati);
                            TextView tvNum = (TextView) holder.getView(R.id.tv_num);
                            //答题和自批时才有该部分
                            if (type ==3){
                                if (files.size() !=0){
                                    llYuanShiTi.setVisibility(View.VISIBLE);
                                    view.setVisibility(View.VISIBLE);
                                    tvNum.setText(files.size()+"张");
                                    llYuanShiTi.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            showSubjectiveImages();
                                        }
                                    });
                                }else {
                                    llYuanShiTi.setVisibility(View.GONE);
                                    view.setVisibility(View.GONE);
                                }
                            }else {
                                if (type ==1){
                                    if (files.size() !=0){
                                        llYuanShiTi.setVisibility(View.VISIBLE);
                                        view.setVisibility(View.VISIBLE);
                                        tvNum.setText(files.size()+"张");
                                        llYuanShiTi.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                showSubjectiveImages();
                                            }
                                        });
                                    }else {
                                        llYuanShiTi.setVisibility(View.GONE);
                                        view.setVisibility(View.GONE);
                                    }
                                }else {
                                    llYuanShiTi.setVisibility(View.GONE);
                                    view.setVisibility(View.GONE);
                                }
                            }
                            // The header title reads 第N课 followed by the course title, with N from
                            // the course number.
                            tvHeaderTitle.setText("第"+model.getNumber()+"课  "+model.getTitle());
                            final LinearLayout llPopLayout = (LinearLayout) holder.getView(R.id.linear_expand);
                            RecyclerView llList = (RecyclerView) holder.getView(R.id.dao_xue_header_recycler);
                            final IconTextView ivDisList = (IconTextView) holder.getView(R.id.tv_expand);

                            // The resource list is rebuilt on every header bind; without
                            // resources, this bind attaches no adapter to it.
                            if (model.getResource() != null && model.getResource().size() !=0){
                                LinearLayoutManager resourceManager = new LinearLayoutManager(DaoXueClassActivity.this,LinearLayoutManager.VERTICAL,false);
                                resourceManager.setAutoMeasureEnabled(true);
                                llList.setLayoutManager(resourceManager);
                                resourceAdapter = new BaseAdapter(){

                                    @Override
                                    protected void bindItem(BaseViewHolder holder, int position) {
                                        ImageView imgPic = (ImageView) holder.getView(R.id.img_pic);
                                        TextView tvName = (TextView) holder.getView(R.id.tv_name);
                                        tvName.setText(model.getResource().get(position).getTitle());
                                        String fileType = model.getResource().get(position).getFile_type();
                                        // Icon by file_type; any unknown type gets the default
                                        // file icon.
                                        if (fileType.equals("word")){
                                            imgPic.setImageResource(R.mipmap.docword);
                                        }else if (fileType.equals("pdf")){
                                            imgPic.setImageResource(R.mipmap.docpdf);
                                        }else if (fileType.equals("ppt")){
                                            imgPic.setImageResource(R.mipmap.docppt);
                                        }else if (fileType.equals("excel")){
                                            imgPic.setImageResource(R.mipmap.docexe);
                                        }else if (fileType.equals("picture")){
                                            imgPic.setImageResource(R.mipmap.pic);
                                        }else if (fileType.equals("video")){
                                            imgPic.setImageResource(R.mipmap.video);
                                        }else if (fileType.equals("audio")){
                                            imgPic.setImageResource(R.mipmap.sound2);
                                        }else if (fileType.equals("swf")){
                                            imgPic.setImageResource(R.mipmap.flash);
                                        }else{
                                            imgPic.setImageResource(R.mipmap.default_file_img);
                                        }
                                    }
                                    @Override
                                    protected int getItemType(int viewType) {
                                        return R.layout.item_daoxue_header;
                                    }
                                    @Override
                                    public int getItemCount() {
                                        return model.getResource().size();
                                    }
                                };
                                llList.setAdapter(resourceAdapter);
                                resourceAdapter.setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        // Action by file_type: word, pdf and ppt ask before
                                        // opening, video and audio play in the overlay, excel
                                        // shows the cannot-preview notice, and picture opens the
                                        // photo viewer with that one URL. swf and unknown types do
                                        // nothing.
                                        String fileType = model.getResource().get(position).getFile_type();
                                        if (fileType.equals("word")){
                                            confirmOpenFile(position);
                                        }else if (fileType.equals("pdf")){
                                            confirmOpenFile(position);
                                        }else if (fileType.equals("ppt")){
                                            confirmOpenFile(position);
                                        }else if (fileType.equals("video")){
                                            playVideo(position,1);
                                        }else if (fileType.equals("audio")){
                                            playVideo(position,2);
                                        }else if (fileType.equals("excel")){
                                            showUnsupportedDialog();
                                        }else if (fileType.equals("picture")){
                                            ArrayList<String> imgs = new ArrayList<String>();
                                            imgs.add(Utils.getFileUrl(DaoXueClassActivity.this,model.getResource().get(position).getFile_key()));
                                            Log.i("aaa", "onItemClick: "+Utils.getFileUrl(DaoXueClassActivity.this,model.getResource().get(position).getFile_key()));
                                          PhotoPagerActivity.start(DaoXueClassActivity.this,imgs,0);

                                        }
                                    }
                                });
                            }
                            // The expand icon flips the resource panel's visibility and the icon
                            // glyph together, and isHeaderExpand remembers which one is showing.
                            ivDisList.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (isHeaderExpand){
                                        llPopLayout.setVisibility(View.GONE);
                                        ivDisList.setText(R.string.icon_daoxue_expand);
                                        isHeaderExpand = false;
                                    }else {
                                        llPopLayout.setVisibility(View.VISIBLE);
                                        ivDisList.setText(R.string.icon_daoxue_collapse);
                                        isHeaderExpand = true;
                                    }
                                }
                            });
                            break;
                        case 1:
                            viewPager   = (WrapContentHeightViewPager) holder.getView(R.id.viewPager);
                            pagerLayout = holder.getView(R.id.layout);
                            // The question count comes from timuList in type 2 and from answerList
                            // otherwise. One question is bound into the static layout through
                            // bindPageView; any other count builds the pager, whose pages are
                            // bound through bindPageAt.
                            if (type == 2){
                                if (timuList.size() == 1){
                                    pagerLayout.setVisibility(View.VISIBLE);
                                    viewPager.setVisibility(View.GONE);
                                    bindPageView(0,pagerLayout);
                                }else {
                                    setupViewPager();
                                }
                            }else {
                                 if (answerList.size() == 1){//只有1项时不适用viewPager,并设置内容
                                     pagerLayout.setVisibility(View.VISIBLE);
                                     viewPager.setVisibility(View.GONE);
                                     bindPageView(0,pagerLayout);
                                 } else{
                                     setupViewPager();
                                 }
                            }
                            if (type == 2){
                                //记录主观题位置
                                for (int i = 0; i < timuList.size(); i++) {
                                    // Picks the last question that is neither type 1 nor type 2:
                                    // types 1, 2, 3, 4 in that order give index 3. With no such
                                    // question, uploadPosition keeps its earlier value.
                                    if (timuList.get(i).getType() ==1||timuList.get(i).getType() ==2){

                                    }else {
                                       uploadPosition = i;
                                    }
                                }

                            }
                            break;
                    }
                }

                @Override
                protected int getItemType(int viewType) {
                    int layoutRes = 0;
                    switch (viewType){
                        case 0:
                            layoutRes = R.layout.item_dao_xue_header;
                            break;
                        case 1:
                            layoutRes = R.layout.item_dao_xue_center;
                            break;
                    }
                    return layoutRes;
                }

                @Override
                public int getItemCount() {
                    // Always two rows, header and question area, whatever the mode.
                    return 2;
                }
            };
            LinearLayoutManager manager= new LinearLayoutManager(DaoXueClassActivity.this,LinearLayoutManager.VERTICAL,false);
            manager.setAutoMeasureEnabled(true);
            baseRecycler.setLayoutManager(manager);
            baseRecycler.setHasFixedSize(true);
            baseRecycler.setAdapter(mainAdapter);
        }else {
            mainAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Wraps a URL in a small page whose script fetches it with XMLHttpRequest and puts the
     * response into the aaa div as HTML; it is used for title and analysis keys that are not
     * images. The URL is placed inside a JavaScript string literal.
     */
    private String buildHtmlPage(String url) {
        return "<html>\n" +
                "<script>\n" +
                "\tfunction a(html){\n" +
                "\t\t// var tmp = document.getElementById(\"aaa\");\n" +
                "\t\t// alert(tmp.innerHTML);\n" +
                "\t\t// tmp.innerHTML = \"<p>大傻逼</p>\"\n" +
                "\t\tdocument.getElementById(\"aaa\").innerHTML = html\n" +
                "\t}\n" +
                "\tvar Ajax={\n" +
                "     get: function (url,fn){\n" +
                "          var obj=new XMLHttpRequest();  // XMLHttpRequest对象用于在后台与服务器交换数据          \n" +
                "          obj.open('GET',url,true);\n" +
                "          obj.onreadystatechange=function(){\n" +
                "              if (obj.readyState == 4 && obj.status == 200 || obj.status == 304) { // readyState==4说明请求已完成\n" +
                "                  fn.call(this, obj.responseText);  //从服务器获得数据\n" +
                "              }\n" +
                "          };\n" +
                "         obj.send(null);\n" +
                "     },\n" +
                "     post: function (url, data, fn) {\n" +
                "         var obj = new XMLHttpRequest();\n" +
                "         obj.open(\"POST\", url, true);\n" +
                "         obj.setRequestHeader(\"Content-type\", \"application/x-www-form-urlencoded\"); // 发送信息至服务器时内容编码类型\n" +
                "         obj.onreadystatechange = function () {\n" +
                "             if (obj.readyState == 4 && (obj.status == 200 || obj.status == 304)) {  // 304未修改\n" +
                "                 fn.call(this, obj.responseText);\n" +
                "             }\n" +
                "         };\n" +
                "         obj.send(data);\n" +
                "     }\n" +
                "}\n" +
                "</script>\n" +
                "<body>\n" +
                "<div id=\"aaa\"></div>\n" +
                "</body>\n" +
                "<script>\n" +
                "\tAjax.get(\""+url+"\",a);\n" +
                "</script>\n" +
                "</html>";
    }
    /**
     * Fills the static single-question page. bindPageAt does the same for pager pages found
     * through findPageView, so a change to one needs the same change in the other. Type 2 shows
     * the stem and, for objective questions, the option list; types 1 and 3 add the stored answer,
     * the right answer and the analysis.
     */
    private void bindPageView(final int position, View currentPage) {
        final HtmlWrapWebView tvTitle = (HtmlWrapWebView) currentPage.findViewById(R.id.tv_webview);
        final HtmlWrapWebView tvParse = (HtmlWrapWebView) currentPage.findViewById(R.id.tv_webview2);
        final HtmlWrapWebView tvTitleText = (HtmlWrapWebView) currentPage.findViewById(R.id.id_title_textview);
        final RecyclerView rvOptions = (RecyclerView) currentPage.findViewById(R.id.id_answer_recycler);
        RecyclerView daanRecycler = (RecyclerView) currentPage.findViewById(R.id.daan_recycler);

        final RecyclerView rvUploadImgs = (RecyclerView) currentPage.findViewById(R.id.id_img_upload_recycler);
        final TextView tvZhuGuanTi = (TextView) currentPage.findViewById(R.id.img_textview);
        final View view = currentPage.findViewById(R.id.img_view);
        final View view2 = currentPage.findViewById(R.id.img_view1);
        HtmlWrapWebView tvParse2 = (HtmlWrapWebView) currentPage.findViewById(R.id.tvHtmlParse_two);
        final TextView tvState = (TextView) currentPage.findViewById(R.id.tv_viewpager_state);
        LinearLayout llItem = (LinearLayout) currentPage.findViewById(R.id.ll_parse_one);
        LinearLayout llSecondParse = (LinearLayout) currentPage.findViewById(R.id.ll_parse_two);
        LinearLayout llZipiLayout = (LinearLayout) currentPage.findViewById(R.id.line_zipi);
        final TextView tvKindTixing = (TextView) currentPage.findViewById(R.id.tv_tixing);
        final TextView rightButton = (TextView) currentPage.findViewById(R.id.tv_right);
        final TextView wrongButton = (TextView) currentPage.findViewById(R.id.tv_wrong);
        IconTextView tvIcon = (IconTextView) currentPage.findViewById(R.id.tvHtmlParse_one);
        if (type == 2){
            llItem.setVisibility(View.GONE);
            llSecondParse.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(xiTiList.get(position).getTitle_key())){
                String json = xiTiList.get(position).getTitle_key();
                // Title key: a .json key or any other non-image key goes through buildHtmlPage,
                // and .jpg, .png or .jpeg keys become an img tag; relative keys get the file host
                // from toAbsoluteUrl.
                if (json.endsWith(".json")) {
                    tvTitle.loadHtml(buildHtmlPage(toAbsoluteUrl(json)));
                } else if (json.endsWith(".jpg") || json.endsWith(".png") || json.endsWith(".jpeg")) {
                    tvTitle.loadHtml("<img src=\"" + toAbsoluteUrl(json) + "\">");
                } else {
                    tvTitle.loadHtml(buildHtmlPage(toAbsoluteUrl(json)));
                }
            }
            if (!TextUtils.isEmpty(xiTiList.get(position).getTitle())){
                loadHtmlText(tvTitleText, xiTiList.get(position).getTitle());
            }

            // The placeholder 暂无题干 appears only when both the text title and the title key are
            // empty.
            if (TextUtils.isEmpty(xiTiList.get(position).getTitle()) && TextUtils.isEmpty(xiTiList.get(position).getTitle_key())) {
                loadHtmlText(tvTitleText, "暂无题干");
            }
        }else {
            if (answerList.get(position).getType() == 1||answerList.get(position).getType() == 2){
                llItem.setVisibility(View.VISIBLE);
            }else {
                llItem.setVisibility(View.GONE);
            }
            llSecondParse.setVisibility(View.VISIBLE);
            // A right answer of 0 or 1 shows the wrong or right icon; any other value, such as AC,
            // is shown as text.
            if (!TextUtils.isEmpty(answerList.get(position).getRight_answer())) {
                String right_answer = answerList.get(position).getRight_answer();
                if (right_answer.equals("0")) {//客观题错误图标
                    tvIcon.setText(R.string.icon_wrong);
                } else if (right_answer.equals("1")) {//正确图标
                    tvIcon.setText(R.string.icon_right);
                } else {
                    tvIcon.setText(TextUtils.isEmpty(answerList.get(position).getRight_answer()) ? "无" : answerList.get(position).getRight_answer());
                }
            }

            if (!TextUtils.isEmpty(answerList.get(position).getTitle_key())){
                String json = answerList.get(position).getTitle_key();
                if (json.endsWith(".json")) {
                    tvTitle.loadHtml(buildHtmlPage(toAbsoluteUrl(json)));
                } else if (json.endsWith(".jpg") || json.endsWith(".png") || json.endsWith(".jpeg")) {
                    tvTitle.loadHtml("<img src=\"" + toAbsoluteUrl(json) + "\">");
                } else {
                    tvTitle.loadHtml(buildHtmlPage(toAbsoluteUrl(json)));
                }
            }
            if (!TextUtils.isEmpty(answerList.get(position).getTitle())){
                loadHtmlText(tvTitleText, answerList.get(position).getTitle());
            }
             if (TextUtils.isEmpty(answerList.get(position).getTitle()) && TextUtils.isEmpty(answerList.get(position).getTitle_key())) {
                loadHtmlText(tvTitleText, "暂无题干");
            }
            if (!TextUtils.isEmpty(answerList.get(position).getParse_key())) {
                String json = answerList.get(position).getParse_key();
                if (json.endsWith(".json")) {
                    tvParse.loadHtml(buildHtmlPage(toAbsoluteUrl(json)));
                } else if (json.endsWith(".jpg") || json.endsWith(".png") || json.endsWith(".jpeg")) {
                    tvParse.loadHtml("<img src=\"" + toAbsoluteUrl(json) + "\">");
                } else {
                    tvParse.loadHtml(buildHtmlPage(toAbsoluteUrl(json)));
                }
            }

            if (!TextUtils.isEmpty(answerList.get(position).getParse())){
                loadHtmlText(tvParse2, answerList.get(position).getParse());
            }

            // The analysis falls back to 略 only when both the analysis text and its key are empty.
            if (TextUtils.isEmpty(answerList.get(position).getParse()) && TextUtils.isEmpty(answerList.get(position).getParse_key())) {
                loadHtmlText(tvParse2, "略");
            }
        }
        // The subjective hint label shows only while answering, and only on non-objective
        // questions.
        if (type == 2){
            if (1 == timuList.get(position).getType()||2 == timuList.get(position).getType()){
                tvKindTixing.setVisibility(View.GONE);
            }else {
                tvKindTixing.setVisibility(View.VISIBLE);
            }
        }else {
            tvKindTixing.setVisibility(View.GONE);
        }
        // The self-mark buttons show only in type 1, and only on subjective questions.
        if (type ==1){
            if (1 == answerList.get(position).getType()||2 == answerList.get(position).getType()){
                llZipiLayout.setVisibility(View.GONE);
            }else {
                llZipiLayout.setVisibility(View.VISIBLE);
            }
        }else {
            llZipiLayout.setVisibility(View.GONE);
        }

    //答案
        if (type ==3){
                    // Type 3 objective questions: the stored answer is split into single
                    // characters, so AC becomes A and C with one bubble each. is_right 1 uses the
                    // daoxue_state_bg background, 0 uses daoxue_state_bg_two, and an empty value
                    // hides the bubbles. For type 2 questions every bubble shows a right or wrong
                    // icon taken from the first character.
                    if (1 == answerList.get(position).getType()||2 == answerList.get(position).getType()){
                        tvState.setVisibility(View.GONE);
                        LinearLayoutManager answerManager= new LinearLayoutManager(DaoXueClassActivity.this,LinearLayoutManager.HORIZONTAL,false);
                        answerManager.setAutoMeasureEnabled(true);
                        daanRecycler.setLayoutManager(answerManager);
                        String answer = answerList.get(position).getAnswer();
                        final String[] answerChars = new String[answer.length()];
                        for (int i = 0; i < answer.length(); i++) {
                            answerChars[i] = String.valueOf(answer.charAt(i));
                        }
                        answerAdapter = new BaseAdapter(){
                            @Override
                            protected void bindItem(BaseViewHolder holder, int p) {
                                NumView tvOption = (NumView) holder.getView(R.id.tvOption);
                                IconTextView icon = (IconTextView) holder.getView(R.id.iconOption);
                                tvOption.setTextColor(ContextCompat.getColor(tvOption.getContext(), R.color._ffffff));
                                icon.setTextColor(ContextCompat.getColor(tvOption.getContext(), R.color._ffffff));
                                tvOption.setNeedOuter(false);
                                if (answerList.get(position).getIs_right().equals("1")){
                                    tvOption.setVisibility(View.GONE);
                                    icon.setVisibility(View.VISIBLE);
                                    if (answerList.get(position).getType() == 2){
                                        if (answerChars[0].equals("0")){
                                            icon.setText(R.string.icon_wrong);
                                            icon.setBackgroundResource(R.drawable.daoxue_state_bg);
                                        }else {
                                            icon.setText(R.string.icon_right);
                                            icon.setBackgroundResource(R.drawable.daoxue_state_bg);
                                        }
                                    }else {
                                        icon.setText(answerChars[p]);
                                        icon.setBackgroundResource(R.drawable.daoxue_state_bg);
                                    }
                                }else if (answerList.get(position).getIs_right().equals("0")){
                                    tvOption.setVisibility(View.GONE);
                                    icon.setVisibility(View.VISIBLE);
                                    if (answerList.get(position).getType() == 2){
                                        if (answerChars[0].equals("0")){
                                            icon.setText(R.string.icon_wrong);
                                            icon.setBackgroundResource(R.drawable.daoxue_state_bg_two);
                                        }else {
                                            icon.setText(R.string.icon_right);
                                            icon.setBackgroundResource(R.drawable.daoxue_state_bg_two);
                                        }
                                    }else {
                                        icon.setText(answerChars[p]);
                                        icon.setBackgroundResource(R.drawable.daoxue_state_bg_two);
                                    }
                                }else if (answerList.get(position).getIs_right().equals("")){
                                   tvOption.setVisibility(View.GONE);
                                   icon.setVisibility(View.GONE);
                                }
                            }
                            @Override
                            protected int getItemType(int viewType) {
                                return R.layout.item_write_answer_layout;
                            }

                            @Override
                            public int getItemCount() {
                                return answerChars.length;
                            }
                        };
                        daanRecycler.setAdapter(answerAdapter);
                    } else {
                        // Type 3 subjective questions show a 正确 or 错误 label from is_right, and no
                        // label when it is empty.
                        if (answerList.get(position).getIs_right().equals("1")){
                            tvState.setVisibility(View.VISIBLE);
                            tvState.setText("正确");
                            tvState.setBackgroundResource(R.drawable.daoxue_state_bg);
                        }else if (answerList.get(position).getIs_right().equals("0")){
                            tvState.setVisibility(View.VISIBLE);
                            tvState.setText("错误");
                            tvState.setBackgroundResource(R.drawable.daoxue_state_bg_two);
                        }else if (answerList.get(position).getIs_right().equals("")){
                            tvState.setVisibility(View.GONE);
                        }
                    }
                }else {
                    // Type 1 shows objective answers the same way as type 3; subjective questions
                    // get no state label while they are being marked.
                    if (type == 1){
                        if (1 == answerList.get(position).getType()||2 == answerList.get(position).getType()){
                            tvState.setVisibility(View.GONE);
                            LinearLayoutManager answerManager= new LinearLayoutManager(DaoXueClassActivity.this,LinearLayoutManager.HORIZONTAL,false);
                            answerManager.setAutoMeasureEnabled(true);
                            daanRecycler.setLayoutManager(answerManager);
                            //答案数组
                            String answer = answerList.get(position).getAnswer();
                            final String[] answerChars = new String[answer.length()];
                            for (int i = 0; i < answer.length(); i++) {
                                answerChars[i] = String.valueOf(answer.charAt(i));
                            }
                            answerAdapter = new BaseAdapter(){
                                @Override
                                protected void bindItem(BaseViewHolder holder, int p) {
                                    NumView tvOption = (NumView) holder.getView(R.id.tvOption);
                                    IconTextView icon = (IconTextView) holder.getView(R.id.iconOption);
                                    tvOption.setTextColor(ContextCompat.getColor(tvOption.getContext(), R.color._ffffff));
                                    icon.setTextColor(ContextCompat.getColor(tvOption.getContext(), R.color._ffffff));
                                    tvOption.setNeedOuter(false);
                                    if (answerList.get(position).getIs_right().equals("1")){

                                        tvOption.setVisibility(View.GONE);
                                        icon.setVisibility(View.VISIBLE);
                                        if (answerList.get(position).getType() == 2){
                                            if (answerChars[0].equals("0")){
                                                icon.setText(R.string.icon_wrong);
                                                icon.setBackgroundResource(R.drawable.daoxue_state_bg);
                                            }else {
                                                icon.setText(R.string.icon_right);
                                                icon.setBackgroundResource(R.drawable.daoxue_state_bg);
                                            }
                                        }else {
                                            icon.setText(answerChars[p]);
                                            icon.setBackgroundResource(R.drawable.daoxue_state_bg);
                                        }
                                    }else if (answerList.get(position).getIs_right().equals("0")){
                                        tvOption.setVisibility(View.GONE);
                                        icon.setVisibility(View.VISIBLE);
                                        if (answerList.get(position).getType() == 2){
                                            if (answerChars[0].equals("0")){
                                                icon.setText(R.string.icon_wrong);
                                                icon.setBackgroundResource(R.drawable.daoxue_state_bg_two);
                                            }else {
                                                icon.setText(R.string.icon_right);
                                                icon.setBackgroundResource(R.drawable.daoxue_state_bg_two);
                                            }
                                        }else {
                                            icon.setText(answerChars[p]);
                                            icon.setBackgroundResource(R.drawable.daoxue_state_bg_two);
                                        }
                                    }else if (answerList.get(position).getIs_right().equals("")){
                                        tvOption.setVisibility(View.GONE);
                                        icon.setVisibility(View.GONE);
                                    }
                                }
                                @Override
                                protected int getItemType(int viewType) {
                                    return R.layout.item_write_answer_layout;
                                }

                                @Override
                                public int getItemCount() {
                                    return answerChars.length;
                                }
                            };
                            daanRecycler.setAdapter(answerAdapter);
                        }else {
                            tvState.setVisibility(View.GONE);
                        }
                    }else {
                        tvState.setVisibility(View.GONE);
                    }
                }


        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Right: checks option 1 and clears option 0, sets False_is_right to 1 and the
                // finish flag, restyles both buttons and redraws the bottom bar so this bubble
                // turns green.
                answerList.get(position).getOptionLists().get(1).setCheck(true);
                answerList.get(position).getOptionLists().get(0).setCheck(false);
                rightButton.setBackgroundResource(R.drawable.daoxue_right_rightbg);
                rightButton.setTextColor(getResources().getColor(R.color._ffffff));
                answerList.get(position).setFinish(true);
                answerList.get(position).setFalse_is_right("1");
                wrongButton.setBackgroundResource(R.drawable.daoxue_right_bg);
                wrongButton.setTextColor(Color.parseColor("#4A4A4A"));
                bottomAdapter.notifyDataSetChanged();
            }
        });
        wrongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wrong: checks option 0 and clears option 1, sets False_is_right to 0 and the
                // finish flag, restyles both buttons and redraws the bottom bar so this bubble
                // turns red.
                answerList.get(position).getOptionLists().get(0).setCheck(true);
                answerList.get(position).getOptionLists().get(1).setCheck(false);
                answerList.get(position).setFalse_is_right("0");
                wrongButton.setBackgroundResource(R.drawable.daoxue_right_unbg);
                wrongButton.setTextColor(getResources().getColor(R.color._ffffff));
                answerList.get(position).setFinish(true);
                rightButton.setBackgroundResource(R.drawable.daoxue_right_bg);
                rightButton.setTextColor(Color.parseColor("#4A4A4A"));
                bottomAdapter.notifyDataSetChanged();
            }
        });

        //答题时客观题显示选项列表
        if (type == 2){
            // Options are tappable only while answering, and only for type 1 and type 2 questions.
            if (timuList.get(position).getType() ==1||timuList.get(position).getType() ==2){
                setupOptionList(rvOptions,position,timuList.get(position).getOptionLists());
                rvOptions.setVisibility(View.VISIBLE);
            }else {
                rvOptions.setVisibility(View.GONE);
            }
        }else {
            rvOptions.setVisibility(View.GONE);
        }
        //当是主观题时，上传图片，否则，不显示
        if (existSubject.equals("1")){
            // The upload area appears when existSubject is 1 and this page is uploadPosition; the
            // next check hides it again for every type except 2, so only answering shows it.
            if (position == uploadPosition){
                rvUploadImgs.setVisibility(View.VISIBLE);
                setupImageGrid(rvUploadImgs);
                tvZhuGuanTi.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                view2.setVisibility(View.VISIBLE);
            }
            if (type != 2){
                rvUploadImgs.setVisibility(View.GONE);
                tvZhuGuanTi.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One-button notice for file types that cannot be previewed; confirming only closes it.
     */
    private void showUnsupportedDialog() {
        MessageDialog.getInstance()
                .create(this, "", "手机无法预览该类型文件，请到电脑端查看。")
                .setButtons("确定", "")
                .setOnConfirmListener(new MessageDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }
                })
                .show();

    }

    /**
     * Shows the overlay and plays resource position; videoType 1 is a video with the fullscreen
     * button, and any other value, such as 2 for audio, hides that button. Closing the player
     * hides the overlay and releases the player.
     */
    private void playVideo(int position,int videoType) {
        videoLayout.setVisibility(View.VISIBLE);
        if (videoType==1){
            videoPlayer.fullscreenButton.setVisibility(View.VISIBLE);
        }else {
            videoPlayer.fullscreenButton.setVisibility(View.GONE);
        }
        // The address is file_url when set and file_key otherwise, passed through
        // Utils.getFileUrl; the resource title becomes the player title.
        videoPlayer.setUp(Utils.getFileUrl(this,TextUtils.isEmpty(model.getResource().get(position).getFile_url())?model.getResource().get(position).getFile_key():model.getResource().get(position).getFile_url()),0,model.getResource().get(position).getTitle());
        videoPlayer.setCloseListener(new JCVideoPlayerStandard.onCloseListener() {
            @Override
            public void closed() {
                videoLayout.setVisibility(View.GONE);
                videoPlayer.release();
            }
        });
    }

    /**
     * Asks 确定打开 plus the resource title; only confirming calls openFile.
     */
    private void confirmOpenFile(final int position) {
        MessageDialog.getInstance()
                .create(this, "", "确定打开" + model.getResource().get(position).getTitle() + "?")
                .setButtons("确定", "取消")
                .setOnConfirmListener(new MessageDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        openFile(position);
                    }
                })
                .show();

    }

    /**
     * Hands the resource's file_key, title and sha1 to Utils.openFile.
     */
    private void openFile(int position) {
        DaoXueClassModel.ResourceEntity entity = model.getResource().get(position);
        Utils.openFile(this,entity.getFile_key(),entity.getTitle(),entity.getSha1());
    }

    /**
     * Horizontal layout manager with centre snapping for the bottom bar; it is set on each
     * question or answer load, after the adapter exists.
     */
    private void setupSnapLayout() {//精确定位
        final ScrollLinearLayoutManager layoutManager = new ScrollLinearLayoutManager(DaoXueClassActivity.this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setSnapType(SnapType.CENTER);
        bottomRecycler.setLayoutManager(layoutManager);
    }
    /**
     * Builds the bubble bar once and only notifies it afterwards. Colours depend on mode, on the
     * question's state and on whether the bubble is currentIndex; tapping a bubble moves the pager
     * there.
     */
    private void refreshBottomAdapter() {
        if (bottomAdapter == null) {
            bottomAdapter = new BaseSmoothAdapter() {

                @Override
                protected void bindItem(BaseViewHolder holder, final int position) {
                    NumView tvNum = (NumView) holder.getView(R.id.tvNum);
                    tvNum.setTextColor(ContextCompat.getColor(tvNum.getContext(), R.color._ffffff));
                    tvNum.setNumText((position+1)+""); //设置导学界面底部的Recycler中的num
                    tvNum.setNeedOuter(true);
                    tvNum.setNeedInside(true);
                    // Answering: the current bubble gets a blue outer ring; finished questions are
                    // filled blue with white text, unfinished ones stay white inside with blue
                    // text.
                    if (type == 2){
                        if (currentIndex == position){
                            if (timuList.get(position).isFinish()){
                                tvNum.setOuterBg(Color.parseColor("#5AC8FA"));
                                tvNum.setInsideBg(Color.parseColor("#5AC8FA"));
                                tvNum.setInnerBg(Color.parseColor("#5AC8FA"));
                                tvNum.setTextColor(getResources().getColor((R.color._ffffff)));

                            }else {
                                tvNum.setOuterBg(Color.parseColor("#5AC8FA"));
                                tvNum.setInsideBg(Color.parseColor("#5AC8FA"));
                                tvNum.setInnerBg(Color.parseColor("#ffffff"));
                                tvNum.setTextColor(getResources().getColor(R.color._5ac8fa));
                            }
                        }else {
                            if (timuList.get(position).isFinish()){
                                tvNum.setOuterBg(Color.parseColor("#ffffff"));
                                tvNum.setInsideBg(Color.parseColor("#5AC8FA"));
                                tvNum.setInnerBg(Color.parseColor("#5AC8FA"));
                                tvNum.setTextColor(getResources().getColor((R.color._ffffff)));
                            }else {
                                tvNum.setOuterBg(Color.parseColor("#ffffff"));
                                tvNum.setInsideBg(Color.parseColor("#5AC8FA"));
                                tvNum.setInnerBg(Color.parseColor("#ffffff"));
                                tvNum.setTextColor(getResources().getColor(R.color._5ac8fa));
                            }
                        }
                    }else {
                        // Other types: a stored is_right of 1 is green and 0 is red; an empty
                        // is_right falls back to the self-mark, where option 1 is green, option 0
                        // red, and neither a blue outline. Only the current bubble takes an outer
                        // ring in its own colour.
                        if (currentIndex == position){
                            if (answerList.get(position).getIs_right().equals("1")){
                                tvNum.setOuterBg(Color.parseColor("#4CD964"));
                                tvNum.setInsideBg(Color.parseColor("#4CD964"));
                                tvNum.setInnerBg(Color.parseColor("#4CD964"));
                                tvNum.setTextColor(getResources().getColor((R.color._ffffff)));
                            }else if (answerList.get(position).getIs_right().equals("0")){
                                tvNum.setOuterBg(Color.parseColor("#FF2D55"));
                                tvNum.setInsideBg(Color.parseColor("#FF2D55"));
                                tvNum.setInnerBg(Color.parseColor("#FF2D55"));
                                tvNum.setTextColor(getResources().getColor((R.color._ffffff)));
                            }else if (answerList.get(position).getIs_right().equals("")){
                                if (answerList.get(position).getOptionLists().get(1).isCheck()){
                                    tvNum.setOuterBg(Color.parseColor("#4CD964"));
                                    tvNum.setInsideBg(Color.parseColor("#4CD964"));
                                    tvNum.setInnerBg(Color.parseColor("#4CD964"));
                                    tvNum.setTextColor(getResources().getColor((R.color._ffffff)));
                                }else if (answerList.get(position).getOptionLists().get(0).isCheck()){
                                    tvNum.setOuterBg(Color.parseColor("#FF2D55"));
                                    tvNum.setInsideBg(Color.parseColor("#FF2D55"));
                                    tvNum.setInnerBg(Color.parseColor("#FF2D55"));
                                    tvNum.setTextColor(getResources().getColor((R.color._ffffff)));
                                }else {
                                    tvNum.setOuterBg(Color.parseColor("#5AC8FA"));
                                    tvNum.setInsideBg(Color.parseColor("#5AC8FA"));
                                    tvNum.setInnerBg(Color.parseColor("#ffffff"));
                                    tvNum.setTextColor(Color.parseColor("#5AC8FA"));
                                }
                            }
                        }else {
                            if (answerList.get(position).getIs_right().equals("1")){
                                tvNum.setOuterBg(Color.parseColor("#ffffff"));
                                tvNum.setInsideBg(Color.parseColor("#4CD964"));
                                tvNum.setInnerBg(Color.parseColor("#4CD964"));
                                tvNum.setTextColor(getResources().getColor((R.color._ffffff)));
                            }else if (answerList.get(position).getIs_right().equals("0")){
                                tvNum.setOuterBg(Color.parseColor("#ffffff"));
                                tvNum.setInsideBg(Color.parseColor("#FF2D55"));
                                tvNum.setInnerBg(Color.parseColor("#FF2D55"));
                                tvNum.setTextColor(getResources().getColor((R.color._ffffff)));
                            }else if (answerList.get(position).getIs_right().equals("")){
                                if (answerList.get(position).getOptionLists().get(1).isCheck()){
                                    tvNum.setOuterBg(Color.parseColor("#ffffff"));
                                    tvNum.setInsideBg(Color.parseColor("#4CD964"));
                                    tvNum.setInnerBg(Color.parseColor("#4CD964"));
                                    tvNum.setTextColor(getResources().getColor((R.color._ffffff)));
                                }else if (answerList.get(position).getOptionLists().get(0).isCheck()){
                                    tvNum.setOuterBg(Color.parseColor("#ffffff"));
                                    tvNum.setInsideBg(Color.parseColor("#FF2D55"));
                                    tvNum.setInnerBg(Color.parseColor("#FF2D55"));
                                    tvNum.setTextColor(getResources().getColor((R.color._ffffff)));
                                }else {
                                    tvNum.setOuterBg(Color.parseColor("#ffffff"));
                                    tvNum.setInsideBg(Color.parseColor("#5AC8FA"));
                                    tvNum.setInnerBg(Color.parseColor("#ffffff"));
                                    tvNum.setTextColor(Color.parseColor("#5AC8FA"));
                                }
                            }
                        }
                    }

                }

                @Override
                protected int getItemType(int position) {
                    return R.layout.item_bottom_title_num_layout;
                }

                @Override
                public int getItemCount() {
                    // Same source list as the pager's page count, so bubble i and page i refer to
                    // the same question.
                    return type == 2 ? timuList.size() : answerList.size();
                }

            };

            bottomRecycler.setAdapter(bottomAdapter);
            bottomAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    DaoXueClassActivity.this.clickIndex = position;
                    // Does nothing when the tapped bubble is already current; otherwise moves the
                    // pager, records the new index and redraws and scrolls the bar.
                    if (currentIndex != position) {
                        viewPager.setCurrentItem(position);
                        currentIndex = position;
                        //刷新底部栏
                        refreshBottomAdapter();
                        scrollToItem(position);
                    }
                }
            });
        } else {
            bottomAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Scrolls the bar smoothly, marks the selected bubble in the adapter and lets
     * SmoothScrollHelper apply its own positioning for the same index.
     */
    private void scrollToItem(int index) {//滚动布局
        bottomRecycler.smoothScrollToPosition(index);
        bottomAdapter.setSelectedPosition(index);
        SmoothScrollHelper.scrollToPosition(bottomRecycler, index);
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Inflates one page per question into views, attaches ViewPagerAdapter and adds a listener
     * that keeps currentIndex and the bottom bar in step with swipes.
     */
    private void setupViewPager() {
        if (type == 2){
            for (int i = 0; i < timuList.size(); i++) {
                View item = LayoutInflater.from(this).inflate(R.layout.item_dao_xue_viewpager, null);
                views.add(item);
            }
        }else {
            for (int i = 0; i < answerList.size(); i++) {
                View item = LayoutInflater.from(this).inflate(R.layout.item_dao_xue_viewpager, null);
                views.add(item);
            }
        }

        pagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // ViewPager raises any limit below 1 to 1, so neighbouring pages are still built.
        viewPager.setOffscreenPageLimit(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                scrollToItem(position);
                if (bottomAdapter != null){
                    bottomAdapter.notifyDataSetChanged();
                }
                // On selection, objective pages only get a fresh option list, while other pages
                // are rebound fully through bindPageAt.
                if (type == 2){
                    if (timuList.get(position).getType() ==1||timuList.get(position).getType() ==2){
                          setupOptionList((RecyclerView) views.get(position).findViewById(R.id.id_answer_recycler),position,timuList.get(position).getOptionLists());
                    }else {
                        bindPageAt(position);
                    }
                }else {
                    if (answerList.get(position).getType() == 1 ||answerList.get(position).getType() == 2){
                        setupOptionList((RecyclerView) views.get(position).findViewById(R.id.id_answer_recycler),position,answerList.get(position).getOptionLists());
                    }else {
                        bindPageAt(position);
                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // After 100 ms the pager goes to page 1 and back to 0, so page 0 also passes through
        // onPageSelected; in type 1 it then jumps to the first subjective question so marking can
        // start there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(1);
                scrollToItem(1);
                viewPager.setCurrentItem(0);
                scrollToItem(0);
                if (type ==1){//自批时直接跳转到item为主观题的界面
                    for (int i = 0; i < answerList.size(); i++) {
                        if (answerList.get(i).getType() ==1||answerList.get(i).getType() ==2){

                        }else {
                            scrollToItem(i);
                            viewPager.setCurrentItem(i);
                            break;
                        }
                    }
                }
            }
        },100);
    }
/**此方法实现将对应的path地址补充完整*/
    private String toAbsoluteUrl(String path) {
        // Keys not starting with http, a check that also covers https, get the file host put in
        // front: q/1.json becomes the host followed by q/1.json.
        if(!path.startsWith("http")){
            path = Utils.getFileHost(this) + path;
        }
        return path;
    }

    /**
     * Same binding as bindPageView for pager page position, looking each view up in
     * views.get(position); instantiateItem and onPageSelected both call it, so a page is refilled
     * from the current lists whenever it is shown or selected.
     */
    private void bindPageAt(final int position) {
        final HtmlWrapWebView tvTitle = findPageView(position, R.id.tv_webview);
        final HtmlWrapWebView tvParse = findPageView(position, R.id.tv_webview2);
        final HtmlWrapWebView tvTitleText = findPageView(position, R.id.id_title_textview);
        final RecyclerView rvOptions = findPageView(position, R.id.id_answer_recycler);
        RecyclerView daanRecycler = findPageView(position, R.id.daan_recycler);

        final RecyclerView rvUploadImgs = findPageView(position, R.id.id_img_upload_recycler);
        final TextView tvZhuGuanTi = findPageView(position, R.id.img_textview);
        final View view = findPageView(position, R.id.img_view);
        final View view2 = findPageView(position, R.id.img_view1);
        HtmlWrapWebView tvParse2 = findPageView(position, R.id.tvHtmlParse_two);
        final TextView tvState = findPageView(position, R.id.tv_viewpager_state);
        LinearLayout llItem = findPageView(position, R.id.ll_parse_one);
        LinearLayout llSecondParse = findPageView(position, R.id.ll_parse_two);
        LinearLayout llZipiLayout = findPageView(position, R.id.line_zipi);
        final TextView tvKindTixing = findPageView(position, R.id.tv_tixing);
        final TextView rightButton = findPageView(position, R.id.tv_right);
        final TextView wrongButton = findPageView(position, R.id.tv_wrong);
        IconTextView tvIcon = findPageView(position, R.id.tvHtmlParse_one);
        if (type == 2){
            llItem.setVisibility(View.GONE);
            llSecondParse.setVisibility(View.GONE);
            // Stems come from xiTiList by position; a .json or unknown key is fetched through
            // buildHtmlPage and image keys become an img tag.
            if (!TextUtils.isEmpty(xiTiList.get(position).getTitle_key())){
                String json = xiTiList.get(position).getTitle_key();
                if (json.endsWith(".json")) {
                    tvTitle.loadHtml(buildHtmlPage(toAbsoluteUrl(json)));
                } else if (json.endsWith(".jpg") || json.endsWith(".png") || json.endsWith(".jpeg")) {
                    tvTitle.loadHtml("<img src=\"" + toAbsoluteUrl(json) + "\">");
                } else {
                    tvTitle.loadHtml(buildHtmlPage(toAbsoluteUrl(json)));
                }
            }
            if (!TextUtils.isEmpty(xiTiList.get(position).getTitle())){
                loadHtmlText(tvTitleText, xiTiList.get(position).getTitle());
            }

            if (TextUtils.isEmpty(xiTiList.get(position).getTitle()) && TextUtils.isEmpty(xiTiList.get(position).getTitle_key())) {
                loadHtmlText(tvTitleText, "暂无题干");
            }
        }else {
            if (answerList.get(position).getType() == 1||answerList.get(position).getType() == 2){
                llItem.setVisibility(View.VISIBLE);
            }else {
                llItem.setVisibility(View.GONE);
            }
            llSecondParse.setVisibility(View.VISIBLE);
            // A right answer of 0 or 1 becomes an icon; anything else is shown as its own text.
            if (!TextUtils.isEmpty(answerList.get(position).getRight_answer())) {
                String right_answer = answerList.get(position).getRight_answer();
                if (right_answer.equals("0")) {
                    tvIcon.setText(R.string.icon_wrong);
                } else if (right_answer.equals("1")) {
                    tvIcon.setText(R.string.icon_right);
                } else {
                    tvIcon.setText(TextUtils.isEmpty(answerList.get(position).getRight_answer()) ? "无" : answerList.get(position).getRight_answer());
                }
            }

            if (!TextUtils.isEmpty(answerList.get(position).getTitle_key())){
                String json = answerList.get(position).getTitle_key();
                if (json.endsWith(".json")) {
                    tvTitle.loadHtml(buildHtmlPage(toAbsoluteUrl(json)));
                } else if (json.endsWith(".jpg") || json.endsWith(".png") || json.endsWith(".jpeg")) {
                    tvTitle.loadHtml("<img src=\"" + toAbsoluteUrl(json) + "\">");
                } else {
                    tvTitle.loadHtml(buildHtmlPage(toAbsoluteUrl(json)));
                }
            }
            if (!TextUtils.isEmpty(answerList.get(position).getTitle())){
                loadHtmlText(tvTitleText, answerList.get(position).getTitle());
            }
            if (TextUtils.isEmpty(answerList.get(position).getTitle()) && TextUtils.isEmpty(answerList.get(position).getTitle_key())) {
                loadHtmlText(tvTitleText, "暂无题干");
            }
            if (!TextUtils.isEmpty(answerList.get(position).getParse_key())) {
                String json = answerList.get(position).getParse_key();
                if (json.endsWith(".json")) {
                    tvParse.loadHtml(buildHtmlPage(toAbsoluteUrl(json)));
                } else if (json.endsWith(".jpg") || json.endsWith(".png") || json.endsWith(".jpeg")) {
                    tvParse.loadHtml("<img src=\"" + toAbsoluteUrl(json) + "\">");
                } else {
                    tvParse.loadHtml(buildHtmlPage(toAbsoluteUrl(json)));
                }
            }

            if (!TextUtils.isEmpty(answerList.get(position).getParse())){
                loadHtmlText(tvParse2, answerList.get(position).getParse());
            }

            if (TextUtils.isEmpty(answerList.get(position).getParse()) && TextUtils.isEmpty(answerList.get(position).getParse_key())) {
                loadHtmlText(tvParse2, "略");
            }
        }
        if (type == 2){
            if (1 == timuList.get(position).getType()||2 == timuList.get(position).getType()){
                tvKindTixing.setVisibility(View.GONE);
            }else {
                tvKindTixing.setVisibility(View.VISIBLE);
            }
        }else {
            tvKindTixing.setVisibility(View.GONE);
        }
        if (type ==1){
            if (1 == answerList.get(position).getType()||2 == answerList.get(position).getType()){
                llZipiLayout.setVisibility(View.GONE);
            }else {
                llZipiLayout.setVisibility(View.VISIBLE);
            }
        }else {
            llZipiLayout.setVisibility(View.GONE);
        }

        //答案
        if (type ==3){
            // Type 3 objective answers: one bubble per character of the stored answer, coloured by
            // is_right and hidden when is_right is empty.
            if (1 == answerList.get(position).getType()||2 == answerList.get(position).getType()){
                tvState.setVisibility(View.GONE);
                LinearLayoutManager answerManager= new LinearLayoutManager(DaoXueClassActivity.this,LinearLayoutManager.HORIZONTAL,false);
                answerManager.setAutoMeasureEnabled(true);
                daanRecycler.setLayoutManager(answerManager);
                String answer = answerList.get(position).getAnswer();
                final String[] answerChars = new String[answer.length()];
                for (int i = 0; i < answer.length(); i++) {
                    answerChars[i] = String.valueOf(answer.charAt(i));
                }
                answerAdapter = new BaseAdapter(){
                    @Override
                    protected void bindItem(BaseViewHolder holder, int p) {
                        NumView tvOption = (NumView) holder.getView(R.id.tvOption);
                        IconTextView icon = (IconTextView) holder.getView(R.id.iconOption);
                        tvOption.setTextColor(ContextCompat.getColor(tvOption.getContext(), R.color._ffffff));
                        icon.setTextColor(ContextCompat.getColor(tvOption.getContext(), R.color._ffffff));
                        tvOption.setNeedOuter(false);
                        if (answerList.get(position).getIs_right().equals("1")){
                            tvOption.setVisibility(View.GONE);
                            icon.setVisibility(View.VISIBLE);
                            if (answerList.get(position).getType() == 2){
                                if (answerChars[0].equals("0")){
                                    icon.setText(R.string.icon_wrong);
                                    icon.setBackgroundResource(R.drawable.daoxue_state_bg);
                                }else {
                                    icon.setText(R.string.icon_right);
                                    icon.setBackgroundResource(R.drawable.daoxue_state_bg);
                                }
                            }else {
                                icon.setText(answerChars[p]);
                                icon.setBackgroundResource(R.drawable.daoxue_state_bg);
                            }
                        }else if (answerList.get(position).getIs_right().equals("0")){
                            tvOption.setVisibility(View.GONE);
                            icon.setVisibility(View.VISIBLE);
                            if (answerList.get(position).getType() == 2){
                                if (answerChars[0].equals("0")){
                                    icon.setText(R.string.icon_wrong);
                                    icon.setBackgroundResource(R.drawable.daoxue_state_bg_two);
                                }else {
                                    icon.setText(R.string.icon_right);
                                    icon.setBackgroundResource(R.drawable.daoxue_state_bg_two);
                                }
                            }else {
                                icon.setText(answerChars[p]);
                                icon.setBackgroundResource(R.drawable.daoxue_state_bg_two);
                            }
                        }else if (answerList.get(position).getIs_right().equals("")){
                            tvOption.setVisibility(View.GONE);
                            icon.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    protected int getItemType(int viewType) {
                        return R.layout.item_write_answer_layout;
                    }

                    @Override
                    public int getItemCount() {
                        return answerChars.length;
                    }
                };
                daanRecycler.setAdapter(answerAdapter);
            } else {
                if (answerList.get(position).getIs_right().equals("1")){
                    tvState.setVisibility(View.VISIBLE);
                    tvState.setText("正确");
                    tvState.setBackgroundResource(R.drawable.daoxue_state_bg);
                }else if (answerList.get(position).getIs_right().equals("0")){
                    tvState.setVisibility(View.VISIBLE);
                    tvState.setText("错误");
                    tvState.setBackgroundResource(R.drawable.daoxue_state_bg_two);
                }else if (answerList.get(position).getIs_right().equals("")){
                    tvState.setVisibility(View.GONE);
                }
            }
        }else {
            // Type 1 shows objective answers like type 3 and hides the state label on subjective
            // pages while they are marked.
            if (type == 1){
                if (1 == answerList.get(position).getType()||2 == answerList.get(position).getType()){
                    tvState.setVisibility(View.GONE);
                    LinearLayoutManager answerManager= new LinearLayoutManager(DaoXueClassActivity.this,LinearLayoutManager.HORIZONTAL,false);
                    answerManager.setAutoMeasureEnabled(true);
                    daanRecycler.setLayoutManager(answerManager);
                    //答案数组
                    String answer = answerList.get(position).getAnswer();
                    final String[] answerChars = new String[answer.length()];
                    for (int i = 0; i < answer.length(); i++) {
                        answerChars[i] = String.valueOf(answer.charAt(i));
                    }
                    answerAdapter = new BaseAdapter(){
                        @Override
                        protected void bindItem(BaseViewHolder holder, int p) {
                            NumView tvOption = (NumView) holder.getView(R.id.tvOption);
                            IconTextView icon = (IconTextView) holder.getView(R.id.iconOption);
                            tvOption.setTextColor(ContextCompat.getColor(tvOption.getContext(), R.color._ffffff));
                            icon.setTextColor(ContextCompat.getColor(tvOption.getContext(), R.color._ffffff));
                            tvOption.setNeedOuter(false);
                            if (answerList.get(position).getIs_right().equals("1")){
                                tvOption.setVisibility(View.GONE);
                                icon.setVisibility(View.VISIBLE);
                                if (answerList.get(position).getType() == 2){
                                    if (answerChars[0].equals("0")){
                                        icon.setText(R.string.icon_wrong);
                                        icon.setBackgroundResource(R.drawable.daoxue_state_bg);
                                    }else {
                                        icon.setText(R.string.icon_right);
                                        icon.setBackgroundResource(R.drawable.daoxue_state_bg);
                                    }
                                }else {
                                    icon.setText(answerChars[p]);
                                    icon.setBackgroundResource(R.drawable.daoxue_state_bg);
                                }
                            }else if (answerList.get(position).getIs_right().equals("0")){
                                tvOption.setVisibility(View.GONE);
                                icon.setVisibility(View.VISIBLE);
                                if (answerList.get(position).getType() == 2){
                                    if (answerChars[0].equals("0")){
                                        icon.setText(R.string.icon_wrong);
                                        icon.setBackgroundResource(R.drawable.daoxue_state_bg_two);
                                    }else {
                                        icon.setText(R.string.icon_right);
                                        icon.setBackgroundResource(R.drawable.daoxue_state_bg_two);
                                    }
                                }else {
                                    icon.setText(answerChars[p]);
                                    icon.setBackgroundResource(R.drawable.daoxue_state_bg_two);
                                }
                            }else if (answerList.get(position).getIs_right().equals("")){
                                tvOption.setVisibility(View.GONE);
                                icon.setVisibility(View.GONE);
                            }
                        }
                        @Override
                        protected int getItemType(int viewType) {
                            return R.layout.item_write_answer_layout;
                        }

                        @Override
                        public int getItemCount() {
                            return answerChars.length;
                        }
                    };
                    daanRecycler.setAdapter(answerAdapter);
                }else {
                    tvState.setVisibility(View.GONE);
                }
            }else {
                tvState.setVisibility(View.GONE);
            }
        }

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the question right by checking option 1, then redraws the bottom bar so
                // this bubble turns green.
                answerList.get(position).getOptionLists().get(1).setCheck(true);
                answerList.get(position).getOptionLists().get(0).setCheck(false);
                rightButton.setBackgroundResource(R.drawable.daoxue_right_rightbg);
                rightButton.setTextColor(getResources().getColor(R.color._ffffff));
                answerList.get(position).setFinish(true);
                answerList.get(position).setFalse_is_right("1");
                wrongButton.setBackgroundResource(R.drawable.daoxue_right_bg);
                wrongButton.setTextColor(Color.parseColor("#4A4A4A"));
                bottomAdapter.notifyDataSetChanged();
            }
        });
        wrongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the question wrong by checking option 0, then redraws the bottom bar so
                // this bubble turns red.
                answerList.get(position).getOptionLists().get(0).setCheck(true);
                answerList.get(position).getOptionLists().get(1).setCheck(false);
                answerList.get(position).setFalse_is_right("0");
                wrongButton.setBackgroundResource(R.drawable.daoxue_right_unbg);
                wrongButton.setTextColor(getResources().getColor(R.color._ffffff));
                answerList.get(position).setFinish(true);
                rightButton.setBackgroundResource(R.drawable.daoxue_right_bg);
                rightButton.setTextColor(Color.parseColor("#4A4A4A"));
                bottomAdapter.notifyDataSetChanged();
            }
        });

        //答题时客观题显示选项列表
        if (type == 2){
            // The option list is bound only while answering, and only for type 1 and type 2
            // questions.
            if (timuList.get(position).getType() ==1||timuList.get(position).getType() ==2){
                setupOptionList(rvOptions,position,timuList.get(position).getOptionLists());
                rvOptions.setVisibility(View.VISIBLE);
            }else {
                rvOptions.setVisibility(View.GONE);
            }
        }else {
            rvOptions.setVisibility(View.GONE);
        }
        //当是主观题时，上传图片，否则，不显示
        if (existSubject.equals("1")){
            if (position == uploadPosition){
                rvUploadImgs.setVisibility(View.VISIBLE);
                tvZhuGuanTi.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                view2.setVisibility(View.VISIBLE);
                // setupImageGrid attaches the shared imageAdapter only on its first call and only
                // notifies it afterwards.
                setupImageGrid(rvUploadImgs);
            }
            if (type != 2){
                rvUploadImgs.setVisibility(View.GONE);
                tvZhuGuanTi.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Serves the pre-inflated pages from views; the count follows the same list as the bottom bar.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return type == 2 ? timuList.size() : answerList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, final int position, Object object) {
            // Only detaches the page view; the view stays in views for reuse when the page comes
            // back.
            container.removeView(views.get(position));//删除页卡
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) { //这个方法用来实例化页卡
            // Reattaches the stored view and binds it again, so a page that scrolls out and back
            // is refilled from the current lists.
            container.addView(views.get(position));
            bindPageAt(position);

            return views.get(position);
        }
    }
    /**
     * Unchecked cast to the type the caller assigns to; an id paired with the wrong view type
     * fails with ClassCastException at that assignment.
     */
    private <T extends View> T findPageView(int position, int viewId) {
        View v = views.get(position);
        return (T) v.findViewById(viewId);
    }
    /**
     * Shows one tappable bubble per option: letters as text, 0 and 1 as wrong and right icons,
     * checked options in blue and others in grey. Taps change the check flags in options, which
     * are the question's own entries, so the answer JSON and bubble colours see them.
     */
    private void setupOptionList(RecyclerView recyclerView, final int position, final List<TiMuDetailModel.ListEntity.OptionEntity> options) {
        final NormalAdapter<TiMuDetailModel.ListEntity.OptionEntity> optionAdapter = new NormalAdapter<TiMuDetailModel.ListEntity.OptionEntity>(options,R.layout.item_write_answer_layout) {
            @Override
            protected void bindItem(BaseViewHolder holder, int p) {
                NumView tvOption = (NumView) holder.getView(R.id.tvOption);//代表A、B、C、D
                IconTextView icon = (IconTextView) holder.getView(R.id.iconOption);
                TextView tvHint = (TextView) holder.getView(R.id.tv_xuanze_kind);
                tvOption.setTextColor(ContextCompat.getColor(tvOption.getContext(), R.color._ffffff));
                tvOption.setNeedOuter(false);
                icon.setVisibility(View.GONE);
                if (options.get(p).getOption().equals("0")){
                    tvOption.setText(R.string.icon_wrong);
                }else if (options.get(p).getOption().equals("1")){
                    tvOption.setText(R.string.icon_right);
                }else {
                    tvOption.setText(options.get(p).getOption());

                }
                if (options.get(p).isCheck()){
                    tvOption.setBackgroundColor(Color.parseColor("#5AC8FA"));//蓝色
                }else {
                    tvOption.setBackgroundColor(Color.parseColor("#CCCCCC"));
                }
                // The multiple-choice hint appears only on the last option, and only when the
                // question's answer with commas removed is not a single character: A,C gives AC
                // and shows it, B hides it, and an empty answer also shows it.
                if (p == options.size()-1){
                    if (timuList.get(position).getAnswer().replace(",","").length() != 1){
                        tvHint.setVisibility(View.VISIBLE);
                    }else {
                        tvHint.setVisibility(View.GONE);
                    }
                }else {
                    tvHint.setVisibility(View.GONE);
                }
            }
        };
        LinearLayoutManager manager = new LinearLayoutManager(DaoXueClassActivity.this,LinearLayoutManager.HORIZONTAL,false);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(optionAdapter);
        optionAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int p) {
        // The multiple-choice rule is the same as for the hint. Otherwise every option is cleared
        // first and the tapped one ends up checked, because after the clear its flag is always
        // false. Afterwards the finish flags are recomputed and both adapters redrawn.
        if (timuList.get(position).getAnswer().replace(",","").length() != 1){
            //多选时切换勾选状态
            options.get(p).setCheck(!options.get(p).isCheck());
        }else {
            for (int i = 0; i < options.size(); i++) {
                options.get(i).setCheck(false);
            }
            options.get(p).setCheck(options.get(p).isCheck()?false:true);

        }
                updateFinishState();
                bottomAdapter.notifyDataSetChanged();
                optionAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Hands the text to the web view as HTML unchanged.
     */
    private void loadHtmlText(HtmlWrapWebView webView, String s) {
        webView.loadHtml(s);
    }


    /**
     * True when at least one picture has been picked, whether it is local or already uploaded.
     */
    private boolean hasImages() {
        return imgList.size() != 0;
    }

    /**
     * Three-column grid of picked pictures plus an add cell. The adapter is created on the first
     * call and attached to that RecyclerView; later calls only notify it.
     */
    private void setupImageGrid(RecyclerView imageRecycler) {
        if (imageAdapter == null) {
            imageAdapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, final int position) {
                    if(position < imgList.size()) {
                        final SimpleDraweeView imgAnswer = (SimpleDraweeView) holder.getView(R.id.imgAnswer);
                        ImageView imgDelete = (ImageView) holder.getView(R.id.imgDelete);
                        imgAnswer.setImageURI(Utils.parseUri(Utils.getImageUrl(DaoXueClassActivity.this,imgList.get(position), imgAnswer.getWidth(), imgAnswer.getHeight(), Utils.IMGTYPE.WH)));
                        imgDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Removes by the position captured at bind; notifyDataSetChanged
                                // rebinds every cell so the remaining ones get fresh positions.
                                imgList.remove(position);
                                imageAdapter.notifyDataSetChanged();
                            }
                        });
                        imgAnswer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayList<String> al = new ArrayList<String>();
                                al.add(imgList.get(position));
                                // Opens the photo viewer with only the tapped picture.
                                PhotoPagerActivity.start(DaoXueClassActivity.this,al,0);
                            }
                        });
                    } else {
                        ImageView imgAdd = (ImageView) holder.getView(R.id.active_img_add);
                        imgAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The add cell opens the picker.
                                pickImages();
                            }
                        });
                    }
                }

                @Override
                protected int getItemType(int viewType) {
                    // Cells below imgList.size() show pictures and the remaining cell shows the
                    // add button.
                    return viewType < imgList.size() ? R.layout.active_feed_img_layout : R.layout.active_feed_img_add_layout;
                }

                @Override
                public int getItemCount() {
                    // imgList.size() + 1, capped at 9: 4 pictures give 5 cells with the add cell
                    // last, 8 give 9, and 9 or more show 9 picture cells and no add cell.
                    return imgList.size() < 9 ? imgList.size() + 1 : 9;
                }
            };
            GridLayoutManager layoutManager = new GridLayoutManager(DaoXueClassActivity.this,3);
            layoutManager.setAutoMeasureEnabled(true);
            imageRecycler.setLayoutManager(layoutManager);
            imageRecycler.setAdapter(imageAdapter);
        } else {
            imageAdapter.notifyDataSetChanged();
        }
    }
    private void pickImages() {
        // Asks only for the room left: with 6 pictures it allows 3 more; results return through
        // onActivityResult under request code 1.
        if((9 - imgList.size())>0) {
            Utils.selectImages(DaoXueClassActivity.this,9 - imgList.size(),1, 0);
        } else {
            ToastUtils.show(baseRecycler, "已达到图片选择的最大数量");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        switch (requestCode){
            case 1:
               if (resultCode == RESULT_OK){
                   List<String> path = data.getStringArrayListExtra("extra_result_selection_path");
                   for (int i = 0; i < path.size(); i++) {
                       imgList.add("file://"+path.get(i));
                   }
                 // The grid exists only after the upload page has bound once, hence the null
                 // check.
                 if (imageAdapter != null){
                     imageAdapter.notifyDataSetChanged();
                 }
               }
               break;
            default:
                break;
        }
    }
    /**
     * Describes each uploaded picture for attachment/add_batch in localPaths key order: attach is
     * the server URL under the same key, filename the local string, filekind 2, and size, play
     * time and sort all 0.
     */
    private String buildAttachmentJson() {
        List<AttachModel.AttachmentEntity> detailsList = new ArrayList<AttachModel.AttachmentEntity>();
        for (int i = 0; i < localPaths.size(); i++) {
            final int key = localPaths.keyAt(i);
            AttachModel.AttachmentEntity entity = new AttachModel.AttachmentEntity();
            entity.setAttach(uploadedPaths.get(key));
            entity.setFilekind(2);//文件类别
            entity.setFiletype(localPaths.get(key).substring(localPaths.get(key).lastIndexOf(".")+1));//文件格式
            entity.setFilename(localPaths.get(key));
            entity.setFilesize(0);//文件大小
            entity.setPlaytime(0);//播放时长
            entity.setSort(0);
            detailsList.add(entity);
        }
        // excludeFieldsWithModifiers with no arguments replaces Gson's default exclusion of static
        // and transient fields, so those fields are serialized too.
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers().create();
        String detailsListStr = gson.toJson(detailsList);
        // The result looks like {"attachment":[...]}, with one object per picture.
        return "{\"attachment\":" + detailsListStr + "}";
    }
    private String getUploadHash() {
        // Supplies the hash parameter for attachment/add_batch from Utils.getHash.
        return Utils.getHash();
    }
    /******
     * 主观题JSON数据
     *****/
    private String buildSubjectJson(SparseArray<String> localPaths) {
        // Writes the paths as a JSON array of quoted strings in key order: keys 0 and 1 holding u0
        // and u1 give ["u0","u1"]. submitAnswer never passes an empty array here.
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        final SparseArray<String> temp = sortByKey(localPaths);
        for (int i = 0; i < localPaths.size(); i++) {
            int key = temp.keyAt(i);
            sb.append("\"").append(temp.get(key)).append("\"").append(",");
        }
        if (temp.size() != 0){
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Collects the keys, sorts them ascending and appends each entry in that order to a new
     * SparseArray, so picture 0 comes first in the result.
     */
    private SparseArray<String> sortByKey(SparseArray<String> localPaths) {//排序
        SparseArray<String> sorted = new SparseArray<>();
        List<Integer> keyList = new ArrayList<>();
        for (int i = 0; i < localPaths.size(); i++) {
            keyList.add(localPaths.keyAt(i));
        }
        Collections.sort(keyList);

        for (int i = 0; i < keyList.size(); i++) {
            int key = keyList.get(i);
            sorted.append(key,localPaths.get(key));
        }
        return sorted;
    }

    /**
     * Runs on the thread started by submitWithUpload. Entries that are already remote are copied
     * to uploadedPaths under the same key; each local entry has its prefix stripped, is prepared
     * by Utils.prepareLocalFile and then uploaded, and the returned URL is stored under its key.
     * Uploads may finish in any order, and the keys keep each URL at its picture's position.
     */
    private void uploadImages() {
        for (int i = 0; i < localPaths.size(); i++) {
            try {
                final int key = localPaths.keyAt(i);
                if (!localPaths.get(key).startsWith("file://")) {
                    uploadedPaths.append(key,localPaths.get(key));
                } else {
                    Utils.prepareLocalFile(DaoXueClassActivity.this,stripFilePrefix(localPaths.get(key).toString()), new Utils.LocalFileCallback() {
                        @Override
                        public void onFileReady(String file) {
                            HttpHelper
                                    .uploadFile(DaoXueClassActivity.this, Utils.getUploadUrl(DaoXueClassActivity.this))
                                    .file(file)
                                    .upload(new NormalCallBack() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            handleResult((BaseModel<UploadFileModel>)o);
                                        }

                                        @Override
                                        public void onFail(ws_ret baseModel) {
                                            // dismissLoading and showToast check for a destroyed
                                            // activity and run on the UI thread, so this callback
                                            // does not have to.
                                            dismissLoading();
                                            showToast("上传失败，请重新上传！");
                                        }

                                        public void handleResult(BaseModel<UploadFileModel> model) {
                                            if (model != null) {
                                                uploadedPaths.append(key,model.getData().getUrl());
                                                // Only upload callbacks run this check. Example: one
                                                // remote and two local pictures reach counts 1, 2
                                                // and then 3 of 3, and only the last upload triggers
                                                // submitAttachments.
                                                if (uploadedPaths.size() == localPaths.size()) {
                                                    submitAttachments(uploadedPaths);
                                                }
                                            }
                                        }
                                    });
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception for one entry hides loading and toasts, and the loop then continues
                // with the next entry.
                dismissLoading();
                showToast("上传失败，请重新上传！");
            }
        }
    }

    /**
     * Registers the uploaded files in one batch, with oss_id 1, status 0 and the upload hash. Only
     * success continues to submitAnswer with the server URLs, whose onAfter hides loading; failure
     * hides loading here and shows the server message.
     */
    private void submitAttachments(final SparseArray<String> serverPaths) {
        HttpHelper.post(this, "attachment/add_batch")
                .addParams("attachment", buildAttachmentJson())
                .addParams("hash", getUploadHash())
                .addParams("oss_id", String.valueOf(1))
                .addParams("status", String.valueOf(0))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        handleResult((ws_ret)data);
                    }

                    @Override
                    public void onFail(ws_ret baseModel) {
                        hideLoading();
                        ToastUtils.show(bottomRecycler,baseModel.getMsg());
                    }

                    public void handleResult(ws_ret result) {
                        submitAnswer( serverPaths);
                    }
                });
    }

    /**
     * Can be called from any thread: it returns if the activity is destroyed, else hides loading
     * on the UI thread. isDestroyed needs API 17, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void dismissLoading() {
        if (isDestroyed())
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }
    /**
     * Same guard and thread hop as dismissLoading, for a toast anchored on the main list.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showToast(final String tips) {
        if (isDestroyed())
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(baseRecycler, tips);
            }
        });
    }
    private boolean allUploaded() {
        for (int i = 0; i < localPaths.size(); i++) {
            int key = localPaths.keyAt(i);
            if (localPaths.get(key).startsWith("file://")) {
                return false;
            }
        }
        return true;
    }
    private String stripFilePrefix(String s) {
        return s.substring(7, s.length());
    }
    /**
     * Reuses one LoadingDialog; each call registers the result listener again, and that listener
     * toasts the message and closes the dialog if it is showing.
     */
    @Override
    public void showLoadingDialog(){
        if (loadingDialog == null){
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        loadingDialog.setOnResultListener(new LoadingDialog.OnResultListener() {
            @Override
            public void onResult(String msg) {
                ToastUtils.show(bottomRecycler,msg);
                if (loadingDialog.getDialog().isShowing()){
                    loadingDialog.getDialog().dismiss();
                }
            }
        });
    }
    /**
     * Back goes to the player first; when the player does not take it, an open video overlay is
     * released and hidden, and only then does exitPage decide whether to leave.
     */
    @Override
    public void onBackPressed() {
        if (JCVideoPlayer.backPress()) {
        }else {
            if (videoLayout.getVisibility() == View.VISIBLE){
                videoPlayer.release();
                videoLayout.setVisibility(View.GONE);
            }else {
                exitPage();
            }
        }
    }
    /**
     * Leaves at once when there is no course. While answering, an unsubmitted screen asks before
     * discarding the answers; while self-marking, unsent marks with picked pictures ask before
     * leaving. Every other case simply finishes.
     */
    private void exitPage() {
        if (msgText.getText().toString().equals("暂无课程")){
            finish();
        }else {
            if (type ==2){
                // isSubmit is set when the submit response arrives, so after a submit back leaves
                // without asking.
                if (isSubmit){
                    finish();
                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("您的答案还未提交，返回列表答案将被清空");
                    builder.setCancelable(false);
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.show();
                }
            }else {
                if (type ==1){
                    String unanswered = unansweredIndexes(true);
                    // finish is set only after self-marking succeeds; before that, a confirm
                    // appears only when pictures are in imgList.
                    if (finish){
                        finish();
                    }else {
                        String unfinished ="";
                        for (int i = 0; i < answerList.size(); i++) {
                            unfinished+=answerList.get(i).getNumber()+"、";
                        }
                        if (imgList.size() !=0){
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage("主观题还未自批，返回列表本次自批将被清空，确认返回吗？");
                            builder.setCancelable(false);
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            builder.show();
                        }else {
                            finish();
                        }
                    }
                }else {
                    finish();
                }
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing video whenever the screen pauses; the overlay's visibility stays as it
        // was.
        JCVideoPlayer.releaseAllVideos();
    }
}
