/*
 * Both fields are fixed by the constructor and have no getters.
 */
package cn.alvarel.alvarel2s.response;

/**
 * 一道客观题的作答（answer_data 的一项）。字段名即 JSON 键，不能有静态字段
 */
public class AnswerJsonModel {
    private String number;
    private String answer;

    public AnswerJsonModel(String number, String answer) {
        this.number = number;
        this.answer = answer;
    }
}
