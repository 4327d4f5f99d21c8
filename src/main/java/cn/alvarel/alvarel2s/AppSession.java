/*
 * One shared counter of activities that have been created and not yet destroyed. App registers it
 * for lifecycle callbacks, and other code reads it through getInstance.
 */
package cn.alvarel.alvarel2s;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 记录当前存活的界面数，用于判断应用是否在运行
 */
public class AppSession implements Application.ActivityLifecycleCallbacks {
    private static final AppSession INSTANCE = new AppSession();
    /**
     * Goes up in onActivityCreated and down in onActivityDestroyed, so stopped or backgrounded
     * activities still count; 0 means none are alive.
     */
    private int activityCount;

    public static AppSession getInstance() {
        return INSTANCE;
    }

    public int getActivityCount() {
        return activityCount;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityCount++;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityCount--;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
