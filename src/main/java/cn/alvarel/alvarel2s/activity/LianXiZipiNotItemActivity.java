/*
 * Lists the subjective question numbers to self-mark, then the count of answer images.
 */
package cn.alvarel.alvarel2s.activity;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.response.ExMyAnswerModel;

import org.androidannotations.annotations.EActivity;

/**
 * 主观题自批：要自批的题号和答题图片数（extra：exercise_id）
 */
@EActivity(R.layout.activity_ex_info)
public class LianXiZipiNotItemActivity extends ExerciseInfoActivity {

    @Override
    protected String getTitleText() {
        return "自批";
    }

    @Override
    protected String describe(ExMyAnswerModel model) {
        StringBuilder sb = new StringBuilder("请对照答案自批：");
        for (ExMyAnswerModel.SubjectEntity.DetailsEntity group : model.getSubject().getDetails()) {
            for (ExMyAnswerModel.SubjectEntity.DetailsEntity.ListEntity item : group.getList()) {
                // Numbers from every details group are joined in order.
                sb.append(item.getNumber()).append(". ");
            }
        }
        // No trim here, so the last ". " stays before the newline: items 4 and 6 with two images
        // give "请对照答案自批：4. 6. \n答题图片2张".
        return sb.append("\n答题图片").append(model.getSubject().getAnswer().size()).append("张").toString();
    }
}
