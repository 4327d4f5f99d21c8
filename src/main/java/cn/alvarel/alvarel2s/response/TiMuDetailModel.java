/*
 * Exercise question list parsed from JSON. Each entry gets its type, option count, uuid and answer
 * from the server. number, optionLists and finish start as 0, null and false and change only
 * through their setters.
 */
package cn.alvarel.alvarel2s.response;

import java.util.List;

/**
 * 习题详情（question/public/question_details）。number、optionLists、finish 由界面填写
 */
public class TiMuDetailModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        /** 1 选择题，2 判断题，其他为主观题 */
        private int type;
        /** 选项个数 */
        private int options;
        private String uuid;
        /** 答案，如 "A,C" */
        private String answer;
        private int number;
        /**
         * Null until setOptionLists is called. getOptionLists returns that same list object, so
         * changes to its options are visible here.
         */
        private List<OptionEntity> optionLists;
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

        /**
         * number has a setter but no getter in this class.
         */
        public void setNumber(int number) {
            this.number = number;
        }

        public List<OptionEntity> getOptionLists() {
            return optionLists;
        }

        public void setOptionLists(List<OptionEntity> optionLists) {
            this.optionLists = optionLists;
        }

        public boolean isFinish() {
            return finish;
        }

        public void setFinish(boolean finish) {
            this.finish = finish;
        }

        /** 一个选项及是否选中 */
        public static class OptionEntity {
            private String option;
            private boolean check;

            /**
             * This is the only constructor, so subclasses must call it, as ExMyAnswerModel's
             * option subclass does.
             */
            public OptionEntity(String option, boolean check) {
                this.option = option;
                this.check = check;
            }

            public String getOption() {
                return option;
            }

            public boolean isCheck() {
                return check;
            }

            /**
             * Changes the option in place; ExMyAnswerModel's setUpdateCheckStatus uses this to
             * clear every option in a list.
             */
            public void setCheck(boolean check) {
                this.check = check;
            }
        }
    }
}
