/*
 * Inflates a dialog layout into this frame and reports a confirmation to a single listener when
 * either the okay view inside it or any other part of the view is tapped; with no listener set,
 * taps do nothing.
 */
package com.dorvevio.applock.features.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privacy.applock.plus.R;

public class AccessUsageView extends FrameLayout {
    private TextView okayView;

    private OnConfirmListener selectListener;


    public AccessUsageView(Context context) {
        super(context);
        initView();
    }

    public AccessUsageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The layout is attached to this view as a child, so the lookup of the okay view must come
     * after the inflate.
     */
    public void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.dialog_float_ball, this, true);


        okayView = findViewById(R.id.dia_okay);
        okayView.setOnClickListener(v -> {
            if (selectListener != null) selectListener.onConfirm();
        });

        // Taps outside the okay view confirm as well.
        setOnClickListener(v -> {
            if (selectListener != null) selectListener.onConfirm();
        });

    }

    public void setSelectListener(OnConfirmListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

}
