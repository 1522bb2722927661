/*
 * Shows a row of four indicator dots, laid out by a grid adapter inside a frame 30 dp high. The
 * adapter creates each dot on request and applies the matching theme info when at least four infos
 * are set. It also records each dot in the indicators list, which updateIndicator, resetIndicator
 * and resetAll index into. setInfos installs a new adapter so the dots are rebuilt with the new
 * theme. startAnimations shakes all four dots sideways at the same time.
 */
package com.dorvevio.applock.features.applock.view;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.features.applock.theme.model.AppLockCustomIndicatorInfo;
import com.dorvevio.applock.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class AppLockCustomIndicatorView extends FrameLayout {

    private GridLayout gridLayout;
    /**
     * Filled only by IndicatorAdapter.getView; every lookup by index relies on it holding the dots
     * in position order.
     */
    private ArrayList<AppLockCustomIndicator> indicators = null;
    private List<AppLockCustomIndicatorInfo> infos;

    public AppLockCustomIndicatorView(Context context) {
        super(context);
        init();
    }

    public AppLockCustomIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppLockCustomIndicatorView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        indicators = new ArrayList<>();
        gridLayout = new GridLayout(getContext());
        gridLayout.setGridAdapter(new IndicatorAdapter());
        gridLayout.columns = 4;
        gridLayout.spacing = 2;

        int height = DisplayUtils.dpToPx(getContext(), 30.0F);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.NO_GRAVITY;
        this.addView(gridLayout, params);
    }

    public void setInfos(List<AppLockCustomIndicatorInfo> infos) {
        if (gridLayout != null) {
            this.infos = infos;
            gridLayout.removeAllViews();
            // A fresh adapter makes the grid rebuild its dots, so the new infos take effect;
            // indicators itself is not cleared here.
            gridLayout.setGridAdapter(new IndicatorAdapter());
        }
    }

    public void updateIndicator(int index, String value, int color) {
        // An index at or beyond the list size is ignored rather than thrown.
        if (indicators != null && indicators.size() > index) {
            indicators.get(index).activate(value, color);
        }
    }

    public void resetIndicator(int index) {
        if (indicators != null && indicators.size() > index) {
            indicators.get(index).deactivate();
        }
    }

    public void resetAll() {
        if (indicators != null) {
            for (int i = 0; i < indicators.size(); i++) {
                indicators.get(i).deactivate();
            }
        }
    }

    @SuppressLint("NewApi")
    public void startAnimations() {
        // Reads indices 0 to 3 directly, so at least four dots must already exist or get throws
        // IndexOutOfBoundsException.
        View first = indicators.get(0);
        ObjectAnimator animator1 = createShakeAnimator(first);
        animator1.setRepeatCount(0);
        animator1.start();

        View second = indicators.get(1);
        ObjectAnimator animator2 = createShakeAnimator(second);
        animator2.setRepeatCount(0);
        animator2.start();

        View third = indicators.get(2);
        ObjectAnimator animator3 = createShakeAnimator(third);
        animator3.setRepeatCount(0);
        animator3.start();

        View fourth = indicators.get(3);
        ObjectAnimator animator4 = createShakeAnimator(fourth);
        animator4.setRepeatCount(0);
        animator4.start();
    }

    /**
     * Builds a horizontal shake animation for the given view.
     */
    @SuppressLint("NewApi")
    public static ObjectAnimator createShakeAnimator(View view) {
        Resources resources = view.getResources();
        // The shake amplitude in pixels, read from a dimension resource.
        final int DELTA = resources.getDimensionPixelOffset(R.dimen.spacing_medium);

        // Alternates between -DELTA and +DELTA every 0.16 of the timeline and settles back at 0;
        // over 250 ms each swing lasts about 40 ms.
        Keyframe k0 = Keyframe.ofFloat(0, 0);
        Keyframe k1 = Keyframe.ofFloat(0.1f, -DELTA);
        Keyframe k2 = Keyframe.ofFloat(0.26f, DELTA);
        Keyframe k3 = Keyframe.ofFloat(0.42f, -DELTA);
        Keyframe k4 = Keyframe.ofFloat(0.58f, DELTA);
        Keyframe k5 = Keyframe.ofFloat(0.74f, -DELTA);
        Keyframe k6 = Keyframe.ofFloat(0.90f, DELTA);
        Keyframe k7 = Keyframe.ofFloat(1, 0);

        PropertyValuesHolder pvhTranslateX = PropertyValuesHolder
                .ofKeyframe(View.TRANSLATION_X, k0, k1, k2, k3, k4, k5, k6, k7);
        ObjectAnimator shakeAnimator = ObjectAnimator.ofPropertyValuesHolder(
                view, pvhTranslateX).setDuration(250);

        return shakeAnimator;
    }

    class IndicatorAdapter implements GridLayout.GridAdapter {

        @Override
        public int getCount() {
            // Always four dots, whatever the size of infos.
            return 4;
        }

        @Override
        public View getView(int position) {
            AppLockCustomIndicator indicator = new AppLockCustomIndicator(
                    getContext());

            // Theme infos apply only when there are at least four; with fewer, every dot keeps its
            // default look.
            if (infos != null && infos.size() >= 4) {
                indicator.setIndicatorInfo(infos.get(position));
            }

            if (!indicators.contains(indicator)) {
                // ArrayList.add(index, ...) throws if position exceeds the current size, so
                // positions must arrive from 0 upward.
                indicators.add(position, indicator);
            }
            return indicator;
        }
    }
}
