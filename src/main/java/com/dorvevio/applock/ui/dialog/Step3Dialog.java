/*
 * A CustomStyleDialog whose builder starts with the usage-access message and renames the two
 * button setters: set now is the positive button, not set the negative one.
 */
package com.dorvevio.applock.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.privacy.applock.plus.R;

/**
 * Asks for a missing permission: "set now" opens its settings, the other button closes. Without a
 * message of its own it asks for usage access.
 */
public class Step3Dialog extends CustomStyleDialog {

    public Step3Dialog(Context context) {
        super(context);
    }

    public static class Builder extends CustomStyleDialog.Builder {

        public Builder(Context context) {
            super(context);
            // Set in the constructor, so a later setMessage call replaces it.
            setMessage(context.getString(R.string.dialog_open_usage_access));
        }

        public Builder setSetNowButton(String text, DialogInterface.OnClickListener listener) {
            setPositiveButton(text, listener);
            return this;
        }

        public Builder setNotSetButton(String text, DialogInterface.OnClickListener listener) {
            setNegativeButton(text, listener);
            return this;
        }

        @Override
        public Step3Dialog create() {
            // Same build as the parent; only the dialog type differs.
            return build(new Step3Dialog(context));
        }
    }
}
