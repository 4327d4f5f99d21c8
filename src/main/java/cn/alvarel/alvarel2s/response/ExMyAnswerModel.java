/*
 * Parses the student's answers and marking for an exercise with Gson. Objective questions come
 * grouped by type, and each group holds wrong marks and question details whose child list reuses
 * the same class. The subjective block holds answer and correction images, wrong marks and typed
 * question lists. Subjective types reuse the objective classes through subclasses, so both sides
 * read the same keys. Option lists built by the screen use an OptionEntity subclass of
 * TiMuDetailModel's option.
 */
package cn.alvarel.alvarel2s.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 我的答案与判分（exercise/my_answers）
 */
public class ExMyAnswerModel {
    private int need_correct;
    private int correct_objective;
    private int correct_subject;
    /**
     * Gson fills this field from the JSON key resource_hash, not from the field name. Renaming the
     * field is harmless, but changing the annotation value stops it from being filled.
     */
    @SerializedName("resource_hash")
    private String resource_has;
    /**
     * Either of these may be null when the response lacks the block. Unlike ExDetailMyAnswerModel,
     * nothing here defaults to an empty list.
     */
    private List<ObjectiveEntity> objective;
    private SubjectEntity subject;

    public int getNeed_correct() {
        return need_correct;
    }

    public int getCorrect_objective() {
        return correct_objective;
    }

    public int getCorrect_subject() {
        return correct_subject;
    }

    public String getResource_has() {
        return resource_has;
    }

    public List<ObjectiveEntity> getObjective() {
        return objective;
    }

    public SubjectEntity getSubject() {
        return subject;
    }

    /** 客观题的一种题型 */
    public static class ObjectiveEntity {
        private int number;
        private int type_id;
        private String type_name;
        private int count;
        private List<ErrorEntity> error;
        private List<DetailsEntity> details;

        public int getNumber() {
            return number;
        }

        public int getType_id() {
            return type_id;
        }

        public String getType_name() {
            return type_name;
        }

        public int getCount() {
            return count;
        }

        public List<ErrorEntity> getError() {
            return error;
        }

        public List<DetailsEntity> getDetails() {
            return details;
        }

        /** 错题：题号和颜色（1 错、2 半对、3 已订正） */
        public static class ErrorEntity {
            private String number;
            private int color;

            public String getNumber() {
                return number;
            }

            public int getColor() {
                return color;
            }
        }

        /** 一道客观题；小题 child 与它同结构 */
        public static class DetailsEntity {
            private int id;
            private String number;
            private String uuid;
            private String title;
            private int type_id;
            private String option;
            private String answer;
            private String my_answer;
            private String my_correct;
            private String is_right;
            private String weike;
            /**
             * Child questions use this same class, so a question tree can nest to any depth. It is
             * null when the JSON has no child key.
             */
            private List<DetailsEntity> child;
            /**
             * Holds the nested OptionEntity, which adds nothing to TiMuDetailModel's option, so
             * each entry is an option label with a checked flag.
             */
            private List<OptionEntity> options;

            /**
             * This is the only constructor; ListEntity in SubjectEntity declares none and relies
             * on it implicitly.
             */
            public DetailsEntity() {
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public String getUuid() {
                return uuid;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getType_id() {
                return type_id;
            }

            public void setType_id(int type_id) {
                this.type_id = type_id;
            }

            public String getOption() {
                return option;
            }

            public void setOption(String option) {
                this.option = option;
            }

            public String getAnswer() {
                return answer;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public String getMy_answer() {
                return my_answer;
            }

            public void setMy_answer(String my_answer) {
                this.my_answer = my_answer;
            }

            public String getMy_correct() {
                return my_correct;
            }

            public void setMy_correct(String my_correct) {
                this.my_correct = my_correct;
            }

            public String getIs_right() {
                return is_right;
            }

            public void setIs_right(String is_right) {
                this.is_right = is_right;
            }

            public String getWeike() {
                return weike;
            }

            public void setWeike(String weike) {
                this.weike = weike;
            }

            public List<DetailsEntity> getChild() {
                return child;
            }

            public List<OptionEntity> getOptions() {
                return options;
            }

            public void setOptions(List<OptionEntity> options) {
                this.options = options;
            }

            /** 单选：先取消所有选项 */
            public void setUpdateCheckStatus(List<OptionEntity> options) {
                // Works on the list passed in, not on this object's options field, and changes
                // each option in place. An empty list does nothing, and a null list throws
                // NullPointerException.
                for (OptionEntity option : options) {
                    option.setCheck(false);
                }
            }

            /** 作答时的一个选项 */
            public static class OptionEntity extends TiMuDetailModel.ListEntity.OptionEntity {
                /**
                 * Passes both values up unchanged. The subclass adds no state, so its instances
                 * behave exactly like TiMuDetailModel options.
                 */
                public OptionEntity(String option, boolean check) {
                    super(option, check);
                }
            }
        }
    }

    /** 主观题：答题和订正图片、错题、各题型 */
    public static class SubjectEntity {
        private List<ImageEntity> answer;
        private List<ImageEntity> correct;
        private List<ErrorEntity> error;
        private List<DetailsEntity> details;

        public List<ImageEntity> getAnswer() {
            return answer;
        }

        public List<ImageEntity> getCorrect() {
            return correct;
        }

        public List<ErrorEntity> getError() {
            return error;
        }

        public List<DetailsEntity> getDetails() {
            return details;
        }

        /** 图片：原图和批注后的图 */
        public static class ImageEntity {
            private String original;
            /**
             * May be null here, unlike AnswerBean in ExDetailMyAnswerModel, where postil defaults
             * to an empty string.
             */
            private String postil;

            public String getOriginal() {
                return original;
            }

            public String getPostil() {
                return postil;
            }
        }

        /** 与客观题的错题同结构 */
        public static class ErrorEntity extends ObjectiveEntity.ErrorEntity {
        }

        /** 主观题的一种题型 */
        public static class DetailsEntity {
            private int number;
            private int type_id;
            private String type_name;
            /**
             * Each entry is a ListEntity, which inherits every field of the objective
             * DetailsEntity. Subjective questions therefore parse the same keys, including child
             * and options. The superclass is named in full because this class's own DetailsEntity
             * shadows the simple name.
             */
            private List<ListEntity> list;

            public int getNumber() {
                return number;
            }

            public int getType_id() {
                return type_id;
            }

            public String getType_name() {
                return type_name;
            }

            public List<ListEntity> getList() {
                return list;
            }

            /** 一道主观题，与客观题同结构 */
            public static class ListEntity extends ObjectiveEntity.DetailsEntity {
            }
        }
    }
}
