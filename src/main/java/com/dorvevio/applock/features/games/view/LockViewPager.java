/*
 * A ViewPager whose swipe paging can be switched off. While swipeLocked is true it neither
 * intercepts nor consumes touch events, so child views still receive them.
 */
package com.dorvevio.applock.features.games.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockViewPager extends ViewPager {

    private boolean swipeLocked=false;

    public LockViewPager(Context context) {
        super(context);
    }
    public LockViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeLocked(boolean locked){
        swipeLocked = locked;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Because of short-circuit evaluation, the ViewPager implementation is not called at all
        // while the pager is locked.
        return !swipeLocked && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !swipeLocked && super.onTouchEvent(event);
    }
}
