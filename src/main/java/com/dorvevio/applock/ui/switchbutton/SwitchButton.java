/*
 * A SwitchCompat with the two-argument constructor used for layout inflation and one extra method.
 */
package com.dorvevio.applock.ui.switchbutton;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The on/off switch of the settings rows. setCheckedAnimated moves the thumb with its animation
 * and, like a tap, calls the change listener, which stores the value.
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCheckedAnimated(boolean checked) {
        // A plain setChecked, so any animation and listener call come from SwitchCompat itself.
        // When the state does not change, no change is reported.
        setChecked(checked);
    }
}
