/*
 * Lists every objective question as "number. answer", one per line, under a fixed title.
 */
package cn.alvarel.alvarel2s.activity;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.response.ExMyAnswerModel;

import org.androidannotations.annotations.EActivity;

/**
 * 练习答案：客观题的题号和答案（extra：exercise_id）
 */
@EActivity(R.layout.activity_ex_info)
public class ExerciseAnswerActivity extends ExerciseInfoActivity {

    @Override
    protected String getTitleText() {
        return "练习答案";
    }

    @Override
    protected String describe(ExMyAnswerModel model) {
        StringBuilder sb = new StringBuilder();
        for (ExMyAnswerModel.ObjectiveEntity group : model.getObjective()) {
            for (ExMyAnswerModel.ObjectiveEntity.DetailsEntity item : group.getDetails()) {
                // Only groups with type_id 2 map the answer: "0" shows ✗ and anything else ✓, e.g.
                // item 4 with "0" gives "4. ✗".
                String answer = group.getType_id() == 2 ? ("0".equals(item.getAnswer()) ? "✗" : "✓") : item.getAnswer();
                sb.append(item.getNumber()).append(". ").append(answer).append("\n");
            }
        }
        // trim drops the final newline; with no items the text is empty.
        return sb.toString().trim();
    }
}
