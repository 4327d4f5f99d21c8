/*
 * Read-only holder for an activity's title, time, content and comment list. It has no setters, so
 * only direct field filling, such as JSON parsing, sets it.
 */
package cn.alvarel.alvarel2s.response;

import java.util.List;

/**
 * 活动详情及评论
 */
public class ActiveDetailModel {
    private String title;
    private String time;
    private String content;
    private List<Comment> comments;

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public List<Comment> getComments() {
        return comments;
    }

    /**
     * One comment: id, author name and text, read-only like its container.
     */
    public static class Comment {
        private int id;
        private String name;
        private String content;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }
    }
}
