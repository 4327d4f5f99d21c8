/*
 * Shows one exercise's questions in an embedded web page and lets the student answer, self-mark or
 * correct them, depending on a derived student status. When the page reports that it has loaded,
 * three requests run in a chain: exercise info, then the student's answers, then question details
 * keyed by uuid. The combined result is pushed into the page through a details(...) script call.
 * The submit button runs the page's submit(), whose JSON comes back through the JS callback and is
 * checked against counts taken from myAnswer; images are then uploaded, registered as attachments
 * and the answers posted. Each successful post increments submitCount and restarts the load chain,
 * and a bottom dialog lists weike entries for a question so they can be played or deleted.
 */
package cn.alvarel.alvarel2s.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseLazyFragment;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.activity.PhotoPagerActivity;
import cn.alvarel.alvarel2s.activity.WebViewTwoActivity_;
import cn.alvarel.alvarel2s.activity.WeiKePlayActivity_;
import cn.alvarel.alvarel2s.activity.WeiKePlayLocalActivity_;
import cn.alvarel.alvarel2s.adapter.BaseAdapter;
import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.adapter.ImageAdapter;
import cn.alvarel.alvarel2s.adapter.NormalAdapter;
import cn.alvarel.alvarel2s.adapter.OnItemClickListener;
import cn.alvarel.alvarel2s.common.UserManager;
import cn.alvarel.alvarel2s.event.EventMessage;
import cn.alvarel.alvarel2s.response.AttachModel;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.ExDetailModel;
import cn.alvarel.alvarel2s.response.ExDetailMyAnswerModel;
import cn.alvarel.alvarel2s.response.ExerciseWebError;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.response.QuestionDetailsModel;
import cn.alvarel.alvarel2s.response.UploadFileModel;
import cn.alvarel.alvarel2s.response.WeiKeListModel;
import cn.alvarel.alvarel2s.response.WeiKeiDetailResponseModel;
import cn.alvarel.alvarel2s.utils.Utils;
import cn.alvarel.alvarel2s.utils.FileUtils;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.ToastUtils;
import cn.alvarel.alvarel2s.widget.AnalysisReportWebView;
import cn.alvarel.alvarel2s.widget.HackyViewPager;
import cn.alvarel.alvarel2s.widget.IconTextView;
import cn.alvarel.alvarel2s.widget.PhotoView;
import cn.alvarel.alvarel2s.widget.ConfirmDialog;
import cn.alvarel.alvarel2s.widget.JsCallback;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EFragment(R.layout.fragment_exerice_stem_subject)
public class ExerciseStemSubjectFragment extends BaseLazyFragment {
    // 练习信息
    private int exerciseId;
    /**
     * Exercise passed in the arguments and never replaced; it supplies the start time, the answer
     * images and the need_correct and exist_late flags used throughout.
     */
    private ExDetailModel exerciseDetail;
    /**
     * Model from the most recent exercise/info response; updateViewsByStatus reads it instead of
     * exerciseDetail once submitCount is non-zero.
     */
    private ExDetailModel latestDetail;
    /**
     * Start time in milliseconds, normalised in readArguments and passed to the page's details
     * call.
     */
    private long startTime;
    /**
     * Derived status that drives the button layout, the grid's behaviour and which validation runs
     * on submit. It starts as the argument value and is recomputed by handleMyAnswers from each
     * answers response.
     */
    private int studentStatus;
    /**
     * Raw status_student, first from the argument model and then from each exercise/info response;
     * it is the last part of the cache key handed to the page.
     */
    private int cachedStudentStatus = -1;
    /**
     * Passed to the page as the sixth details argument; set once in readArguments.
     */
    private int readOnlyMode;

    // 练习题目
    private ExDetailMyAnswerModel myAnswer = new ExDetailMyAnswerModel();
    /**
     * Questions appended from every answers response; in status 12 with objective questions,
     * sendDetailsToWeb clears it and refills it with only the non-objective questions of myAnswer.
     */
    private ArrayList<ExDetailMyAnswerModel.QuestionBean> subjectiveQuestions = new ArrayList<>();

    // 微课
    private List<WeiKeListModel.ListBean> weikeList = new ArrayList<>();

    // 微课弹窗
    private Dialog weikeDialog;
    /**
     * Kept in a field so the positive button's listener can dismiss the dialog it belongs to.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Uuid of the weike being acted on; it is set before play or delete so the confirm dialog's
     * positive button deletes the intended entry.
     */
    private String selectedWeikeUuid;

    // 编辑状态
    private BaseAdapter answerAdapter;
    /**
     * Only tested for zero or non-zero. In status 4, getItemCount increments it when a type 3 or 4
     * question has a non-empty error list, and bindView then shows the add tile.
     */
    private int subjectiveErrorCount = 0;

    // 上传管理
    private SparseArray<String> pendingFiles = new SparseArray<>();
    /**
     * pendingFiles and uploadedUrls share keys: pendingFiles maps an index to a path or URL to
     * send, and uploadedUrls maps the same index to the URL that is submitted. Both are cleared at
     * the start of handleJsSubmit, and the upload code treats equal sizes as all files done.
     */
    private SparseArray<String> uploadedUrls = new SparseArray<>();
    private List<String> answerImagePaths = new ArrayList<>();
    /**
     * Filled only in status 4 with images picked beyond the server's, so it lines up index by
     * index with the tail of answerImagePaths. Submitting a correction uploads just these.
     */
    private List<String> localImagePaths = new ArrayList<>();

    // 题目数据与答案
    private QuestionDetailsModel questionDetails = new QuestionDetailsModel();
    /**
     * Reused buffer for buildUuidList; it is reset before each build.
     */
    private StringBuilder uuidBuilder = new StringBuilder();
    /**
     * JSON of the last question map sent to the page.
     */
    private String detailsJson = "";
    private String fileHost = "";
    /**
     * Payload built by handleJsSubmit: the page's JSON with val renamed to answer for answers and
     * corrections, or a number/color array for self-marking.
     */
    private String answerData = "";
    /**
     * Comma-joined uploaded image URLs, filled from uploadedUrls after the attachment batch
     * succeeds.
     */
    private String answerPicUrls = "";

    // 标志位
    private boolean hasObjective = false;
    /**
     * hasObjective and hasSubjective are set only while submitCount is 0 and are never reset;
     * questions of type 1 or 2 set the first, type 3 or 4 the second.
     */
    private boolean hasSubjective = false;
    /**
     * Fifth details argument: 1 only when the derived status is 19 and exist_late is 0, otherwise
     * 0.
     */
    private int studentViewFlag = 0;
    /**
     * Number of successful posts. It changes how handleMyAnswers rebuilds the image list and which
     * model updateViewsByStatus reads.
     */
    private int submitCount = 0;
    /**
     * Uuid last reported by the page's weike callback.
     */
    private String weikeQuestionUuid;

    // 校验计数
    int unansweredObjective = 0;
    /**
     * Counters rebuilt on every handleJsSubmit. Each counts blanks whose is_right is not "3" and
     * is compared with the number of keys in the page's JSON; the Extra and All variants serve the
     * status 4 objective-only and mixed cases.
     */
    int unansweredObjectiveExtra = 0;
    int unansweredAll = 0;
    /**
     * Number of subjective blanks the page must return values for during self-marking.
     */
    int subjectiveBlankCount = 0;
    /**
     * Cleared by the status 4 mixed-case check when any subjective blank's is_right is not "3".
     */
    boolean allChildrenCorrect = true;

    @ViewById(R.id.timu_webview)
    AnalysisReportWebView questionWebView;
    @ViewById(R.id.daan_recycler_img)
    RecyclerView answerRecycler;
    @ViewById(R.id.zgt_recycler_img)
    RecyclerView zgtRecycler;
    @ViewById(R.id.daan_title_up_down)
    TextView answerToggle;
    @ViewById(R.id.btn)
    TextView submitButton;
    @ViewById(R.id.tijiao_state)
    TextView submitStatusText;
    @ViewById(R.id.linear_daan)
    LinearLayout answerLayout;
    @ViewById(R.id.linear_zgt)
    LinearLayout zgtLayout;
    @ViewById(R.id.photo_view_pager)
    HackyViewPager photoViewPager;
    @ViewById(R.id.photo_frame)
    FrameLayout photoFrame;
    @ViewById(R.id.indicator)
    TextView pageIndicator;
    @ViewById(R.id.view_pager_cancel)
    TextView cancelPhotoButton;


    /**
     * Returns the generated subclass so the annotation bindings run. The exercise id travels as a
     * String and is parsed back to int in readArguments, so the keys used here must match the ones
     * read there.
     */
    public static ExerciseStemSubjectFragment_ newInstance(ExDetailModel item, int studentStatus, String eid) {
        ExerciseStemSubjectFragment_ fragment = new ExerciseStemSubjectFragment_();
        Bundle args = new Bundle();
        args.putSerializable("mModel", item);
        args.putInt("exmystatus", studentStatus);
        args.putString("Exercise_id", eid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Nothing to do here; loading starts from the web page's onPageLoaded callback.
     */
    @Override
    protected void initLazyData() {

    }

    /**
     * Arguments are read before the JS callback is registered, because that callback starts
     * loadExerciseInfo. The loading indicator shown here stays up until sendDetailsToWeb or a
     * failed request dismisses it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readArguments();
        showLoading();
        setupJsCallback();
    }

    /**
     * Last argument of the details call. It is built at call time, so it carries
     * cachedStudentStatus from the latest exercise/info response; the parts are joined with no
     * separator.
     */
    private String buildCacheKey() {
        return UserManager.getInstance()
                .getSchoolInfo(getActivity())
                .getSchool_code()
                + Utils.getUser(getActivity()).getUser_id()
                + exerciseId + cachedStudentStatus;
    }

    /**
     * Integer.parseInt throws NumberFormatException if Exercise_id is missing or not numeric, and
     * the model must be present because its getters are called right away.
     */
    private void readArguments() {
        exerciseDetail = (ExDetailModel) getArguments().getSerializable("mModel");
        studentStatus = getArguments().getInt("exmystatus");
        exerciseId = Integer.parseInt(getArguments().getString("Exercise_id"));
        startTime = exerciseDetail.getStart_time();
        // A value with fewer than 11 digits is taken as seconds and scaled to milliseconds:
        // 1234567890 has 10 digits and becomes 1234567890000, while a 13-digit value is left
        // unchanged.
        if (String.valueOf(startTime).length() < 11) {
            startTime *= 1000;
        }
        fileHost = Utils.getFileHost(getActivity());

        // 0 when the exercise has not started (status 1) and if_show is 1: the page then shows no
        // questions. Any other combination gives 1.
        if (exerciseDetail.getStatus() == 1 && exerciseDetail.getIf_show() == 1) {
            readOnlyMode = 0;
        } else {
            readOnlyMode = 1;
        }
        // Seeds the cache-key status until exercise/info replaces it.
        cachedStudentStatus = exerciseDetail.getStatus_student();
    }

    @Override
    protected void onFragmentVisible() {
    }

    @Override
    protected void onFragmentHidden() {
    }

    /**
     * Maps the derived status onto answer panel, subjective panel and submit button visibility
     * through applyButtonLayout. Only statuses 3, 4 and 12 show the button, and its label is what
     * onViewClicked later dispatches on. Unknown statuses leave the views untouched, apart from
     * the final hide of the subjective panel when the exercise has no subjective part.
     */
    private void updateViewsByStatus(int studentStatus) {

        switch (studentStatus) {
            case 1:
                submitStatusText.setVisibility(View.VISIBLE);
                // Before any submit the argument model is checked; after one, latestDetail from
                // the refreshed info is used, because exerciseDetail is never updated.
                if (submitCount == 0 && exerciseDetail.getAnswer().size() == 0) {
                    applyButtonLayout(View.GONE, View.VISIBLE, View.GONE, "");
                } else if (submitCount != 0 && latestDetail.getAnswer().size() == 0) {
                    applyButtonLayout(View.GONE, View.VISIBLE, View.GONE, "");
                } else {
                    applyButtonLayout(View.VISIBLE, View.VISIBLE, View.GONE, "");
                }
                break;

            case 2: // 按钮 ： 教师批阅状态
                submitStatusText.setVisibility(View.VISIBLE);
                submitStatusText.setText("已订正,等待教师批阅");
                applyButtonLayout(View.GONE, View.VISIBLE, View.GONE, "");
                break;

            case 3: // 按钮 ： 提交答案
                applyButtonLayout(View.GONE, View.VISIBLE, View.VISIBLE, "提交答案");
                break;

            case 4: // 按钮 ： 提交订正
                applyButtonLayout(View.GONE, View.VISIBLE, View.VISIBLE, "提交订正");
                break;

            case 5:
                applyButtonLayout(View.VISIBLE, View.VISIBLE, View.GONE, "");
                break;

            case 10:
                applyButtonLayout(View.GONE, View.GONE, View.GONE, "");
                break;

            case 12: // 按钮 ： 完成自批
                applyButtonLayout(View.VISIBLE, View.VISIBLE, View.VISIBLE, "完成自批");
                break;

            case 13:
                applyButtonLayout(View.VISIBLE, View.VISIBLE, View.GONE, "");
                break;

            case 18:
                applyButtonLayout(View.VISIBLE, View.VISIBLE, View.GONE, "");
                break;

            case 19:
                applyButtonLayout(View.VISIBLE, View.GONE, View.GONE, "");
                break;

            default:
                break;
        }

        // Runs after the switch, so it overrides whatever the case set for the subjective panel.
        if (exerciseDetail.getExist_subject() == 0) {
            zgtLayout.setVisibility(View.GONE);
        }

    }


    /**
     * The submit button's label, set by applyButtonLayout, selects the action, and all three
     * actions end in triggerWebSubmit. The loading indicator shown here is dismissed later by the
     * validation or the request that follows.
     */
    @Click({R.id.btn, R.id.daan_title_up_down, R.id.view_pager_cancel})
    void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.btn:
                showLoading();
                if (submitButton.getText().equals("提交答案")) {
                    submitAnswer();
                } else if (submitButton.getText().equals("完成自批")) {
                    finishSelfMarking();
                } else if (submitButton.getText().equals("提交订正")) {
                    submitCorrection();
                }
                break;
            case R.id.daan_title_up_down:
                // The toggle's own text records the state: 收起 means the list is showing, so a tap
                // hides it and switches the text to 展开.
                if (answerToggle.getText().equals("收起")) {
                    answerToggle.setText("展开");
                    answerRecycler.setVisibility(View.GONE);
                } else {
                    answerToggle.setText("收起");
                    answerRecycler.setVisibility(View.VISIBLE);
                }
                break;
            // Closing the photo pager restores the answer panel that the image tap hid.
            case R.id.view_pager_cancel:
                photoFrame.setVisibility(View.GONE);
                answerLayout.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * imgVis is applied and then replaced, so the answer panel ends up visible exactly when
     * exerciseDetail has answer images. The button text changes only when the button is made
     * visible, so a hidden button keeps its last label.
     */
    private void applyButtonLayout(int imgVis, int imgTwoVis, int btnVis, String btnText) {
        answerLayout.setVisibility(imgVis);
        if (exerciseDetail.getAnswer().isEmpty()) {
            answerLayout.setVisibility(View.GONE);
        } else {
            answerLayout.setVisibility(View.VISIBLE);
        }
        zgtLayout.setVisibility(imgTwoVis);
        if (btnVis == View.VISIBLE) {
            submitButton.setVisibility(btnVis);
            submitButton.setText(btnText);
        } else {
            submitButton.setVisibility(btnVis);
        }
    }

    private void setupAnswerImages() {
        // && binds tighter than ||, so the panel is hidden for status 10 or 3, for status 4 or 1
        // when need_correct is 1, or for status 19 when exist_late is 1. For example, status 1
        // with need_correct 2 falls to the else branch, which fills the list when there are answer
        // images and wires a tap to open the in-page pager.
        if ((studentStatus == 10 || studentStatus == 3) || (studentStatus == 4 || studentStatus == 1) && exerciseDetail.getNeed_correct() == 1 || (exerciseDetail.getExist_late() == 1 && studentStatus == 19)) {
            answerLayout.setVisibility(View.GONE);
        } else {
            if (exerciseDetail.getAnswer() == null || exerciseDetail.getAnswer().size() == 0) {
                return;
            }
            ImageAdapter imageAdapter = new ImageAdapter(getActivity(), exerciseDetail.getAnswer(), answerRecycler, 2);
            answerRecycler.setAdapter(imageAdapter);
            imageAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    answerLayout.setVisibility(View.GONE);
                    photoFrame.setVisibility(View.VISIBLE);
                    showPhotoPager(exerciseDetail.getAnswer(), position);
                }
            });
        }
    }

    /**
     * 刷新答案网格数据
     */
    private void refreshAnswerGrid() {
        // The adapter is built once and bound to the subjective grid; later calls only notify it,
        // so its anonymous methods read answerImagePaths, studentStatus and myAnswer at bind time.
        // Positions below answerImagePaths.size() are image cells, and any position past them is
        // the add tile.
        if (answerAdapter == null) {
            answerAdapter = new BaseAdapter() {
                @Override
                public void bindView(BaseViewHolder holder, final int position) {
                    // Image cell. Delete buttons are hidden for statuses 12, 1, 5, 2 and 18. In
                    // status 4 only the server's images are locked, while picked ones keep delete
                    // and the tv_dz label.
                    if (position < answerImagePaths.size()) {
                        SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.imgAnswer);
                        IconTextView closeButton = (IconTextView) holder.getView(R.id.imgDelete);
                        TextView maskText = (TextView) holder.getView(R.id.tv_dz);
                        imageView.setImageURI(Utils.parseUri(Utils.getImageUrl(getActivity(), answerImagePaths.get
                                (position), imageView.getWidth(), imageView.getHeight(), Utils.IMGTYPE.WH)));

                        if (studentStatus == 12 || studentStatus == 1 || studentStatus == 5 || studentStatus == 4) {
                            closeButton.setVisibility(View.GONE);
                        }
                        // In status 4 the first positions, up to the server's answer count, hold
                        // the server's images. With 2 server images, positions 0 and 1 lose the
                        // delete button and positions 2 and up show it.
                        if (studentStatus == 4 && position < myAnswer.getSubject().getAnswer().size()) {
                            closeButton.setVisibility(View.GONE);
                            maskText.setVisibility(View.GONE);
                        } else if (studentStatus == 4) {
                            closeButton.setVisibility(View.VISIBLE);
                            maskText.setVisibility(View.VISIBLE);
                        }

                        // For statuses 2 and 18 the list holds answer images followed by
                        // correction images, so positions past the answer count are corrections
                        // and show the tv_dz label.
                        if (studentStatus == 2 || studentStatus == 18) {
                            if (position < myAnswer.getSubject().getAnswer().size()) {
                                maskText.setVisibility(View.GONE);
                            } else {
                                maskText.setVisibility(View.VISIBLE);
                                imageView.setImageURI(Utils.parseUri(Utils.getImageUrl(getActivity(), answerImagePaths.get
                                        (position), imageView.getWidth(), imageView.getHeight(), Utils.IMGTYPE.WH)));
                            }
                            closeButton.setVisibility(View.GONE);
                        }

                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // In status 4, picked images sit after the server's, so the local
                                // index is position minus the server count: with 2 server images,
                                // deleting position 3 removes localImagePaths[1]. The position is
                                // the one captured when the cell was bound.
                                if (studentStatus == 4) {
                                    localImagePaths.remove(position - myAnswer.getSubject().getAnswer().size());
                                }
                                answerImagePaths.remove(position);
                                answerAdapter.notifyDataSetChanged();
                            }
                        });
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The full list is copied and handed to the separate photo
                                // activity, which opens at the tapped position.
                                ArrayList<String> images = new ArrayList<String>();
                                images.addAll(answerImagePaths);
                                PhotoPagerActivity.start(getActivity(), images, position);
                            }
                        });
                    } else {
                        // Add tile: in status 4 it appears only once subjectiveErrorCount is
                        // non-zero, and elsewhere its tv_dz label is hidden. Tapping it opens the
                        // picker with the capacity that is left.
                        final ImageView addImage = (ImageView) holder.getView(R.id.active_img_add);
                        final TextView tvFm = (TextView) holder.getView(R.id.tv_dz);
                        if (studentStatus == 4) {
                            if (subjectiveErrorCount == 0) {
                                addImage.setVisibility(View.GONE);
                                tvFm.setVisibility(View.GONE);
                            } else {
                                addImage.setVisibility(View.VISIBLE);
                                tvFm.setVisibility(View.VISIBLE);
                            }
                        } else {
                            tvFm.setVisibility(View.GONE);
                        }
                        addImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickImages();
                            }
                        });
                    }
                }

                // Two layouts, an image cell and an add tile; isMultiType tells the base adapter
                // to ask for a layout per position.
                @Override
                public int getLayoutId(int position) {
                    if (position < answerImagePaths.size()) {
                        return R.layout.active_feed_img_two_layout;
                    } else {
                        return R.layout.active_feed_img_two_add_layout;
                    }
                }

                @Override
                public boolean isMultiType() {
                    return true;
                }

                // The count decides whether an add tile is appended, since any position past
                // answerImagePaths is drawn as one. Statuses 12, 1 and 5 show the server's images
                // capped at 9 with no tile, and 2 and 18 show exactly the list. Other statuses
                // show the list plus one add tile until there are 9 images: 4 images give 5 cells,
                // and 9 give 9 cells with no tile.
                @Override
                public int getItemCount() {
                    int size;
                    if ((studentStatus == 12 || studentStatus == 1 || studentStatus == 5)) {
                        return myAnswer.getSubject().getAnswer().size() >= 9 ? 9 : myAnswer.getSubject().getAnswer().size();
                    } else if (studentStatus == 4) {
                        // subjectiveErrorCount becomes non-zero when some subjective question has
                        // errors. It is a field that keeps growing on each call, and only whether
                        // it is zero is used.
                        for (int i = 0; i < myAnswer.getQuestion().size(); i++) {
                            if (myAnswer.getQuestion().get(i).getError().size() != 0 && (myAnswer.getQuestion().get(i).getType_id() == 3 || myAnswer.getQuestion().get(i).getType_id() == 4)) {
                                subjectiveErrorCount++;
                                break;
                            }
                        }
                        // With errors the cap rises to the server count plus 9. With 2 server
                        // images and 5 in the list it returns 6 (5 images plus the add tile); at
                        // 11 images it returns 11 with no tile.
                        if (subjectiveErrorCount != 0) {
                            if (answerImagePaths.size() >= myAnswer.getSubject().getAnswer().size() + 9) {
                                return myAnswer.getSubject().getAnswer().size() + 9;
                            } else {
                                return answerImagePaths.size() + 1;
                            }
                        }
                        // Without errors the count is the list plus one tile cell, capped at 9;
                        // bindView keeps that tile hidden because subjectiveErrorCount is zero.
                        return answerImagePaths.size() >= 9 ? 9 : answerImagePaths.size() + 1;


                    } else if (studentStatus == 2 || studentStatus == 18) {
                        return answerImagePaths.size();
                    } else {
                        size = answerImagePaths.size() >= 9 ? 9 : answerImagePaths.size() + 1;
                    }
                    return size;
                }
            };

            // Three columns; auto-measure lets the grid size itself to its rows.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
            layoutManager.setAutoMeasureEnabled(true);
            zgtRecycler.setLayoutManager(layoutManager);
            zgtRecycler.setAdapter(answerAdapter);
        } else {
            answerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pages come from exerciseDetail's answer images through SamplePagerAdapter, and lists is only
     * used to hide the indicator when there is a single image. The listener is attached before
     * setCurrentItem, so the jump to the tapped page updates the 1-based indicator: page index 2
     * of 5 shows 3 and 5 through the viewpager_indicator string.
     */
    private void showPhotoPager(List<String> lists, int position) {
        photoViewPager.setAdapter(new SamplePagerAdapter());
        String text = getString(R.string.viewpager_indicator, 1, photoViewPager.getAdapter().getCount());
        pageIndicator.setText(text);
        photoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                String text = getString(R.string.viewpager_indicator, position + 1, photoViewPager.getAdapter().getCount());
                pageIndicator.setText(text);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        photoViewPager.setCurrentItem(position);
        if (lists != null && lists.size() == 1) {
            pageIndicator.setVisibility(View.GONE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The page drives the fragment: onPageLoaded starts the load chain, a weike tap fetches the
     * list for that question, and onSubmit delivers the answers the page collected after
     * triggerWebSubmit ran its submit() function.
     */
    private void setupJsCallback() {
        questionWebView.setJavaScriptCallBack(new JsCallback() {
            @Override
            public void onPageLoaded() {
                loadExerciseInfo();
            }

            @Override
            public void onWeikeClick(String uuid) {
                weikeQuestionUuid = uuid;
                requestWeikeList(uuid);
            }

            @Override
            public void onSubmit(String answerJson) {
                handleJsSubmit(answerJson);
            }
        });
    }

    /**
     * Loading is dismissed in onAfter for every outcome. The list is replaced, not merged, and the
     * dialog opens only when the response holds at least one entry; otherwise a toast reports that
     * there is no weike.
     */
    private void requestWeikeList(String uuid) {
        showLoading();
        HttpHelper.get(getActivity(), "weike_new/list_question")
                .addHeader("k12av", "1.1")
                .addParams("uuid", uuid)
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        handleWeikeList((BaseModel<WeiKeListModel>) o);
                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        ToastUtils.show(zgtRecycler, "暂无微课程");
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissLoading();
                    }

                    public void handleWeikeList(BaseModel<WeiKeListModel> response) {
                        if (response.getData() != null && response.getData().getList() != null) {
                            if (!weikeList.isEmpty()) {
                                weikeList.clear();
                            }
                            weikeList.addAll(response.getData().getList());
                            if (!weikeList.isEmpty()) {
                                showWeikeDialog();
                            } else {
                                ToastUtils.show(zgtRecycler, "暂无微课程");
                            }
                        } else {
                            ToastUtils.show(zgtRecycler, "暂无微课程");
                        }
                    }
                });
    }

    /**
     * Bottom sheet whose layout depends on the count. A single entry gets its title line, a play
     * row and, when power is 1, a delete row. Several entries get a list instead, with both rows
     * hidden and their listeners removed. A title line is the teacher name, the part of created
     * before the first space, and the play count.
     */
    public void showWeikeDialog() {
        View contentView = getActivity().getLayoutInflater()
                .inflate(R.layout.pop_weike_play_buttom, null);
        RecyclerView rvWeikeList = (RecyclerView) contentView.findViewById(R.id.rlvWeikeList);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tvWeikeTitle);
        LinearLayout layoutWeikePlay = (LinearLayout) contentView.findViewById(R.id.ll_weike_play);
        LinearLayout layoutWeikeDelete = (LinearLayout) contentView.findViewById(R.id.ll_weike_delete);
        TextView tvCancel = (TextView) contentView.findViewById(R.id.tvWeikeCancel);

        // A plain Dialog stretched to full width and pinned to the bottom of the window serves as
        // the sheet.
        weikeDialog = new Dialog(getActivity(), R.style.dialog);
        tvCancel.setClickable(true);
        weikeDialog.setContentView(contentView);
        weikeDialog.setCancelable(true);
        weikeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        weikeDialog.getWindow().setGravity(Gravity.BOTTOM);

        if (weikeList.size() == 1) {
            String dateStr = weikeList.get(0)
                    .getCreated()
                    .split(" ")[0];
            tvTitle.setText(weikeList.get(0).getTeacher_name() + " " + dateStr + " "
                    + weikeList.get(0).getPlay_count() + "次播放");
            selectedWeikeUuid = weikeList.get(0).getUuid();
            rvWeikeList.setVisibility(View.GONE);
            layoutWeikePlay.setVisibility(View.VISIBLE);
            layoutWeikePlay.setClickable(true);
            layoutWeikePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWeikeDialog();
                    onWeikeItemAction(weikeList.get(0).getSource(), selectedWeikeUuid);
                }
            });
            if (weikeList.get(0).getPower() == 1) {
                layoutWeikeDelete.setVisibility(View.VISIBLE);
                layoutWeikeDelete.setClickable(true);
                layoutWeikeDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissWeikeDialog();
                        showDeleteConfirm();
                    }
                });
            } else {
                layoutWeikeDelete.setVisibility(View.GONE);
                layoutWeikeDelete.setClickable(false);
            }
        } else {
            tvTitle.setText("选择微课程");
            rvWeikeList.setVisibility(View.VISIBLE);
            layoutWeikePlay.setVisibility(View.GONE);
            layoutWeikeDelete.setVisibility(View.GONE);
            layoutWeikePlay.setClickable(false);
            layoutWeikePlay.setOnClickListener(null);
            layoutWeikeDelete.setClickable(false);
            layoutWeikeDelete.setOnClickListener(null);
            setupWeikeListView(rvWeikeList);

            // The list height is fixed: 90dp for two entries and 135dp for three or more.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.WRAP_CONTENT);
            if (weikeList.size() == 2) {
                params.height = Utils.dp2px(getActivity(), 90);
            } else {
                params.height = Utils.dp2px(getActivity(), 135);
            }
            rvWeikeList.setLayoutParams(params);
        }
        // The cancel listener is attached after show and only dismisses the sheet.
        weikeDialog.show();
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWeikeDialog();
            }
        });
    }

    /**
     * Does nothing when the dialog was never created or is already closed.
     */
    private void dismissWeikeDialog() {
        if (weikeDialog != null && weikeDialog.isShowing()) {
            weikeDialog.dismiss();
        }
    }

    /**
     * Deletes selectedWeikeUuid, so callers set it first. The confirm dialog is built fresh each
     * time and stored so its own button can dismiss it.
     */
    private void showDeleteConfirm() {
        confirmDialog = ConfirmDialog.with(getActivity())
                .setMessage("你确定要删除该微课程吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteWeike(selectedWeikeUuid);
                        confirmDialog.getDialog().dismiss();
                    }
                })
                .setNegativeButton("取消").build();
        confirmDialog.show();
    }

    /**
     * Each row reads its entry from weikeList by position. Tapping the title plays that entry, and
     * the delete label, shown only when power is 1, asks for confirmation; both close the sheet
     * and record the entry's uuid first.
     */
    private void setupWeikeListView(RecyclerView recyclerView) {
        NormalAdapter weikeAdapter = new NormalAdapter(weikeList, R.layout.item_dialog_weike) {

            @Override
            protected void bindItem(BaseViewHolder holder, final int position) {
                TextView tvItemTitle = (TextView) holder.getView(R.id.tvWeiKeItemTitle);
                final TextView tvItemDelete = (TextView) holder.getView(R.id.tvWeikeItemDelete);
                final WeiKeListModel.ListBean weike = weikeList.get(position);
                if (weike != null) {
                    String dateStr = weike
                            .getCreated()
                            .split(" ")[0];
                    tvItemTitle.setText(weike.getTeacher_name() + " " + dateStr + " "
                            + weike.getPlay_count() + "次播放");
                    if (weike.getPower() == 1) {
                        tvItemDelete.setVisibility(View.VISIBLE);
                        tvItemDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissWeikeDialog();
                                selectedWeikeUuid = weike.getUuid();
                                showDeleteConfirm();
                            }
                        });
                    } else {
                        tvItemDelete.setVisibility(View.GONE);
                    }
                    tvItemTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissWeikeDialog();
                            selectedWeikeUuid = weike.getUuid();
                            onWeikeItemAction(weike.getSource(), selectedWeikeUuid);
                        }
                    });
                }
            }
        };
        recyclerView.setAdapter(weikeAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager
                .VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Source 0 opens the play activity directly with the uuid; any other source first fetches
     * details to choose a player.
     */
    private void onWeikeItemAction(int source, String uuid) {
        if (source == 0) {
            WeiKePlayActivity_
                    .intent(getActivity())
                    .extra("weike_id", uuid)
                    .start();
        } else {
            openWeikeDetail(uuid);
        }
    }

    /**
     * Posts the deletion; the loading text stays until onAfter runs.
     */
    private void deleteWeike(String uuid) {
        showLoading("提交中...");
        HttpHelper.post(getActivity(), "weike_new/del")
                .addHeader("k12av", "1.1")
                .addParams("uuid", uuid)
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        handleDeleteResult((ws_ret) o);
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                    }

                    public void handleDeleteResult(ws_ret model) {

                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissLoading();
                    }
                });
    }

    /**
     * Details with source 1 play from the file host joined with local_key; any other source opens
     * file_url in a web view. onAfter dismisses loading either way.
     */
    private void openWeikeDetail(String uuid) {
        HttpHelper.get(getActivity(), "weike_new/details")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("uuid", uuid)
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        handleWeikeDetail((BaseModel<WeiKeiDetailResponseModel>) o);
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                    }

                    public void handleWeikeDetail(BaseModel<WeiKeiDetailResponseModel> detail) {
                        if (detail.getData().getSource() == 1) {
                            String local_key = detail.getData().getLocal_key();
                            String file_url = Utils.getFileHost(getActivity()) + local_key;
                            WeiKePlayLocalActivity_
                                    .intent(getActivity())
                                    .extra("url", file_url)
                                    .start();
                        } else {
                            WebViewTwoActivity_
                                    .intent(getActivity())
                                    .extra("url", detail.getData().getFile_url())
                                    .start();
                        }
                    }

                    @Override
                    public void onAfter() {
                        dismissLoading();
                    }
                });
    }

    /**
     * Second step of the load chain. onAfter is empty, so the loading indicator stays up through
     * the question details request; only a failure here or sendDetailsToWeb dismisses it.
     */
    private void loadMyAnswers(final ExDetailModel exercise) {
        HttpHelper.get(getActivity(), "exercise/my_answers")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        handleMyAnswers((BaseModel<ExDetailMyAnswerModel>) o);
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        dismissLoading();
                    }

                    @Override
                    public void onAfter() {

                    }

                    // Rebuilds the per-load state from the answers and from the passed exercise
                    // (the latest info), refreshes the views, then starts the question details
                    // request built from the answers' uuids.
                    public void handleMyAnswers(BaseModel<ExDetailMyAnswerModel> answers) {

                        myAnswer = answers.getData();
                        subjectiveQuestions.addAll(answers.getData().getQuestion());
                        // Question kinds are learned only on the first load: types 1 and 2 mark
                        // objective questions, and types 3 and 4 subjective ones.
                        if (submitCount == 0) {
                            for (int i = 0; i < myAnswer.getQuestion().size(); i++) {
                                if (myAnswer.getQuestion().get(i).getType_id() == 1 || myAnswer.getQuestion().get(i).getType_id() == 2) {
                                    hasObjective = true;
                                }
                                if (myAnswer.getQuestion().get(i).getType_id() == 3 || myAnswer.getQuestion().get(i).getType_id() == 4) {
                                    hasSubjective = true;
                                }
                            }
                        }

                        // Starts from the latest raw student status, not the argument value.
                        studentStatus = exercise.getStatus_student();

                        // The first matching rule wins. Exercise status 3 with exist_late 0 and
                        // student status 3 gives 19. Otherwise, student status 1 with need_correct
                        // 2 gives 12, exercise status 1 gives 10, and student status 5 with
                        // need_correct 1 gives 18; if none match, the raw value stays. For
                        // example, student status 1, need_correct 2 and exercise status 2 yield
                        // 12.
                        if (exercise.getStatus() == 3 && exercise.getExist_late() == 0 && exercise.getStatus_student() == 3) {
                            studentStatus = 19;
                        } else if (studentStatus == 1 && myAnswer.getNeed_correct() == 2) {
                            studentStatus = 12;
                        } else if (exercise.getStatus() == 1) {
                            studentStatus = 10;
                        } else if ((exercise.getStatus_student() == 5 && myAnswer.getNeed_correct() == 1)) {
                            studentStatus = 18;
                        }

                        // Statuses 2 and 18 list answer images and then correction images; each
                        // image uses its postil version when non-empty, otherwise the original.
                        if ((studentStatus == 2 || studentStatus == 18)) {
                            answerImagePaths.clear();
                            if (myAnswer.getSubject().getAnswer() != null && myAnswer.getSubject().getAnswer().size() != 0) {
                                for (int i = 0; i < myAnswer.getSubject().getAnswer().size(); i++) {
                                    if (myAnswer.getSubject().getAnswer().get(i).getPostil().isEmpty()) {
                                        answerImagePaths.add(myAnswer.getSubject().getAnswer().get(i).getOriginal());
                                    } else {
                                        answerImagePaths.add(myAnswer.getSubject().getAnswer().get(i).getPostil());
                                    }
                                }
                            }

                            if (myAnswer.getSubject().getCorrect() != null && myAnswer.getSubject().getCorrect().size() != 0) {
                                for (int i = 0; i < myAnswer.getSubject().getCorrect().size(); i++) {
                                    if (myAnswer.getSubject().getCorrect().get(i).getPostil().isEmpty()) {
                                        answerImagePaths.add(myAnswer.getSubject().getCorrect().get(i).getOriginal());
                                    } else {
                                        answerImagePaths.add(myAnswer.getSubject().getCorrect().get(i).getPostil());
                                    }
                                }
                            }

                        } else if ((studentStatus == 12 && submitCount == 0) || submitCount == 1 || (studentStatus == 1 || studentStatus == 5 || studentStatus == 4)) {
                            // Other viewing and editing states list only the answer images. This
                            // also runs whenever submitCount is 1, whatever the status, so the
                            // grid is reset to server images after the first submit; outside these
                            // cases the list keeps its current contents.
                            answerImagePaths.clear();
                            if (myAnswer.getSubject().getAnswer() != null && myAnswer.getSubject().getAnswer().size() != 0) {
                                for (int i = 0; i < myAnswer.getSubject().getAnswer().size(); i++) {
                                    if (myAnswer.getSubject().getAnswer().get(i).getPostil().isEmpty()) {
                                        answerImagePaths.add(myAnswer.getSubject().getAnswer().get(i).getOriginal());
                                    } else {
                                        answerImagePaths.add(myAnswer.getSubject().getAnswer().get(i).getPostil());
                                    }
                                }
                            }
                        }

                        // Views are updated before the grid and the web page so button visibility
                        // matches the new status; loadQuestionDetails continues the chain.
                        updateViewsByStatus(studentStatus);
                        setupAnswerImages();
                        refreshImageGrid();
                        loadQuestionDetails(buildUuidList());
                    }
                });
    }

    /**
     * Start of the load chain, rerun after each successful submission to pick up the new status.
     * onAfter is empty, so loading stays up into the next request.
     */
    private void loadExerciseInfo() {
        HttpHelper.get(getActivity(), "exercise/info")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("group_id", String.valueOf(102))
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        handleExerciseInfo((BaseModel<ExDetailModel>) o);
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        dismissLoading();
                    }

                    // latestDetail and cachedStudentStatus are stored before loadMyAnswers because
                    // updateViewsByStatus and buildCacheKey read them later in the chain.
                    public void handleExerciseInfo(BaseModel<ExDetailModel> newest) {
                        latestDetail = newest.getData();
                        cachedStudentStatus = newest.getData().getStatus_student();
                        loadMyAnswers(newest.getData());
                    }

                    @Override
                    public void onAfter() {
                    }
                });
    }

    /**
     * Third step: fetches details for the comma-separated uuids, then pushes everything to the
     * page.
     */
    private void loadQuestionDetails(String uuids) {
        HttpHelper.get(getActivity(), "question/public/question_details")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addParams("uuids", uuids)
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        handleQuestionDetails((BaseModel<QuestionDetailsModel>) o);
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        dismissLoading();
                    }

                    public void handleQuestionDetails(BaseModel<QuestionDetailsModel> details) {
                        questionDetails = details.getData();
                        sendDetailsToWeb();
                    }

                    @Override
                    public void onAfter() {
                    }
                });
    }

    /**
     * Walks questions, details and children in order. Detail uuids are added only when non-empty
     * and child uuids always, each followed by a comma, and the last comma is cut. Details a (with
     * child c) and b give "a,c,b".
     */
    private String buildUuidList() {
        uuidBuilder.setLength(0);
        for (int i = 0; i < myAnswer.getQuestion().size(); i++) {
            for (int j = 0; j < myAnswer.getQuestion().get(i).getDetails().size(); j++) {
                List<ExDetailMyAnswerModel.QuestionBean.DetailsBean> list = myAnswer.getQuestion().get(i).getDetails();
                if (!list.get(j).getUuid().isEmpty()) {
                    uuidBuilder.append(list.get(j).getUuid() + ",");
                }
                for (int k = 0; k < list.get(j).getChild().size(); k++) {
                    List<ExDetailMyAnswerModel.QuestionBean.DetailsBean.ChildBean> childList = list.get(j).getChild();
                    uuidBuilder.append(childList.get(k).getUuid() + ",");

                }
            }
        }
        return uuidBuilder.substring(0, uuidBuilder.length() - 1);
    }

    /**
     * Calls the page's details function with seven arguments: the answers JSON, the
     * uuid-to-question map, the quoted file host, startTime, studentViewFlag, readOnlyMode and the
     * quoted cache key. In status 12 with objective questions, myAnswer's question list is first
     * replaced by its non-objective questions. That change stays in myAnswer, so the page and
     * later submit checks see only those questions. The method ends the loading indicator begun
     * before the chain.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void sendDetailsToWeb() {
        Gson gson = new Gson();
        if (studentStatus == 12 && hasObjective) {
            subjectiveQuestions.clear();
            for (int i = 0; i < myAnswer.getQuestion().size(); i++) {
                if (myAnswer.getQuestion().get(i).getType_id() != 1 && myAnswer.getQuestion().get(i).getType_id() != 2) {
                    subjectiveQuestions.add(myAnswer.getQuestion().get(i));
                }
            }
            myAnswer.getQuestion().clear();
            myAnswer.getQuestion().addAll(subjectiveQuestions);
            String myAnswerJson = gson.toJson(myAnswer);
            if (studentStatus == 19 && exerciseDetail.getExist_late() == 0) {
                studentViewFlag = 1;
            } else {
                studentViewFlag = 0;
            }
            questionWebView.evaluateScript("details(" + myAnswerJson + "," + buildQuestionMap() + ",'" + fileHost + "'," +
                    startTime + "," + studentViewFlag + "," + readOnlyMode + ",'" + buildCacheKey() + "')");
        } else {
            String myAnswerJson = gson.toJson(myAnswer);
            if (studentStatus == 19 && exerciseDetail.getExist_late() == 0) {
                studentViewFlag = 1;
            } else {
                studentViewFlag = 0;
            }
            questionWebView.evaluateScript("details(" + myAnswerJson + "," + buildQuestionMap() + ",'" + fileHost + "'," +
                    startTime + "," + studentViewFlag + "," + readOnlyMode + ",'" + buildCacheKey() + "')");
        }
        dismissLoading();
    }

    /**
     * Keys each question detail by uuid; a repeated uuid keeps the later entry. The JSON is also
     * stored in detailsJson.
     */
    private String buildQuestionMap() {
        HashMap<String, QuestionDetailsModel.ListEntity> hashMap = new HashMap<>();
        Gson gson = new Gson();
        for (int i = 0; i < questionDetails.getList().size(); i++) {
            hashMap.put(questionDetails.getList().get(i).getUuid(), questionDetails.getList().get(i));
        }
        detailsJson = gson.toJson(hashMap);
        return detailsJson;
    }

    /**
     * The three button actions share one path: the page's submit() calls back with its data, and
     * handleJsSubmit picks the validation by status.
     */
    private void submitCorrection() {
        triggerWebSubmit();
    }

    private void finishSelfMarking() {
        triggerWebSubmit();
    }

    private void submitAnswer() {
        triggerWebSubmit();
    }

    /**
     * Checks the page's answer JSON against counts from myAnswer and routes by status: 3 submits
     * answers (uploading images when there are subjective questions), 12 submits self-marking, and
     * 4 submits corrections. Every early return dismisses the loading indicator and shows a toast.
     * Other statuses do nothing here.
     */
    private void handleJsSubmit(String data) {
        // 每次提交都从零计数
        unansweredObjective = unansweredObjectiveExtra = unansweredAll = subjectiveBlankCount = 0;
        pendingFiles.clear();
        uploadedUrls.clear();
        allChildrenCorrect = true;

        // 校验与处理答案
        if (studentStatus == 3) {
            // The page's val keys are renamed to answer, the key posted as answer_data; the rename
            // also lets the split below count answers.
            answerData = data.replaceAll("val", "answer");
            if (hasObjective) {
                // Counts required objective blanks: for each type 1 or 2 question, each child of a
                // detail, or the detail itself when it has no children, whose is_right is not "3".
                for (int i = 0; i < myAnswer.getQuestion().size(); i++) {
                    if (myAnswer.getQuestion().get(i).getType_id() == 1 || myAnswer.getQuestion().get(i).getType_id() == 2) {
                        for (int j = 0; j < myAnswer.getQuestion().get(i).getDetails().size(); j++) {
                            if ((myAnswer.getQuestion().get(i).getDetails().get(j).getChild() != null && myAnswer.getQuestion().get(i).getDetails().get(j).getChild().size() != 0)) {
                                for (int k = 0; k < myAnswer.getQuestion().get(i).getDetails().get(j).getChild().size(); k++) {
                                    if (!myAnswer.getQuestion().get(i).getDetails().get(j).getChild().get(k).getIs_right().equals("3")) {
                                        unansweredObjective++;
                                    }
                                }
                            } else {
                                if (!(myAnswer.getQuestion().get(i).getDetails().get(j).getIs_right().equals("3"))) {
                                    unansweredObjective++;
                                }
                            }
                        }
                    }
                }

                // The number of answers must match the number of expected blanks exactly.
                if (answerData.split("answer").length - 1 != unansweredObjective) {
                    dismissLoading();
                    unansweredObjective = 0;
                    ToastUtils.show(zgtRecycler, "客观题还未答完，需全部答完才可提交。");
                    return;
                }
            }

            if (hasSubjective) {
                // Subjective questions need at least one image. Each image is queued under its
                // grid index so the joined URLs keep the grid order.
                if (answerImagePaths.size() == 0) {
                    dismissLoading();
                    unansweredObjective = 0;
                    ToastUtils.show(zgtRecycler, "请作答主观题");
                    return;
                } else {
                    for (int i = 0; i < answerImagePaths.size(); i++) {
                        pendingFiles.append(i, answerImagePaths.get(i));
                    }
                    prepareAttachments();
                }
            } else {
                // With no subjective part, answers go straight to the server without uploads, and
                // answer_pic carries whatever answerPicUrls already holds.
                submitAnswers();
            }
        } else if (studentStatus == 12) {

            // Counts blanks of type 3 and 4 questions: one per child, or one per detail without
            // children.
            for (int i = 0; i < myAnswer.getQuestion().size(); i++) {
                if (myAnswer.getQuestion().get(i).getType_id() == 3 || myAnswer.getQuestion().get(i).getType_id() == 4) {
                    for (int j = 0; j < myAnswer.getQuestion().get(i).getDetails().size(); j++) {
                        if (myAnswer.getQuestion().get(i).getDetails().get(j).getChild() != null && myAnswer.getQuestion()
                                .get(i).getDetails().get(j).getChild().size() != 0) {
                            subjectiveBlankCount += myAnswer.getQuestion().get(i).getDetails().get(j)
                                    .getChild().size();
                        } else {
                            subjectiveBlankCount++;
                        }
                    }
                }
            }
            // The page must return one "val" for every subjective blank: a child's count for a
            // detail with children, otherwise 1.
            if (data.split("val").length - 1 != subjectiveBlankCount) {
                dismissLoading();
                subjectiveBlankCount = 0;
                ToastUtils.show(zgtRecycler, "主观题尚未批完");
                return;
            } else {
                // The page's array is wrapped as {"errorlist": ...} so Gson can read it into
                // ExerciseWebError.
                String dataJson = "{\"errorlist\":" + data + "}";
                ExerciseWebError webErrors = new Gson().fromJson(dataJson, ExerciseWebError.class);
                answerData = "[";
                for (int p = 0; p < webErrors.getErrorlist().size(); p++) {
                    String color = "";
                    // Each mark becomes a number/color pair: val "0" gives color 3, "1" gives 2
                    // and anything else gives 1. Marks number "4" with val "0" and number "5" with
                    // val "1" give [{"number":"4","color":3},{"number":"5","color":2}].
                    if (webErrors.getErrorlist().get(p).getVal().equals("0")) {
                        color = "3";
                    } else if (webErrors.getErrorlist().get(p).getVal().equals("1")) {
                        color = "2";
                    } else {
                        color = "1";
                    }
                    answerData += "{\"number\":" + "\"" +
                            webErrors.getErrorlist().get(p).getNumber() + "\"" + ",\"color\":"
                            + color + "},";
                }
                // Cuts the trailing comma and closes the array; with no marks this turns "[" into
                // "]", which submitSelfMarking rejects.
                answerData = answerData.substring(0, answerData.length() - 1) + "]";
                submitSelfMarking();
            }
        } else if (studentStatus == 4) {
            // Objective-only correction: the same blank count as status 3, then a direct post with
            // no images.
            if (hasObjective && !hasSubjective) {
                answerData = data.replaceAll("val", "answer");
                for (int i = 0; i < myAnswer.getQuestion().size(); i++) {
                    if (myAnswer.getQuestion().get(i).getType_id() == 1 || myAnswer.getQuestion()
                            .get(i).getType_id() == 2) {
                        for (int j = 0; j < myAnswer.getQuestion().get(i).getDetails().size(); j++) {
                            if ((myAnswer.getQuestion().get(i).getDetails().get(j).getChild() != null && myAnswer.getQuestion().get(i).getDetails().get(j).getChild().size() != 0)) {
                                for (int k = 0; k < myAnswer.getQuestion().get(i).getDetails().get(j).getChild().size(); k++) {
                                    if (!myAnswer.getQuestion().get(i).getDetails().get(j).getChild().get
                                            (k).getIs_right().equals("3")) {
                                        unansweredObjectiveExtra++;
                                    }
                                }
                            } else {
                                if (!(myAnswer.getQuestion().get(i).getDetails().get(j).getIs_right().equals
                                        ("3"))) {
                                    unansweredObjectiveExtra++;
                                }
                            }
                        }
                    }
                }


                // On a mismatch the toast is shown and the else branch keeps the post from
                // running.
                if (answerData.split("answer").length - 1 != unansweredObjectiveExtra) {
                    dismissLoading();
                    unansweredObjectiveExtra = 0;
                    ToastUtils.show(zgtRecycler, "客观题还未答完，需全部答完才可提交。");
                } else {
                    submitCorrectAnswers();
                }
            } else if (hasObjective && hasSubjective) {
                // Mixed correction: objective blanks are counted as in status 3, and
                // allChildrenCorrect records whether every subjective blank is already marked "3".
                answerData = data.replaceAll("val", "answer");
                for (int i = 0; i < myAnswer.getQuestion().size(); i++) {
                    if (myAnswer.getQuestion().get(i).getType_id() == 1 || myAnswer.getQuestion()
                            .get(i).getType_id() == 2) {
                        for (int j = 0; j < myAnswer.getQuestion().get(i).getDetails().size(); j++) {
                            if ((myAnswer.getQuestion().get(i).getDetails().get(j).getChild() != null && myAnswer.getQuestion().get(i).getDetails().get(j).getChild().size() != 0)) {
                                for (int k = 0; k < myAnswer.getQuestion().get(i).getDetails().get(j).getChild().size(); k++) {
                                    if (!myAnswer.getQuestion().get(i).getDetails().get(j).getChild().get
                                            (k).getIs_right().equals("3")) {
                                        unansweredAll++;
                                    }
                                }
                            } else {
                                if (!(myAnswer.getQuestion().get(i).getDetails().get(j).getIs_right().equals
                                        ("3"))) {
                                    unansweredAll++;
                                }
                            }
                        }
                    } else if (myAnswer.getQuestion().get(i).getType_id() == 3 || myAnswer.getQuestion()
                            .get(i).getType_id() == 4) {
                        for (int j = 0; j < myAnswer.getQuestion().get(i).getDetails().size(); j++) {
                            if ((myAnswer.getQuestion().get(i).getDetails().get(j).getChild() != null && myAnswer.getQuestion().get(i).getDetails().get(j).getChild().size() != 0)) {
                                for (int k = 0; k < myAnswer.getQuestion().get(i).getDetails().get(j).getChild().size(); k++) {
                                    if (!myAnswer.getQuestion().get(i).getDetails().get(j).getChild().get
                                            (k).getIs_right().equals("3")) {
                                        allChildrenCorrect = false;
                                    }
                                }
                            } else {
                                if (!(myAnswer.getQuestion().get(i).getDetails().get(j).getIs_right().equals
                                        ("3"))) {
                                    allChildrenCorrect = false;
                                }
                            }
                        }
                    }
                }

                // The first check mirrors status 3: the answer keys must match the counted
                // objective blanks.
                if (answerData.split("answer").length - 1 != unansweredAll) {
                    dismissLoading();
                    unansweredAll = 0;
                    ToastUtils.show(zgtRecycler, "客观题还未答完，需全部答完才可提交。");
                } else if ((answerImagePaths.size() == myAnswer.getSubject().getAnswer().size()) && !allChildrenCorrect) {
                    unansweredAll = 0;
                    dismissLoading();
                    ToastUtils.show(zgtRecycler, "请上传主观题答题图片");
                } else {
                    // Only images picked in this session are queued, indexed from 0 in pick order;
                    // with none, the correction posts directly.
                    for (int i = 0; i < localImagePaths.size(); i++) {
                        pendingFiles.append(i, localImagePaths.get(i));
                    }

                    if (pendingFiles.size() == 0) {
                        submitCorrectAnswers();
                    } else {
                        // When no objective blanks were counted, answer_data is sent empty
                        // alongside the images.
                        if (unansweredAll == 0) {
                            answerData = "";
                        }
                        prepareAttachments();
                    }
                }
            } else if (hasSubjective && !hasObjective) {
                // Subjective-only correction: at least one image beyond the server's is required
                // before the new ones are uploaded.
                if (answerImagePaths.size() == myAnswer.getSubject().getAnswer().size()) {
                    dismissLoading();
                    ToastUtils.show(zgtRecycler, "请上传主观题答题图片");
                } else {
                    for (int i = 0; i < localImagePaths.size(); i++) {
                        pendingFiles.append(i, localImagePaths.get(i));
                    }
                    prepareAttachments();
                }
            }
        }
    }

    /**
     * Runs the page's submit() function; its result comes back asynchronously through the onSubmit
     * callback.
     */
    private void triggerWebSubmit() {
        questionWebView.loadUrl("javascript:submit()");

    }

    /**
     * Posts answerData with answerPicUrls, which stays empty unless attachments were registered.
     * On success it broadcasts EventMessage 100301, counts the submission and reruns the load
     * chain. onAfter hides the photo pager either way.
     */
    private void submitCorrectAnswers() {
        HttpHelper.post(getActivity(), "exercise/submit_correct")
                .with(this)
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("answer_data", answerData)
                .addParams("answer_pic", answerPicUrls)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        handleSubmitCorrect((ws_ret) o);
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        dismissLoading();
                    }

                    public void handleSubmitCorrect(ws_ret model) {
                        EventBus.getDefault().post(new EventMessage(100301));
                        submitCount++;
                        loadExerciseInfo();
                    }

                    @Override
                    public void onAfter() {
                        photoFrame.setVisibility(View.GONE);
                    }
                });
    }

    private void submitSelfMarking() {
        // Counts color keys: a string without "color" splits into one piece and 1 minus 2 is -1,
        // so an empty mark list is rejected. One or more pairs give 0 or more and are posted as
        // error_data.
        if (answerData.split("color").length - 2 == -1) {
            dismissLoading();
            ToastUtils.show(zgtRecycler, "主观题还未答完，需全部答完才可提交。");
        } else {
            HttpHelper.post(getActivity(), "exercise/marking_myself")
                    .with(this)
                    .addParams("exercise_id", String.valueOf(exerciseId))
                    .addParams("error_data", answerData)
                    .addHeader("k12av", "1.1")
                    .build()
                    .execute(new NormalCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            handleMarkingResult((ws_ret) o);
                        }

                        @Override
                        public void onFail(ws_ret ws_ret) {
                            dismissLoading();
                        }

                        public void handleMarkingResult(ws_ret model) {
                            EventBus.getDefault().post(new EventMessage(100301));
                            submitCount++;
                            loadExerciseInfo();
                        }

                        @Override
                        public void onAfter() {
                            photoFrame.setVisibility(View.GONE);
                        }
                    });
        }
    }


    /**
     * Same as refreshAnswerGrid: builds the grid on the first call and refreshes it afterwards.
     */
    private void refreshImageGrid() {
        refreshAnswerGrid();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // The data is read only when the result is OK, so a cancelled picker changes
                // nothing.
                if (resultCode == Activity.RESULT_OK) {
                    List<String> pathList = data.getStringArrayListExtra("extra_result_selection_path");

                    List<String> imgPaths = new ArrayList<>();
                    for (int i = 0; i < pathList.size(); i++) {
                        imgPaths.add("file://" + pathList.get(i));
                    }
                    if (studentStatus == 4) {
                        localImagePaths.addAll(imgPaths);
                    }
                    answerImagePaths.addAll(imgPaths);
                    refreshAnswerGrid();
                }
                break;
        }
    }

    /**
     * Capacity left: status 3 allows 9 minus the grid's count, so 4 images leave 5. Status 4
     * allows the server's count plus 9 minus the grid's count. Other statuses open nothing.
     */
    private void pickImages() {
        if (studentStatus == 3) {
            Utils.selectImages(this, 9 - answerImagePaths.size(), 1, 0);
        } else if (studentStatus == 4) {
            Utils.selectImages(this, myAnswer.getSubject().getAnswer().size() + 9 - answerImagePaths.size(), 1, 0);
        }
    }

    /**
     * With nothing queued it goes straight to registering attachments. If no queued entry is
     * local, the URLs are copied to uploadedUrls under the same keys; otherwise uploadLocalFiles
     * runs on a new background thread.
     */
    private void prepareAttachments() {
        if (pendingFiles == null || pendingFiles.size() == 0) {
            submitAttachments();
            return;
        }
        if (hasNoLocalFiles()) {
            for (int i = 0; i < pendingFiles.size(); i++) {
                int key = pendingFiles.keyAt(i);
                uploadedUrls.append(key, pendingFiles.get(key));
            }
            submitAttachments();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadLocalFiles();
                }
            }).start();
        }
    }


    private boolean hasNoLocalFiles() {
        for (int i = 0; i < pendingFiles.size(); i++) {
            int key = pendingFiles.keyAt(i);
            String file = pendingFiles.get(key);
            if (file.startsWith("file://")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Registers the queued files as one batch. On success, for status 3 or 4, it joins the
     * uploaded URLs into answerPicUrls and then posts answers or corrections.
     */
    private void submitAttachments() {
        HttpHelper.post(getActivity(), "attachment/add_batch")
                .with(this)
                .addParams("attachment", buildAttachmentJson())
                .addParams("hash", Utils.getHash())
                .addParams("oss_id", String.valueOf(1))
                .addParams("status", String.valueOf(0))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        handleAttachResult((ws_ret) o);
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        dismissLoading();
                    }

                    public void handleAttachResult(ws_ret model) {
                        if (studentStatus == 4) {
                            answerPicUrls = joinUploadedUrls();
                            submitCorrectAnswers();
                        } else if (studentStatus == 3) {
                            answerPicUrls = joinUploadedUrls();
                            submitAnswers();
                        }
                    }
                });
    }

    /**
     * With subjective questions outside self-marking, an empty URL list stops the post with a
     * toast. answer_data is the renamed page JSON, and answer_pic is the joined URLs.
     */
    private void submitAnswers() {
        if (hasSubjective && studentStatus != 12) {
            answerPicUrls = joinUploadedUrls();
            if (TextUtils.isEmpty(answerPicUrls)) {
                dismissLoading();
                ToastUtils.show(zgtRecycler, "请上传主观题答题图片");
                return;
            }
        }
        HttpHelper.post(getActivity(), "exercise/submit_answers_v3_1")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("answer_data", answerData)
                .addParams("answer_pic", answerPicUrls)
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        handleSubmitAnswers((ws_ret) o);
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        dismissLoading();
                    }

                    public void handleSubmitAnswers(ws_ret model) {
                        EventBus.getDefault().post(new EventMessage(100301));
                        submitCount++;
                        // On success, objective-only exercises reload at once. Subjective answers
                        // in status 3 with need_correct 2 first show a notice that cannot be
                        // cancelled, and its button reloads. Other subjective cases reload
                        // directly.
                        if (hasObjective && !hasSubjective) {
                            loadExerciseInfo();
                        } else if (hasSubjective && studentStatus == 3 && myAnswer.getNeed_correct() == 2) {
                            ConfirmDialog
                                    .with(getActivity())
                                    .setMessage("主观题需进行自批才能完成本次练习。")
                                    .setSingleButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            loadExerciseInfo();
                                        }
                                    })
                                    .setCancelable(false)
                                    .build()
                                    .show();
                        } else if (hasSubjective && studentStatus != 12) {
                            loadExerciseInfo();
                        }
                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        dismissLoading();
                        ToastUtils.show(zgtRecycler, ws_ret.getMsg());
                    }

                    @Override
                    public void onAfter() {
                    }
                });
    }

    /**
     * Builds one entry per queued key: attach is that key's uploaded URL, filename is the queued
     * path and filesize comes from FileUtils. The list is wrapped as {"attachment": [...]}, and an
     * empty queue yields an empty string.
     */
    private String buildAttachmentJson() {
        String jsonStr = "";
        if (pendingFiles == null || pendingFiles.size() == 0) {
            return jsonStr;
        }
        List<AttachModel.AttachmentEntity> attachmentEntities = new ArrayList<>();
        for (int i = 0; i < pendingFiles.size(); i++) {
            int key = pendingFiles.keyAt(i);
            AttachModel.AttachmentEntity attachmentEntity = new AttachModel.AttachmentEntity();
            attachmentEntity.setAttach(uploadedUrls.get(key));
            attachmentEntity.setFilekind(2);
            // The file type is the text after the last dot in the path. "x.jpg" gives "jpg".
            attachmentEntity.setFiletype(pendingFiles.get(key).substring((pendingFiles.get(key).lastIndexOf(".") +
                    1)));
            attachmentEntity.setFilename(pendingFiles.get(key));
            attachmentEntity.setFilesize((int) FileUtils.getFileSize(pendingFiles.get(key), 2));
            attachmentEntity.setPlaytime(0);
            attachmentEntity.setSort(0);
            attachmentEntities.add(attachmentEntity);
        }
        // excludeFieldsWithModifiers with no arguments clears Gson's default exclusion of
        // transient and static fields, so those fields are serialised too.
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers().create();
        jsonStr = "{\"attachment\":" + gson.toJson(attachmentEntities) + "}";
        return jsonStr;
    }

    private void uploadLocalFiles() {
        for (int i = 0; i < pendingFiles.size(); i++) {
            try {
                // key is final so the asynchronous callbacks file the URL under the right index.
                final int key = pendingFiles.keyAt(i);
                if (!pendingFiles.get(key).startsWith("file://")) {
                    uploadedUrls.append(key, pendingFiles.get(key));
                } else {
                    Utils.prepareLocalFile(getActivity(), stripFilePrefix(pendingFiles.get(key)), new Utils
                            .LocalFileCallback
                            () {
                        @Override
                        public void onFileReady(String path) {
                            HttpHelper.uploadFile(getActivity(), Utils.getUploadUrl(getActivity()))
                                    .file(path)
                                    .upload(new NormalCallBack() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            handleUploadResult((BaseModel<UploadFileModel>) o);
                                        }

                                        @Override
                                        public void onFail(ws_ret ws_ret) {
                                            dismissLoading();
                                        }

                                        public void handleUploadResult(BaseModel<UploadFileModel> model) {
                                            if (model != null) {
                                                uploadedUrls.append(key, model.getData().getUrl());
                                                if (uploadedUrls.size() == pendingFiles.size()) {
                                                    submitAttachments();
                                                }
                                            }
                                        }
                                    });
                        }
                    });
                }
            } catch (Exception e) {
                // A failure while starting an upload is reported on the UI thread, which owns the
                // toast and the loading view; the loop goes on with the next file.
                e.printStackTrace();
                getActivity().runOnUiThread(new Runnable() { public void run() {
                dismissLoading();
                ToastUtils.show(zgtRecycler, "上传失败，请重新上传！");
                } });
            }
        }
    }

    /**
     * Keys are sorted first so the URLs follow grid order even when uploads finish out of order:
     * keys 2, 0 and 1 holding c, a and b join to "a,b,c". An empty map gives an empty string.
     */
    private String joinUploadedUrls() {
        String concatUrls = "";
        if (uploadedUrls.size() == 0) {
            return concatUrls;
        }
        StringBuffer concatBuilder = new StringBuffer();
        SparseArray<String> sorted = sortSparseArray(uploadedUrls);
        for (int i = 0; i < uploadedUrls.size(); i++) {
            int key = sorted.keyAt(i);
            concatBuilder.append(sorted.get(key)).append(",");
        }
        if (sorted.size() != 0) {
            concatBuilder.deleteCharAt(concatBuilder.length() - 1);
        }
        concatUrls = concatBuilder.toString();
        return concatUrls;
    }

    /**
     * Builds a new array by appending keys in ascending order and leaves the source unchanged.
     */
    private SparseArray<String> sortSparseArray(SparseArray<String> source) {
        SparseArray<String> sorted = new SparseArray<>();
        List<Integer> keys = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            keys.add(source.keyAt(i));
        }
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            int key = keys.get(i);
            sorted.append(key, source.get(key));
        }
        return sorted;
    }

    private String stripFilePrefix(String path) {
        return path.substring(7, path.length());
    }

    /**
     * Pages exerciseDetail's answer images, not the list given to showPhotoPager. An empty URL is
     * replaced by a fixed placeholder address. URLs ending in .gif get a drawee view with
     * animation autoplay, and all others get a PhotoView.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return exerciseDetail.getAnswer().size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String url = exerciseDetail.getAnswer().get(position);
            if (TextUtils.isEmpty(url)) {
                url = "http://error";
            }
            if (url.endsWith(".gif")) {
                SimpleDraweeView mPhotoView = new SimpleDraweeView(getActivity());
                mPhotoView.setController(Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true)
                        .setUri(Uri.parse(Utils.getFileUrl(container.getContext(), url))).build());
                container.addView(mPhotoView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                return mPhotoView;
            }
            PhotoView mPhotoView = new PhotoView(getActivity());
            mPhotoView.setImageUri(Utils
                    .getFileUrl(container.getContext(), url));
            container.addView(mPhotoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return mPhotoView;
        }

        /**
         * Removes the page view created in instantiateItem; isViewFromObject matches by identity
         * because the view itself is the page's key object.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
