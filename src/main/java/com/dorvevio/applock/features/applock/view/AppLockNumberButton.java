/*
 * Draws one pad key as a custom view: its digit text, and either theme bitmaps for the default and
 * selected states or, when pressed without bitmaps, a filled circle in the fill paint. A press
 * animates a scale factor that resizes the view by rewriting its FrameLayout margins and size
 * around the origin stored by setBounds. The press animation scales the text with it and, 10 ms
 * after it ends, plays a short reverse animation back to normal. setBounds must be called, and the
 * view must sit in a FrameLayout, before any press animation runs.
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

import com.dorvevio.applock.features.applock.theme.model.AppLockNumberButtonInfo;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.TypefaceUtils;

public class AppLockNumberButton extends View {
    private Paint fillPaint;
    private Paint textPaint;
    private AppLockNumberButtonInfo buttonInfo;
    /**
     * True from the first frame of the press animation until the release reaches scale 1; it
     * selects the selected bitmap or circle.
     */
    private boolean isPressed;
    /**
     * The key's value, drawn only when the theme supplies no text.
     */
    private String value = "";
    private float scale = 1.0f;
    private Bitmap selectedBitmap, defaultBitmap;
    private String text = "";
    private boolean drawText = true;
    /**
     * Unscaled position and size from setBounds, which updateLayout scales around.
     */
    private int originX, originY, buttonWidth, buttonHeight;
    /**
     * Text size at scale 1, so the animation can set size = scale × base without accumulating.
     */
    private float baseTextSize; // Store original text size for scaling

    public AppLockNumberButton(Context context) {
        super(context);
        initPaints();
    }

    public AppLockNumberButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Both bitmaps are needed; a theme with only one is drawn as if it had none.
     */
    private boolean hasBitmaps() {
        return (selectedBitmap != null && defaultBitmap != null);
    }

    /**
     * Grows the view about its centre. For example, width 100 at scale 1.1 gives width 110 and
     * leftMargin originX − 5.
     */
    private void updateLayout() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.width = (int) (buttonWidth * scale);
        params.height = (int) (buttonHeight * scale);
        params.leftMargin = originX - (int) ((scale - 1.0f) * buttonWidth / 2);
        params.topMargin = originY - (int) ((scale - 1.0f) * buttonHeight / 2);
        setLayoutParams(params);
    }

    // Target scale: the info's value, else a default that depends on the bitmaps
    private float getTargetScale() {
        if (buttonInfo != null) {
            if (buttonInfo.scaleValue != 0f && buttonInfo.scaleValue > 1.0f) {
                return buttonInfo.scaleValue;
            }
            if (hasBitmaps()) {
                return 1.11f;
            }
        }
        return 1.06f;
    }

    public int getButtonColor() {
        if (fillPaint != null) return fillPaint.getColor();
        return Color.WHITE;
    }

    public Paint getPaint() {
        return fillPaint;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An idle key without bitmaps draws only its text; the circle appears only while pressed.
        if (isPressed) {
            if (hasBitmaps()) drawBitmap(canvas);
            else drawCircle(canvas);
        } else {
            if (hasBitmaps()) drawBitmap(canvas);
        }
        if (drawText) drawNumber(canvas);
    }

    public void setNeedDrawNumber(boolean draw) {
        this.drawText = draw;
    }

    public void setNumTextColor(int color) {
        if (textPaint != null) textPaint.setColor(color);
    }

    public void setNumTextTypeface(Typeface tf) {
        if (textPaint != null) textPaint.setTypeface(tf);
    }

    /**
     * A bitmap is replaced only when its path is non-empty, so earlier bitmaps survive otherwise;
     * a null info clears buttonInfo but keeps the paints.
     */
    public void setNumberInfo(AppLockNumberButtonInfo info) {
        this.buttonInfo = info;
        if (info != null) {
            textPaint.setColor(info.textColor);
            text = buttonInfo.textValue;
            drawText = buttonInfo.isDrawText;
            if (!TextUtils.isEmpty(buttonInfo.defaultbgfilePath)) {
                defaultBitmap = info.getBitmapByFileName(getContext(), buttonInfo.defaultbgfilePath);
            }
            if (!TextUtils.isEmpty(buttonInfo.selectedbgfilePath)) {
                selectedBitmap = info.getBitmapByFileName(getContext(), buttonInfo.selectedbgfilePath);
            }
        }
    }

    public void setValue(String text) {
        // An empty value is ignored, keeping the previous one.
        if (!TextUtils.isEmpty(text)) value = text;
    }

    private void drawNumber(Canvas canvas) {
        canvas.save();
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        Paint.FontMetricsInt fontMetricInt = textPaint.getFontMetricsInt();
        // Centres the text vertically. For example, with height 100, top −30 and bottom 8:
        // (100−8−30)/2 = 31, plus 30 gives baseline 61, so the glyphs span 31..69 around 50.
        int baseline = rect.top + (rect.bottom - rect.top - fontMetricInt.bottom + fontMetricInt.top) / 2 - fontMetricInt.top;
        textPaint.setTextAlign(Paint.Align.CENTER);
        String drawText = TextUtils.isEmpty(text) ? value : text;
        canvas.drawText(drawText, rect.centerX(), baseline, textPaint);
        canvas.restore();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DisplayUtils.convertSize(getContext(), 28.0f));
        // Store base text size for scaling
        baseTextSize = textPaint.getTextSize();
        textPaint.setTypeface(TypefaceUtils.getUltraLightTypeface(getContext()));
        textPaint.setColor(Color.WHITE);
    }

    /**
     * The fields are nulled after recycling, so hasBitmaps turns false and drawing falls back to
     * text and circle.
     */
    public void recycleBitmaps() {
        if (selectedBitmap != null && !selectedBitmap.isRecycled()) {
            selectedBitmap.recycle();
            selectedBitmap = null;
        }
        if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
            defaultBitmap.recycle();
            defaultBitmap = null;
        }
    }

    private void drawCircle(Canvas canvas) {
        canvas.save();
        int halfWidth = getWidth() / 2;
        int halfHeight = getHeight() / 2;
        // The radius is half the width, so a taller-than-wide view keeps a circle of that width.
        canvas.drawCircle(halfWidth, halfHeight, halfWidth, fillPaint);
        canvas.restore();
    }

    /**
     * Only stores the values; the layout changes on the next animation frame.
     */
    public void setBounds(int originX, int originY, int width, int height) {
        this.originX = originX;
        this.originY = originY;
        this.buttonWidth = width;
        this.buttonHeight = height;
    }

    /**
     * The chosen bitmap is stretched to fill the current, possibly scaled, view size.
     */
    private void drawBitmap(Canvas canvas) {
        int viewW = getWidth();
        int viewH = getHeight();
        canvas.save();
        if (isPressed) {
            RectF rectf = new RectF(0, 0, viewW, viewH);
            canvas.drawBitmap(this.selectedBitmap, null, rectf, null);
        } else {
            RectF rectf = new RectF(0, 0, viewW, viewH);
            canvas.drawBitmap(this.defaultBitmap, null, rectf, null);
        }
        canvas.restore();
    }

    public void startPressAnimation() {
        // Ignored while pressed, so taps during an animation do not restart it.
        if (isPressed) return;
        ValueAnimator va = ValueAnimator.ofFloat(1.0f, getTargetScale());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
                isPressed = true;
                // Scale text size proportionally
                if (textPaint != null) {
                    textPaint.setTextSize(scale * baseTextSize);
                }
                updateLayout();
            }
        });
        // 300 ms unless the theme gives a positive scaleDuration.
        long duration = 300;
        if (buttonInfo != null && buttonInfo.scaleDuration > 0) {
            duration = buttonInfo.scaleDuration;
        }
        va.setDuration(duration);
        // Stronger overshoot (tension 4) for bitmap keys than for circle keys (tension 2).
        va.setInterpolator(new OvershootInterpolator(hasBitmaps() ? 4.0f : 2.0f));
        va.start();
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isPressed = true;
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // The release starts 10 ms after the press ends, so a tap always plays the full
                // grow-and-shrink cycle.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startReleaseAnimation();
                    }
                }, 10);
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
    }

    public void startReleaseAnimation() {
        // Shrinks from the same target scale back to 1 over 100 ms.
        ValueAnimator va = ValueAnimator.ofFloat(getTargetScale(), 1.0f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
                if (scale == 1f) isPressed = false;
                else isPressed = true;
                // Scale text size proportionally
                if (textPaint != null) {
                    textPaint.setTextSize(scale * baseTextSize);
                }
                updateLayout();
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared here too, because the last animated value may not compare equal to
                // exactly 1f; invalidate then redraws the key in its unpressed state.
                isPressed = false;
                invalidate();
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        va.setDuration(100);
        va.start();
    }
}
