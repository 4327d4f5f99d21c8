/*
 * Holds the URL string parsed from an upload reply; it is null when the key is absent.
 */
package cn.alvarel.alvarel2s.response;

/**
 * 上传文件的结果
 */
public class UploadFileModel {
    private String url;

    public String getUrl() {
        return url;
    }
}
