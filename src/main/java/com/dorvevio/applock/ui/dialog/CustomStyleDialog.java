/*
 * The builder stores texts and listeners. build then inflates dialog_custom_style, fills in the
 * title, message and two buttons, and sets the result as the dialog's content. build is generic,
 * so subclass builders get back their own dialog type, and the protected fields let them add
 * options.
 */
package com.dorvevio.applock.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.privacy.applock.plus.R;

/**
 * A dialog with an optional title, a message and two buttons. Each button shows the label it was
 * given and calls the listener it was given with this dialog.
 */
public class CustomStyleDialog extends Dialog {

    public CustomStyleDialog(Context context) {
        super(context);
        // This happens in the constructor because window features must be requested before build
        // calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        protected Context context;
        protected String title;
        protected String message;
        /**
         * A value of 0 means unset, and build then leaves the layout's text size and gravity
         * alone.
         */
        protected int textSize;
        protected int messageGravity;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomStyleDialog create() {
            return build(new CustomStyleDialog(context));
        }

        /**
         * Each call inflates a fresh layout, so one builder can make several dialogs.
         */
        protected <T extends CustomStyleDialog> T build(final T dialog) {
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom_style, null);
            TextView titleView = layout.findViewById(R.id.dialog_title);
            // A null or empty title hides the title view; GONE also removes the space it took.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }
            TextView messageView = layout.findViewById(R.id.dialog_message);
            messageView.setText(message);
            if (textSize > 0) {
                messageView.setTextSize(textSize);
            }
            if (messageGravity != 0) {
                messageView.setGravity(messageGravity);
            }
            bindButton(layout.findViewById(R.id.dialog_positive), positiveText, positiveListener,
                    dialog, DialogInterface.BUTTON_POSITIVE);
            bindButton(layout.findViewById(R.id.dialog_negative), negativeText, negativeListener,
                    dialog, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        private void bindButton(TextView button, String text, final DialogInterface.OnClickListener listener,
                final Dialog dialog, final int which) {
            // Null text hides the button. An empty string shows it with the layout's own label.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            if (text.length() > 0) {
                button.setText(text);
            }
            button.setOnClickListener(v -> {
                // With a listener, the dialog stays open unless the listener dismisses it. Without
                // one, a tap only dismisses.
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            });
        }
    }
}
