/*
 * Parsed question list. Only uuid can be read from Java; type, options, title and answer are
 * filled during parsing but have no getters here.
 */
package cn.alvarel.alvarel2s.response;

import java.util.List;

/**
 * 题目详情（question/public/question_details），按 uuid 交给题目页面
 */
public class QuestionDetailsModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    /** 一道题：type 题型，options 选项个数，title 题干，answer 答案 */
    public static class ListEntity {
        private String uuid;
        private int type;
        private int options;
        private String title;
        private String answer;

        public String getUuid() {
            return uuid;
        }
    }
}
