/*
 * Draws one PIN-entry dot, either as a plain circle or, when both theme bitmaps are loaded, as a
 * bitmap fitted into a square of the same radius. activate stores the value and sets the paint
 * colour, adds an optional SRC_IN tint for the bitmap, and runs an overshooting scale from 1.0 to
 * 1.4. deactivate clears the value so the next draw shows the idle look again. Whether activeValue
 * is empty decides between active and idle drawing in both draw paths.
 */
package com.dorvevio.applock.features.applock.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.dorvevio.applock.features.applock.theme.model.AppLockCustomIndicatorInfo;

public class AppLockCustomIndicator extends View {
    /**
     * Shared by the dot and the bitmap paths; activate, drawDot and drawImage all change its
     * colour or colour filter.
     */
    Paint paint;
    int radius;
    float scale = 1.0f;
    boolean isColorFilter;

    /**
     * Idle colour is white at 15% opacity: (int)(255 * 0.15) = 38 alpha. A theme's defaultColor
     * replaces it.
     */
    private int color = Color.argb((int) (255 * 0.15f), 255, 255, 255);
    private String activeValue = "";
    Bitmap selectedBitmap, defaultBitmap;
    private AppLockCustomIndicatorInfo indicatorInfo;

    public AppLockCustomIndicator(Context context) {
        super(context);
        initPaint();
    }

    public AppLockCustomIndicator(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void drawDot(Canvas canvas) {
        // The dot is centered on half the width for both axes
        int centerX = getWidth() / 2;
        canvas.save();

        if (!TextUtils.isEmpty(activeValue)) {
            // The active dot uses the colour set by activate and its radius grows with scale.
            canvas.drawCircle(centerX, centerX, radius * scale, paint);
        } else {
            paint.setColor(color);
            // The idle path overwrites the paint colour, which is why activate sets the active
            // colour again each time.
            canvas.drawCircle(centerX, centerX, radius, paint);
        }
        canvas.restore();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setFilterBitmap(true);

        radius = dpToPx(getContext(), 6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bitmaps are used only when both are loaded; with just one, the plain dot is drawn.
        if (selectedBitmap != null && defaultBitmap != null) {
            drawImage(canvas);
        } else {
            drawDot(canvas);
        }
    }

    /**
     * A null info is ignored. isColorFilter is stored for activate, and each bitmap is loaded only
     * when its path is non-empty.
     */
    public void setIndicatorInfo(AppLockCustomIndicatorInfo indicatorInfo) {
        this.indicatorInfo = indicatorInfo;
        if (this.indicatorInfo != null) {
            color = this.indicatorInfo.defaultColor;
            isColorFilter = indicatorInfo.isColorFilter;

            if (!TextUtils.isEmpty(indicatorInfo.defaultbgfilePath)) {
                defaultBitmap = indicatorInfo.getBitmapByFileName(getContext(),
                        this.indicatorInfo.defaultbgfilePath);
            }

            if (!TextUtils.isEmpty(indicatorInfo.selectedbgfilePath)) {
                selectedBitmap = indicatorInfo.getBitmapByFileName(
                        getContext(), this.indicatorInfo.selectedbgfilePath);
            }
            invalidate();
        }
    }

    private void drawImage(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        canvas.save();

        if (!TextUtils.isEmpty(activeValue)) {
            float leftX = centerX - radius * scale;
            float leftY = centerY - radius * scale;
            float rightX = centerX + radius * scale;
            float rightY = centerY + radius * scale;
            RectF dst = new RectF(leftX, leftY, rightX, rightY);
            canvas.drawBitmap(selectedBitmap, null, dst, paint);
        } else {
            RectF dst = new RectF(centerX - radius, centerY - radius, centerX
                    + radius, centerY + radius);
            // The tint is cleared for the idle bitmap, so the active bitmap is tinted only after
            // activate sets the filter again.
            paint.setColorFilter(null);
            canvas.drawBitmap(defaultBitmap, null, dst, paint);
        }
        canvas.restore();
    }

    @SuppressLint("NewApi")
    public void activate(final String value, int activeColor) {
        // An empty or null value still runs the animation but draws the idle look.
        activeValue = value;
        paint.setColor(activeColor);

        if (paint != null && isColorFilter) {
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(
                    activeColor, PorterDuff.Mode.SRC_IN);
            paint.setColorFilter(colorFilter);
        }

        // Example: a 6 dp radius at density 2 is 12 px and grows to 16.8 px; tension 5 briefly
        // overshoots past 1.4 before settling.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 1.4f);
        animator.addUpdateListener(new ScaleUpdateListener());
        animator.setDuration(300);
        OvershootInterpolator interpolator = new OvershootInterpolator(5);
        animator.setInterpolator(interpolator);
        animator.start();
    }

    @SuppressLint("NewApi")
    private class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Float value = (Float) animation.getAnimatedValue();
            scale = value;
            Log.v("LockNumberIndicator", "LockNumberIndicator scale:" + scale);
            invalidate();
        }
    }

    public void deactivate() {
        // A null value counts as empty for TextUtils.isEmpty, so both draw paths fall back to the
        // idle look.
        activeValue = null;
        invalidate();
    }

    /**
     * Rounds to the nearest pixel: 6 dp at density 2.625 gives 15.75 + 0.5 = 16.25, truncated to
     * 16.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
