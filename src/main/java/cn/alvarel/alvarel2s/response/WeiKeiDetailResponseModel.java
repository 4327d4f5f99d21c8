/*
 * Parsed details of one item: a title, a source code, and both a local_key and a file_url. The
 * source value tells the caller which of the two to use.
 */
package cn.alvarel.alvarel2s.response;

/**
 * 微课详情（weike_new/details）：source 1 为服务器上的文件（local_key），其他为网页地址（file_url）
 */
public class WeiKeiDetailResponseModel {
    private String title;
    private int source;
    private String local_key;
    private String file_url;

    public String getTitle() {
        return title;
    }

    public int getSource() {
        return source;
    }

    public String getLocal_key() {
        return local_key;
    }

    public String getFile_url() {
        return file_url;
    }
}
