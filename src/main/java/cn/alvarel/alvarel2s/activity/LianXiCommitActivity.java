/*
 * Shows one exercise to a student and drives answering, correcting and resubmitting it. loadDetail
 * fetches the exercise and then chains into loadAnswers, whose handlers reshape the response into
 * the objective and subjective lists, counters and type names held in fields. updateCommitButton
 * and refreshAdapter then render a three-row list of header, objective section and subjective
 * section, and every bind method branches on the exercise status number. Submission goes through
 * uploadAndSubmit, which uploads local images on a worker thread, registers them with
 * submitAttachments and then calls one of three submit methods. Success posts event 10008 and
 * calls reload, which clears the fields before loading again; an incoming event 10007 also calls
 * reload.
 */
package cn.alvarel.alvarel2s.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.adapter.BaseAdapter;
import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.adapter.ImageAdapter;
import cn.alvarel.alvarel2s.adapter.NormalAdapter;
import cn.alvarel.alvarel2s.adapter.OnItemClickListener;
import cn.alvarel.alvarel2s.event.EventMessage;
import cn.alvarel.alvarel2s.response.AnswerJsonModel;
import cn.alvarel.alvarel2s.response.AttachModel;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.ExAnswerImgModel;
import cn.alvarel.alvarel2s.response.ExMyAnswerModel;
import cn.alvarel.alvarel2s.response.ExerciseDetailModel;
import cn.alvarel.alvarel2s.response.LianXiWeiKeModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.response.UploadFileModel;
import cn.alvarel.alvarel2s.service.DownLoaderService;
import cn.alvarel.alvarel2s.utils.ExpandHelper;
import cn.alvarel.alvarel2s.utils.FileUtils;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.ToastUtils;
import cn.alvarel.alvarel2s.utils.Utils;
import cn.alvarel.alvarel2s.widget.IconTextView;
import cn.alvarel.alvarel2s.widget.WeikeListPopup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_lian_xi_commit)
public class LianXiCommitActivity extends BaseToolbarActivity {

    /**
     * Outer list that holds the three fixed rows; it is also the anchor view for every toast this
     * screen shows.
     */
    @ViewById(R.id.rlvExDetail)
    RecyclerView rlv;
    /**
     * Commit button whose label, visibility and clickability are set by updateCommitButton from
     * the status; its clicks arrive in onCommitClick.
     */
    @ViewById(R.id.btnEXCommit)
    TextView btn;

    private int exerciseId;//练习id
    private String courseName;//科目名称
    private int actKeyDefault = 1;//练习活动
    private String isErrorBen;//为"1"时显示错题本入口
    private String functionName;//功课名称

    private int objectiveTotal = 0;//客观题总数
    private int objectiveErrorCount = 0;//客观题错误数
    private int subjectTotal = 0;//主观题总数
    private int subjectErrorCount = 0;//主观题错误数

    /**
     * Outer three-row adapter, built once by refreshAdapter and only refreshed on later loads.
     */
    private BaseAdapter adapter;
    /**
     * Grid adapter for the subjective answer images, built once by bindAnswerImages and reused
     * across reloads, so its callbacks always read the current imgModels list.
     */
    private cn.alvarel.alvarel2s.adapter.base.BaseAdapter imgAdapter;
    private boolean isExtend = true;//题目详情是否展开
    private boolean isExtend2 = true;//客观题作答列表是否展开
    private boolean isCorrectStatus = false;//是否主观题订正状态
    private boolean isHasSubject = false;//是否有主观题
    private boolean isHasObjective = false;//是否有客观题

    /**
     * Each objective group adds its type name plus a trailing comma; handleObjective drops the
     * last comma and joinUnique removes repeats before the name is shown.
     */
    private StringBuffer objTypeName = new StringBuffer();//客观题题型名
    private StringBuffer subTypeName = new StringBuffer();//主观题题型名

    /**
     * Set in loadDetail before loadAnswers starts, so every handler and bind method can read its
     * status without a null check.
     */
    private ExerciseDetailModel exerciseDetailModel;
    private int existLate;//是否允许迟交
    /**
     * Window attributes reused to dim the screen while the weike popup is open and to restore it
     * when the popup closes.
     */
    private WindowManager.LayoutParams lp;
    //客观题
    private List<ExMyAnswerModel.ObjectiveEntity> objListModels = new ArrayList<>();//客观题list
    private List<ExMyAnswerModel.SubjectEntity.DetailsEntity.ListEntity> subListModels = new ArrayList<>();
    private List<ExMyAnswerModel.ObjectiveEntity.ErrorEntity> objErrorModels = new ArrayList<>();//客观题错题Error
    private List<ExMyAnswerModel.SubjectEntity.ErrorEntity> subErrorModels = new ArrayList<>();//主观题错题Error
    private List<ExMyAnswerModel.SubjectEntity.DetailsEntity> subDetailsModels = new ArrayList<>();//主观题Details
    /**
     * Working list of answer images in grid order; positions in this list become the keys of iList
     * and iNetWork, and the image adapter draws one cell per entry.
     */
    private List<ExAnswerImgModel> imgModels = new ArrayList<>();//图片list
    /**
     * Snapshot of the images the server returned, taken in handleSubject; the edit cancel button
     * copies it back into imgModels.
     */
    private List<ExAnswerImgModel> mImgModels = new ArrayList<>();
    private SparseArray<String> iList = new SparseArray<>();//要提交的图片，key为图片在列表中的位置
    /**
     * Filled by uploadAndSubmit or uploadImages under the same keys as iList, then read by
     * buildImageUrls and buildAttachmentJson.
     */
    private SparseArray<String> iNetWork = new SparseArray<>();//上传后的图片url
    /**
     * Sets the limit of nine new images on top of what exists, and lets onBackPressed spot unsaved
     * pictures when imgModels grows past it.
     */
    private int baseSize = 0;//已有的图片数
    /**
     * Number of images the picker may still return, worked out afresh by each pickImages call.
     */
    private int count = 0;
    /**
     * JSON of the chosen objective options, built in onCommitClick; it is empty when objective
     * answers are not sent, and submitAnswers posts it as answer_data.
     */
    private String answerData;
    /**
     * Comma-joined list of uploaded image URLs from buildImageUrls, posted by all three submit
     * methods.
     */
    private String answerPic;
    /**
     * Raised by images picked while editing at status 2 and lowered when a correction image is
     * deleted; the grid stops offering an add tile when it reaches 9.
     */
    private int correctCount = 0;//订正图片数
    private int originalCorrectCount = 0;//已有的订正图片数
    private boolean isEdit = false;//已提交的主观题图片是否处于编辑状态
    /**
     * Read from the answers response; the code branches on 0, 1 and 2, and 2 together with
     * subjective questions sends the student to the self-grading screen.
     */
    private int needCorrect;//批阅方式

    /**
     * Hash from the answers response; resourceHashOrDefault sends it with every submission and
     * falls back to a generated one when it is empty.
     */
    private String resourceHash;
    /**
     * Read from the answers response; 0 lets the objective section offer its correction entry, any
     * other value keeps that entry hidden.
     */
    private int correctObjective;
    /**
     * Read from the answers response; 0 is required before the commit button turns into the
     * correction button or the add tile shows at status 3, 4 or late 7.
     */
    private int correctSubject;

    /**
     * Weike items for the question last tapped; loadWeikeList replaces the contents and the popup
     * reads them by position.
     */
    private ArrayList<LianXiWeiKeModel.ListEntity> wList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so receiverEventBus gets events for the
        // whole life of the activity.
        EventBus.getDefault().register(this);
        exerciseId = getIntent().getExtras().getInt("exercise_id");
        courseName = getIntent().getExtras().getString("course_name");
        actKeyDefault = getIntent().getExtras().getInt("activity_key");
        // Bundle.getInt returns 0 for a missing key, so an absent extra becomes "0" and the error
        // book entry stays hidden.
        isErrorBen = String.valueOf(getIntent().getExtras().getInt("is_error_ben"));
        functionName = getIntent().getExtras().getString("function_name");

    }

    @AfterViews
    void initViews() {
        // With activity key 1 the title is function name and course name; otherwise the course
        // name, a separator character and 练习 (exercise).
        String title = actKeyDefault == 1 ? (functionName + " " + courseName) : (courseName + "\ufe63练习");
        setToolbarTitle(title);
        // Loading starts only once the views are bound, because the answer handler writes to btn
        // and to the list.
        loadDetail();
    }

    public void loadDetail() {
        showLoading();
        // Fetches the exercise itself; loadAnswers is called only from the success handler, so the
        // answers are never handled before exerciseDetailModel exists.
        HttpHelper.get(this, "exercise/show")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        handleDetail((BaseModel<ExerciseDetailModel>) result);
                    }

                    @Override
                    public void onAfter() {
                        // The loading indicator is not closed here on success, because loadAnswers
                        // is still running and closes it in its own onAfter.
                        super.onAfter();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        dismissLoading();
                        ToastUtils.show(rlv, ret.getMsg());
                    }

                    // When the response has no data nothing is stored and loadAnswers is not
                    // called.
                    public void handleDetail(BaseModel<ExerciseDetailModel> exerciseDetailModelBaseModel) {
                        if (exerciseDetailModelBaseModel.getData() != null) {
                            // Activity key 1 forces status 5 on the model before it is stored, so
                            // every later status check on this screen sees 5 whatever the server
                            // sent.
                            if (actKeyDefault == 1) {
                                exerciseDetailModelBaseModel.getData().setStatus(5);
                            }
                            exerciseDetailModel = exerciseDetailModelBaseModel.getData();
                            existLate = exerciseDetailModel.getExist_late();
                            // Chained here so that both requests run in order and share one
                            // loading indicator.
                            loadAnswers();
                        }
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        dismissLoading();
                        ToastUtils.show(rlv, ret.getMsg());
                    }
                });
    }

    //加载答案
    public void loadAnswers() {
        // Fetches the student's own answers; its handler fills all lists and counters and then
        // renders.
        HttpHelper.get(this, "exercise/my_answers")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addHeader("k12av", "1.1")
                .build().
                execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        handleAnswers((BaseModel<ExMyAnswerModel>) result);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Closes the indicator opened by loadDetail, whether this request
                        // succeeded or failed.
                        dismissLoading();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        ToastUtils.show(rlv, ret.getMsg());
                    }


                    // The order matters: both handlers must fill the counters and flags before
                    // updateCommitButton and refreshAdapter read them.
                    public void handleAnswers(BaseModel<ExMyAnswerModel> exMyAnswerModel) {
                        if (exMyAnswerModel.getData() != null) {
                            needCorrect = exMyAnswerModel.getData().getNeed_correct();
                            correctObjective = exMyAnswerModel.getData().getCorrect_objective();
                            correctSubject = exMyAnswerModel.getData().getCorrect_subject();
                            // The response field is named resource_has; its value is kept as
                            // resourceHash for later submissions.
                            resourceHash = exMyAnswerModel.getData().getResource_has();
                            if (exMyAnswerModel.getData().getObjective() != null) {
                                handleObjective(exMyAnswerModel);
                            }
                            if (exMyAnswerModel.getData().getSubject() != null) {
                                handleSubject(exMyAnswerModel);
                            }
                            // The button is set before the rows are bound, and the binds later
                            // read isCorrectStatus that this call may set.
                            updateCommitButton();
                            refreshAdapter();
                            // At status 1 with subjective questions and self-grading mode 2, a
                            // dialog without a cancel button moves the student to the self-grading
                            // screen and closes this one.
                            if (exerciseDetailModel.getStatus() == 1 && isHasSubject && needCorrect == 2) {
                                new AlertDialog.Builder(LianXiCommitActivity.this).setMessage("主观题需进行自批才能完成本次练习")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                LianXiZipiNotItemActivity_
                                                        .intent(LianXiCommitActivity.this).extra("exercise_id", exerciseId).start();//自批
                                                dialog.dismiss();
                                                finish();
                                            }
                                        }).create().show();
                            }
                        }
                    }
                });
    }

    //处理客观题
    private void handleObjective(BaseModel<ExMyAnswerModel> exMyAnswerModel) {
        // For each objective group this counts errors and questions, collects the type name,
        // flattens sub-questions into the group, builds option entries, and adds the group to
        // objListModels.
        for (int i = 0; i < exMyAnswerModel.getData().getObjective().size(); i++) {
            // Set inside the loop, so an empty objective list leaves the flag false and the
            // objective section hidden.
            isHasObjective = true;
            if (exMyAnswerModel.getData().getObjective().get(i).getError() != null) {
                // Error entries are both counted and collected; objErrorModels later drives the
                // wrong-number grid.
                objectiveErrorCount += exMyAnswerModel.getData().getObjective().get(i).getError().size();
                objErrorModels.addAll(exMyAnswerModel.getData().getObjective().get(i).getError());
            }
            // The group's own count, not the number of detail rows, gives the total shown as 共N题
            // (N questions in all).
            objectiveTotal += exMyAnswerModel.getData().getObjective().get(i).getCount();
            // Type 1 adds 选择题 (choice) and type 2 adds 判断题 (true or false); other types add no
            // name.
            if (exMyAnswerModel.getData().getObjective().get(i).getType_id() == 1) {
                objTypeName.append("选择题").append(",");
            } else if (exMyAnswerModel.getData().getObjective().get(i).getType_id() == 2) {
                objTypeName.append("判断题").append(",");
            }
            // The size is read on every pass, so sub-questions appended below are visited by this
            // same loop and also get the type id and option list.
            for (int j = 0; j < exMyAnswerModel.getData().getObjective().get(i).getDetails().size(); j++) {
                exMyAnswerModel.getData().getObjective().get(i).getDetails().get(j)
                        .setType_id(exMyAnswerModel.getData().getObjective().get(i).getType_id());
                // True-or-false questions get the fixed options "1,0", which become two option
                // entries; the item binder shows "0" as the wrong icon and "1" as the right icon.
                if (exMyAnswerModel.getData().getObjective().get(i).getType_id() == 2) {
                    exMyAnswerModel.getData().getObjective().get(i).getDetails().get(j).setOption("1,0");
                }
                //把小题展开到同一级
                if (exMyAnswerModel.getData().getObjective().get(i).getDetails().get(j).getChild() != null && exMyAnswerModel.getData().getObjective().get(i).getDetails().get(j).getChild().size() != 0) {
                    // Each child is copied field by field into a new detail and added to the end
                    // of the same list, so sub-questions sit at the same level as their parents.
                    for (int k = 0; k < exMyAnswerModel.getData().getObjective().get(i).getDetails().get(j).getChild().size(); k++) {
                        ExMyAnswerModel.ObjectiveEntity.DetailsEntity dEntity = new ExMyAnswerModel.ObjectiveEntity.DetailsEntity();
                        dEntity.setTitle(exMyAnswerModel.getData().getObjective().get(i).getDetails().get(j).getChild().get(k).getTitle());
                        dEntity.setId(exMyAnswerModel.getData().getObjective().get(i).getDetails().get(j).getChild().get(k).getId());
                        dEntity.setMy_answer(exMyAnswerModel.getData().getObjective().get(i).getDetails().get(j).getChild().get(k).getMy_answer());
                        dEntity.setAnswer(exMyAnswerModel.getData().getObjective().get(i).getDetails().get(j).getChild().get(k).getAnswer());
                        dEntity.setIs_right(exMyAnswerModel.getData().getObjective().get(i).getDetails().get(j).getChild().get(k).getIs_right());
                        dEntity.setNumber(exMyAnswerModel.getData().getObjective().get(i).getDetails().get(j).getChild().get(k).getNumber());
                        dEntity.setMy_correct(exMyAnswerModel.getData().getObjective().get(i).getDetails().get(j).getChild().get(k).getMy_correct());
                        dEntity.setOption(exMyAnswerModel.getData().getObjective().get(i).getDetails().get(j).getChild().get(k).getOption());
                        dEntity.setWeike(exMyAnswerModel.getData().getObjective().get(i).getDetails().get(j).getChild().get(k).getWeike());
                        dEntity.setUuid(exMyAnswerModel.getData().getObjective().get(i).getDetails().get(j).getChild().get(k).getUuid());
                        exMyAnswerModel.getData().getObjective().get(i).getDetails().add(dEntity);
                    }
                }
                // The comma-separated option string becomes one unchecked option entry per value;
                // for example "A,B,C,D" gives four entries that the student toggles.
                String[] optionValues = exMyAnswerModel.getData().getObjective().get(i).getDetails().get(j).getOption().split(",");
                List<ExMyAnswerModel.ObjectiveEntity.DetailsEntity.OptionEntity> mList = new ArrayList<>();
                for (int k = 0; k < optionValues.length; k++) {
                    mList.add(new ExMyAnswerModel.ObjectiveEntity.DetailsEntity.OptionEntity(optionValues[k], false));
                }
                exMyAnswerModel.getData().getObjective().get(i).getDetails().get(j).setOptions(mList);
            }
            // The group keeps the server's list object, so the flattening and the removals below
            // act on the same details that are rendered.
            objListModels.add(exMyAnswerModel.getData().getObjective().get(i));
        }
        // Drops the trailing comma; for example "选择题,判断题," becomes "选择题,判断题".
        if (objTypeName.length() > 0) {
            objTypeName.deleteCharAt(objTypeName.length() - 1);
        }
        for (int i = 0; i < objListModels.size(); i++) {
            for (int j = 0; j < objListModels.get(i).getDetails().size(); j++) {
                // Details with an empty answer are removed; j is stepped back because the next
                // element moves into the removed slot. Parent questions whose answers sit on their
                // children drop out here.
                if (TextUtils.isEmpty(objListModels.get(i).getDetails().get(j).getAnswer())) {
                    objListModels.get(i).getDetails().remove(j);
                    j--;
                }
            }
            // After flattening, children are at the end of the list; sorting by id puts each
            // question back into id order.
            sortObjectiveDetails(objListModels.get(i).getDetails());
        }
    }

    //处理主观题
    private void handleSubject(BaseModel<ExMyAnswerModel> exMyAnswerModel) {
        // Each original answer image is shown with its annotated version when one exists,
        // otherwise the original; these are neither correction nor new images.
        if (exMyAnswerModel.getData().getSubject().getAnswer() != null && exMyAnswerModel.getData().getSubject().getAnswer().size() != 0) {
            for (int i = 0; i < exMyAnswerModel.getData().getSubject().getAnswer().size(); i++) {
                if (!TextUtils.isEmpty(exMyAnswerModel.getData().getSubject().getAnswer().get(i).getPostil())) {
                    imgModels.add(new ExAnswerImgModel(exMyAnswerModel.getData().getSubject().getAnswer().get(i).getPostil(), false, false));
                } else {
                    imgModels.add(new ExAnswerImgModel(exMyAnswerModel.getData().getSubject().getAnswer().get(i).getOriginal(), false, false));
                }
            }
        }
        // Correction images follow the answer images, are flagged as corrections, and are counted
        // into correctCount.
        if (exMyAnswerModel.getData().getSubject().getCorrect() != null && exMyAnswerModel.getData().getSubject().getCorrect().size() != 0) {
            for (int i = 0; i < exMyAnswerModel.getData().getSubject().getCorrect().size(); i++) {
                correctCount++;
                if (!TextUtils.isEmpty(exMyAnswerModel.getData().getSubject().getCorrect().get(i).getPostil())) {
                    imgModels.add(new ExAnswerImgModel(exMyAnswerModel.getData().getSubject().getCorrect().get(i).getPostil(), true, false));
                } else {
                    imgModels.add(new ExAnswerImgModel(exMyAnswerModel.getData().getSubject().getCorrect().get(i).getOriginal(), true, false));
                }
            }
            // Kept so that cancelling an edit can put correctCount back to what the server
            // returned.
            originalCorrectCount = correctCount;
        }
        // The snapshot holds the same entries as imgModels, so the cancel button restores the
        // server's images in their original order.
        if (imgModels.size() != 0) {
            mImgModels.addAll(imgModels);
        }
        // Counts both answer and correction images; the 9-image limits and the back-press check
        // are measured from this number.
        baseSize = imgModels.size();
        // Error entries fill the subjective wrong-number grid, and their count is shown as N题错误 (N
        // wrong).
        if (exMyAnswerModel.getData().getSubject().getError() != null) {
            subErrorModels.addAll(exMyAnswerModel.getData().getSubject().getError());
            subjectErrorCount = subjectErrorCount + exMyAnswerModel.getData().getSubject().getError().size();
        }
        // Only a non-empty details list marks the exercise as having subjective questions; an
        // answer image alone does not.
        if (exMyAnswerModel.getData().getSubject().getDetails() != null && exMyAnswerModel.getData().getSubject().getDetails().size() != 0) {
            isHasSubject = true;
            for (int i = 0; i < exMyAnswerModel.getData().getSubject().getDetails().size(); i++) {
                // The size is read on every pass, so children appended below are visited too and
                // add their type names as well.
                for (int j = 0; j < exMyAnswerModel.getData().getSubject().getDetails().get(i).getList().size(); j++) {
                    // A name is added for every question rather than once per group, so repeats
                    // are common; joinUnique removes them before display.
                    if (exMyAnswerModel.getData().getSubject().getDetails().get(i).getType_id() == 3) {
                        subTypeName.append("填空题").append(",");
                    } else if (exMyAnswerModel.getData().getSubject().getDetails().get(i).getType_id() == 4) {
                        subTypeName.append("解答题").append(",");
                    }
                    // Children are copied into new list entries and appended to the same list, so
                    // they can be shown and sorted next to top-level questions.
                    if (exMyAnswerModel.getData().getSubject().getDetails().get(i).getList().get(j).getChild() != null && exMyAnswerModel.getData().getSubject().getDetails().get(i).getList().get(j).getChild().size() != 0) {
                        for (int k = 0; k < exMyAnswerModel.getData().getSubject().getDetails().get(i).getList().get(j).getChild().size(); k++) {
                            ExMyAnswerModel.SubjectEntity.DetailsEntity.ListEntity entity = new ExMyAnswerModel.SubjectEntity.DetailsEntity.ListEntity();
                            entity.setId(exMyAnswerModel.getData().getSubject().getDetails().get(i).getList().get(j).getChild().get(k).getId());
                            entity.setIs_right(exMyAnswerModel.getData().getSubject().getDetails().get(i).getList().get(j).getChild().get(k).getIs_right());
                            entity.setNumber(exMyAnswerModel.getData().getSubject().getDetails().get(i).getList().get(j).getChild().get(k).getNumber());
                            entity.setTitle(exMyAnswerModel.getData().getSubject().getDetails().get(i).getList().get(j).getChild().get(k).getTitle());
                            entity.setWeike(exMyAnswerModel.getData().getSubject().getDetails().get(i).getList().get(j).getChild().get(k).getWeike());
                            entity.setUuid(exMyAnswerModel.getData().getSubject().getDetails().get(i).getList().get(j).getChild().get(k).getUuid());
                            exMyAnswerModel.getData().getSubject().getDetails().get(i).getList().add(entity);
                        }
                    }
                }
                subDetailsModels.add(exMyAnswerModel.getData().getSubject().getDetails().get(i));
            }
            // Only the trailing comma is removed; repeats stay until joinUnique.
            if (subTypeName.length() > 0) {
                subTypeName.deleteCharAt(subTypeName.length() - 1);
            }
        }
        // Parents whose children were copied out are removed, so each question is counted once;
        // stepping j back keeps the loop from skipping the next entry.
        for (int i = 0; i < subDetailsModels.size(); i++) {
            for (int j = 0; j < subDetailsModels.get(i).getList().size(); j++) {
                if (subDetailsModels.get(i).getList().get(j).getChild() != null && subDetailsModels.get(i).getList().get(j).getChild().size() != 0) {
                    subDetailsModels.get(i).getList().remove(j);
                    j--;
                }
            }
        }
        // Counting happens before the weike filter, so the total covers every subjective question,
        // not just those with a weike.
        for (int i = 0; i < subDetailsModels.size(); i++) {
            subjectTotal += subDetailsModels.get(i).getList().size();
            for (int j = 0; j < subDetailsModels.get(i).getList().size(); j++) {
                // Questions with no weike are removed, so the lists that remain feed only the
                // weike grid.
                if (TextUtils.isEmpty(subDetailsModels.get(i).getList().get(j).getWeike())) {
                    subDetailsModels.get(i).getList().remove(j);
                    j--;
                }
            }
            // Brings appended children back into id order next to the top-level questions.
            sortSubjectDetails(subDetailsModels.get(i).getList());
        }
    }

    /**
     * The first matching branch wins, so a status named in an earlier test never reaches the later
     * ones.
     */
    private void updateCommitButton() {
        // Statuses 1, 2, 5 and 6, and 7 without late submission allowed, hide the button and make
        // it unclickable.
        if ((exerciseDetailModel.getStatus() == 7 && existLate == 0) || exerciseDetailModel.getStatus() == 6 || exerciseDetailModel.getStatus() == 5 || exerciseDetailModel.getStatus() == 1 || exerciseDetailModel.getStatus() == 2) {
            btn.setVisibility(View.GONE);
            btn.setClickable(false);
        } else if (exerciseDetailModel.getStatus() == 3 || (exerciseDetailModel.getStatus() == 7 && existLate == 1)) {
            btn.setText("提交练习");
            btn.setClickable(true);
            btn.setVisibility(View.VISIBLE);
        } else {
            // For any other status the button turns into the correction button only when the
            // teacher has not closed subjective correction, subjective questions exist and at
            // least one is wrong.
            if (correctSubject == 0) {
                if (!isHasSubject) {
                    btn.setVisibility(View.GONE);
                    btn.setClickable(false);
                } else if (subErrorModels.isEmpty()) {
                    btn.setVisibility(View.GONE);
                    btn.setClickable(false);
                } else {
                    // Shows 订正练习 (correct exercise) and sets isCorrectStatus, which later makes
                    // submitAttachments call submitSubject rather than submitAnswers.
                    btn.setText("订正练习");
                    isCorrectStatus = true;
                    btn.setVisibility(View.VISIBLE);
                    btn.setClickable(true);
                }
            } else {
                btn.setVisibility(View.GONE);
                btn.setClickable(false);
            }
        }
    }

    private void refreshAdapter() {
        //头部、客观题、主观题三部分
        if (adapter == null) {
            // Built once with exactly three rows: position 0 is the header, 1 the objective
            // section and 2 the subjective section.
            adapter = new BaseAdapter() {
                @Override
                public void bindView(BaseViewHolder holder, int position) {
                    // Each row rebinds fully from the fields, so notifyDataSetChanged after a
                    // reload shows the fresh data.
                    switch (position) {
                        case 0:
                            bindHeader(holder);
                            break;
                        case 1:
                            bindObjectiveSection(holder);
                            break;
                        case 2:
                            bindSubjectSection(holder);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public int getLayoutId(int viewType) {
                    // Layouts are chosen by view type 0, 1 and 2, one per section; any other value
                    // falls through to 0.
                    switch (viewType) {
                        case 0:
                            return R.layout.ex_detail_header_layout;
                        case 1:
                            return R.layout.ex_detai_obj_layout;
                        case 2:
                            return R.layout.ex_detail_sub_layout;
                        default:
                            break;
                    }
                    return 0;
                }

                @Override
                public boolean isLoadMoreEnabled() {
                    return false;
                }

                @Override
                public int getItemCount() {
                    // The row count is fixed at 3; empty sections hide their own contents instead
                    // of leaving the list.
                    return 3;
                }
            };
            LinearLayoutManager manager = new LinearLayoutManager(this);
            // Auto-measure lets the nested lists inside the rows size themselves.
            manager.setAutoMeasureEnabled(true);
            rlv.setLayoutManager(manager);
            rlv.setHasFixedSize(true);
            rlv.setAdapter(adapter);
        } else {
            // On later loads the adapter already exists, so a refresh is enough.
            adapter.notifyDataSetChanged();
        }
    }

    private void bindHeader(BaseViewHolder holder) {
        SimpleDraweeView avatar;
        TextView tvName, tvTime, tvContent, tvStatus;
        TextView tvRangeDate;
        TextView tvRemind;
        RecyclerView rlvImg, rlvFile;
        RelativeLayout rlAnswer;
        RelativeLayout rlErrorBen;
        LinearLayout llImgOrFile;
        LinearLayout expandLayout;
        IconTextView iTvExpand;

        avatar = (SimpleDraweeView) holder.getView(R.id.avatar);
        tvName = (TextView) holder.getView(R.id.tvName);
        tvTime = (TextView) holder.getView(R.id.tvTime);
        tvContent = (TextView) holder.getView(R.id.tvContent);
        tvStatus = (TextView) holder.getView(R.id.tvStatus);

        tvRangeDate = (TextView) holder.getView(R.id.tvRangeDate);
        tvRemind = (TextView) holder.getView(R.id.tvRemind);
        rlvImg = (RecyclerView) holder.getView(R.id.rlvImg);
        rlvFile = (RecyclerView) holder.getView(R.id.rlvFile);

        rlAnswer = (RelativeLayout) holder.getView(R.id.rlAnswer);
        rlErrorBen = (RelativeLayout) holder.getView(R.id.rlErrorBen);
        llImgOrFile = (LinearLayout) holder.getView(R.id.llImgOrFile);


        expandLayout = (LinearLayout) holder.getView(R.id.expandLayout);
        iTvExpand = (IconTextView) holder.getView(R.id.iconExpand);

        // The header shows the teacher's avatar, name, creation time, content and the start~end
        // date range.
        Utils.loadAvatar(this, exerciseDetailModel.getTeacher_name(), String.valueOf(exerciseDetailModel.getSex()), avatar, exerciseDetailModel.getAvatar(), 20);
        // With activity key 1 the status label is hidden; otherwise it shows 去自批 (go self-grade)
        // in red when self-grading is due, or the text Utils gives for the status.
        if (actKeyDefault == 1) {
            tvStatus.setVisibility(View.GONE);
        } else {
            tvStatus.setVisibility(View.VISIBLE);

            if (exerciseDetailModel.getStatus() == 1 && isHasSubject && needCorrect == 2) {
                tvStatus.setText("去自批");
                tvStatus.setBackgroundColor(ContextCompat.getColor(this, R.color._ff2d55));
            } else {
                Utils.setStatusText(tvStatus, exerciseDetailModel.getStatus());
            }
        }

        tvName.setText(exerciseDetailModel.getTeacher_name());
        tvTime.setText(Utils.formatTime(exerciseDetailModel.getCreated() + ""));
        tvContent.setText(exerciseDetailModel.getContent());
        tvRangeDate.setText(Utils.formatDate(exerciseDetailModel.getStart_time() + "", 7) + "~" + Utils.formatDate(exerciseDetailModel.getEnd_time() + "", 7));

        // The error book entry appears only with activity key 1 and the is_error_ben extra equal
        // to 1; its tap opens the error list screen with type_id 0.
        if (actKeyDefault == 1) {
            // isErrorBen holds the is_error_ben extra as text; "1" shows the error book entry.
            if (isErrorBen.equals("1")) {
                rlErrorBen.setVisibility(View.VISIBLE);
                rlErrorBen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ErrorLianXiReviseActivity_.intent(LianXiCommitActivity.this)
                                .extra("type_id", 0)
                                .extra("title", functionName + " " + courseName)
                                .extra("exercise_id", exerciseId)
                                .start();
                    }
                });
            } else {
                rlErrorBen.setVisibility(View.GONE);
            }
        } else {
            rlErrorBen.setVisibility(View.GONE);
        }

        // The answer entry needs display_answers 1 and then depends on the grading mode: with
        // needCorrect 0 it shows at status 1 or 5, otherwise at status 2 or 5.
        if (exerciseDetailModel.getDisplay_answers() == 1) {
            if (needCorrect == 0) {
                if (exerciseDetailModel.getStatus() == 1 || exerciseDetailModel.getStatus() == 5) {
                    rlAnswer.setVisibility(View.VISIBLE);
                } else {
                    rlAnswer.setVisibility(View.GONE);
                }
            } else {
                if (exerciseDetailModel.getStatus() == 2 || exerciseDetailModel.getStatus() == 5) {
                    rlAnswer.setVisibility(View.VISIBLE);
                } else {
                    rlAnswer.setVisibility(View.GONE);
                }
            }
        } else {
            rlAnswer.setVisibility(View.GONE);
        }
        // The listener is set only while the entry is visible, and it opens the answer screen for
        // this exercise.
        if (rlAnswer.getVisibility() == View.VISIBLE) {//显示答案，跳转到练习答案页面
            rlAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExerciseAnswerActivity_.intent(LianXiCommitActivity.this).extra("exercise_id", exerciseId).start();
                }
            });
        }
        // Status 6 explains that the exercise has not started: if_show 0 says submission is not
        // yet possible, 1 says the questions cannot be viewed yet.
        if (exerciseDetailModel.getStatus() == 6) {
            if (exerciseDetailModel.getIf_show() == 0) {
                tvRemind.setText("本次练习还未到开始时间，不支持提交。");
            } else {
                tvRemind.setText("作答时间未到，暂时无法查看练习题目。");
            }
            tvRemind.setVisibility(View.VISIBLE);
            tvRemind.setTextColor(ContextCompat.getColor(this, R.color._bbbbbb));
        } else if (exerciseDetailModel.getStatus() == 7 && existLate == 0) {
            tvRemind.setVisibility(View.VISIBLE);
            tvRemind.setText("本次练习已过提交时间，不支持提交。");
            tvRemind.setTextColor(ContextCompat.getColor(this, R.color._bbbbbb));
        } else if (exerciseDetailModel.getStatus() == 7 && existLate == 1) {//允许迟交
            tvRemind.setVisibility(View.VISIBLE);
            tvRemind.setText("此练习允许迟交");
            tvRemind.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else {
            tvRemind.setVisibility(View.GONE);
        }

        // Images are hidden at status 6 with if_show 1, matching the text that questions cannot be
        // viewed yet; otherwise they are shown and the expand bar is made visible.
        if (exerciseDetailModel.getPicture() != null && exerciseDetailModel.getPicture().size() != 0) {//存在图片
            if (exerciseDetailModel.getStatus() == 6 && exerciseDetailModel.getIf_show() == 1) {
                rlvImg.setVisibility(View.GONE);
            } else {
                expandLayout.setVisibility(View.VISIBLE);
                rlvImg.setVisibility(View.VISIBLE);
                bindImages(rlvImg);
            }
        } else {
            rlvImg.setVisibility(View.GONE);
        }

        // Attachments follow the same rule as the images and also make the expand bar visible.
        if (exerciseDetailModel.getAttachment() != null && exerciseDetailModel.getAttachment().size() != 0) {//存在附件
            if (exerciseDetailModel.getStatus() == 6 && exerciseDetailModel.getIf_show() == 1) {
                rlvFile.setVisibility(View.GONE);
            } else {
                expandLayout.setVisibility(View.VISIBLE);
                rlvFile.setVisibility(View.VISIBLE);
                bindAttachments(rlvFile);
            }
        } else {
            rlvFile.setVisibility(View.GONE);
        }

        // isExtend is a field, so the expanded or collapsed state survives rebinding the header
        // after a reload.
        if (expandLayout.getVisibility() == View.VISIBLE) {
            expandLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When expanded, a tap switches the icon and collapses the block holding the
                    // images and files; the next tap reverses it.
                    if (isExtend) {
                        iTvExpand.setText(getString(R.string.icon_ex_detail_collapse));
                        ExpandHelper.collapse(llImgOrFile);
                    } else {
                        iTvExpand.setText(getString(R.string.icon_ex_detail_expand));
                        ExpandHelper.expand(llImgOrFile);
                    }
                    isExtend = !isExtend;
                }
            });
        }
    }

    //客观题部分
    private void bindObjectiveSection(BaseViewHolder holder) {
        TextView tvTitle;//标题
        TextView tvTiMuName;//题目类型
        TextView tvNum;//题目数量、错题数量
        LinearLayout llErrorDZ;
        RecyclerView rlvErrorNum;//错题号
        TextView tvErrorTitle;
        LinearLayout llDZTitle;
        LinearLayout llClickExpand;
        LinearLayout llObjTile;
        RelativeLayout rlObjTitle;
        RecyclerView rlvDaTi;
        IconTextView iconTarget;

        tvTitle = (TextView) holder.getView(R.id.tvTitle);
        tvTiMuName = (TextView) holder.getView(R.id.tvTiMuName);
        tvNum = (TextView) holder.getView(R.id.tvNum);
        llErrorDZ = (LinearLayout) holder.getView(R.id.llErrorDZ);
        rlvErrorNum = (RecyclerView) holder.getView(R.id.rlvErrorNum);
        tvErrorTitle = (TextView) holder.getView(R.id.tvErrorTitle);
        llDZTitle = (LinearLayout) holder.getView(R.id.llDZTitle);
        llClickExpand = (LinearLayout) holder.getView(R.id.llClickExpand);
        llObjTile = (LinearLayout) holder.getView(R.id.llObjTile);
        rlObjTitle = (RelativeLayout) holder.getView(R.id.rlObjTitle);
        rlvDaTi = (RecyclerView) holder.getView(R.id.rlvDaTi);
        iconTarget = (IconTextView) holder.getView(R.id.iconTarget);

        // The objective block is hidden when questions cannot be viewed yet at status 6, when the
        // deadline passed without late work, or when there are no objective questions.
        if (exerciseDetailModel.getStatus() == 6 && exerciseDetailModel.getIf_show() == 1) {
            llObjTile.setVisibility(View.GONE);
        } else if (exerciseDetailModel.getStatus() == 7 && existLate == 0) {
            llObjTile.setVisibility(View.GONE);
        } else if (!isHasObjective) {
            llObjTile.setVisibility(View.GONE);
        } else {
            tvTitle.setText("客观题");
            // Shows the unique type names in brackets, for example (选择题, 判断题).
            if (!TextUtils.isEmpty(objTypeName.toString())) {
                tvTiMuName.setText("(" + joinUnique(objTypeName) + ")");
            }

            String allQuestion = "共" + objectiveTotal + "题";
            // Before grading only the total is shown; from statuses 1, 2, 4 and 5 on it shows
            // wrong over total, for example 2题错误 / 共10题.
            if (humanUnderStandStatus(exerciseDetailModel.getStatus()) == 0) {
                tvNum.setText(allQuestion);
            } else {
                String errorQuestion = objectiveErrorCount + "题错误" + " / ";
                tvNum.setText(errorQuestion + allQuestion);
            }

            if (!objListModels.isEmpty()) {
                // The wrong-number area appears only at statuses 1, 2, 4 and 5; with no errors it
                // says 全部正确 (all correct) in green and hides the correction link.
                if (humanUnderStandStatus(exerciseDetailModel.getStatus()) == 1) {//展示错题
                    llErrorDZ.setVisibility(View.VISIBLE);
                    if (objErrorModels.isEmpty()) {
                        rlvErrorNum.setVisibility(View.INVISIBLE);
                        llDZTitle.setVisibility(View.GONE);
                        tvErrorTitle.setText("全部正确");
                        tvErrorTitle.setTextColor(ContextCompat.getColor(tvErrorTitle.getContext(), R.color._83d470));
                    } else {
                        tvErrorTitle.setText("错题");
                        tvErrorTitle.setTextColor(ContextCompat.getColor(tvErrorTitle.getContext(), R.color._bbbbbb));
                        // With objective correction still open, the correction link shows only in
                        // grading mode 1 and when the activity key is not 1; modes 0 and 2 hide it
                        // and make the area unclickable.
                        if (correctObjective == 0) {
                            if (needCorrect == 0 || needCorrect == 2) {
                                llDZTitle.setVisibility(View.GONE);
                                llErrorDZ.setClickable(false);
                                llDZTitle.setClickable(false);
                            } else {
                                if (actKeyDefault == 1) {
                                    llDZTitle.setVisibility(View.GONE);
                                } else {
                                    llDZTitle.setVisibility(View.VISIBLE);
                                }
                                llErrorDZ.setClickable(true);
                                llDZTitle.setClickable(true);
                            }
                            rlvErrorNum.setVisibility(View.VISIBLE);
                            // The correction link opens the objective correction screen for this
                            // exercise.
                            llDZTitle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LianXiDZActivity_.intent(LianXiCommitActivity.this).extra("exercise_id", exerciseId).start();
                                }
                            });
                        } else {
                            // Once objective correction is closed only the wrong numbers remain.
                            rlvErrorNum.setVisibility(View.VISIBLE);
                            llDZTitle.setVisibility(View.GONE);
                        }
                        // The numbers come from objErrorModels, which handleObjective filled.
                        bindObjectiveErrors(rlvErrorNum);
                    }
                } else {
                    llErrorDZ.setVisibility(View.GONE);
                }
                // The title bar collapses or expands the per-question list; isExtend2 is a field,
                // so the state survives rebinding.
                rlObjTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isExtend2) {
                            iconTarget.setText(getString(R.string.icon_exercise_shouhui));
                            ExpandHelper.collapse(rlvDaTi);
                        } else {
                            iconTarget.setText(getString(R.string.icon_exercise_zhedie));
                            ExpandHelper.expand(rlvDaTi);
                        }
                        isExtend2 = !isExtend2;
                    }
                });
            } else {
                llErrorDZ.setVisibility(View.GONE);
            }
            // The per-group list is bound in every visible case; it picks answering or result
            // widgets from the status.
            bindObjectiveList(rlvDaTi);
        }
    }

    //主观题部分
    private void bindSubjectSection(BaseViewHolder holder) {
        TextView tvTitle;//标题
        LinearLayout llErrorDZ;
        TextView tvTiMuName;//题目类型
        TextView tvNum;//题目数量、错题数量
        LinearLayout llSubTitle;
        RecyclerView rlvErrorNum;
        TextView tvErrorTitle;
        TextView tvSubDZ;
        RecyclerView rlvWeike;//微课列表
        RecyclerView rlvAnswerImg;//答案图片
        //修改答案
        LinearLayout llUpdateImg;
        LinearLayout llUpdateBtn;
        LinearLayout lLEditBtn;
        TextView tvCancel;
        TextView tvConfirm;

        tvTitle = (TextView) holder.getView(R.id.tvTitle);
        tvTiMuName = (TextView) holder.getView(R.id.tvTiMuName);
        tvNum = (TextView) holder.getView(R.id.tvNum);
        llErrorDZ = (LinearLayout) holder.getView(R.id.llErrorDZ);
        llSubTitle = (LinearLayout) holder.getView(R.id.llSubTile);
        rlvErrorNum = (RecyclerView) holder.getView(R.id.rlvErrorNum);
        tvErrorTitle = (TextView) holder.getView(R.id.tvErrorTitle);
        tvSubDZ = (TextView) holder.getView(R.id.tvSubDZ);
        rlvWeike = (RecyclerView) holder.getView(R.id.rlvSubWeiKe);
        rlvAnswerImg = (RecyclerView) holder.getView(R.id.rlvSubImg);
        llUpdateImg = (LinearLayout) holder.getView(R.id.llUpdateImg);
        llUpdateBtn = (LinearLayout) holder.getView(R.id.llUpdateBtn);
        lLEditBtn = (LinearLayout) holder.getView(R.id.llEditBtn);
        tvCancel = (TextView) holder.getView(R.id.tvCancel);
        tvConfirm = (TextView) holder.getView(R.id.tvConfirm);

        // The same three conditions as the objective block hide the subjective block; it is also
        // hidden when there are no subjective questions.
        if (exerciseDetailModel.getStatus() == 6 && exerciseDetailModel.getIf_show() == 1) {
            llSubTitle.setVisibility(View.GONE);
        } else if (exerciseDetailModel.getStatus() == 7 && existLate == 0) {
            llSubTitle.setVisibility(View.GONE);
        } else if (!isHasSubject) {
            //主观题不存在直接隐藏
            llSubTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText("主观题");
            // Type names are shown once each even though handleSubject added one per question.
            if (!TextUtils.isEmpty(subTypeName.toString())) {
                tvTiMuName.setText("(" + joinUnique(subTypeName) + ")");
            }

            String allQuestion = "共" + subjectTotal + "题";
            // Totals follow the same status rule as the objective section.
            if (humanUnderStandStatus(exerciseDetailModel.getStatus()) == 0) {
                tvNum.setText(allQuestion);
            } else {
                String errorQuestion = subjectErrorCount + "题错误" + " / ";
                tvNum.setText(errorQuestion + allQuestion);
            }

            if (isHasSubject) {
                if (humanUnderStandStatus(exerciseDetailModel.getStatus()) == 0) {
                    llErrorDZ.setVisibility(View.GONE);
                } else {
                    llErrorDZ.setVisibility(View.VISIBLE);
                }
            } else {
                llErrorDZ.setVisibility(View.GONE);
            }

            // Status 1 hides wrong numbers and the correction link; the note says the teacher has
            // not graded yet, unless self-grading is due, where the note is blank.
            if (exerciseDetailModel.getStatus() == 1) {
                rlvErrorNum.setVisibility(View.INVISIBLE);
                tvSubDZ.setVisibility(View.GONE);
                if (isHasSubject && needCorrect == 2) {
                    tvErrorTitle.setText("");
                } else {
                    tvErrorTitle.setText("老师还未批阅，请耐心等待。");
                    tvErrorTitle.setTextColor(ContextCompat.getColor(tvErrorTitle.getContext(), R.color._bbbbbb));
                }
            } else if (exerciseDetailModel.getStatus() == 4 || exerciseDetailModel.getStatus() == 2 || exerciseDetailModel.getStatus() == 5) {
                // At statuses 2, 4 and 5, wrong subjective answers show their numbers; otherwise
                // 全部正确 (all correct) is shown in green.
                if (subErrorModels.size() != 0) {
                    rlvErrorNum.setVisibility(View.VISIBLE);
                    tvErrorTitle.setText("错题");
                    tvErrorTitle.setTextColor(ContextCompat.getColor(tvErrorTitle.getContext(), R.color._bbbbbb));
                    // The subjective correction link follows the objective rule: correction open,
                    // grading mode 1 and activity key not 1.
                    if (correctSubject == 0) {
                        if (needCorrect == 0 || needCorrect == 2) {
                            tvSubDZ.setVisibility(View.GONE);
                        } else {
                            if (actKeyDefault == 1) {
                                tvSubDZ.setVisibility(View.GONE);
                            } else {
                                tvSubDZ.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        tvSubDZ.setVisibility(View.GONE);
                    }
                    bindSubjectErrors(rlvErrorNum);
                } else {
                    rlvErrorNum.setVisibility(View.GONE);
                    tvSubDZ.setVisibility(View.GONE);
                    tvErrorTitle.setText("全部正确");
                    tvErrorTitle.setTextColor(ContextCompat.getColor(tvErrorTitle.getContext(), R.color._83d470));
                }
            }

            // Counts the groups left with no questions after the weike filter. The weike list is
            // hidden when all of them are empty; e.g. 3 empty groups give emptyGroups 3.
            int emptyGroups = 0;
            for (int i = 0; i < subDetailsModels.size(); i++) {
                if (subDetailsModels.get(i).getList() == null || subDetailsModels.get(i).getList().size() == 0) {
                    emptyGroups++;
                }
            }
            // When every group is empty after the weike filter the weike list is hidden; otherwise
            // it follows the same status and grading-mode rule as the answer entry in the header.
            if (emptyGroups == subDetailsModels.size()) {
                rlvWeike.setVisibility(View.GONE);
            } else {
                if (needCorrect == 0) {
                    if (exerciseDetailModel.getStatus() == 1 || exerciseDetailModel.getStatus() == 5) {
                        rlvWeike.setVisibility(View.VISIBLE);
                        bindSubjectList(rlvWeike);
                    } else {
                        rlvWeike.setVisibility(View.GONE);
                    }
                } else {
                    if (exerciseDetailModel.getStatus() == 2 || exerciseDetailModel.getStatus() == 5) {
                        rlvWeike.setVisibility(View.VISIBLE);
                        bindSubjectList(rlvWeike);
                    } else {
                        rlvWeike.setVisibility(View.GONE);
                    }
                }
            }

            // These checks only ever hide the image grid, and bindAnswerImages runs below in every
            // case.
            if (exerciseDetailModel.getStatus() == 6 || (exerciseDetailModel.getStatus() == 7 && existLate == 0)) {
                rlvAnswerImg.setVisibility(View.GONE);
            }
            if ((exerciseDetailModel.getStatus() == 5 || exerciseDetailModel.getStatus() == 2) && !isHasSubject) {
                rlvAnswerImg.setVisibility(View.GONE);
            }
            if ((exerciseDetailModel.getStatus() == 3 || exerciseDetailModel.getStatus() == 4) && !isHasSubject) {
                rlvAnswerImg.setVisibility(View.GONE);
            }

            bindAnswerImages(rlvAnswerImg);
            //显示修改图片
            if (exerciseDetailModel.getStatus() == 1 || exerciseDetailModel.getStatus() == 2) {
                // Outside edit mode the confirm and cancel bar stays hidden; a rebind while
                // editing keeps it as it was.
                if (!isEdit) {
                    llUpdateBtn.setVisibility(View.GONE);
                }
                llUpdateImg.setVisibility(View.VISIBLE);
                lLEditBtn.setVisibility(View.VISIBLE);


                // Entering edit mode swaps the edit button for confirm and cancel and redraws the
                // grid so the delete icons and the add tile appear.
                lLEditBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lLEditBtn.setVisibility(View.GONE);
                        llUpdateBtn.setVisibility(View.VISIBLE);
                        isEdit = true;
                        if (imgAdapter != null) {
                            imgAdapter.notifyDataSetChanged();
                        }
                    }
                });

                // Cancel leaves edit mode and restores both the image list and correctCount from
                // the snapshot taken when the answers were loaded.
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lLEditBtn.setVisibility(View.VISIBLE);
                        llUpdateBtn.setVisibility(View.GONE);
                        isEdit = false;
                        // Without this the add tile limit at status 2 would count images that were
                        // just discarded.
                        correctCount = originalCorrectCount;
                        if (imgModels.size() != 0) {
                            imgModels.clear();
                        }
                        // Copies the entries back; the snapshot list itself is never changed here,
                        // so cancel can be repeated.
                        imgModels.addAll(mImgModels);
                        if (imgAdapter != null) {
                            imgAdapter.notifyDataSetChanged();
                        }
                    }
                });

                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In edit mode this collects at status 1 every new or answer image and at
                        // status 2 every new or correction image, so the request carries the full
                        // replacement set.
                        iList = collectNewImages();
                        if (iList != null && iList.size() != 0) {
                            // uploadAndSubmit sees isEdit still true, so submitAttachments sends
                            // the images through submitSubjectAnswer at status 1 or submitSubject
                            // at status 2.
                            uploadAndSubmit();//提交
                        } else {
                            ToastUtils.show(rlv, "请上传主观题修改图片");
                        }
                    }
                });
            }
        }
    }


    private void bindImages(RecyclerView rlv) {//试题上的图片
        // Shows the exercise's own pictures; a tap opens the full-screen viewer at that picture.
        ImageAdapter adapter = new ImageAdapter(this, exerciseDetailModel.getPicture(), rlv, 2);
        rlv.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                PhotoPagerActivity.start(LianXiCommitActivity.this, exerciseDetailModel.getPicture(), position);
            }
        });
    }


    private void bindAttachments(RecyclerView rlv) {//附件列表
        NormalAdapter<ExerciseDetailModel.AttachmentEntity> adapter = new NormalAdapter<ExerciseDetailModel.AttachmentEntity>
                (exerciseDetailModel.getAttachment(), R.layout.item_exercise_detail_download) {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                ImageView ivDoc;//小图标
                TextView tvTitle, tvSize;
                ivDoc = (ImageView) holder.getView(R.id.exercise_detail_download_doc);
                tvTitle = (TextView) holder.getView(R.id.exercise_detail_download_title);
                tvSize = (TextView) holder.getView(R.id.exercise_detail_download_siez);

                String ftitle = exerciseDetailModel.getAttachment().get(position).getFname();
                String ftype = exerciseDetailModel.getAttachment().get(position).getFtype();
                // The icon is picked from the file type; any type other than Word, Excel,
                // PowerPoint or PDF gets the default icon.
                if (ftype.equals("doc") || ftype.equals("docx")) {
                    ivDoc.setImageResource(R.mipmap.docword);
                } else if (ftype.equals("xls") || ftype.equals("xlsx")) {
                    ivDoc.setImageResource(R.mipmap.docexe);
                } else if (ftype.equals("ppt") || ftype.equals("pptx")) {
                    ivDoc.setImageResource(R.mipmap.docppt);
                } else if (ftype.equals("pdf")) {
                    ivDoc.setImageResource(R.mipmap.docpdf);
                } else {
                    ivDoc.setImageResource(R.mipmap.default_file_img);
                }
                // The extension is added only when the name does not already contain the type; for
                // example "notes" with type "pdf" shows "notes.pdf".
                if (ftitle.contains(ftype)) {
                    tvTitle.setText(ftitle);
                } else {
                    tvTitle.setText(ftitle + "." + ftype);
                }
                // The size string is parsed as a long and formatted for display, such as 1.2 MB.
                tvSize.setText("文件大小：" + Formatter.formatFileSize(LianXiCommitActivity.this, Long.parseLong(exerciseDetailModel.getAttachment().get(position).getFsize())));
            }
        };
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setAutoMeasureEnabled(true);
        rlv.setLayoutManager(manager);
        rlv.setHasFixedSize(true);
        rlv.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only attachments with a file type start a download; the service gets the name,
                // full URL, target folder, display name and a timestamp.
                if (!TextUtils.isEmpty(exerciseDetailModel.getAttachment().get(position).getFtype())) {//文件类型不空
                    Intent intent = new Intent(LianXiCommitActivity.this, DownLoaderService.class);
                    // The last segment of the address is used as the file name; for example
                    // "x/y/z.pdf" gives "z.pdf".
                    String[] names = exerciseDetailModel.getAttachment().get(position).getAddress().split("/");
                    intent.putExtra("DOWN_NAME", names[names.length - 1]);
                    intent.putExtra("DOWN_URL", Utils.getFileUrl(LianXiCommitActivity.this, exerciseDetailModel.getAttachment().get(position).getAddress()));
                    intent.putExtra("DOWN_PATH", Environment.getExternalStorageDirectory().getPath() + "/eduapp");
                    intent.putExtra("DOWN_FILE_NAME", exerciseDetailModel.getAttachment().get(position).getFname());
                    // The current time in milliseconds goes in as only_key, so each tap carries a
                    // different value.
                    intent.putExtra("only_key", System.currentTimeMillis());
                    startService(intent);
                }
            }
        });
    }


    private void bindObjectiveList(RecyclerView rlv) {
        NormalAdapter adapter = new NormalAdapter<ExMyAnswerModel.ObjectiveEntity>(objListModels, R.layout.ex_dz_layout) {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                TextView tvTitle;//一级标题
                RecyclerView rlvAnswerDz;
                tvTitle = (TextView) holder.getView(R.id.tvTitle);
                rlvAnswerDz = (RecyclerView) holder.getView(R.id.rlvAnswerDz);
                // Group titles use Chinese numerals plus the type name, for example 一、选择题.
                tvTitle.setText(Utils.toChineseNumber(objListModels.get(position).getNumber()) + "、" + objListModels.get(position).getType_name());
                final List<ExMyAnswerModel.ObjectiveEntity.DetailsEntity> details = objListModels.get(position).getDetails();
                // Before grading the student answers with option buttons; from statuses 1, 2, 4
                // and 5 on the stored answers and corrections are shown.
                if (humanUnderStandStatus(exerciseDetailModel.getStatus()) == 0) {
                    bindObjectiveDetails(rlvAnswerDz, details);
                } else {
                    bindObjectiveAnswers(rlvAnswerDz, details);
                }
            }
        };
        rlv.setLayoutManager(new LinearLayoutManager(this));
        rlv.setHasFixedSize(true);
        rlv.setAdapter(adapter);
    }

    private void bindSubjectList(RecyclerView rlv) {
        NormalAdapter adapter = new NormalAdapter<ExMyAnswerModel.SubjectEntity.DetailsEntity>(subDetailsModels, R.layout.ex_dz_layout) {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                TextView tvTitle;//一级标题
                RecyclerView rlvAnswerDz;
                tvTitle = (TextView) holder.getView(R.id.tvTitle);
                rlvAnswerDz = (RecyclerView) holder.getView(R.id.rlvAnswerDz);
                tvTitle.setText(Utils.toChineseNumber(subDetailsModels.get(position).getNumber()) + "、" + subDetailsModels.get(position).getType_name());
                final List<ExMyAnswerModel.SubjectEntity.DetailsEntity.ListEntity> subList = subDetailsModels.get(position).getList();
                // Groups emptied by the weike filter hide both title and grid, so they take no
                // space.
                if (subList.size() == 0) {
                    tvTitle.setVisibility(View.GONE);
                    rlvAnswerDz.setVisibility(View.GONE);
                } else {
                    tvTitle.setVisibility(View.VISIBLE);
                    rlvAnswerDz.setVisibility(View.VISIBLE);
                    bindWeikeGrid(rlvAnswerDz, subList);
                }
            }
        };
        rlv.setLayoutManager(new LinearLayoutManager(this));
        rlv.setHasFixedSize(true);
        rlv.setAdapter(adapter);
    }

    /**
     * Shows the subjective questions that have a weike as numbers in a two-column grid; a tap
     * loads the weike list for that question.
     */
    private void bindWeikeGrid(RecyclerView rlvAnswerDz, final List<ExMyAnswerModel.SubjectEntity.DetailsEntity.ListEntity> subList) {
        NormalAdapter<ExMyAnswerModel.SubjectEntity.DetailsEntity.ListEntity> adapter = new NormalAdapter<ExMyAnswerModel.SubjectEntity.DetailsEntity.ListEntity>(subList, R.layout.item_errorweike_zhuguan) {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                TextView tvNum;//题号
                tvNum = (TextView) holder.getView(R.id.tvNum);
                tvNum.setText(subList.get(position).getNumber() + ".");
            }
        };
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setAutoMeasureEnabled(true);
        rlvAnswerDz.setHasFixedSize(true);
        rlvAnswerDz.setLayoutManager(manager);
        rlvAnswerDz.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The weike check repeats the filter in handleSubject, so only entries that kept a
                // weike react.
                if (!TextUtils.isEmpty(subList.get(position).getWeike())) {
                    loadWeikeList(subList.get(position).getUuid());
                }
            }
        });
    }

    /**
     * 客观题的作答列表
     *
     * @param rlvAnswerDz
     * @param details
     */
    private void bindObjectiveDetails(RecyclerView rlvAnswerDz, final List<ExMyAnswerModel.ObjectiveEntity.DetailsEntity> details) {
        // Answering widget: one row per question with a horizontal strip of option buttons whose
        // checked state lives in the option entries.
        NormalAdapter adapter = new NormalAdapter<ExMyAnswerModel.ObjectiveEntity.DetailsEntity>(details, R.layout.item_ex_dati_layout) {
            @Override
            protected void bindItem(BaseViewHolder holder, final int position) {
                TextView tvNum;//题号
                TextView tvXZType;//选择题类型文字
                RecyclerView rlvExerciseDZ;
                tvNum = (TextView) holder.getView(R.id.tvNumDZ);
                tvXZType = (TextView) holder.getView(R.id.tvXZType);
                rlvExerciseDZ = (RecyclerView) holder.getView(R.id.rlvExerciseDZ);
                tvNum.setVisibility(View.VISIBLE);
                tvNum.setText(details.get(position).getNumber() + ".");

                // For choice questions the type hint shows only when the answer key is longer than
                // one character, which marks a multi-answer question; other types keep its space
                // with INVISIBLE.
                if (details.get(position).getType_id() == 1) {
                    tvXZType.setVisibility(View.VISIBLE);
                    if (details.get(position).getAnswer().length() != 1) {
                        tvXZType.setVisibility(View.VISIBLE);
                    } else {
                        tvXZType.setVisibility(View.GONE);
                    }
                } else {
                    tvXZType.setVisibility(View.INVISIBLE);
                }

                // The option entries are shared with buildObjectiveJson and countUnanswered, so a
                // toggle here is what gets submitted.
                final List<ExMyAnswerModel.ObjectiveEntity.DetailsEntity.OptionEntity> options = details.get(position).getOptions();

                final NormalAdapter oprAdapter = new NormalAdapter<ExMyAnswerModel.ObjectiveEntity.DetailsEntity.OptionEntity>(options, R.layout.item_exercise_keguan_item) {
                    @Override
                    protected void bindItem(BaseViewHolder holder, final int pos) {
                        IconTextView tvItem;
                        tvItem = (IconTextView) holder.getView(R.id.item_exercise_recycler_item);
                        // Checked options get the selected background, others the plain one.
                        if (options.get(pos).isCheck()) {
                            tvItem.setBackgroundResource(R.drawable.ex_correct_after);
                        } else {
                            tvItem.setBackgroundResource(R.drawable.ex_correct_before);
                        }
                        if (details.get(position).getType_id() == 1) {//选择
                            tvItem.setText(options.get(pos).getOption());
                        } else {
                            // True-or-false options are drawn as icons: "0" as the wrong icon and
                            // any other value as the right icon.
                            if (options.get(pos).getOption().equals("0")) {
                                tvItem.setText(getString(R.string.icon_ex_error));
                            } else {
                                tvItem.setText(getString(R.string.icon_ex_right));
                            }
                        }
                    }
                };
                LinearLayoutManager manager = new LinearLayoutManager(LianXiCommitActivity.this, LinearLayoutManager.HORIZONTAL, false);
                manager.setAutoMeasureEnabled(true);
                rlvExerciseDZ.setHasFixedSize(true);
                rlvExerciseDZ.setLayoutManager(manager);
                rlvExerciseDZ.setAdapter(oprAdapter);

                oprAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int p) {
                        //选择题答案长度不为1时多选，否则单选；判断题单选
                        answerModify = true;
                        // Each tap also sets answerModify, so leaving asks for confirmation. A
                        // choice answer key of more than one character, such as "AB", lets each
                        // option toggle freely.
                        if (details.get(position).getType_id() == 1) {
                            if (details.get(position).getAnswer().length() != 1) {//多选
                                options.get(p).setCheck(!options.get(p).isCheck());
                            } else {//单选
                                details.get(position).setUpdateCheckStatus(options);
                                options.get(p).setCheck(!options.get(p).isCheck());
                            }
                        } else {
                            details.get(position).setUpdateCheckStatus(options);
                            options.get(p).setCheck(!options.get(p).isCheck());
                        }
                        // Only this question's strip is redrawn.
                        oprAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        rlvAnswerDz.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rlvAnswerDz.setHasFixedSize(true);
        rlvAnswerDz.setAdapter(adapter);
    }

    private void bindObjectiveAnswers(RecyclerView rlvAnswerDz, final List<ExMyAnswerModel.ObjectiveEntity.DetailsEntity> details) {
        // Result widget: each row shows the number, the student's answer, any correction, and a
        // weike marker when the activity key is 1.
        NormalAdapter<ExMyAnswerModel.ObjectiveEntity.DetailsEntity> adapter = new NormalAdapter<ExMyAnswerModel.ObjectiveEntity.DetailsEntity>(details, R.layout.item_errorweike_keguan) {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                TextView tvNum, tvMyAnswer, tvDZA;
                RelativeLayout rlDZLayout;
                RelativeLayout rlWeike;
                tvNum = (TextView) holder.getView(R.id.tvNum);
                tvMyAnswer = (TextView) holder.getView(R.id.tvMyAnswer);
                tvDZA = (TextView) holder.getView(R.id.tvAnswerDZ);
                rlDZLayout = (RelativeLayout) holder.getView(R.id.rlLayoutDZ);
                rlWeike = (RelativeLayout) holder.getView(R.id.rlWeiKeLayout);
                tvNum.setText(details.get(position).getNumber() + ".");
                if (details.get(position).getType_id() == 1) {
                    // Choice answers drop their commas; for example "A,C" shows as "AC".
                    tvMyAnswer.setText(details.get(position).getMy_answer().replace(",", ""));
                } else {
                    // True-or-false answers equal to "0" show the wrong icon and any other value
                    // the right icon.
                    if (details.get(position).getMy_answer().equals("0")) {
                        tvMyAnswer.setText(getString(R.string.icon_ex_error));
                    } else {
                        tvMyAnswer.setText(getString(R.string.icon_ex_right));
                    }
                }

                // The correction row shows only when a correction exists; otherwise it is
                // INVISIBLE and keeps its space.
                if (!TextUtils.isEmpty(details.get(position).getMy_correct())) {
                    rlDZLayout.setVisibility(View.VISIBLE);
                    if (details.get(position).getType_id() == 1) {
                        tvDZA.setText(details.get(position).getMy_correct().replace(",", ""));
                    } else {
                        if (details.get(position).getMy_correct().equals("0")) {
                            tvDZA.setText(getString(R.string.icon_ex_error));
                        } else {
                            tvDZA.setText(getString(R.string.icon_ex_right));
                        }
                    }
                } else {
                    rlDZLayout.setVisibility(View.INVISIBLE);
                }

                // With activity key 1 the weike marker keeps its space and shows only for
                // questions with a weike; with any other key it is removed.
                if (actKeyDefault == 1) {
                    if (!TextUtils.isEmpty(details.get(position).getWeike())) {
                        rlWeike.setVisibility(View.VISIBLE);
                    } else {
                        rlWeike.setVisibility(View.INVISIBLE);
                    }
                } else {
                    rlWeike.setVisibility(View.GONE);
                }
            }
        };
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setAutoMeasureEnabled(true);
        rlvAnswerDz.setLayoutManager(manager);
        rlvAnswerDz.setHasFixedSize(true);
        rlvAnswerDz.setAdapter(adapter);

        // A tap on a question that has a weike fetches the weike list for its uuid.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (!TextUtils.isEmpty(details.get(position).getWeike())) {
                    loadWeikeList(details.get(position).getUuid());
                }
            }
        });
    }
    //播放网络微课
    private void playWeike(final String key){
        // On WiFi the weike opens at once; otherwise a dialog asks first, and cancel does nothing.
        if (Utils.isWifi(this)) {//wifi环境直接播放
            openWeike(key);
        } else {
            new AlertDialog.Builder(this).setTitle("学习助手提醒您").setMessage("当前非WiFi环境，是否播放微课程？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            openWeike(key);//打开一个微课
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create().show();
        }
    }
    /**
     * Opens the weike player with the selected key.
     */
    private void openWeike(String weikeKey) {
        WeikeAcitivity_.intent(this)
                .extra("weike_key", weikeKey)
                .start();
    }

    private void loadWeikeList(String uuid) {
        // The indicator is closed in onAfter, after success or failure.
        showLoading();
        // Fetches the weike entries for one question; the result replaces wList and opens the
        // popup.
        HttpHelper.get(this, "weike_new/list_question")
                .addParams("uuid", uuid)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        handleWeikeList((BaseModel<LianXiWeiKeModel>) result);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        ToastUtils.show(rlv, ret.getMsg());
                    }

                    // onAfter hides the loading dialog after success or failure.
                    @Override
                    public void onAfter() {
                        dismissLoading();
                    }

                    public void handleWeikeList(BaseModel<LianXiWeiKeModel> model) {
                        if (wList.size() != 0) {
                            wList.clear();
                        }
                        // The list is replaced, not merged, so the popup shows only this
                        // question's weike entries.
                        wList.addAll(model.getData().getList());
                        showWeikePopup();
                    }
                });

    }

    public void showWeikePopup() {
        final WeikeListPopup weikeListPopup = new WeikeListPopup(this, wList);
        // The popup is placed at the bottom centre of the root layout and reads wList.
        weikeListPopup.showAtLocation((View) findViewById(R.id.lianxi_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        lp = getWindow().getAttributes();
        // Dims the activity window while the popup is open; the dismiss listener sets alpha back
        // to 1.
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        weikeListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        weikeListPopup.setOnWeikeSelectListener(new WeikeListPopup.OnWeikeSelectListener() {
            @Override
            public void onSelect(int position) {
                // Selection closes the popup and then plays the chosen weike by its uuid.
                weikeListPopup.dismiss();
                playWeike(wList.get(position).getUuid());
            }
        });
    }

    /**
     * 绑定主观题答案图片
     *
     * @param rlvAnswerImg
     */

    private void bindAnswerImages(RecyclerView rlvAnswerImg) {
        // Built once; later calls only refresh it, so the listeners set up here are never
        // replaced.
        if (imgAdapter == null) {
            imgAdapter = new cn.alvarel.alvarel2s.adapter.base.BaseAdapter() {
                @Override
                public void bindItem(BaseViewHolder holder, final int position) {
                    // Positions inside imgModels are image cells; the one extra position past the
                    // end is the add tile.
                    if (position < imgModels.size()) {
                        SimpleDraweeView imgAnswer;
                        ImageView iTvDel;
                        imgAnswer = (SimpleDraweeView) holder.getView(R.id.imgAnswer);
                        iTvDel = (ImageView) holder.getView(R.id.imgDelete);
                        ImageView imgDZ = (ImageView) holder.getView(R.id.imgDZ);
                        // Correction images carry a correction mark.
                        if(imgModels.get(position).isCorrect()){
                            imgDZ.setVisibility(View.VISIBLE);
                            imgDZ.setClickable(true);
                        }else {
                            imgDZ.setVisibility(View.GONE);
                            imgDZ.setClickable(false);
                        }
                        // Images can be deleted when they are new or when edit mode is on.
                        if (imgModels.get(position).isNew() || isEdit) {
                            iTvDel.setVisibility(View.VISIBLE);
                            iTvDel.setClickable(true);
                        } else {
                            iTvDel.setVisibility(View.GONE);
                            iTvDel.setClickable(false);
                        }
                        // When editing at status 2, original answer images lose the delete icon,
                        // while correction images and newly picked ones keep it.
                        if(isEdit && exerciseDetailModel.getStatus() == 2){
                            if(!imgModels.get(position).isCorrect()){
                                iTvDel.setVisibility(View.GONE);
                                iTvDel.setClickable(false);
                            }
                            if(imgModels.get(position).isNew()){
                                iTvDel.setVisibility(View.VISIBLE);
                                iTvDel.setClickable(true);
                            }
                        }

                        // The image URL is built from the stored URL and the view's current size.
                        imgAnswer.setImageURI(Utils.parseUri(Utils.getImageUrl(LianXiCommitActivity.this, imgModels.get(position).getUrl(), imgAnswer.getWidth(), imgAnswer.getHeight(), Utils.IMGTYPE.WH)));
                        iTvDel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removing a correction image lowers correctCount, which drives
                                // the cap of 9 at status 2. notifyDataSetChanged rebinds every
                                // cell, so each listener gets its new position.
                                if (imgModels.get(position).isCorrect()) {
                                    correctCount--;
                                }
                                imgModels.remove(position);
                                imgAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // Add tile: its icon and visibility depend on status and edit state.
                        ImageView imageAdd = (ImageView) holder.getView(R.id.active_img_add);
                        // The correction add icon shows at status 4 with correction open and a
                        // grading mode other than 0, or when editing at status 2.
                        if (((exerciseDetailModel.getStatus() == 4 && correctSubject == 0 && needCorrect != 0) || (isEdit && exerciseDetailModel.getStatus() == 2))) {
                            imageAdd.setImageResource(R.mipmap.add_dz);//订正图片
                        } else {
                            imageAdd.setImageResource(R.mipmap.add_img);//正常图片
                        }
                        // At status 4 with no wrong subjective answers the add tile hides and has
                        // no listener.
                        if (exerciseDetailModel.getStatus() == 4 && subErrorModels.isEmpty()) {
                            imageAdd.setVisibility(View.GONE);
                            imageAdd.setClickable(false);
                        } else {
                            // && binds tighter than ||, so edit mode alone shows the add tile;
                            // otherwise status 3, 4 or late 7 needs subjective questions and open
                            // correction.
                            if ((exerciseDetailModel.getStatus() == 3 || (exerciseDetailModel.getStatus() == 4)
                                    || (exerciseDetailModel.getStatus() == 7 && existLate == 1))
                                    && isHasSubject && correctSubject == 0 || isEdit){
                                imageAdd.setVisibility(View.VISIBLE);
                                imageAdd.setClickable(true);
                            } else {
                                imageAdd.setVisibility(View.GONE);
                                imageAdd.setClickable(false);
                            }
                            // The listener is attached even when the tile is hidden, since a
                            // hidden view takes no taps.
                            imageAdd.setOnClickListener(new View.OnClickListener() {//点击添加图片
                                @Override
                                public void onClick(View v) {
                                    pickImages();
                                }
                            });
                        }
                    }

                }

                @Override
                public int getItemType(int viewType) {
                    // Slots past the last image use the add-tile layout, matching the position
                    // check in bindItem.
                    if (viewType < imgModels.size()) {
                        return R.layout.active_feed_img_layout;
                    } else {
                        return R.layout.active_feed_img_add_layout;
                    }
                }

                @Override
                public int getItemCount() {
                    // One extra slot at the end is the add tile. With baseSize 3 the grid is
                    // capped at 12, and with 12 images no add tile is shown. At status 3 with 5
                    // images the count is 6. Editing at status 1 stops adding the tile at 9 images
                    // in total. Editing at status 2 stops when correctCount reaches 9.
                    int totalSize = 0;
                    if (imgModels.size() >= baseSize + 9) {//最多展示已有图片数加9张
                        totalSize = baseSize + 9;
                    } else {
                        // Outside the cap, statuses 3, 4 and late 7 always offer an add tile, and
                        // other statuses outside edit mode show only the images.
                        if (exerciseDetailModel.getStatus() == 3) {
                            totalSize = imgModels.size() + 1;
                        } else if (exerciseDetailModel.getStatus() == 7 && existLate == 1) {
                            totalSize = imgModels.size() + 1;
                        } else if (exerciseDetailModel.getStatus() == 4) {
                            totalSize = imgModels.size() + 1;
                        } else if (isEdit) {
                            if (exerciseDetailModel.getStatus() == 1 && isEdit) {
                                totalSize = imgModels.size() == 9 ? imgModels.size() : imgModels.size() + 1;
                            } else if (exerciseDetailModel.getStatus() == 2 && isEdit) {
                                totalSize = correctCount == 9 ? imgModels.size() : imgModels.size() + 1;
                            } else {
                                totalSize = imgModels.size() + 1;
                            }
                        } else {
                            totalSize = imgModels.size();
                        }
                    }
                    return totalSize;
                }
            };
            // Three columns.
            GridLayoutManager manager = new GridLayoutManager(this, 3);
            manager.setAutoMeasureEnabled(true);
            rlvAnswerImg.setHasFixedSize(true);
            rlvAnswerImg.setLayoutManager(manager);
            rlvAnswerImg.setAdapter(imgAdapter);
            // A tap opens the viewer over all images in grid order, local files included; the add
            // tile position is passed through as it is.
            imgAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    ArrayList<String> lists = new ArrayList<>();
                    for (int i = 0; i < imgModels.size(); i++) {
                        lists.add(imgModels.get(i).getUrl());
                    }
                    PhotoPagerActivity.start(LianXiCommitActivity.this, lists, position);
                }
            });
        } else {
            // The existing adapter is refreshed so the cells pick up the new list contents and
            // edit state.
            imgAdapter.notifyDataSetChanged();
        }
    }

    //选图片
    private void pickImages() {
        // Reset each call so a value from an earlier pick never carries over.
        count = 0;
        if (isEdit) {
            // Editing at status 1 caps answer images at 9; for example 4 answer and 2 correction
            // images leave 5.
            if (exerciseDetailModel.getStatus() == 1) {
                int answerImgs = 0;
                for (int i = 0; i < imgModels.size(); i++) {
                    if (!imgModels.get(i).isCorrect()) {
                        answerImgs++;
                    }
                }
                count = 9 - answerImgs;
            } else if (exerciseDetailModel.getStatus() == 2) {
                int correctImgs = 0;
                for (int i = 0; i < imgModels.size(); i++) {
                    if (imgModels.get(i).isCorrect()) {
                        correctImgs++;
                    }
                }
                count = 9 - correctImgs;
            }
        } else {
            // Outside edit mode at most 9 new images go on top of the existing ones; with baseSize
            // 2 and 5 images in the list, 9 - 5 + 2 leaves 6.
            count = 9 - imgModels.size() + baseSize;
        }
        // Picks arrive in onActivityResult under request code 1; at zero or below a toast says the
        // limit is reached.
        if (count > 0) {
            Utils.selectImages(LianXiCommitActivity.this, count, 1, 0);
        } else {
            ToastUtils.show(rlv, "已达到图片选择的最大数量");
        }

    }

    private void bindSubjectErrors(RecyclerView rlvErrorNum) {
        final NormalAdapter adapter = new NormalAdapter<ExMyAnswerModel.SubjectEntity.ErrorEntity>(subErrorModels, R.layout.item_exercise_keguan_erroritem) {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                TextView tvError;
                tvError = (TextView) holder.getView(R.id.item_ex_error);
                tvError.setText(String.valueOf(subErrorModels.get(position).getNumber()));
                // Colour code 1 gets the wrong background, 2 the half-wrong one and 3 the correct
                // one; any other value leaves the background as it is.
                switch (subErrorModels.get(position).getColor()) {
                    case 1:
                        tvError.setBackgroundResource(R.drawable.ex_error);
                        break;
                    case 2:
                        tvError.setBackgroundResource(R.drawable.ex_half_error);
                        break;
                    case 3:
                        tvError.setBackgroundResource(R.drawable.ex_correct);
                        break;
                    default:
                        break;
                }
            }
        };
        // Columns are as many 44 dp cells as fit in the screen width minus 50; for example 1080
        // pixels with 44 dp as 132 pixels gives (1080 - 50) / 132, floored to 7.
        GridLayoutManager manager = new GridLayoutManager(this, (int) Math.floor((Utils.getScreenWidth(this) - 50) / Utils.dp2px(this, 44.f)));
        manager.setAutoMeasureEnabled(true);
        rlvErrorNum.setHasFixedSize(true);
        rlvErrorNum.setLayoutManager(manager);
        rlvErrorNum.setAdapter(adapter);
    }

    private void bindObjectiveErrors(RecyclerView view) {
        // Same grid as the subjective errors, filled from objErrorModels.
        final NormalAdapter adapter = new NormalAdapter<ExMyAnswerModel.ObjectiveEntity.ErrorEntity>(objErrorModels, R.layout.item_exercise_keguan_erroritem) {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                TextView tvError;
                tvError = (TextView) holder.getView(R.id.item_ex_error);
                tvError.setText(String.valueOf(objErrorModels.get(position).getNumber()));
                switch (objErrorModels.get(position).getColor()) {
                    case 1:
                        tvError.setBackgroundResource(R.drawable.ex_error);
                        break;
                    case 2:
                        tvError.setBackgroundResource(R.drawable.ex_half_error);
                        break;
                    case 3:
                        tvError.setBackgroundResource(R.drawable.ex_correct);
                        break;
                    default:
                        break;
                }
            }
        };
        GridLayoutManager manager = new GridLayoutManager(this, (int) Math.floor((Utils.getScreenWidth(this) - 50) / Utils.dp2px(this, 44.f)));
        manager.setAutoMeasureEnabled(true);
        view.setHasFixedSize(true);
        view.setLayoutManager(manager);
        view.setAdapter(adapter);
    }


    //事件响应
    @Click({R.id.btnEXCommit})
    void onCommitClick(View view) {
        switch (view.getId()) {
            case R.id.btnEXCommit:
                // Objective answers are sent only at status 3 or late 7 and only when objective
                // questions exist; otherwise answer_data is empty.
                if (canSubmitObjective()) {
                    // Any question with no checked option blocks the submit; the dialog names the
                    // count and then scrolls to the objective row at position 1.
                    if (countUnanswered() != 0) {
                        new AlertDialog.Builder(this).setMessage("你还有" + countUnanswered() + "题客观题未做，请全部做完再提交！")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        rlv.scrollToPosition(1);//滚动到客观题
                                    }
                                }).create().show();
                        return;
                    }
                    // The JSON is built only after every question has at least one checked option.
                    answerData = buildObjectiveJson();
                } else {//客观题不提交
                    answerData = "";
                }
                // The image set is collected even when no upload is needed, so uploadAndSubmit
                // later finds it in iList.
                iList = collectNewImages();
                // Statuses 3, 4 and late 7 with subjective questions require at least one new
                // image.
                if (needsImageUpload()) {
                    if (iList == null || iList.size() == 0) {
                        // The message asks for correction images when correction is open at status
                        // 4 in grading mode 1, and for answer images otherwise.
                        if (correctSubject == 0 && needCorrect == 1 && exerciseDetailModel.getStatus() == 4) {
                            ToastUtils.show(rlv, "请上传主观题订正图片");
                        } else {
                            ToastUtils.show(rlv, "请上传主观题答题图片");
                        }
                        return;
                    } else {
                        // Statuses 3 and late 7 ask for confirmation, since the text warns that
                        // grading locks the answers; status 4 goes straight to uploadAndSubmit.
                        if (exerciseDetailModel.getStatus() == 3 || (exerciseDetailModel.getStatus() == 7 && existLate == 1)) {
                            new AlertDialog.Builder(this).setMessage("请仔细检查，批阅后将无法修改，是否确认提交？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            uploadAndSubmit();
                                        }
                                    }).create().show();
                        } else {
                            uploadAndSubmit();
                        }
                    }
                } else {
                    // With no images to upload, answers go straight to submitAnswers, with the
                    // same confirmation at statuses 3 and late 7.
                    if (exerciseDetailModel.getStatus() == 3 || (exerciseDetailModel.getStatus() == 7 && existLate == 1)) {
                        new AlertDialog.Builder(this).setMessage("请仔细检查，批阅后将无法修改，是否确认提交？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        submitAnswers();
                                    }
                                }).create().show();
                    } else {
                        submitAnswers();
                    }
                }
                break;
            default:
                break;
        }
    }

    //提交修改后的主观题答案图片
    private void submitSubjectAnswer() {

        // URLs are taken from iNetWork, so this runs only after uploadAndSubmit has filled it;
        // empty means no image reached the server.
        answerPic = buildImageUrls();
        if (TextUtils.isEmpty(answerPic)) {
            dismissLoading();
            ToastUtils.show(rlv, "请上传主观题修改图片");
            return;
        }
        // Sends the replacement answer images for edit mode at status 1.
        HttpHelper.post(this, "exercise/submit_subject_answer")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("answer_pic", answerPic)
                .addParams("resource_hash", resourceHashOrDefault())
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        handleSubmitResult((ws_ret) result);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissLoading();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        ToastUtils.show(rlv, ret.getMsg());
                    }

                    public void handleSubmitResult(ws_ret rst) {
                        // Edit mode ends before reload, which also resets it in clearData.
                        isEdit = false;
                        ToastUtils.show(rlv, "提交成功");
                        // Event 10008 tells other screens that a submit finished; reload then
                        // fetches the new state.
                        EventBus.getDefault().post(new EventMessage(10008));
                        reload();
                    }
                });
    }

    //提交数据-全部
    private void submitAnswers() {
        // With subjective questions the loading indicator is already open from uploadAndSubmit;
        // without them it is opened here, since no upload happened.
        if (needsImageUpload()) {//有主观题
            answerPic = buildImageUrls();
            if (TextUtils.isEmpty(answerPic)) {
                ToastUtils.show(rlv, "请上传主观题答题图片");
                return;
            }
        } else {//无主观题
            showLoading();
            answerPic = "";
        }
        // The full submit: objective JSON and image URLs in one request.
        HttpHelper.post(this, "exercise/submit_answers_v3_1")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("answer_data", answerData)//客观
                .addParams("answer_pic", answerPic)//主观
                .addParams("resource_hash", resourceHashOrDefault())
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        handleSubmitResult((ws_ret) result);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissLoading();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        ToastUtils.show(rlv, ret.getMsg());
                    }

                    public void handleSubmitResult(ws_ret rst) {
                        ToastUtils.show(rlv, "提交成功");
                        // With subjective questions in self-grading mode the student is sent to
                        // self-grade and this screen closes; otherwise the event is posted and the
                        // screen reloads.
                        if (isHasSubject && needCorrect == 2) {//需要自批
                            new AlertDialog.Builder(LianXiCommitActivity.this).setMessage("主观题需进行自批才能完成本次练习")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            LianXiZipiNotItemActivity_
                                                    .intent(LianXiCommitActivity.this)
                                                    .extra("exercise_id", exerciseId)
                                                    .start();//自批
                                            finish();
                                        }
                                    }).create().show();
                        } else {
                            EventBus.getDefault().post(new EventMessage(10008));
                            reload();
                        }
                    }
                });
    }

    //提交订正主观题图片
    private void submitSubject() {
        // Like submitSubjectAnswer, this needs iNetWork filled by uploadAndSubmit.
        answerPic = buildImageUrls();
        if (TextUtils.isEmpty(answerPic)) {
            ToastUtils.show(rlv, "请上传主观题订正图片");
            return;
        }
        // Sends correction images, used in correction mode or when editing at status 2.
        HttpHelper.post(this, "exercise/submit_subject")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("answer_pic", answerPic)//主观
                .addParams("resource_hash", resourceHashOrDefault())
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        handleSubmitResult((ws_ret) result);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissLoading();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        ToastUtils.show(rlv, ret.getMsg());
                    }

                    public void handleSubmitResult(ws_ret rst) {
                        ToastUtils.show(rlv, "提交成功");
                        EventBus.getDefault().post(new EventMessage(10008));
                        reload();
                    }
                });
    }

    /**
     * 能否提交客观题数据
     *
     * @return
     */
    private boolean canSubmitObjective() {
        // Needs objective groups and status 3, or status 7 with late work allowed.
        return objListModels.size() != 0 && (exerciseDetailModel.getStatus() == 3 || (exerciseDetailModel.getStatus() == 7 && existLate == 1));
    }

    /**
     * 图片是否需要提交
     *
     * @return
     */
    private boolean needsImageUpload() {
        // Images are needed at status 3, 4 or late 7, and only when subjective questions exist.
        return (exerciseDetailModel.getStatus() == 3 || exerciseDetailModel.getStatus() == 4 || (exerciseDetailModel.getStatus() == 7 && existLate == 1)) && isHasSubject;
    }

    /**
     * 客观题提交未做题数量
     *
     * @return
     */
    private int countUnanswered() {
        // A question counts as unanswered when none of its options is checked.
        int unanswered = 0;
        for (int i = 0; i < objListModels.size(); i++) {
            for (int j = 0; j < objListModels.get(i).getDetails().size(); j++) {
                StringBuffer sp = new StringBuffer();
                for (int k = 0; k < objListModels.get(i).getDetails().get(j).getOptions().size(); k++) {
                    if (objListModels.get(i).getDetails().get(j).getOptions().get(k).isCheck()) {
                        sp.append(objListModels.get(i).getDetails().get(j).getOptions().get(k).getOption());
                    }
                }
                if (sp.length() == 0) {//这个题没做
                    unanswered++;
                }
            }
        }
        return unanswered;
    }


    //题型名去重
    private String joinUnique(StringBuffer sp) {
        // Returns the distinct names joined by ", ", for example "选择题,判断题,选择题" gives two names;
        // HashSet order is not fixed, so the order may differ from the input.
        String names = "";
        String[] strings = sp.toString().split(",");
        Set<String> sets = new HashSet<>();
        for (String s : strings) {
            sets.add(s);
        }
        if (sets.iterator().hasNext()) {
            // The set's text form is bracketed, so the brackets are stripped and the comma-space
            // separators kept.
            names = sets.toString().replace("[", "").replace("]", "");
        }
        return names;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1://选择图片
                if (resultCode == RESULT_OK) {
                    List<String> photos = data.getStringArrayListExtra("extra_result_selection_path");
                    for (int i = 0; i < photos.size(); i++) {
                        // While editing at status 2, picked images count as corrections and raise
                        // correctCount.
                        if (exerciseDetailModel.getStatus() == 2 && isEdit) {
                            correctCount++;
                            imgModels.add(new ExAnswerImgModel("file://" + photos.get(i), true, true));
                        } else {
                            imgModels.add(new ExAnswerImgModel("file://" + photos.get(i), false, true));
                        }
                    }
                    if (imgAdapter != null) {
                        imgAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    //提取要提交的图片
    private SparseArray<String> collectNewImages() {
        // Keys are positions in imgModels, so buildImageUrls can later restore grid order.
        SparseArray<String> newMap = new SparseArray<>();
        // An empty image list gives null, which callers check before size.
        if (imgModels.isEmpty()) {
            newMap = null;
        } else {
            // Outside edit mode only newly picked images are sent.
            if (!isEdit) {
                for (int i = 0; i < imgModels.size(); i++) {
                    if (imgModels.get(i).isNew()) {//只提取新增的照片
                        newMap.append(i, imgModels.get(i).getUrl());
                    }
                }
            } else {
                // Editing at status 1 sends every answer image, old or new.
                if (exerciseDetailModel.getStatus() == 1) {
                    for (int i = 0; i < imgModels.size(); i++) {
                        if (imgModels.get(i).isNew() || !imgModels.get(i).isCorrect()) {
                            newMap.append(i, imgModels.get(i).getUrl());
                        }
                    }
                } else if (exerciseDetailModel.getStatus() == 2) {
                    // Editing at status 2 sends every correction image, old or new; at other
                    // statuses in edit mode the map stays empty.
                    for (int i = 0; i < imgModels.size(); i++) {
                        if (imgModels.get(i).isNew() || imgModels.get(i).isCorrect()) {
                            newMap.append(i, imgModels.get(i).getUrl());
                        }
                    }
                }
            }
        }
        return newMap;
    }

    //生成提交客观数据的json
    private String buildObjectiveJson() {
        String jsonStr = "";
        if (objListModels.isEmpty()) {
            jsonStr = "";
        } else {
            List<AnswerJsonModel> jsonModels = new ArrayList<>();
            for (int i = 0; i < objListModels.size(); i++) {
                for (int j = 0; j < objListModels.get(i).getDetails().size(); j++) {
                    // Checked options are joined with commas, for example A and C give "A,C"; a
                    // question with none gives "".
                    StringBuffer sp = new StringBuffer();
                    for (int k = 0; k < objListModels.get(i).getDetails().get(j).getOptions().size(); k++) {
                        if (objListModels.get(i).getDetails().get(j).getOptions().get(k).isCheck()) {
                            sp.append(objListModels.get(i).getDetails().get(j).getOptions().get(k).getOption()).append(",");
                        }
                    }
                    if (sp.length() > 0) {
                        sp.deleteCharAt(sp.length() - 1);//删除最后的逗号
                    }
                    // One entry per question, keyed by its number.
                    AnswerJsonModel jsonModel = new AnswerJsonModel(objListModels.get(i).getDetails().get(j).getNumber(), sp.toString());
                    jsonModels.add(jsonModel);
                }
            }
            // With no modifiers passed, Gson excludes no fields by modifier, so static and
            // transient fields are written too.
            Gson gson = new GsonBuilder().excludeFieldsWithModifiers().create();
            jsonStr = gson.toJson(jsonModels);
        }
        return jsonStr;
    }

    //按图片位置拼接已上传图片的url
    private String buildImageUrls() {
        String urls = "";
        // Empty when nothing was uploaded, which the submit methods turn into a toast.
        if (iNetWork.size() == 0) {
            urls = "";
        } else {
            StringBuffer sp = new StringBuffer();
            // Sorting by key puts the URLs into grid order; for example keys 4 and 1 give the URL
            // for 1, then for 4.
            SparseArray<String> mapPic = sortedByKey(iNetWork);
            for (int i = 0; i < iNetWork.size(); i++) {
                sp.append(mapPic.get(mapPic.keyAt(i))).append(",");
            }
            if (mapPic.size() != 0) {
                sp.deleteCharAt(sp.length() - 1);
            }
            urls = sp.toString();
        }
        return urls;
    }

    /**
     * The generated value is not stored. Each call made without a server hash calls
     * Utils.getHash again.
     */
    private String resourceHashOrDefault() {
        return TextUtils.isEmpty(resourceHash) ? Utils.getHash() : resourceHash;
    }

    //向资源库批量添加文件
    private void submitAttachments() {

        // Registers the uploaded images with the resource store; on success it decides which
        // submit method runs next.
        HttpHelper.post(this, "attachment/add_batch")
                .addParams("attachment", buildAttachmentJson())
                .addParams("hash", resourceHashOrDefault())
                .addParams("oss_id", String.valueOf(1))
                .addParams("status", String.valueOf(0))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        handleAttachmentResult((ws_ret) result);
                    }

                    // Only failure closes the indicator here; on success it stays open until the
                    // next request's onAfter.
                    @Override
                    public void onFail(ws_ret ret) {
                        dismissLoading();
                        ToastUtils.show(rlv, ret.getMsg());
                    }

                    // Edit mode picks by status, 1 for answer replacement and 2 for correction;
                    // outside edit mode the correction flag from updateCommitButton chooses.
                    public void handleAttachmentResult(ws_ret ret) {
                        if (isEdit) {
                            if (exerciseDetailModel.getStatus() == 1) {
                                submitSubjectAnswer();
                            } else if (exerciseDetailModel.getStatus() == 2) {
                                submitSubject();
                            }
                        } else {
                            if (isCorrectStatus) {//主观题订正状态
                                submitSubject();
                            } else {
                                submitAnswers();
                            }
                        }
                    }
                });
    }

    //上传本地图片后提交
    private void uploadAndSubmit() {
        // Opens the indicator that the final submit's onAfter closes.
        showLoading();
        // Cleared first so URLs from an earlier attempt are not mixed in.
        iNetWork.clear();
        // With no images the attachment call still runs, with an empty attachment string.
        if (iList == null || iList.size() == 0) {
            submitAttachments();
        } else {
            // When every image already has a remote URL they are copied under the same keys and
            // nothing is uploaded.
            if (allRemote()) {
                for (int i = 0; i < iList.size(); i++) {
                    int key = iList.keyAt(i);
                    iNetWork.append(key, iList.get(key));
                }
                submitAttachments();
            } else {
                // Local files are prepared and uploaded on a new thread, so loading and toasts
                // from there go through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadImages();
                    }
                }).start();
            }
        }
    }

    //要提交的图片是否都已是网络地址
    private boolean allRemote() {
        for (int j = 0; j < iList.size(); j++) {
            if (iList.get(iList.keyAt(j)).startsWith("file://")) {
                return false;
            }
        }
        return true;
    }

    //状态为1、2、4、5时返回1，其余返回0
    private int humanUnderStandStatus(int status) {
        // Callers treat 0 as still answering, showing totals and option buttons, and 1 as graded,
        // showing error counts and stored answers.
        int result = 0;
        switch (status) {
            case 1:
            case 2:
            case 4:
            case 5:
                result = 1;
                break;
            default:
                break;
        }
        return result;
    }

    // 上传图片
    private void uploadImages() {
        // Each key is handled once: remote URLs go straight into iNetWork, and local files are
        // uploaded and added from their callbacks.
        for (int i = 0; i < iList.size(); i++) {
            try {
                final int key = iList.keyAt(i);
                if (!iList.get(key).startsWith("file://")) {
                    iNetWork.append(key, iList.get(key));
                } else {
                    // The prefix is stripped before the file is prepared, and the upload starts
                    // from the ready callback.
                    Utils.prepareLocalFile(this, stripFilePrefix(iList.get(key)), new Utils.LocalFileCallback() {
                        @Override
                        public void onFileReady(String path) {
                            HttpHelper.uploadFile(LianXiCommitActivity.this, Utils.getUploadUrl(LianXiCommitActivity.this)).file(path).upload(new NormalCallBack() {
                                @Override
                                public void onSuccess(Object result) {
                                    handleUpload((BaseModel<UploadFileModel>) result);
                                }

                                @Override
                                public void onFail(ws_ret ret) {
                                    // These helpers post to the UI thread, since this callback may
                                    // not run there.
                                    LianXiCommitActivity.this.showToast(ret.getMsg());
                                    LianXiCommitActivity.this.dismissLoading();
                                }

                                public void handleUpload(BaseModel<UploadFileModel> model) {
                                    if (model != null) {
                                        // The uploaded URL is stored under the image's grid
                                        // position.
                                        iNetWork.append(key, model.getData().getUrl());
                                        //全部上传完成后提交
                                        if (iNetWork.size() == iList.size()) {
                                            // Submit runs only when every key has a URL; for
                                            // example 3 images, 1 already remote, submit after the
                                            // second upload finishes.
                                            submitAttachments();
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            } catch (Exception e) {
                // A thrown error closes the indicator and asks the student to upload again.
                e.printStackTrace();
                hideLoading();
                showToast("上传失败，请重新上传！");
            }
        }
    }

    @TargetApi(17)
    public void hideLoading() {
        // isDestroyed needs API 17, which the annotation declares; a destroyed activity skips the
        // UI update.
        if (!isDestroyed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                }
            });
        }
    }

    @TargetApi(17)
    public void showToast(final String msg) {
        // Safe to call from the upload thread, since the toast is posted to the UI thread.
        if (!isDestroyed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(rlv, msg);
                }
            });
        }
    }

    private String buildAttachmentJson() {
        String json = "";
        // No images gives an empty string.
        if (iList == null || iList.size() == 0) {
            json = "";
        } else {
            List<AttachModel.AttachmentEntity> models = new ArrayList<>();
            for (int i = 0; i < iList.size(); i++) {
                final int key = iList.keyAt(i);
                AttachModel.AttachmentEntity entity = new AttachModel.AttachmentEntity();
                // The remote URL comes from iNetWork under the same key, so uploads must be
                // finished.
                entity.setAttach(iNetWork.get(key));
                entity.setFilekind(2);
                // The file type is everything after the last '.' in the whole string, e.g.
                // photo.jpg gives jpg. With no dot, lastIndexOf returns -1 and the whole string is
                // used.
                entity.setFiletype(iList.get(key).substring(iList.get(key).lastIndexOf(".") + 1));
                // The picked path, with its prefix, is sent as the file name.
                entity.setFilename(iList.get(key));
                // Size is read from the picked path with mode 2 and cast to int.
                entity.setFilesize((int) FileUtils.getFileSize(iList.get(key), 2));
                entity.setPlaytime(0);
                entity.setSort(0);
                models.add(entity);
            }
            Gson gson = new GsonBuilder().excludeFieldsWithModifiers().create();
            json = gson.toJson(models);
            // The array is wrapped as {"attachment": [...]} before being sent.
            json = "{\"attachment\":" + json + "}";
        }
        return json;
    }

    private static List<ExMyAnswerModel.ObjectiveEntity.DetailsEntity> sortObjectiveDetails(
            List<ExMyAnswerModel.ObjectiveEntity.DetailsEntity> items) {

        // Sorts in place by id, ascending; the list is also returned.
        Collections.sort(items, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                ExMyAnswerModel.ObjectiveEntity.DetailsEntity obj1 = (ExMyAnswerModel.ObjectiveEntity.DetailsEntity) lhs;
                ExMyAnswerModel.ObjectiveEntity.DetailsEntity obj2 = (ExMyAnswerModel.ObjectiveEntity.DetailsEntity) rhs;
                int flag = 0;
                int id1 = obj1.getId();
                int id2 = obj2.getId();
                if (id1 > id2) {
                    flag = 1;
                } else if (id1 == id2) {
                    flag = 0;
                } else {
                    flag = -1;
                }
                return flag;
            }
        });
        return items;
    }

    private static List<ExMyAnswerModel.SubjectEntity.DetailsEntity.ListEntity> sortSubjectDetails(
            List<ExMyAnswerModel.SubjectEntity.DetailsEntity.ListEntity> items) {

        // Same ascending sort by id for subjective entries.
        Collections.sort(items, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                ExMyAnswerModel.SubjectEntity.DetailsEntity.ListEntity obj1 = (ExMyAnswerModel.SubjectEntity.DetailsEntity.ListEntity) lhs;
                ExMyAnswerModel.SubjectEntity.DetailsEntity.ListEntity obj2 = (ExMyAnswerModel.SubjectEntity.DetailsEntity.ListEntity) rhs;
                int flag = 0;
                int id1 = obj1.getId();
                int id2 = obj2.getId();
                if (id1 > id2) {
                    flag = 1;
                } else if (id1 == id2) {
                    flag = 0;
                } else {
                    flag = -1;
                }
                return flag;
            }
        });
        return items;
    }


    /**
     * 按key从小到大重新排列SparseArray
     * 提取key放入到List,对List排序后再按key取原来的值
     *
     * @param oldMap
     * @return 排序后的SparseArray
     */
    private SparseArray<String> sortedByKey(SparseArray<String> oldMap) {
        SparseArray<String> newMap = new SparseArray<>();
        List<Integer> mapKeys = new ArrayList<>();
        for (int i = 0; i < oldMap.size(); i++) {
            mapKeys.add(oldMap.keyAt(i));
        }
        Collections.sort(mapKeys);
        // Appending keys in ascending order keeps the new array in that order.
        for (int i = 0; i < mapKeys.size(); i++) {
            int key = mapKeys.get(i);
            newMap.append(key, oldMap.get(key));
        }
        return newMap;
    }

    //去掉地址前的 file://
    private String stripFilePrefix(String str) {
        // Needs a string of at least 7 characters, or substring throws.
        return str.substring(7, str.length());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage msg) {
        // Only event code 10007 is handled, by reloading; events arrive on the main thread.
        switch (msg.getCode()) {
            case 10007:
                reload();
                break;
            default:
                break;
        }
    }

    /**
     * Clears first so the handlers, which only append and add, start from empty lists and zero
     * counters.
     */
    private void reload() {
        clearData();
        loadDetail();
    }

    private void clearData() {
        if (objListModels != null && objListModels.size() != 0) {
            objListModels.clear();
        }
        if (objErrorModels != null && objErrorModels.size() != 0) {
            objErrorModels.clear();
        }
        if (subListModels != null && subListModels.size() != 0) {
            subListModels.clear();
        }
        if (subErrorModels != null && subErrorModels.size() != 0) {
            subErrorModels.clear();
        }
        if (subDetailsModels != null && subDetailsModels.size() != 0) {
            subDetailsModels.clear();
        }
        if (imgModels != null && imgModels.size() != 0) {
            imgModels.clear();
        }
        if (iList != null && iList.size() != 0) {
            iList.clear();
        }
        if (mImgModels != null && mImgModels.size() != 0) {
            mImgModels.clear();
        }
        if (iNetWork != null && iNetWork.size() != 0) {
            iNetWork.clear();
        }
        if (objTypeName != null && objTypeName.length() != 0) {
            objTypeName.setLength(0);
        }
        if (subTypeName != null && subTypeName.length() != 0) {
            subTypeName.setLength(0);
        }
        objectiveTotal = 0;
        objectiveErrorCount = 0;
        subjectTotal = 0;
        subjectErrorCount = 0;
        correctCount = 0;
        originalCorrectCount = 0;
        baseSize = 0;
        // Edit mode is left so the image grid shows the reloaded images without delete icons.
        isEdit = false;
    }

    //客观题答案是否被修改过
    private boolean answerModify = false;

    @Override
    public void onBackPressed() {
        // Before the detail has loaded there is nothing to save, so the screen closes at once.
        if (imgModels != null && exerciseDetailModel != null) {
            // At statuses 3, 4 or late 7, a changed option or an image beyond those loaded asks
            // before leaving.
            if ((exerciseDetailModel.getStatus() == 3 || exerciseDetailModel.getStatus() == 4 || (exerciseDetailModel.getStatus() == 7 && existLate == 1))
                    && (answerModify || imgModels.size() > baseSize)) {//作答或订正中有未提交的改动
                confirmExit();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }


    private void confirmExit() {
        new AlertDialog.Builder(this).setTitle("放弃答题").setMessage("你的答卷还没有提交，退出将会被清空！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Leaving clears the unsaved answers and images before closing.
                answerModify = false;
                if (imgModels.size() != 0) {
                    imgModels.clear();//放弃作答
                }
                finish();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so no events reach a closed screen.
        EventBus.getDefault().unregister(this);
    }

}
