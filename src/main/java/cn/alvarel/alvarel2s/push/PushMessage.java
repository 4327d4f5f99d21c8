/*
 * Wraps the raw message text unchanged; it is null when the broadcast carried no such extra.
 */
package cn.alvarel.alvarel2s.push;

/**
 * 一条推送消息，内容为 JSON：type、total_num、detail（JSON 文本）
 */
public class PushMessage {
    private final String content;

    public PushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
