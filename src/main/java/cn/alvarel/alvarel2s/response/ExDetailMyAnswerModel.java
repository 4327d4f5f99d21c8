/*
 * Models the student's answers to an exercise. It has an optional subjective block with answer and
 * correction images, and a list of question types; each type holds wrong-answer marks and
 * per-question details with nested child questions. Whole instances go to the question page as
 * JSON, so fields without getters still matter and every field name is a key there.
 */
package cn.alvarel.alvarel2s.response;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的作答（exercise/my_answers），整个交给题目页面，字段名即页面读取的 JSON 键
 */
public class ExDetailMyAnswerModel {
    private int status;
    private int need_correct;
    private SubjectBean subject;
    /**
     * Starts as an empty list, so it stays non-null when the JSON omits the key. subject has no
     * such default and can be null.
     */
    private List<QuestionBean> question = new ArrayList<>();

    public SubjectBean getSubject() {
        return subject;
    }

    public List<QuestionBean> getQuestion() {
        return question;
    }

    public int getNeed_correct() {
        return need_correct;
    }

    /** 主观题的作答图片和订正图片 */
    public static class SubjectBean {
        private List<AnswerBean> answer;
        private List<AnswerBean> correct;

        public List<AnswerBean> getAnswer() {
            return answer;
        }

        public List<AnswerBean> getCorrect() {
            return correct;
        }

        /** 一张图片：原图和批注后的图（没有批注时为空串） */
        public static class AnswerBean {
            private String original;
            /**
             * Keeps its initial empty string when the JSON omits postil.
             */
            private String postil = "";

            public String getOriginal() {
                return original;
            }

            public String getPostil() {
                return postil;
            }
        }
    }

    /** 一种题型：type_id 1 选择、2 判断、3 和 4 主观题 */
    public static class QuestionBean {
        private int type_id;
        private String type_name;
        private List<ErrorBean> error = new ArrayList<>();
        private List<DetailsBean> details = new ArrayList<>();

        public int getType_id() {
            return type_id;
        }

        public List<ErrorBean> getError() {
            return error;
        }

        public List<DetailsBean> getDetails() {
            return details;
        }

        /** 错题：题号和颜色（1 错、2 半对、3 已订正对） */
        public static class ErrorBean {
            private String number;
            private int color;
        }

        /** 一道题；is_right 为 "3" 时已答对，不需再作答 */
        public static class DetailsBean {
            /**
             * Defaults to an empty string when uuid is absent. ChildBean.uuid has no default and
             * can be null.
             */
            private String uuid = "";
            private String number;
            private String is_right;
            private String my_answer;
            private String my_correct;
            private String weike;
            /**
             * Empty by default, so a question without child questions yields an empty list rather
             * than null.
             */
            private List<ChildBean> child = new ArrayList<>();

            public String getUuid() {
                return uuid;
            }

            public String getIs_right() {
                return is_right;
            }

            public List<ChildBean> getChild() {
                return child;
            }

            /** 小题 */
            public static class ChildBean {
                private String uuid;
                private String number;
                private String is_right;
                private String my_answer;
                private String my_correct;
                private String weike;

                public String getUuid() {
                    return uuid;
                }

                public String getIs_right() {
                    return is_right;
                }
            }
        }
    }
}
