/*
 * ImageView that passes its measured size to an optional listener after each measure pass, so a
 * caller can react to the width and height the layout assigned. The report comes after
 * super.onMeasure, when getMeasuredWidth and getMeasuredHeight hold the new values.
 */
package com.dorvevio.applock.features.picturehide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PictureImageView extends ImageView {
    private OnMeasureListener measureListener;

    public PictureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measureListener != null) {
            // Fires on every measure pass, and a view can be measured more than once per layout,
            // so the listener can see repeated calls with the same size.
            measureListener.onMeasured(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public void setOnMeasureListener(OnMeasureListener listener) {
        measureListener = listener;
    }

    public PictureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public interface OnMeasureListener {
        void onMeasured(int width, int height);
    }
}
