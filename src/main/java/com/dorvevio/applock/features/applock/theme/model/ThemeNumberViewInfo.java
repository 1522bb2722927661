/*
 * Holds the serializable look of a number keypad theme: cancel and tip text colors, selection
 * background colors, a list of indicator entries and a list of digit button entries. The default
 * factory fills both lists with white, size-60, text-drawing entries but assigns no frames.
 * initNumberBtnsFrames then gives each of the first ten digit entries a frame when it has none.
 * The frames form a three-column grid with columns at x 70, 180 and 290 and rows at y 70, 180 and
 * 290, plus a last row at y 400 for the tenth entry alone. Frames that are already set and
 * non-empty are kept.
 */
package com.dorvevio.applock.features.applock.theme.model;

import android.graphics.RectF;

import com.dorvevio.applock.theme.parser.ButtonColors;
import com.dorvevio.applock.utils.DisplayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ThemeNumberViewInfo implements Serializable {
    private static final long serialVersionUID = 1107595498574813961L;
    public int cancelTextColor;
    public int tipTextColor;
    public int[] selectBgColor;
    public List<ThemeIndicatorInfo> indicatorInfos;
    public List<ThemeNumberInfo> numberInfos;

    /**
     * The list capacities 4 and 10 match the entry counts the default factory adds; they are only
     * sizing hints, not limits.
     */
    public ThemeNumberViewInfo() {
        indicatorInfos = new ArrayList<>(4);
        numberInfos = new ArrayList<>(10);
        selectBgColor = ButtonColors.getSelectBgColors();
    }

    /**
     * Builds a theme with white cancel and tip text, four color-filtered indicators and ten digit
     * entries in white at size 60 with text drawn. No frames are set here; initNumberBtnsFrames is
     * what assigns them.
     */
    public static ThemeNumberViewInfo createDefaultThemeNumberViewInfo() {
        ThemeNumberViewInfo info = new ThemeNumberViewInfo();
        info.cancelTextColor = 0xffffffff;
        info.tipTextColor = 0xffffffff;

        ThemeIndicatorInfo dotInfo1 = new ThemeIndicatorInfo();
        dotInfo1.isColorFilter = true;
        info.indicatorInfos.add(dotInfo1);

        ThemeIndicatorInfo dotInfo2 = new ThemeIndicatorInfo();
        dotInfo2.isColorFilter = true;
        info.indicatorInfos.add(dotInfo2);

        ThemeIndicatorInfo dotInfo3 = new ThemeIndicatorInfo();
        dotInfo3.isColorFilter = true;
        info.indicatorInfos.add(dotInfo3);


        ThemeIndicatorInfo dotInfo4 = new ThemeIndicatorInfo();
        dotInfo4.isColorFilter = true;
        info.indicatorInfos.add(dotInfo4);

        // Entries are added in the order of their names, 1 through 9 and then 0, so the one named
        // 0 sits at index 9, the slot that initNumberBtnsFrames places alone in a fourth row.
        ThemeNumberInfo numberInfo1 = new ThemeNumberInfo();
        numberInfo1.textColor = 0xffffffff;
        numberInfo1.textSize = 60;
        numberInfo1.isDrawText = true;
        info.numberInfos.add(numberInfo1);


        ThemeNumberInfo numberInfo2 = new ThemeNumberInfo();
        numberInfo2.textColor = 0xffffffff;
        numberInfo2.textSize = 60;
        numberInfo2.isDrawText = true;
        info.numberInfos.add(numberInfo2);

        ThemeNumberInfo numberInfo3 = new ThemeNumberInfo();
        numberInfo3.textColor = 0xffffffff;
        numberInfo3.textSize = 60;
        numberInfo3.isDrawText = true;
        info.numberInfos.add(numberInfo3);


        ThemeNumberInfo numberInfo4 = new ThemeNumberInfo();
        numberInfo4.textColor = 0xffffffff;
        numberInfo4.textSize = 60;
        numberInfo4.isDrawText = true;
        info.numberInfos.add(numberInfo4);

        ThemeNumberInfo numberInfo5 = new ThemeNumberInfo();
        numberInfo5.textColor = 0xffffffff;
        numberInfo5.textSize = 60;
        numberInfo5.isDrawText = true;
        info.numberInfos.add(numberInfo5);

        ThemeNumberInfo numberInfo6 = new ThemeNumberInfo();
        numberInfo6.textColor = 0xffffffff;
        numberInfo6.textSize = 60;
        numberInfo6.isDrawText = true;
        info.numberInfos.add(numberInfo6);

        ThemeNumberInfo numberInfo7 = new ThemeNumberInfo();
        numberInfo7.textColor = 0xffffffff;
        numberInfo7.textSize = 60;
        numberInfo7.isDrawText = true;
        info.numberInfos.add(numberInfo7);


        ThemeNumberInfo numberInfo8 = new ThemeNumberInfo();
        numberInfo8.textColor = 0xffffffff;
        numberInfo8.textSize = 60;
        numberInfo8.isDrawText = true;
        info.numberInfos.add(numberInfo8);


        ThemeNumberInfo numberInfo9 = new ThemeNumberInfo();
        numberInfo9.textColor = 0xffffffff;
        numberInfo9.textSize = 60;
        numberInfo9.isDrawText = true;
        info.numberInfos.add(numberInfo9);

        ThemeNumberInfo numberInfo0 = new ThemeNumberInfo();
        numberInfo0.textColor = 0xffffffff;
        numberInfo0.textSize = 60;
        numberInfo0.isDrawText = true;
        info.numberInfos.add(numberInfo0);


        return info;
    }

    /**
     * Works on the caller's list in place: a null list is ignored, and an empty one is first
     * filled with ten default entries. Then each index from 0 to 9 that exists gets a fixed frame
     * if its own is missing. Entries past index 9 are left as they are, and a list shorter than
     * ten is not padded, so only the indices it has get frames.
     */
    public static void initNumberBtnsFrames(List<ThemeNumberInfo> numberInfos) {
        if (numberInfos != null) {
            // Only an empty list is filled, with the same defaults as
            // createDefaultThemeNumberViewInfo; a list of, say, three entries stays at three.
            if (numberInfos.size() == 0) {
                for (int i = 0; i < 10; i++) {
                    ThemeNumberInfo info = new ThemeNumberInfo();
                    info.textColor = 0xffffffff;
                    info.textSize = 60;
                    info.isDrawText = true;
                    numberInfos.add(info);
                }
            }
            // Each block below checks the size first, so a short list never reaches get() for an
            // index it lacks.
            if (numberInfos.size() > 0) {
                ThemeNumberInfo info = numberInfos.get(0);
                RectF frame = info.frame;
                // RectF.isEmpty is true when left >= right or top >= bottom, so a zero-size frame
                // counts as missing and is replaced, while a theme-supplied frame with real size
                // is kept.
                if (frame == null || frame.isEmpty()) {
                    info.frame = DisplayUtils.createFrameAt(70, 70,
                            74, 74);
                }
            }
            if (numberInfos.size() > 1) {
                ThemeNumberInfo info = numberInfos.get(1);
                RectF frame = info.frame;
                if (frame == null || frame.isEmpty()) {
                    info.frame = DisplayUtils.createFrameAt(180, 70,
                            74, 74);
                }
            }
            if (numberInfos.size() > 2) {
                ThemeNumberInfo info = numberInfos.get(2);
                RectF frame = info.frame;
                if (frame == null || frame.isEmpty()) {
                    info.frame = DisplayUtils.createFrameAt(290, 70,
                            74, 74);

                }
            }
            if (numberInfos.size() > 3) {
                ThemeNumberInfo info = numberInfos.get(3);
                RectF frame = info.frame;
                if (frame == null || frame.isEmpty()) {
                    // Second row begins: the x steps 70, 180, 290 repeat with y moved down by 110
                    // to 180, covering indices 3 to 5.
                    info.frame = DisplayUtils.createFrameAt(70, 180,
                            74, 74);

                }
            }
            if (numberInfos.size() > 4) {
                ThemeNumberInfo info = numberInfos.get(4);
                RectF frame = info.frame;
                if (frame == null || frame.isEmpty()) {
                    info.frame = DisplayUtils.createFrame(140, 140,
                            80, 80);

                    info.frame = DisplayUtils.createFrameAt(180, 180,
                            74, 74);
                }
            }
            if (numberInfos.size() > 5) {
                ThemeNumberInfo info = numberInfos.get(5);
                RectF frame = info.frame;
                if (frame == null || frame.isEmpty()) {
                    info.frame = DisplayUtils.createFrameAt(290, 180,
                            74, 74);

                }
            }
            if (numberInfos.size() > 6) {
                ThemeNumberInfo info = numberInfos.get(6);
                RectF frame = info.frame;
                if (frame == null || frame.isEmpty()) {
                    // Third row at y 290, covering indices 6 to 8.
                    info.frame = DisplayUtils.createFrameAt(70, 290,
                            74, 74);

                }
            }
            if (numberInfos.size() > 7) {
                ThemeNumberInfo info = numberInfos.get(7);
                RectF frame = info.frame;
                if (frame == null || frame.isEmpty()) {
                    info.frame = DisplayUtils.createFrameAt(180, 290,
                            74, 74);

                }
            }
            if (numberInfos.size() > 8) {
                ThemeNumberInfo info = numberInfos.get(8);
                RectF frame = info.frame;
                if (frame == null || frame.isEmpty()) {
                    info.frame = DisplayUtils.createFrameAt(290, 290,
                            74, 74);

                }
            }
            if (numberInfos.size() > 9) {
                ThemeNumberInfo info = numberInfos.get(9);
                RectF frame = info.frame;
                if (frame == null || frame.isEmpty()) {
                    // Index 9 goes in the middle column (x 180) of a fourth row at y 400, one row
                    // step of 110 below the third.
                    info.frame = DisplayUtils.createFrameAt(180, 400,
                            74, 74);
                }
            }

        }
    }
}
