/*
 * Immutable event payload: an int code plus optional data, which is null when built with the
 * one-argument constructor.
 */
package cn.alvarel.alvarel2s.event;

/**
 * EventBus 消息
 */
public class EventMessage {
    private final int code;
    private final Object data;

    public EventMessage(int code) {
        this(code, null);
    }

    public EventMessage(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
