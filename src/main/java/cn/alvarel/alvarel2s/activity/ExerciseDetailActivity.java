/*
 * Loads one exercise from exercise/info and, on success, puts an ExerciseStemSubjectFragment built
 * from the response data, its status_student and the exercise id into exercise_container.
 */
package cn.alvarel.alvarel2s.activity;

import android.jiang.com.library.ws_ret;
import android.text.TextUtils;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.fragment.ExerciseStemSubjectFragment;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.ExDetailModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.utils.HttpHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 练习详情：取练习信息后显示练习题目页（选图结果由 FragmentActivity 按请求码交给题目页）
 */
@EActivity(R.layout.activity_exercise_detail)
public class ExerciseDetailActivity extends BaseToolbarActivity {
    /**
     * Kept in a field because the response callback reads it after initViews has returned.
     */
    private int exerciseId;

    @AfterViews
    void initViews() {
        // The extra keys here are capitalised, unlike the exercise_id key of the answer screens; a
        // missing id gives 0.
        exerciseId = getIntent().getIntExtra("Exercise_id", 0);
        String courseName = getIntent().getStringExtra("Course_name");
        // A null or empty course name falls back to "练习".
        setToolbarTitle(TextUtils.isEmpty(courseName) ? "练习" : courseName);
        // Closed in onAfter of the callback below.
        showLoading();
        HttpHelper.get(this, "exercise/info")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("group_id", String.valueOf(102))
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        handleInfo((BaseModel<ExDetailModel>) o);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        // A failure only shows the message; the container stays empty.
                        showToast(result.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        dismissLoading();
                    }

                    public void handleInfo(BaseModel<ExDetailModel> info) {
                        // commitAllowingStateLoss lets the fragment go in even when the response
                        // arrives after state was saved, where commit would throw.
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.exercise_container, ExerciseStemSubjectFragment.newInstance(info.getData(),
                                        info.getData().getStatus_student(), String.valueOf(exerciseId)))
                                .commitAllowingStateLoss();
                    }
                });
    }
}
