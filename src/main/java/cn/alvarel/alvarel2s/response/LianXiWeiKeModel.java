/*
 * Parsed list of entries, each with a uuid, a teacher name, a creation time kept as a string and a
 * play count. It has the same shape as WeiKeListModel.ListBean without source and power.
 */
package cn.alvarel.alvarel2s.response;

import java.util.List;

/**
 * 某题的微课列表（weike_new/list_question）
 */
public class LianXiWeiKeModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private String uuid;
        private String teacher_name;
        /**
         * Kept as a string, so no date parsing happens here.
         */
        private String created;
        private int play_count;

        public String getUuid() {
            return uuid;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public String getCreated() {
            return created;
        }

        public int getPlay_count() {
            return play_count;
        }
    }
}
