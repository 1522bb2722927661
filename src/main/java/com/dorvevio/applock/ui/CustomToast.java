/*
 * A long-duration toast whose view is inflated from toast_custom instead of the default text view.
 * The caller still has to call show.
 */
package com.dorvevio.applock.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.privacy.applock.plus.R;

/**
 * The hint shown over the store page after "rate us" opened it.
 */
public class CustomToast extends Toast {

    public CustomToast(Context context) {
        super(context);
        setView(LayoutInflater.from(context).inflate(R.layout.toast_custom, null));
        setDuration(Toast.LENGTH_LONG);
    }
}
