/*
 * Shows a row of four AppLockNumberIndicator dots for PIN entry, placed by a GridLayout set to
 * four columns. The grid's adapter creates each dot and records it in indicators. Callers select,
 * clear or shake dots by position through that list. setInfos swaps the theme infos and installs a
 * new adapter so the dots are rebuilt.
 */
package com.dorvevio.applock.features.applock.view;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Property;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.features.applock.theme.model.AppLockNumberIndicatorInfo;
import com.dorvevio.applock.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class AppLockNumberIndicatorView extends FrameLayout {
	private GridLayout gridLayout;
	private List<AppLockNumberIndicatorInfo> infos;
	/**
	 * Dots by position, filled as the adapter hands them out; the select, clear and shake methods
	 * index into this list.
	 */
	private ArrayList<AppLockNumberIndicator> indicators = null;

	@SuppressLint("NewApi")
	public static ObjectAnimator createShakeAnimator(View targetView) {
		Resources res = targetView.getResources();
		int gap = res.getDimensionPixelOffset(R.dimen.spacing_medium);

		Keyframe kf0 = Keyframe.ofFloat(0f, 0);
		Keyframe kf1 = Keyframe.ofFloat(0.1f, -gap);
		Keyframe kf2 = Keyframe.ofFloat(0.26f, gap);
		Keyframe kf3 = Keyframe.ofFloat(0.42f, -gap);
		Keyframe kf4 = Keyframe.ofFloat(0.58f, gap);
		Keyframe kf5 = Keyframe.ofFloat(0.74f, -gap);
		Keyframe kf6 = Keyframe.ofFloat(0.9f, gap);
		Keyframe kf7 = Keyframe.ofFloat(1f, 0);

		Property<View, Float> pTranslateX = View.TRANSLATION_X;
		ObjectAnimator shakeAnimation = ObjectAnimator.ofPropertyValuesHolder(targetView,
				PropertyValuesHolder.ofKeyframe(pTranslateX, kf0, kf1, kf2, kf3, kf4, kf5, kf6, kf7));

		shakeAnimation.setDuration(250);

		return shakeAnimation;
	}

	public AppLockNumberIndicatorView(Context context) {
		super(context);
		initView();
	}

	public AppLockNumberIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public AppLockNumberIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		indicators = new ArrayList<>();
		gridLayout = new GridLayout(getContext());
		gridLayout.setGridAdapter(new IndicatorAdapter());
		gridLayout.columns = 4;
		gridLayout.spacing = 2;
		int cellSize = DisplayUtils.dpToPx(getContext(), 30);
		// The row fills the width and is 30dp tall.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, cellSize);
		params.gravity = Gravity.NO_GRAVITY;
		addView(gridLayout, params);
	}

	class IndicatorAdapter implements GridLayout.GridAdapter {

		@Override
		public int getCount() {
			// Always four positions, matching the four columns and the four dots that
			// shakeIndicators expects.
			return 4;
		}

		@Override
		public View getView(int position) {
			AppLockNumberIndicator indicator = new AppLockNumberIndicator(getContext());
			// Theme infos are applied only when at least four are given; otherwise each dot draws
			// its default circle.
			if (infos != null && infos.size() >= 4) {
				AppLockNumberIndicatorInfo info = infos.get(position);
				indicator.setIndicatorInfo(info);
			}
			// The indicator was just created, so it is never already in the list, and it is
			// inserted at its own position.
			if (!indicators.contains(indicator)) {
				indicators.add(position, indicator);
			}
			return indicator;
		}
	}

	/**
	 * Recycles the bitmaps of each dot currently in the grid; those dots then draw plain circles.
	 */
	public void recycleIndicators() {
		if (gridLayout != null) {
			int count = gridLayout.getChildCount();
			for (int i = 0; i < count; i++) {
				View childView = gridLayout.getChildAt(i);
				if (childView instanceof AppLockNumberIndicator) {
					((AppLockNumberIndicator) childView).recycleBitmaps();
				}
			}
		}
	}

	/**
	 * Does nothing before initView has created the grid. Removing the old views and setting a new
	 * adapter lets the grid build fresh dots with the new infos.
	 */
	public void setInfos(List<AppLockNumberIndicatorInfo> infos) {
		if (gridLayout != null) {
			this.infos = infos;
			gridLayout.removeAllViews();
			gridLayout.setGridAdapter(new IndicatorAdapter());
		}
	}

	public void selectIndicator(int pos, String numvaule, int color) {
		// Positions at or past the end of the list are ignored.
		if (indicators != null && indicators.size() > pos) {
			indicators.get(pos).showSelected(numvaule, color);
		}
	}
	
	public void clearIndicator(int pos) {
		if (indicators != null && indicators.size() > pos) {
			indicators.get(pos).clearSelected();
		}
	}
	
	public void clearIndicators() {
		if (indicators != null) {
			int len = indicators.size();
			for (int i = 0; i < len; i++) {
				indicators.get(i).clearSelected();
			}
		}
	}

	@SuppressLint("NewApi")
	public void shakeIndicators() {
		// Needs at least four recorded dots. Each dot gets its own one-shot shake so all four move
		// together.
		ObjectAnimator animator = createShakeAnimator(indicators.get(0));
		animator.setRepeatCount(0);
		animator.start();

		animator = createShakeAnimator(indicators.get(1));
		animator.setRepeatCount(0);
		animator.start();

		animator = createShakeAnimator(indicators.get(2));
		animator.setRepeatCount(0);
		animator.start();

		animator = createShakeAnimator(indicators.get(3));
		animator.setRepeatCount(0);
		animator.start();
	}
}
