/*
 * A Robolectric run that starts the splash screen, follows every screen it launches, and prints
 * the visible text of the screen left showing at the end. The server comes from ServerTestBase, so
 * whatever requests the screens make reach a fresh local server.
 */
package cn.alvarel.alvarel2s;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2s.activity.SplashActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动示例（mvn -B test -Dtest=LaunchApp）：起替代服务器，启动 SplashActivity_，打印 App 显示的界面文字
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp extends ServerTestBase {

    @Test
    public void launch() throws Exception {
        System.out.println("服务器：" + server.url());
        Activity screen = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Each started Intent becomes a real activity of the class it names, loaded by name
        // through the current screen's class loader and given that Intent. The loop stops at the
        // first screen that starts nothing.
        while (next != null) {
            screen = Robolectric.buildActivity(screen.getClass().getClassLoader().loadClass(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            next = shadowOf(screen).getNextStartedActivity();
        }
        System.out.println("当前界面：" + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private void print(View view) {
        // A hidden or gone view stops the walk for its whole subtree, so text inside an invisible
        // container is never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText is tested first because it is also a TextView. Input boxes print their hint,
        // not their typed text.
        if (view instanceof EditText) System.out.println("[输入框] " + ((EditText) view).getHint());
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
