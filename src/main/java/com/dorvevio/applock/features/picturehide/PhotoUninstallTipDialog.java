/*
 * Dialog that shows a fixed tip layout with one close button, built through the nested Builder.
 * build inflates the layout, creates the dialog with the R.style.Dialog theme, and wires the close
 * button only when a close listener was set. The close click does not dismiss the dialog itself;
 * the listener receives the dialog and decides what to do with it.
 */
package com.dorvevio.applock.features.picturehide;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.privacy.applock.plus.R;

public class PhotoUninstallTipDialog extends Dialog {
    public PhotoUninstallTipDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        /**
         * When this is null, the close button gets no click handler.
         */
        private DialogInterface.OnClickListener closeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Returns the builder so calls can be chained before build.
         */
        public Builder setCloseListener(DialogInterface.OnClickListener listener) {
            this.closeListener = listener;
            return this;
        }

        public PhotoUninstallTipDialog build() {
            // The inflater comes from the builder's context, the same context the dialog is
            // created with.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final PhotoUninstallTipDialog dialog = new PhotoUninstallTipDialog(context,
                    R.style.Dialog);
            // No parent is given, since the view becomes the dialog's whole content.
            View layout = inflater.inflate(R.layout.dialog_photo_uninstall_tip, null);
            if (closeListener != null) {
                layout.findViewById(R.id.bt_photo_tip_close)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener sees the close as a positive click.
                                closeListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                        });
            }

            dialog.setContentView(layout);
            return dialog;
        }
    }
}
