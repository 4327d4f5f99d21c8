/*
 * Notice details with a title, publisher, time string and content. Separate nested types hold a
 * page of replies, and each reply has a name, content and time.
 */
package cn.alvarel.alvarel2s.response;

import java.util.List;

/**
 * 通知详情；回复列表分页取（ReplyList）
 */
public class NoticeModel {
    private String title;
    private String publisher;
    private String time;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    /** 一页回复 */
    public static class ReplyList {
        /**
         * Null when the page JSON has no list key.
         */
        private List<Reply> list;

        public List<Reply> getList() {
            return list;
        }
    }

    /**
     * Declared beside ReplyList rather than inside it, so it is referred to as NoticeModel.Reply.
     */
    public static class Reply {
        private String name;
        private String content;
        private String time;

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public String getTime() {
            return time;
        }
    }
}
