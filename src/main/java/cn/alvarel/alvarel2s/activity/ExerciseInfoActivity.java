/*
 * Base for screens that fetch exercise/my_answers for the exercise_id extra and show one text
 * about it. initViews, run once the views are bound, sets the subclass title, shows loading and
 * sends the request; on success the data goes through the subclass describe into tvInfo, on
 * failure the server message goes there instead. errorNumbers is a shared helper for subclasses.
 */
package cn.alvarel.alvarel2s.activity;

import android.jiang.com.library.ws_ret;
import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.ExMyAnswerModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.utils.HttpHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.ViewById;

/**
 * 按 exercise_id 取我的答案（exercise/my_answers），以文字显示其中一部分的界面
 */
public abstract class ExerciseInfoActivity extends BaseToolbarActivity {

    /**
     * Bound by the generated subclass before initViews runs; both callbacks write to it.
     */
    @ViewById(R.id.tvInfo)
    TextView tvInfo;

    protected abstract String getTitleText();

    protected abstract String describe(ExMyAnswerModel model);

    @AfterViews
    void initViews() {
        setToolbarTitle(getTitleText());
        showLoading();
        HttpHelper.get(this, "exercise/my_answers")
                .addParams("exercise_id", String.valueOf(getIntent().getIntExtra("exercise_id", 0)))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        handleAnswers((BaseModel<ExMyAnswerModel>) result);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        tvInfo.setText(ret.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        dismissLoading();
                    }

                    public void handleAnswers(BaseModel<ExMyAnswerModel> model) {
                        tvInfo.setText(describe(model.getData()));
                    }
                });
    }

    /** 错题号，如 "1、3"；typeId 为 0 时取所有题型 */
    protected static String errorNumbers(ExMyAnswerModel model, int typeId) {
        StringBuilder sb = new StringBuilder();
        for (ExMyAnswerModel.ObjectiveEntity group : model.getObjective()) {
            // typeId 0 matches every objective group.
            if (typeId == 0 || typeId == group.getType_id()) {
                for (ExMyAnswerModel.ObjectiveEntity.ErrorEntity error : group.getError()) {
                    // The separator goes only between numbers, never first.
                    sb.append(sb.length() == 0 ? "" : "、").append(error.getNumber());
                }
            }
        }
        // Subjective errors are added only for typeId 0 or above 2, e.g. type 1 errors 1 and 3
        // plus subjective error 7 give "1、3、7" for 0 but "1、3" for 1.
        if (typeId == 0 || typeId > 2) {
            for (ExMyAnswerModel.SubjectEntity.ErrorEntity error : model.getSubject().getError()) {
                sb.append(sb.length() == 0 ? "" : "、").append(error.getNumber());
            }
        }
        // With no errors at all the result is "无".
        return sb.length() == 0 ? "无" : sb.toString();
    }
}
