/*
 * An indeterminate ProgressBar whose spinner colour can be set from colour resources.
 */
package com.dorvevio.applock.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning circle shown while the app list loads.
 */
public class CircleProgressBar extends ProgressBar {

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    /**
     * Colours the circle with the first of the given colour resources.
     */
    public void setColorSchemeResources(int... colorResIds) {
        // Only colorResIds[0] is used, and an empty call throws ArrayIndexOutOfBoundsException.
        // SRC_IN keeps the drawable's shape and replaces its colour.
        getIndeterminateDrawable().setColorFilter(getContext().getResources().getColor(colorResIds[0]),
                PorterDuff.Mode.SRC_IN);
    }
}
