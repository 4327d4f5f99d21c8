/*
 * Parsed list of guiding lessons in one unit. Each entry carries an id, a number, a title, the
 * student's status code and a string flag for subjective questions.
 */
package cn.alvarel.alvarel2s.response;

import java.util.List;

/**
 * 一个单元的导学课程列表（guiding_new/library/curricula/list）
 */
public class DaoXueListModel {
    /**
     * Null when the response has no list key.
     */
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private String id;
        private int number;
        private String title;
        /** 学生在该课的状态：0 只有课程，2 待答题，1 待自批，3 已完成，5 暂无课程 */
        private int type;
        /** "1" 表示有主观题 */
        private String exist_subject;

        public String getId() {
            return id;
        }

        public int getNumber() {
            return number;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public String getExist_subject() {
            return exist_subject;
        }
    }
}
