/*
 * Switches SoLoader to test mode before the app's own startup code runs.
 */
package cn.alvarel.alvarel2s;

import com.facebook.soloader.SoLoader;

/** 测试用 Application：Robolectric 下没有 so 库目录 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
