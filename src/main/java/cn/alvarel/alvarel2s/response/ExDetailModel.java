/*
 * Exercise information parsed from JSON: start time, exercise and student status codes, the
 * if_show flag, reference answer images, and the exist_subject, need_correct and exist_late flags.
 * It implements Serializable, so an instance can be passed where Java serialization is required.
 */
package cn.alvarel.alvarel2s.response;

import java.io.Serializable;
import java.util.List;

/**
 * 练习信息（exercise/info）；status 为练习状态，status_student 为学生的作答状态
 */
public class ExDetailModel implements Serializable {
    /**
     * Kept as a long so that large timestamp values do not overflow an int.
     */
    private long start_time;
    private int status;
    private int if_show;
    private int status_student;
    private List<String> answer;
    private int exist_subject;
    private int need_correct;
    private int exist_late;

    public long getStart_time() {
        return start_time;
    }

    public int getStatus() {
        return status;
    }

    public int getIf_show() {
        return if_show;
    }

    public int getStatus_student() {
        return status_student;
    }

    /** 参考答案图片 */
    public List<String> getAnswer() {
        return answer;
    }

    public int getExist_subject() {
        return exist_subject;
    }

    public int getNeed_correct() {
        return need_correct;
    }

    public int getExist_late() {
        return exist_late;
    }
}
