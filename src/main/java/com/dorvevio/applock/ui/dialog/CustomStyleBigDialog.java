/*
 * Its builder reuses CustomStyleDialog's build, exposes the text size and message gravity fields,
 * and stretches the window to full width once the dialog is built.
 */
package com.dorvevio.applock.ui.dialog;

import android.content.Context;

/**
 * The wide variant of CustomStyleDialog, whose message size and gravity can be set.
 */
public class CustomStyleBigDialog extends CustomStyleDialog {

    public CustomStyleBigDialog(Context context) {
        super(context);
    }

    public static class Builder extends CustomStyleDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        public Builder setTextSize(int textSize) {
            // The value is passed to TextView.setTextSize, so it is in sp; 0 or less keeps the
            // layout's size.
            this.textSize = textSize;
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        @Override
        public CustomStyleBigDialog create() {
            CustomStyleBigDialog dialog = build(new CustomStyleBigDialog(context));
            // MATCH_PARENT width with WRAP_CONTENT height makes the dialog span the screen width
            // and grow with its message.
            dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }
    }
}
