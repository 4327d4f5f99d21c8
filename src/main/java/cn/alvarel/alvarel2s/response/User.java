/*
 * The logged-in user parsed from JSON: token, kid, user id and email, plus nested student details
 * and a school code. Only email has a setter, so it is the one value that can change after
 * parsing.
 */
package cn.alvarel.alvarel2s.response;

/**
 * 登录用户
 */
public class User {
    /**
     * HttpHelper sends this value in the k12token header of each request built while a user is
     * present.
     */
    private String token;
    private int kid;
    private String user_id;
    private String email;
    private DetailsEntity details;
    /**
     * Either nested object is null when its key is absent, so check it before calling its getters.
     */
    private SchoolEntity school;

    public String getToken() {
        return token;
    }

    public int getKid() {
        return kid;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public DetailsEntity getDetails() {
        return details;
    }

    public SchoolEntity getSchool() {
        return school;
    }

    /** 学生信息 */
    public static class DetailsEntity {
        private int student_id;
        private String class_id;

        public int getStudent_id() {
            return student_id;
        }

        public String getClass_id() {
            return class_id;
        }
    }

    /** 学校信息 */
    public static class SchoolEntity {
        private String school_code;

        public String getSchool_code() {
            return school_code;
        }
    }
}
