/*
 * Exercise details parsed from JSON: status codes, the teacher's name, sex and avatar, creation,
 * start and end times, text content, answer display flags, picture URLs and file attachments. Only
 * status has a setter, so it is the one value a caller can change after parsing.
 */
package cn.alvarel.alvarel2s.response;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习详情（exercise/show）
 */
public class ExerciseDetailModel {
    private int status;
    private int exist_late;
    private String teacher_name;
    private int sex;
    private String avatar;
    /**
     * The three times are longs and are passed through exactly as received, with no conversion in
     * this class.
     */
    private long created;
    private String content;
    private long start_time;
    private long end_time;
    private int display_answers;
    private int if_show;
    /**
     * Declared as ArrayList rather than List, so Gson builds an ArrayList and getPicture returns
     * that concrete type. It is null when the key is absent.
     */
    private ArrayList<String> picture;
    private List<AttachmentEntity> attachment;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getExist_late() {
        return exist_late;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public int getSex() {
        return sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getCreated() {
        return created;
    }

    public String getContent() {
        return content;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public int getDisplay_answers() {
        return display_answers;
    }

    public int getIf_show() {
        return if_show;
    }

    public ArrayList<String> getPicture() {
        return picture;
    }

    public List<AttachmentEntity> getAttachment() {
        return attachment;
    }

    /**
     * One attachment with a file name, a type, a size kept as a string, and an address.
     */
    public static class AttachmentEntity {
        private String fname;
        private String ftype;
        private String fsize;
        private String address;

        public String getFname() {
            return fname;
        }

        public String getFtype() {
            return ftype;
        }

        public String getFsize() {
            return fsize;
        }

        public String getAddress() {
            return address;
        }
    }
}
