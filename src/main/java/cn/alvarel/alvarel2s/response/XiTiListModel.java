/*
 * Parsed exercise list of a lesson, where each entry has a uuid, a title_key and a title.
 */
package cn.alvarel.alvarel2s.response;

import java.util.List;

/**
 * 课程的习题列表（guiding_new/guiding/question_list）
 */
public class XiTiListModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private String uuid;
        /**
         * Stored beside title; both are plain strings and either can be null.
         */
        private String title_key;
        private String title;

        public String getUuid() {
            return uuid;
        }

        public String getTitle_key() {
            return title_key;
        }

        public String getTitle() {
            return title;
        }
    }
}
