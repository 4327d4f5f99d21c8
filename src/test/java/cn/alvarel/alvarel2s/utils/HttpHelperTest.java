/*
 * Checks that HttpHelper hands each server outcome to the matching NormalCallBack method and then
 * to onAfter. All recorders append "kind:detail" strings to one list. Each request is awaited
 * until its two entries arrive, so the list ends up in call order. The inherited server echoes a
 * header and a parameter on "t/user" and returns no data on "t/empty". It has no "t/none" handler
 * and is stopped before the last call.
 */
package cn.alvarel.alvarel2s.utils;

import android.jiang.com.library.ws_ret;

import cn.alvarel.alvarel2s.ServerTestBase;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.response.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest extends ServerTestBase {
    /**
     * Shared by every recorder. Each request must add exactly two entries, its result and "after",
     * for the waitFor counts of 2, 4, 6 and 8 to line up.
     */
    private final List<String> calls = new ArrayList<>();

    private NormalCallBack recorder() {
        return new NormalCallBack() {
            @Override
            public void onSuccess(Object result) {
                // onSuccess receives an Object. The expected success entry shows that it arrives
                // already parsed as BaseModel<User>, the type handleResult takes.
                handleResult((BaseModel<User>) result);
            }

            @Override
            public void onFail(ws_ret result) {
                calls.add("fail:" + result.getMsg());
            }

            @Override
            public void onNoData(ws_ret result) {
                calls.add("nodata:" + result.getMsg());
            }

            @Override
            public void onAfter() {
                calls.add("after");
            }

            public void handleResult(BaseModel<User> result) {
                // For c=11 after loginAs("student"), this records "success:11:token-student".
                // class_id is the echoed c, and the token is the echoed k12token header.
                calls.add("success:" + result.getData().getDetails().getClass_id() + ":" + result.getData().getToken());
            }
        };
    }

    @Test
    public void resultCodesReachTheirCallbacksWithTheHandlersType() throws Exception {
        server.api("t/user", r -> SchoolServer.ok(SchoolServer.obj("token", r.headers.get("k12token"),
                "details", SchoolServer.obj("class_id", r.param("c")))));
        server.api("t/empty", r -> SchoolServer.noData("暂无数据"));
        loginAs("student");
        HttpHelper.get(app, "t/user").addParams("c", "11").build().execute(recorder());
        waitFor(() -> calls.size() == 2);
        HttpHelper.post(app, "t/empty").build().execute(recorder());
        waitFor(() -> calls.size() == 4);
        HttpHelper.post(app, "t/none").build().execute(recorder());
        waitFor(() -> calls.size() == 6);
        server.stop();
        HttpHelper.get(app, "t/user").build().execute(recorder());
        waitFor(() -> calls.size() == 8);
        assertEquals("[success:11:token-student, after, nodata:暂无数据, after, fail:接口不存在：t/none, after, fail:网络连接失败, after]",
                calls.toString());
    }
}
