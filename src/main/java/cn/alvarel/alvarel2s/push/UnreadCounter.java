/*
 * Shows a count as the launcher icon badge through ShortcutBadger, using the application context
 * stored by init.
 */
package cn.alvarel.alvarel2s.push;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 未读消息数，显示为桌面图标角标
 */
public enum UnreadCounter {
    INSTANCE;

    private Context context;

    /** 应用启动时传入 Application */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setTotalNum(int totalNum) {
        if (context != null) {
            // Calls before init are ignored, and negatives become 0, so -2 clears the badge.
            ShortcutBadger.applyCount(context, Math.max(totalNum, 0));
        }
    }
}
