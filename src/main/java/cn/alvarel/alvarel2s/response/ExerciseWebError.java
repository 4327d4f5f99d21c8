/*
 * Parses the self-marking result that the question page returns as JSON into a list of number and
 * val string pairs.
 */
package cn.alvarel.alvarel2s.response;

import java.util.List;

/**
 * 题目页面交回的自批结果：题号和 val（"0" 对、"1" 半对、其他为错）
 */
public class ExerciseWebError {
    private List<ErrorlistBean> errorlist;

    public List<ErrorlistBean> getErrorlist() {
        return errorlist;
    }

    public static class ErrorlistBean {
        private String number;
        /**
         * This is a string, so compare it with equals("0"), not ==.
         */
        private String val;

        public String getNumber() {
            return number;
        }

        public String getVal() {
            return val;
        }
    }
}
