/*
 * A base for tests that need the app talking to a live local server. Before each test a new
 * SchoolServer is started and its address is saved in the app's preferences under server_url;
 * after the test it is stopped. Subclasses log in through seeded users with loginAs and poll with
 * waitFor until asynchronous results land on the main thread. The server's data, files and log are
 * shared between the test and the app for that one test.
 */
package cn.alvarel.alvarel2s;

import android.app.Application;
import android.os.Looper;

import cn.alvarel.alvarel2s.common.UserManager;
import cn.alvarel.alvarel2s.response.User;
import cn.alvarel.alvarel2s.utils.PrefsHelper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** 每个测试启动一个新的替代服务器，并把 App 的服务器地址指向它 */
public abstract class ServerTestBase {
    protected SchoolServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // The address saved below is always read back through url(), so it matches whatever
        // start(0) bound.
        server = new SchoolServer().start(0);
        app = RuntimeEnvironment.getApplication();
        PrefsHelper.put(app, "server_url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** 运行主线程消息，直到条件成立（请求回调在主线程） */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs at most 500 rounds with 20 ms sleeps, so a wait takes roughly ten seconds plus idle
        // time before it fails with the server log attached.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("等待超时，服务器日志：" + server.log);
    }

    /** 以种子数据中的学生登录：服务器发放 token，App 保存用户和密码 */
    protected User loginAs(String username) {
        for (JsonElement e : server.data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (SchoolServer.str(u, "username").equals(username)) {
                // The token is written into the seed record itself, so it stays in server.data for
                // the rest of the test, and the user saved in the app carries the same token.
                u.addProperty("token", "token-" + username);
                User user = new Gson().fromJson(u, User.class);
                UserManager.getInstance().saveUser(app, user);
                // The saved password is the seed user's password.
                PrefsHelper.put(app, "PassWord", SchoolServer.str(u, "password"));
                return user;
            }
        }
        // Reached only when the seed users contain no such username.
        throw new IllegalArgumentException(username);
    }
}
