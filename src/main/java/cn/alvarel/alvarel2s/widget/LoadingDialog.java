/*
 * Wraps a Dialog showing a spinner and keeps a static list of the instances on screen, so
 * dismissAll can close those of one Context. show adds the instance, the dismiss listener removes
 * it, and every access locks the list.
 */
package cn.alvarel.alvarel2s.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载框。显示中的加载框按界面记录，界面的 hideLoading 可以关闭它们；被取消时通过 OnResultListener 告知
 */
public class LoadingDialog {
    private static final List<LoadingDialog> SHOWING = new ArrayList<>();
    private final Context context;
    private final Dialog dialog;
    private OnResultListener onResultListener;

    public interface OnResultListener {
        void onResult(String msg);
    }

    public LoadingDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        // Outside touches don't cancel, but Back still does, which fires the cancel listener and
        // then dismisses.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // Only cancelling reports a result; dismissAll and direct dismiss calls stay
                // silent.
                if (onResultListener != null) onResultListener.onResult("已取消加载");
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                synchronized (SHOWING) {
                    SHOWING.remove(LoadingDialog.this);
                }
            }
        });
    }

    public void show() {
        synchronized (SHOWING) {
            if (!SHOWING.contains(this)) SHOWING.add(this);
        }
        dialog.show();
    }

    public void setOnResultListener(OnResultListener listener) {
        onResultListener = listener;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /** 关闭该界面打开的所有加载框 */
    public static void dismissAll(Context context) {
        List<LoadingDialog> list;
        synchronized (SHOWING) {
            // Iterates a copy because each dismiss runs the listener that removes from SHOWING,
            // which would break iteration over the live list; dismissing outside the lock also
            // keeps it free during callbacks.
            list = new ArrayList<>(SHOWING);
        }
        for (LoadingDialog d : list)
            if (d.context == context && d.dialog.isShowing()) d.dialog.dismiss();
    }
}
