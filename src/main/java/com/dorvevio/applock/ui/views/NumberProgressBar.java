/*
 * A ProgressBar built with the platform horizontal style attribute, so it shows a bar instead of a
 * spinner.
 */
package com.dorvevio.applock.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The horizontal download bar of a theme item.
 */
public class NumberProgressBar extends ProgressBar {

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
