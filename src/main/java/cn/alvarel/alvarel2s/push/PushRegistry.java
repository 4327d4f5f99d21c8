/*
 * Single-instance enum; reset clears the launcher badge through UnreadCounter.
 */
package cn.alvarel.alvarel2s.push;

/**
 * 本地的推送未读状态；服务器清零未读数后调用 reset
 */
public enum PushRegistry {
    INSTANCE;

    /** 未读数归零 */
    public void reset() {
        UnreadCounter.INSTANCE.setTotalNum(0);
    }
}
