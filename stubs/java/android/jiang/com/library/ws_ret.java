// stubs/: 替代 android.jiang.com.library 的接口返回结果（code、msg）
package android.jiang.com.library;

public class ws_ret {
    private int code;
    private String msg;

    public ws_ret() {
    }

    public ws_ret(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
