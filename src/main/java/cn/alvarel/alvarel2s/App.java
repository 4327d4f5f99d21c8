/*
 * Sets up app-wide services when the process starts: activity counting, Fresco image loading, the
 * unread counter and push.
 */
package cn.alvarel.alvarel2s;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import cn.alvarel.alvarel2s.push.MiuiConfig;
import cn.alvarel.alvarel2s.push.PushInterfaceImpl;
import cn.alvarel.alvarel2s.push.PushSdk;
import cn.alvarel.alvarel2s.push.UnreadCounter;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * 应用入口
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before anything else so the session count sees every activity created
        // afterwards.
        registerActivityLifecycleCallbacks(AppSession.getInstance());
        Fresco.initialize(this);
        UnreadCounter.INSTANCE.init(this);
        MiuiConfig.setConfig(getString(R.string.miui_app_id), getString(R.string.miui_app_key));
        // Push debug mode follows the FLAG_DEBUGGABLE bit of this build's application info.
        PushSdk.init(this, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0, new PushInterfaceImpl(this));
    }
}
