/*
 * Draws one dot of the PIN entry indicator. It draws theme bitmaps when both the selected and
 * default images are loaded, and a plain circle otherwise. A selected dot uses the colour passed
 * to showSelected and grows through an overshooting animation; a cleared dot is drawn at the base
 * radius in the default colour.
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
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.dorvevio.applock.features.applock.theme.model.AppLockNumberIndicatorInfo;

public class AppLockNumberIndicator extends View {

	private AppLockNumberIndicatorInfo indicatorInfo;
	private String selectedValue = "";
	/**
	 * Unselected dot colour: translucent white until setIndicatorInfo supplies the theme's default
	 * colour.
	 */
	private int color = Color.argb(38, 255, 255, 255);

	int radius;
	Paint paint;
	Bitmap selectedBitmap;
	Bitmap defaultBitmap;
	boolean isColorFilter;
	/**
	 * Animated size factor for the selected dot. It keeps its last value after clearSelected, but
	 * only the selected branch reads it.
	 */
	float scale = 1.0f;

	/**
	 * Rounds to the nearest pixel: 6dp at density 2.75 is 16.5, and adding 0.5 then truncating
	 * gives 17.
	 */
	public static int dpToPx(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int)(dpValue * scale + 0.5f);
	}
	
	public AppLockNumberIndicator(Context context) {
		super(context);
		initPaint();
	}

	public AppLockNumberIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setFilterBitmap(true);
		radius = dpToPx(getContext(), 6);
	}

	/**
	 * After recycling, both bitmaps are null, so later draws fall back to circles.
	 */
	public void recycleBitmaps() {
		if (this.selectedBitmap != null && !this.selectedBitmap.isRecycled()) {
			this.selectedBitmap.recycle();
			this.selectedBitmap = null;
		}

		if (this.defaultBitmap != null && !this.defaultBitmap.isRecycled()) {
			this.defaultBitmap.recycle();
			this.defaultBitmap = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (selectedBitmap != null && defaultBitmap != null) {
			drawBitmaps(canvas);
		} else {
			drawDot(canvas);
		}
	}

	private void drawDot(Canvas canvas) {
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		canvas.save();
		// The selected branch uses the paint colour set by showSelected. The unselected branch
		// overwrites that colour with the default one, which is why showSelected sets the colour
		// again each time.
		if (!TextUtils.isEmpty(selectedValue)) {
			canvas.drawCircle(cx, cy, radius * scale, paint);
		} else {
			paint.setColor(color);
			canvas.drawCircle(cx, cy, radius, paint);
		}
		canvas.restore();
	}

	private void drawBitmaps(Canvas canvas) {
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		RectF rect;
		canvas.save();
		if (!TextUtils.isEmpty(selectedValue)) {
			rect = new RectF(cx - radius * scale, cy - radius * scale, cx + radius * scale, cy + radius * scale);
			canvas.drawBitmap(selectedBitmap, null, rect, paint);
		} else {
			rect = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
			// Clears the tint from showSelected so the default image keeps its own colours;
			// showSelected sets the filter again on the next selection.
			paint.setColorFilter(null);
			canvas.drawBitmap(defaultBitmap, null, rect, paint);
		}
		canvas.restore();
	}

	/**
	 * A null info changes nothing. Bitmaps are loaded only for non-empty paths, so a theme with
	 * only one image still draws circles.
	 */
	public void setIndicatorInfo(AppLockNumberIndicatorInfo indicatorInfo) {
		this.indicatorInfo = indicatorInfo;
		if (this.indicatorInfo != null) {
			color = indicatorInfo.defaultColor;
			isColorFilter = indicatorInfo.isColorFilter;
			if (!TextUtils.isEmpty(this.indicatorInfo.defaultbgfilePath)) {
				this.defaultBitmap = indicatorInfo.getBitmapByFileName(getContext(),
						this.indicatorInfo.defaultbgfilePath);
			}
			
			if (!TextUtils.isEmpty(this.indicatorInfo.selectedbgfilePath)) {
				this.selectedBitmap = indicatorInfo.getBitmapByFileName(getContext(),
						this.indicatorInfo.selectedbgfilePath);
			}
			invalidate();
		}
	}

	@SuppressLint("NewApi")
	public void showSelected(String selectedValue, int color) {
		this.selectedValue = selectedValue;
		paint.setColor(color);
		// With colour filtering on, SRC_IN tints the opaque pixels of the selected bitmap with the
		// given colour.
		if (paint != null && isColorFilter) {
			PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
			paint.setColorFilter(colorFilter);
		}
		
		// There is no direct invalidate here; each animation frame stores the scale and redraws.
		// The overshoot tension of 5 pushes the scale past 1.4 before it settles, so a 6dp radius
		// ends at 8.4dp.
		ValueAnimator scaleUp = ValueAnimator.ofFloat(1.0f, 1.4f);
		scaleUp.addUpdateListener(new ScaleUpdateListener());
		scaleUp.setDuration(300);
		scaleUp.setInterpolator(new OvershootInterpolator(5.0f));
		scaleUp.start();
	}
	
	public void clearSelected() {
		// TextUtils.isEmpty treats null as empty, so the next draw takes the unselected branch.
		selectedValue = null;
		invalidate();
	}
	
	@SuppressLint("NewApi")
	private class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			scale = (Float) animation.getAnimatedValue();
			invalidate();
		}
	}
}
