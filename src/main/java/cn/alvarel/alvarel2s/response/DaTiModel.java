/*
 * Holds a student's answer details: a list of questions plus image strings for subjective work.
 * Fields from the data have getters only, while number, optionLists and false_is_right also have
 * setters so screen code can fill them after loading.
 */
package cn.alvarel.alvarel2s.response;

import java.util.List;

/**
 * 学生的答题详情（guiding_new/student/answer_details）。number、optionLists、false_is_right、finish 由界面填写
 */
public class DaTiModel {
    private List<QuestionsEntity> questions;
    /** 主观题图片 */
    private List<String> subject;

    public List<QuestionsEntity> getQuestions() {
        return questions;
    }

    public List<String> getSubject() {
        return subject;
    }

    /**
     * One question; compare is_right with string equality, since "0" and "" are distinct states.
     */
    public static class QuestionsEntity {
        private int type;
        private int options;
        private String uuid;
        /** 学生的答案 */
        private String answer;
        /** "1" 对，"0" 错，"" 未批 */
        private String is_right;
        private String right_answer;
        private String title_key;
        private String title;
        private String parse_key;
        private String parse;
        /**
         * Stays 0 until setNumber assigns it.
         */
        private int number;
        /**
         * Reuses TiMuDetailModel's option type and stays null until setOptionLists is called.
         */
        private List<TiMuDetailModel.ListEntity.OptionEntity> optionLists;
        /**
         * Set through setFalse_is_right; a String, not a boolean.
         */
        private String false_is_right;
        private boolean finish;

        public int getType() {
            return type;
        }

        public int getOptions() {
            return options;
        }

        public String getUuid() {
            return uuid;
        }

        public String getAnswer() {
            return answer;
        }

        public String getIs_right() {
            return is_right;
        }

        public String getRight_answer() {
            return right_answer;
        }

        public String getTitle_key() {
            return title_key;
        }

        public String getTitle() {
            return title;
        }

        public String getParse_key() {
            return parse_key;
        }

        public String getParse() {
            return parse;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public List<TiMuDetailModel.ListEntity.OptionEntity> getOptionLists() {
            return optionLists;
        }

        public void setOptionLists(List<TiMuDetailModel.ListEntity.OptionEntity> optionLists) {
            this.optionLists = optionLists;
        }

        public String getFalse_is_right() {
            return false_is_right;
        }

        public void setFalse_is_right(String false_is_right) {
            this.false_is_right = false_is_right;
        }

        public void setFinish(boolean finish) {
            this.finish = finish;
        }
    }
}
