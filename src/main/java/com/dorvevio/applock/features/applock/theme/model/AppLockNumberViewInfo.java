/*
 * Holds the serializable layout and styling data for a numeric lock keypad: indicator entries,
 * button entries, a cancel button frame and image paths, a selection color array, and tip and
 * cancel text colors. The two factory methods build a white-text and a black-text default, each
 * adding four indicators and ten buttons with text size 60. initNumberBtnsFrames is applied
 * afterwards to an existing instance and writes fixed frames into its button entries and cancel
 * frame, so it should run once the button list holds its final entries.
 */
package com.dorvevio.applock.features.applock.theme.model;

import android.graphics.Color;
import android.graphics.RectF;

import com.dorvevio.applock.theme.parser.ButtonColors;
import com.dorvevio.applock.utils.DisplayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppLockNumberViewInfo implements Serializable {

    private static final long serialVersionUID = 1107595498574813961L;

    /**
     * Capacities 4 and 10 match the counts the factory methods add; both lists start empty, and
     * selectBgColor starts from ButtonColors' default array.
     */
    public AppLockNumberViewInfo() {
        indicatorInfos = new ArrayList<AppLockNumberIndicatorInfo>(4);
        numberInfos = new ArrayList<AppLockNumberButtonInfo>(10);
        selectBgColor = ButtonColors.getDefaultColors();
    }

    public RectF cancelBtnframe;

    public List<AppLockNumberIndicatorInfo> indicatorInfos;

    public String cancelNormalfilePath;

    public String cancelPressfilePath;

    public List<AppLockNumberButtonInfo> numberInfos;

    public int[] selectBgColor;

    public int tipTextColor;
    public int cancelTextColor;

    public static AppLockNumberViewInfo createDefaultThemeNumberViewInfo() {
        // White-text default; unlike createDefaultThemeNumberColorInfo it sets no cancel image
        // paths.
        AppLockNumberViewInfo info = new AppLockNumberViewInfo();
        info.cancelTextColor = Color.WHITE;
        info.tipTextColor = Color.WHITE;
        for (int i = 0; i < 4; i++) {
            AppLockNumberIndicatorInfo indicatorinfo = new AppLockNumberIndicatorInfo();
            indicatorinfo.isColorFilter = true;
            info.indicatorInfos.add(indicatorinfo);
        }
        for (int i = 0; i < 10; i++) {
            AppLockNumberButtonInfo numberinfo = new AppLockNumberButtonInfo();
            numberinfo.textColor = Color.WHITE;
            numberinfo.textSize = 60;
            numberinfo.isDrawText = true;
            info.numberInfos.add(numberinfo);
        }
        return info;
    }

    public static void initNumberBtnsFrames(AppLockNumberViewInfo numInfo) {
        // A null argument is ignored; a null button list still gets the cancel frame below, and a
        // list longer than ten has only its first ten entries placed.
        if (null == numInfo) {
            return;
        }
        List<AppLockNumberButtonInfo> infos = numInfo.numberInfos;
        // All coordinates derive from a fixed width of 360: buttonLenght = (int)(360 / 9f * 10) =
        // 400, so bottom = 400 - 35 - 15 = 350 and ypadding = (400 - 180 - 140) / 3 = 80 / 3 = 26
        // after integer division.
        int width = 360;
        int buttonLenght = (int) ((width / 9f) * 10);
        // Digits 1-9 form a 3x3 grid; 0 and the cancel button share the bottom row.
        int bottom = buttonLenght - 35 - 15;
        int ypadding = (buttonLenght - 180 - 140) / 3;
        int xleft = 50;
        int buttonSize = 70;
        int xpadding = 60;

        // Row tops step by ypadding plus the 70 button size, giving 55, 151 and 247; columns sit
        // at xleft plus multiples of 130 (size plus xpadding), giving x = 50, 180 and 310.
        int yTop = 55;
        int yTop2 = yTop + ypadding + buttonSize;
        int yTop3 = ypadding + yTop2 + buttonSize;
        if (null != infos) {
            // An empty list is filled with ten white-text buttons so every slot below gets a
            // frame; a partly filled list is not topped up, and each size check skips indices that
            // do not exist.
            if (infos.size() == 0) {
                for (int i = 0; i < 10; i++) {
                    AppLockNumberButtonInfo numberinfo = new AppLockNumberButtonInfo();
                    numberinfo.textColor = Color.WHITE;
                    numberinfo.textSize = 60;
                    numberinfo.isDrawText = true;
                    infos.add(numberinfo);
                }
            }
            if (infos.size() > 0) {
                // Indices 0-2 take the top row at x = 50, 180 and 310 with y = 55, and 3-5 and 6-8
                // repeat those columns at y = 151 and 247, each 70 by 70.
                AppLockNumberButtonInfo numberinfo0 = infos.get(0);
                numberinfo0.frame = DisplayUtils
                        .createFrame(xleft, yTop, buttonSize, buttonSize);
            }
            if (infos.size() > 1) {
                AppLockNumberButtonInfo numberinfo1 = infos.get(1);
                numberinfo1.frame = DisplayUtils.createFrame(xleft
                        + buttonSize + xpadding, yTop, buttonSize, buttonSize);
            }
            if (infos.size() > 2) {
                AppLockNumberButtonInfo numberinfo2 = infos.get(2);
                numberinfo2.frame = DisplayUtils.createFrame(xleft + +2
                        * (buttonSize + xpadding), yTop, buttonSize, buttonSize);
            }
            if (infos.size() > 3) {
                AppLockNumberButtonInfo numberinfo3 = infos.get(3);
                numberinfo3.frame = DisplayUtils.createFrame(xleft,
                        yTop2, buttonSize, buttonSize);
            }
            if (infos.size() > 4) {
                AppLockNumberButtonInfo numberinfo4 = infos.get(4);
                numberinfo4.frame = DisplayUtils.createFrame(xleft
                        + buttonSize + xpadding, yTop2, buttonSize, buttonSize);
            }
            if (infos.size() > 5) {
                AppLockNumberButtonInfo numberinfo5 = infos.get(5);
                numberinfo5.frame = DisplayUtils.createFrame(xleft + +2
                        * (buttonSize + xpadding), yTop2, buttonSize, buttonSize);
            }
            if (infos.size() > 6) {
                AppLockNumberButtonInfo numberinfo6 = infos.get(6);
                numberinfo6.frame = DisplayUtils.createFrame(xleft,
                        yTop3, buttonSize, buttonSize);
            }
            if (infos.size() > 7) {
                AppLockNumberButtonInfo numberinfo7 = infos.get(7);
                numberinfo7.frame = DisplayUtils.createFrame(xleft
                        + buttonSize + xpadding, yTop3, buttonSize, buttonSize);
            }
            if (infos.size() > 8) {
                AppLockNumberButtonInfo numberinfo8 = infos.get(8);
                numberinfo8.frame = DisplayUtils.createFrame(xleft + +2
                        * (buttonSize + xpadding), yTop3, buttonSize, buttonSize);
            }
            if (infos.size() > 9) {
                // Index 9 goes to the middle column of the bottom row, at x = 180, y = 350.
                AppLockNumberButtonInfo numberinfo9 = infos.get(9);
                numberinfo9.frame = DisplayUtils.createFrame(xleft
                        + buttonSize + xpadding,
                        bottom, buttonSize, buttonSize);
            }
        }
        // Set even when the button list is null, in the right column of the bottom row at x = 310,
        // y = 350.
        numInfo.cancelBtnframe = DisplayUtils.createFrame(xleft + +2
                * (buttonSize + xpadding),
                bottom, buttonSize, buttonSize);
    }

    // create default theme info
    public static AppLockNumberViewInfo createDefaultThemeNumberColorInfo() {
        AppLockNumberViewInfo info = new AppLockNumberViewInfo();
        info.cancelTextColor = Color.BLACK;
        info.tipTextColor = Color.BLACK;
        for (int i = 0; i < 4; i++) {
            AppLockNumberIndicatorInfo indicatorinfo = new AppLockNumberIndicatorInfo();
            indicatorinfo.isColorFilter = true;
            info.indicatorInfos.add(indicatorinfo);
        }
        for (int i = 0; i < 10; i++) {
            AppLockNumberButtonInfo numberinfo = new AppLockNumberButtonInfo();
            numberinfo.textColor = Color.BLACK;
            numberinfo.textSize = 60;
            numberinfo.isDrawText = true;
            info.numberInfos.add(numberinfo);
        }
        info.cancelNormalfilePath = "assets://del_normal.png";
        info.cancelPressfilePath = "assets://del_press.png";
        return info;
    }
}
