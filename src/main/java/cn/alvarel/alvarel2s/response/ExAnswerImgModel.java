/*
 * Immutable holder for one answer image. All three values are fixed by the constructor and are
 * exposed only through getters.
 */
package cn.alvarel.alvarel2s.response;

/**
 * 主观题答案图片：地址、是否订正图片、是否新选的本地图片
 */
public class ExAnswerImgModel {
    private final String url;
    private final boolean isCorrect;
    private final boolean isNew;

    public ExAnswerImgModel(String url, boolean isCorrect, boolean isNew) {
        this.url = url;
        this.isCorrect = isCorrect;
        this.isNew = isNew;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public boolean isNew() {
        return isNew;
    }
}
