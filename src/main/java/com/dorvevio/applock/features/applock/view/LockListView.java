/*
 * Makes the list measure all its rows and take their total height instead of a scrolling window.
 */
package com.dorvevio.applock.features.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class LockListView extends ListView {
    public LockListView(Context context) {
        super(context);
    }

    public LockListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // AT_MOST with Integer.MAX_VALUE >> 2 fits inside MeasureSpec's size bits while still
        // imposing no practical height limit.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
