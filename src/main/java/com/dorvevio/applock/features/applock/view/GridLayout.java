/*
 * Arranges children in a grid with a fixed number of columns. onMeasure measures each visible
 * child without constraint and reports the largest child size resolved against the parent's specs;
 * onLayout then splits the given bounds into equal cells and re-measures each child to exactly one
 * cell. Children come from a GridAdapter, and the click and touch listeners map a child's index to
 * its position, so they take effect only after setGridAdapter.
 */
package com.dorvevio.applock.features.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class GridLayout extends ViewGroup {

    /**
     * Gap between cells in pixels; the negative default makes neighbouring cells overlap by 20 px,
     * and the first row starts at y = spacing.
     */
    public int spacing = -20;
    public int columns = 4;

    private int maxChildWidth = 0;
    private int maxChildHeight = 0;
    GridAdapter adapter;
    /**
     * Cached by onMeasure and read by onLayout, so layout uses the count from the last measure
     * pass.
     */
    int childCount = 0;
    float cellWidth = 0;
    float cellHeight = 0;

    public GridLayout(Context context) {
        this(context, null);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        int width = r - l;

        // Rows round up: 10 children in 4 columns give 2 full rows plus 1.
        int rests = childCount % columns;
        int rows = childCount / columns;
        if (rests != 0) {
            rows++;
        }
        if (childCount != 0) {
            // With width 1000, 4 columns and spacing -20: (1000 + 60) / 4 = 265, and column 3
            // starts at 3 * 265 - 60 = 735, ending at 1000. Height uses rows + 1 gaps: 600 high
            // with 3 rows gives 680 / 3, about 226.7.
            cellWidth = (float) (width - spacing * (columns - 1)) / columns;
            cellHeight = (float) (height - spacing * (rows + 1)) / rows;
            float currentY = spacing;
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < columns; j++) {
                    View view = getChildAt(i * columns + j);
                    // getChildAt returns null past the last child, so a short final row ends the
                    // layout pass.
                    if (view == null) {
                        return;
                    }
                    float currentX = j * cellWidth + spacing * j;
                    // A child is re-measured only when its measured size differs from the cell
                    // size, which is truncated to int for the spec.
                    if (cellWidth != view.getMeasuredWidth()
                            || cellHeight != view.getMeasuredHeight()) {
                        int widthMesure = MeasureSpec.makeMeasureSpec((int) cellWidth, MeasureSpec.EXACTLY);
                        int heightMesure = MeasureSpec.makeMeasureSpec((int) cellHeight, MeasureSpec.EXACTLY);
                        view.measure(widthMesure, heightMesure);
                    }
                    view.layout((int) currentX, (int) currentY, (int) (currentX + cellWidth), (int) (currentY + cellHeight));
                }
                currentY += cellHeight + spacing;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        maxChildWidth = 0;
        maxChildHeight = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Children get UNSPECIFIED specs carrying the parent's size, so each reports its natural
        // size.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED);
        childCount = getChildCount();
        if (childCount == 0) {
            // With no children the unspecified specs go to super, so the grid takes its minimum
            // size rather than the parent's.
            super.onMeasure(childWidthSpec, childHeightSpec);
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() != GONE) {
                childView.measure(childWidthSpec, childHeightSpec);
                maxChildWidth = Math.max(maxChildWidth, childView.getMeasuredWidth());
                maxChildHeight = Math.max(maxChildHeight, childView.getMeasuredHeight());
            }
        }
        setMeasuredDimension(resolveSize(maxChildWidth, widthMeasureSpec), resolveSize(maxChildHeight, heightMeasureSpec));
    }

    public static interface GridAdapter {
        int getCount();

        View getView(int position);
    }

    /**
     * Existing children are not removed, so a second call appends another full set of views.
     */
    public void setGridAdapter(GridAdapter adapter) {
        this.adapter = adapter;
        final int childCount = adapter.getCount();
        for (int i = 0; i < childCount; i++) {
            addView(adapter.getView(i));
        }
    }
    /**
     * Position i is bound to child i, so this assumes children match the adapter's order and
     * count.
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view, position);
                }
            });
        }
    }

    public void setOnItemTouchListener(final OnItemTouchListener listener) {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // Returning true consumes every touch event, so a click listener on the same child
            // does not fire; the callback runs only on ACTION_DOWN.
            getChildAt(i).setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        listener.onItemTouch(view, position);
                    }
                    return true;
                }
            });
        }
    }


    public static interface OnItemClickListener {
        public void onItemClick(View item, int position);
    }

    public static interface OnItemTouchListener {
        public void onItemTouch(View item, int position);
    }
}
