/*
 * Shows one exercise's wrong question numbers, under a title taken from the "title" extra.
 */
package cn.alvarel.alvarel2s.activity;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.response.ExMyAnswerModel;

import org.androidannotations.annotations.EActivity;

/**
 * 错题本：一次练习的错题号（extra：title、type_id，0 为全部题型、exercise_id）
 */
@EActivity(R.layout.activity_ex_info)
public class ErrorLianXiReviseActivity extends ExerciseInfoActivity {

    @Override
    protected String getTitleText() {
        return getIntent().getStringExtra("title");
    }

    @Override
    protected String describe(ExMyAnswerModel model) {
        // A missing type_id gives 0, which lists the errors of every question type, e.g. "错题：1、3".
        return "错题：" + errorNumbers(model, getIntent().getIntExtra("type_id", 0));
    }
}
