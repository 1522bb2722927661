/*
 * Draws a 3x3 grid of cells and turns a touch drag into an ordered list of cells. onTouchEvent
 * maps each point to a cell through band and addCellAt. addCellAt marks the cell in the selected
 * grid, appends it to pattern and reports it. onDraw paints the cells from those two structures
 * and, if showLine is on, a path through them that ends at the finger. The list and the grid
 * always change together, and each touch-down clears both.
 */
package com.dorvevio.applock.features.applock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.applock.theme.model.AppLockPatternThemeInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockPatternViewInfo;
import com.dorvevio.applock.theme.manager.ThemeManager;
import com.dorvevio.applock.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 3x3 pattern input. Cells are joined by dragging; lifting the finger reports the pattern through
 * both completion callbacks. The joining line is drawn only while the "show line" setting is on.
 */
public class AppLockPatternView extends View {

    /**
     * Row and column are 0 to 2 when made by addCellAt, the only place this class creates one.
     * equals is not overridden, so two cells at the same spot are not equal.
     */
    public static class Cell {
        private final int row;
        private final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    /**
     * Every list passed to these callbacks is a fresh copy, so a listener may keep or change it
     * without affecting the view.
     */
    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        default void onPatternComplete(List<Cell> pattern) {
        }

        default void onPatternDetected(List<Cell> pattern) {
        }
    }

    private final List<Cell> pattern = new ArrayList<>();
    /**
     * Mirrors pattern, so a cell can join only once and onDraw can pick its image without scanning
     * the list.
     */
    private final boolean[][] selected = new boolean[3][3];
    private PatternListener listener;
    private boolean tactileFeedback;
    /**
     * True from a touch-down until lift or cancel. Moves and lifts outside that window are
     * ignored.
     */
    private boolean inProgress;
    private boolean showLine;
    /**
     * The last touch point, used by onDraw for the trailing segment while inProgress is true.
     */
    private float touchX;
    private float touchY;
    /**
     * Both are null until a theme supplies images, and onDraw then falls back to plain circles.
     */
    private Bitmap defaultBitmap;
    private Bitmap selectedBitmap;
    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path linePath = new Path();
    private final RectF cellRect = new RectF();

    public AppLockPatternView(Context context) {
        this(context, null);
    }

    public AppLockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read only here, defaulting to true, so a later change to the setting takes effect only
        // in a newly built view.
        showLine = PrefsUtils.getBoolean2(PrefKeys.SHOW_LINE, true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        // A 2 dp outline for empty-cell circles, converted to pixels with the screen density.
        cellPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // A default line colour and width, so the view draws properly before any theme is applied.
        applyStyle(AppLockPatternViewInfo.createDefaultPatternViewInfo());
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        this.tactileFeedback = enabled;
    }

    /**
     * Cell images, line colour and width from the pattern theme; an id with no theme keeps the plain style.
     */
    public void setPatternStyleByThemeId(int themeId) {
        AppLockPatternThemeInfo theme = ThemeManager.getInstance().getPatternTheme(themeId);
        // An unknown id or a theme without numberInfo returns here and keeps whatever style and
        // bitmaps the view already has, themed or not.
        if (theme == null || theme.numberInfo == null) {
            return;
        }
        AppLockPatternViewInfo info = theme.numberInfo;
        applyStyle(info);
        defaultBitmap = info.getBitmapByFileName(getContext(), info.defaultbgfilePath);
        selectedBitmap = info.getBitmapByFileName(getContext(), info.selectedbgfilePath);
        invalidate();
    }

    private void applyStyle(AppLockPatternViewInfo info) {
        linePaint.setColor(info.drawLineColor);
        // drawLineSize is taken as dp: for example, 4 at density 2.5 gives a 10 px stroke.
        linePaint.setStrokeWidth(info.drawLineSize * getResources().getDisplayMetrics().density);
    }

    public void clearPattern() {
        // Clears the list and the grid together so they never disagree. inProgress is left
        // unchanged; resetPattern is the method that also clears it.
        pattern.clear();
        for (boolean[] row : selected) {
            Arrays.fill(row, false);
        }
        invalidate();
    }

    public void resetPattern() {
        inProgress = false;
        clearPattern();
    }

    public void refreshPattern() {
        resetPattern();
    }

    private float cellWidth() {
        // Each cell is a third of the padded width: for example, width 330 with 15 padding on each
        // side gives 100 per cell.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /**
     * Returns the cell index 0 to 2 along one axis, or -1. Example: start 15, size 100, pos 160
     * gives index 1 and centre 165; the gap of 5 is within 35, so the result is 1. pos 210 also
     * gives index 1, but the gap of 45 gives -1. The cast truncates toward zero, so a point just
     * before start gets index 0, and the 35% test then rejects it.
     */
    private int band(float pos, float start, float size) {
        int index = (int) ((pos - start) / size);
        if (index < 0 || index > 2) {
            return -1;
        }
        float center = start + size * (index + 0.5f);
        return Math.abs(pos - center) <= size * 0.35f ? index : -1;
    }

    private boolean addCellAt(float x, float y) {
        int row = band(y, getPaddingTop(), cellHeight());
        int column = band(x, getPaddingLeft(), cellWidth());
        // Already-selected cells are skipped, so dragging back over a cell does not add it twice.
        // Cells between two chosen ones are not filled in; only cells the touch points land in
        // count.
        if (row < 0 || column < 0 || selected[row][column]) {
            return false;
        }
        selected[row][column] = true;
        pattern.add(new Cell(row, column));
        if (tactileFeedback) {
            // These flags make the feedback happen even when it is off for the view or
            // system-wide, so only setTactileFeedbackEnabled controls it.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every touch starts from an empty pattern, even if the caller never cleared the
                // previous one.
                clearPattern();
                inProgress = true;
                boolean hit = addCellAt(touchX, touchY);
                if (listener != null) {
                    // A touch-down that misses every cell still sets inProgress, so cells reached
                    // later in the drag are recorded. At that point the listener only hears
                    // onPatternCleared.
                    if (hit) {
                        listener.onPatternStart();
                    } else {
                        listener.onPatternCleared();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!inProgress) {
                    return true;
                }
                // Batched samples are replayed in order, so a fast swipe that passes through a
                // cell between two frames still adds it.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                if (!inProgress) {
                    return true;
                }
                inProgress = false;
                // A lift with no cell selected reports nothing to the listener.
                if (!pattern.isEmpty() && listener != null) {
                    List<Cell> result = new ArrayList<>(pattern);
                    listener.onPatternComplete(result);
                    listener.onPatternDetected(result);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel wipes the pattern and reports it as cleared; neither completion callback
                // fires.
                resetPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                break;
            default:
                break;
        }
        // Every handled event redraws, so the trailing segment follows the finger even when no
        // cell was added.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cw = cellWidth();
        float ch = cellHeight();
        // Cells are drawn 35% of the smaller side from their centre, the same fraction band uses
        // for hits on each axis, so in square cells the hit area matches the drawn square.
        float half = Math.min(cw, ch) * 0.35f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float cx = centerX(column);
                float cy = centerY(row);
                // A bitmap is stretched into the square cellRect. Without one, a selected cell
                // becomes a filled circle in the line colour and an empty cell a light grey ring.
                Bitmap bitmap = selected[row][column] ? selectedBitmap : defaultBitmap;
                if (bitmap != null) {
                    cellRect.set(cx - half, cy - half, cx + half, cy + half);
                    canvas.drawBitmap(bitmap, null, cellRect, null);
                } else if (selected[row][column]) {
                    cellPaint.setStyle(Paint.Style.FILL);
                    cellPaint.setColor(linePaint.getColor());
                    canvas.drawCircle(cx, cy, half, cellPaint);
                } else {
                    cellPaint.setStyle(Paint.Style.STROKE);
                    cellPaint.setColor(Color.LTGRAY);
                    canvas.drawCircle(cx, cy, half, cellPaint);
                }
            }
        }
        if (!showLine || pattern.isEmpty()) {
            return;
        }
        linePath.reset();
        for (int i = 0; i < pattern.size(); i++) {
            Cell cell = pattern.get(i);
            if (i == 0) {
                linePath.moveTo(centerX(cell.getColumn()), centerY(cell.getRow()));
            } else {
                linePath.lineTo(centerX(cell.getColumn()), centerY(cell.getRow()));
            }
        }
        // The open segment to the finger is added only during a drag, so after a lift the line
        // stops at the last cell.
        if (inProgress) {
            linePath.lineTo(touchX, touchY);
        }
        canvas.drawPath(linePath, linePaint);
    }
}
