/*
 * Lists the numbers of all objective errors after "需订正：", whatever their question type.
 */
package cn.alvarel.alvarel2s.activity;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.response.ExMyAnswerModel;

import org.androidannotations.annotations.EActivity;

/**
 * 客观题订正：需订正的题号（extra：exercise_id）
 */
@EActivity(R.layout.activity_ex_info)
public class LianXiDZActivity extends ExerciseInfoActivity {

    @Override
    protected String getTitleText() {
        return "客观题订正";
    }

    @Override
    protected String describe(ExMyAnswerModel model) {
        StringBuilder sb = new StringBuilder("需订正：");
        for (ExMyAnswerModel.ObjectiveEntity group : model.getObjective()) {
            for (ExMyAnswerModel.ObjectiveEntity.ErrorEntity error : group.getError()) {
                // e.g. errors 2 and 5 give "需订正：2. 5." once trim removes the trailing space; with
                // no errors only "需订正：" remains.
                sb.append(error.getNumber()).append(". ");
            }
        }
        return sb.toString().trim();
    }
}
