/*
 * Wraps AlertDialog.Builder in a fluent builder that yields a ConfirmDialog holding one created
 * AlertDialog. show reuses that same dialog each time, and getDialog exposes it for further setup.
 */
package cn.alvarel.alvarel2s.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * 确认对话框
 */
public class ConfirmDialog {
    private final AlertDialog dialog;

    private ConfirmDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final AlertDialog.Builder builder;

        Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** 只关闭对话框 */
        public Builder setNegativeButton(String text) {
            // A null listener still closes the dialog, since AlertDialog dismisses after any
            // button press.
            builder.setNegativeButton(text, null);
            return this;
        }

        /** 只有这一个按钮 */
        public Builder setSingleButton(String text, DialogInterface.OnClickListener listener) {
            // Fills the same slot as setPositiveButton, so whichever of the two is called last
            // sets the button.
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public ConfirmDialog build() {
            // Builder settings are fixed once create runs; later builder calls don't reach this
            // dialog.
            return new ConfirmDialog(builder.create());
        }
    }
}
