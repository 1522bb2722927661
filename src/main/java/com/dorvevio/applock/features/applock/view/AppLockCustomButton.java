/*
 * Draws a keypad-style button whose label is centred and that grows briefly when pressed.
 * setNumberInfo pulls the text colour, label, draw-text flag and background bitmaps from the theme
 * info. setPosition records the unscaled frame geometry, which updateLayout later rescales around
 * its centre. animatePress runs an overshooting scale-up and, 10 ms after it ends, starts
 * animateRelease to scale back to 1. Both animations rewrite the text size and FrameLayout params
 * on each frame, and the pressed flag chooses what onDraw paints. The view must sit in a
 * FrameLayout, and setPosition must come first, or the scaled size works out to 0.
 */
package com.dorvevio.applock.features.applock.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.dorvevio.applock.features.applock.theme.model.AppLockCustomButtonInfo;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.TypefaceUtils;

/**
 * Custom butten ui which will add scale animation
 */
public class AppLockCustomButton extends View {
    /**
     * Fills the circle drawn while pressed when no bitmap pair is loaded; its colour is what
     * getButtonColor reports, and getPaint hands it out so callers can restyle it.
     */
    private Paint circlePaint;
    private Paint textPaint;

    /**
     * Fallback label, shown only when textValue is empty; setValue ignores null or empty input, so
     * this never becomes null through it.
     */
    private String value = "";
    private Bitmap selectedBitmap;
    private Bitmap defaultBitmap;

    private boolean needDrawNumber = true;
    private String textValue = "";
    /**
     * Current scale factor, 1.0 at rest; it multiplies both the layout size and the text size.
     */
    private float scale = 1.0f;

    private AppLockCustomButtonInfo buttonInfo;

    /**
     * Unscaled size and top-left margins from setPosition; updateLayout always scales from these,
     * never from the current params.
     */
    private int baseWidth, baseHeight, posX, posY;
    /**
     * The 28 dp size captured at init; animations set the text size to scale times this, so it
     * must not be overwritten.
     */
    private float baseTextSize;
    private boolean pressed;

    public AppLockCustomButton(Context context) {
        super(context);
        initPaints();
    }

    public AppLockCustomButton(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public Paint getPaint() {
        return circlePaint;
    }

    public int getButtonColor() {
        return circlePaint != null ? circlePaint.getColor() : Color.WHITE;
    }

    public String getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Pressed shows bitmaps if both are loaded, else the circle; released shows only the
        // default bitmap, or nothing behind the text when no bitmap pair exists.
        if (pressed) {
            if (hasBitmaps()) {
                drawBackground(canvas);
            } else {
                drawCircle(canvas);
            }
        } else {
            if (hasBitmaps()) {
                drawBackground(canvas);
            }
        }

        if (needDrawNumber) {
            drawText(canvas);
        }
    }

    public void setNeedDrawNumber(boolean needDrawNumber) {
        this.needDrawNumber = needDrawNumber;
    }

    public void setNumTextColor(int color) {
        if (textPaint != null) {
            textPaint.setColor(color);
        }
    }

    public void setNumTextTypeface(Typeface font) {
        if (textPaint != null) {
            textPaint.setTypeface(font);
        }
    }

    /**
     * A null info leaves everything as it was. Each bitmap is replaced only when its path is
     * non-empty, so an earlier bitmap survives an empty path. Both bitmaps must be present for
     * hasBitmaps, otherwise the circle fallback is used.
     */
    public void setNumberInfo(AppLockCustomButtonInfo numberInfo) {
        buttonInfo = numberInfo;
        if (buttonInfo != null) {
            textPaint.setColor(buttonInfo.textColor);
            textValue = buttonInfo.textValue;
            needDrawNumber = buttonInfo.isDrawText;

            if (!TextUtils.isEmpty(buttonInfo.defaultbgfilePath)) {
                defaultBitmap = numberInfo.getBitmapByFileName(getContext(),
                        buttonInfo.defaultbgfilePath);
            }

            if (!TextUtils.isEmpty(buttonInfo.selectedbgfilePath)) {
                selectedBitmap = numberInfo.getBitmapByFileName(getContext(),
                        buttonInfo.selectedbgfilePath);
            }
        }
    }

    public void setValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            this.value = value;
        }
    }

    /**
     * Reached only when hasBitmaps is true, so both bitmaps are non-null; the bitmap is stretched
     * to the full view bounds, ignoring its aspect ratio.
     */
    private void drawBackground(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.save();

        if (pressed) {
            RectF dst = new RectF(0, 0, width, height);
            canvas.drawBitmap(selectedBitmap, null, dst, null);
        } else {
            RectF dst = new RectF(0, 0, width, height);
            canvas.drawBitmap(defaultBitmap, null, dst, null);
        }
        canvas.restore();
    }

    private void initPaints() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DisplayUtils.dpToPx(getContext(), 28.0F));
        baseTextSize = textPaint.getTextSize();
        textPaint.setTypeface(TypefaceUtils.getUltraLightTypeface(getContext()));
        textPaint.setColor(Color.WHITE);
    }

    private boolean hasBitmaps() {
        return (selectedBitmap != null && defaultBitmap != null);
    }

    public void setPosition(int x, int y, int width, int height) {
        posX = x;
        posY = y;
        baseWidth = width;
        baseHeight = height;
    }

    private void updateLayout() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // Example: base 100x100 at (50, 200) with scale 1.06 gives 106x106 and diff (0.06*100/2) =
        // 3, so margins become 47 and 197 and the button grows equally on every side around a
        // fixed centre.
        params.width = (int) (baseWidth * scale);
        params.height = (int) (baseHeight * scale);
        int diffWidth = (int) ((scale - 1) * baseWidth / 2);
        int diffHeight = (int) ((scale - 1) * baseHeight / 2);
        params.leftMargin = posX - diffWidth;
        params.topMargin = posY - diffHeight;
        setLayoutParams(params);
    }

    private void drawCircle(Canvas canvas) {
        canvas.save();

        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;

        // The radius is half the width; the height is ignored, so the circle fits only when the
        // view is at least as tall as it is wide.
        float radius = centerX;
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        canvas.restore();
    }

    private void drawText(Canvas canvas) {
        canvas.save();
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Centres the glyph box vertically. Example: height 100, top -30, bottom 8 gives (100 - 8
        // - 30) / 2 = 31, minus -30 = 61, so the text spans 31 to 69 around the centre 50.
        int baseLine = rect.top + (rect.bottom - rect.top - fontMetrics.bottom
                + fontMetrics.top) / 2 - fontMetrics.top;
        textPaint.setTextAlign(Paint.Align.CENTER);
        // A theme-supplied textValue takes priority over value.
        String drawTxt = TextUtils.isEmpty(textValue) ? value : textValue;
        canvas.drawText(drawTxt, rect.centerX(), baseLine, textPaint);
        canvas.restore();
    }

    /**
     * Defaults to 1.06. A theme scaleValue is used only when it is above 1; otherwise a bitmap
     * button uses 1.11.
     */
    private float getTargetScale() {
        float targetScale = 1.06F;

        if (buttonInfo != null) {
            if (buttonInfo.scaleValue != 0 && buttonInfo.scaleValue > 1) {
                targetScale = buttonInfo.scaleValue;
            } else {
                if (hasBitmaps()) {
                    targetScale = 1.11F;
                }
            }
        }

        return targetScale;
    }

    public void animatePress() {
        // Ignores new presses until the release animation clears pressed at scale 1.0.
        if (pressed) {
            return;
        }

        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, getTargetScale());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                scale = value;
                // Set on every frame, so the pressed look holds for the whole scale-up.
                pressed = true;
                if (textPaint != null) {
                    textPaint.setTextSize(scale * baseTextSize);
                }
                updateLayout();
            }

        });

        animator.setDuration(300);
        // A bitmap button gets a stronger overshoot (tension 4) than the circle (tension 2).
        OvershootInterpolator interpolator = hasBitmaps() ? new OvershootInterpolator(
                4) : new OvershootInterpolator(2);
        animator.setInterpolator(interpolator);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                pressed = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Uses a Handler on the calling thread's looper, so the release runs on the same
                // thread as the animation.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        animateRelease();
                    }
                }, 10);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void animateRelease() {
        // Always starts from the target scale rather than the current scale, over 100 ms with the
        // default interpolator.
        ValueAnimator animator = ValueAnimator.ofFloat(getTargetScale(), 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = ((Float) animation.getAnimatedValue());

                // The final animated value is exactly 1.0, so the last frame clears pressed and
                // the released look returns.
                if (scale == 1.0f) {
                    pressed = false;
                } else {
                    pressed = true;
                }

                if (textPaint != null) {
                    textPaint.setTextSize(scale * baseTextSize);
                }
                updateLayout();
            }
        });

        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears pressed again and forces one more redraw, so the released background and
                // text are painted even if the last frame was skipped.
                pressed = false;
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        animator.setDuration(100);
        animator.start();
    }
}
