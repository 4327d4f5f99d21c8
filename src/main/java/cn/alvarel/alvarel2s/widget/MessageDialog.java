/*
 * One shared instance builds alert dialogs in steps. create starts a fresh builder and resets
 * button texts and the listener, setButtons and setOnConfirmListener adjust them, and show adds
 * the buttons and displays. create must come first, and the chain should run on one thread since
 * the state is shared.
 */
package cn.alvarel.alvarel2s.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

/**
 * 提示框：标题、内容、确定按钮和可选的第二个按钮（为空时不显示），点确定时回调
 */
public class MessageDialog {
    private static final MessageDialog INSTANCE = new MessageDialog();
    private AlertDialog.Builder builder;
    private String positive;
    private String negative;
    private OnConfirmListener onConfirmListener;

    public interface OnConfirmListener {
        void onConfirm();
    }

    public static MessageDialog getInstance() {
        return INSTANCE;
    }

    public MessageDialog create(Context context, String title, String message) {
        builder = new AlertDialog.Builder(context).setMessage(message);
        // An empty or null title leaves the dialog without a title.
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        positive = "确定";
        negative = "";
        onConfirmListener = null;
        return this;
    }

    public MessageDialog setButtons(String positive, String negative) {
        this.positive = positive;
        this.negative = negative;
        return this;
    }

    public MessageDialog setOnConfirmListener(OnConfirmListener listener) {
        onConfirmListener = listener;
        return this;
    }

    public void show() {
        // 每个提示框记住自己的回调
        final OnConfirmListener listener = onConfirmListener;
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onConfirm();
            }
        });
        // An empty negative text adds no second button; a non-empty one only closes the dialog.
        if (!TextUtils.isEmpty(negative)) builder.setNegativeButton(negative, null);
        builder.show();
    }
}
