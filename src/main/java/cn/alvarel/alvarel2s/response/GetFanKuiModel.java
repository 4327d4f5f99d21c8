/*
 * Holds one feedback string parsed from JSON, which is null when the key is absent.
 */
package cn.alvarel.alvarel2s.response;

/**
 * 学生对课程的问题反馈（guiding_new/student/feedback）
 */
public class GetFanKuiModel {
    private String feedback;

    public String getFeedback() {
        return feedback;
    }
}
