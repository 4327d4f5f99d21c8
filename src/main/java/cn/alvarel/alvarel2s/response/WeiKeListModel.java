/*
 * Parsed list of entries for one question. Each entry has a uuid, a creation time string, a
 * teacher name, a play count, and the source and power codes.
 */
package cn.alvarel.alvarel2s.response;

import java.util.List;

/**
 * 一道题的微课列表（weike_new/list_question）
 */
public class WeiKeListModel {
    /**
     * Null when the list key is absent.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /** source 0 按 uuid 播放；power 为 1 时可删除 */
    public static class ListBean {
        private String uuid;
        private String created;
        private String teacher_name;
        private int play_count;
        /**
         * Only 0 is described; other source values are passed through unchanged.
         */
        private int source;
        private int power;

        public String getUuid() {
            return uuid;
        }

        public String getCreated() {
            return created;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public int getPlay_count() {
            return play_count;
        }

        public int getSource() {
            return source;
        }

        public int getPower() {
            return power;
        }
    }
}
