/*
 * Mutable pair of the chosen push Target and its token, both null until their setters are called.
 */
package cn.alvarel.alvarel2s.push.model;

import cn.alvarel.alvarel2s.push.utils.Target;

/**
 * 本机的推送信息：推送平台和注册的 token
 */
public class PushInfo {
    private Target target;
    private String token;

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
