/*
 * A horizontal ProgressBar with float overloads for its maximum and its progress.
 */
package com.dorvevio.applock.ui.views.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The horizontal bar of a theme download, filled from 0 to its maximum.
 */
public class RoundCornerProgressBar extends ProgressBar {

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setMax(float max) {
        // The cast drops the fraction: 99.9 becomes 99, and 0.5 becomes 0.
        setMax((int) max);
    }

    public void setProgress(float progress) {
        setProgress((int) progress);
    }
}
