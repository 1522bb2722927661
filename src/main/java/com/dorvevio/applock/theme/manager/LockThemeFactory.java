/*
 * Builds fixed layout descriptions for four photo-style lock screens and their matching number
 * keypads, choosing one pair by an integer style code. Callers take the lazily created shared
 * instance from getInstance, then call getPhotoComposeInfo and getKeypadInfo with the same style.
 * Both methods map 8, 9, 10 and 11 to one builder each and send every other value to the style 8
 * builders. Each photo builder returns a TPhotoComposeInfo with ten mask entries from assets, and
 * each keypad builder returns an AppLockCusotmViewInfo with ten number buttons. In both lists the
 * digits run 1 to 9 and then 0, and every call builds new info objects.
 */
package com.dorvevio.applock.theme.manager;

import android.graphics.Color;

import com.dorvevio.applock.features.applock.theme.common.EResType;
import com.dorvevio.applock.features.applock.theme.model.AppLockCusotmViewInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockCustomButtonInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockCustomIndicatorInfo;
import com.dorvevio.applock.features.applock.theme.model.TPhotoComposeInfo;
import com.dorvevio.applock.features.applock.theme.model.TPhotoMaskInfo;
import com.dorvevio.applock.utils.DisplayUtils;

import java.util.ArrayList;

/**
 * Holds no per-instance state, so every instance, including the shared one, builds identical
 * results.
 */
public class LockThemeFactory {
    /**
     * Shared instance, null until the first getInstance call creates it; nothing in this class
     * clears it afterwards.
     */
    private static LockThemeFactory instance;

    /**
     * Public, so callers may also create their own instances; these behave the same as the shared
     * one because the class keeps no instance data.
     */
    public LockThemeFactory() {
    }

    /**
     * Returns the one shared instance, creating it on first use. The outer null check skips the
     * lock once the instance exists. The inner check, made under the class lock, stops two threads
     * that both saw null from each creating an instance.
     */
    public static LockThemeFactory getInstance() {
        if (instance == null) {
            synchronized (LockThemeFactory.class) {
                if (instance == null) {
                    instance = new LockThemeFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Maps a style code to its photo layout: 8 gives buildPhotoTheme01 (resId 100), 9 gives
     * buildPhotoTheme05 (101), 10 gives buildPhotoTheme02 (102) and 11 gives buildPhotoTheme06
     * (103). Style numbers and builder suffixes do not match, so a new style has to be added to
     * this chain and to getKeypadInfo together.
     */
    public TPhotoComposeInfo getPhotoComposeInfo(int style) {
        if (style == 8) {
            return buildPhotoTheme01();
        } else if (style == 9) {
            return buildPhotoTheme05();
        } else if (style == 10) {
            return buildPhotoTheme02();
        } else if (style == 11) {
            return buildPhotoTheme06();
        } else {
            return buildPhotoTheme01();
        }
    }

    /**
     * Keypad counterpart of getPhotoComposeInfo, with the same branches: 8 to
     * buildIndicatorKeypad01, 9 to buildBlankKeypad05, 10 to buildTextKeypad02 and 11 to
     * buildTextKeypad06. Passing the same style to both methods pairs each keypad with the photo
     * theme of the same suffix, whose mask positions line up with that keypad's frames as traced
     * on those builders.
     */
    public AppLockCusotmViewInfo getKeypadInfo(int style) {
        if (style == 8) {
            return buildIndicatorKeypad01();
        } else if (style == 9) {
            return buildBlankKeypad05();
        } else if (style == 10) {
            return buildTextKeypad02();
        } else if (style == 11) {
            return buildTextKeypad06();
        } else {
            return buildIndicatorKeypad01();
        }
    }

    /**
     * Builds the photo layout returned for style 10: ten 75 by 75 mask slots using the mask_02 and
     * frame_02 assets. Its mask positions equal the buildTextKeypad02 button frames moved down by
     * 160. For digit 1 the mask sits at (182, 243) and the button at (182, 83), and the same
     * offset of 160 holds for all ten digits.
     */
    public TPhotoComposeInfo buildPhotoTheme02() {
        TPhotoComposeInfo inf = new TPhotoComposeInfo();
        // Tells this theme's result apart from the others; the four photo builders use 100 to 103.
        inf.resId = 102;
        inf.backgroundColor = Color.BLACK;
        // Matches the ten mask entries added below, one per digit.
        inf.imageCount = 10;
        // Size of the reference canvas, the same for all four photo themes.
        inf.width = 360;
        inf.height = 640;

        // Mask list in digit order 1 to 9, then 0, so index 9 holds digit 0; the keypad builders
        // use the same order for numberInfos.
        ArrayList<TPhotoMaskInfo> maskinfos = new ArrayList<TPhotoMaskInfo>();
        // Reused for each entry; every block assigns a new TPhotoMaskInfo before it sets fields,
        // so the list never holds the same object twice.
        TPhotoMaskInfo maskinf = null;
        // 1
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_02.png";
        maskinf.foregroundImagePath = "password/frame_02.png";
        // The frame image and the inner area both start at 0, 0 and have the same 75 by 75 size as
        // the slot.
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 75, 75);
        // Only this first pair changes from one digit to the next; the 75, 75 pair stays fixed
        // across all ten blocks.
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(182, 243, 75, 75);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 75, 75);
        // 0 is the fully transparent color int on Android, so no visible fill is set behind this
        // slot.
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);

        // 2
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_02.png";
        maskinf.foregroundImagePath = "password/frame_02.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 75, 75);
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(259, 271, 75, 75);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 75, 75);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);

        // 3
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_02.png";
        maskinf.foregroundImagePath = "password/frame_02.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 75, 75);
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(300, 345, 75, 75);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 75, 75);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);

        // 4
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_02.png";
        maskinf.foregroundImagePath = "password/frame_02.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 75, 75);
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(286, 423, 75, 75);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 75, 75);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);

        // 5
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_02.png";
        maskinf.foregroundImagePath = "password/frame_02.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 75, 75);
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(223, 478, 75, 75);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 75, 75);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);

        // 6
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_02.png";
        maskinf.foregroundImagePath = "password/frame_02.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 75, 75);
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(141, 478, 75, 75);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 75, 75);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);
        // 7
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_02.png";
        maskinf.foregroundImagePath = "password/frame_02.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 75, 75);
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(78, 423, 75, 75);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 75, 75);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);

        // 8
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_02.png";
        maskinf.foregroundImagePath = "password/frame_02.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 75, 75);
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(64, 345, 75, 75);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 75, 75);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);

        // 9
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_02.png";
        maskinf.foregroundImagePath = "password/frame_02.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 75, 75);
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(105, 271, 75, 75);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 75, 75);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);

        // 0
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_02.png";
        maskinf.foregroundImagePath = "password/frame_02.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 75, 75);
        // Digit 0 sits at (182, 359), among the other nine positions, which span x 64 to 300 and y
        // 243 to 478.
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(182, 359, 75, 75);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 75, 75);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);

        // The finished list is attached last, so the returned object carries all ten entries in
        // digit order.
        inf.photoMaskInfoArray = maskinfos;
        return inf;
    }

    /**
     * Builds the style 10 keypad with white tip, cancel and digit text. Buttons are created first
     * and positioned afterwards by list index, so the add order must stay 1 to 9, then 0, for each
     * frame to land on the right digit.
     */
    public AppLockCusotmViewInfo buildTextKeypad02() {
        AppLockCusotmViewInfo info = new AppLockCusotmViewInfo();
        info.cancelTextColor = Color.WHITE;
        info.tipTextColor = Color.WHITE;
        AppLockCustomButtonInfo numberInfo = null;
        // Creates the buttons for digits 1 to 9 at indices 0 to 8; for i = 3 both image names
        // become num_3.png.
        for (int i = 1; i <= 9; i++) {

            numberInfo = new AppLockCustomButtonInfo();
            // Every button in all four keypad builders gets themeid -1.
            numberInfo.themeid = -1;
            numberInfo.defaultbgfilePath = "num_" + i + ".png";
            // The default and selected paths name the same file for each digit.
            numberInfo.selectedbgfilePath = "num_" + i + ".png";
            // Text drawing is on here, unlike buildBlankKeypad05, where every button has it off.
            numberInfo.isDrawText = true;
            numberInfo.textColor = Color.WHITE;
            numberInfo.textSize = 50;

            info.numberInfos.add(numberInfo);
        }
        // Digit 0 is added after the loop, so it ends up at index 9, last in the list.
        numberInfo = new AppLockCustomButtonInfo();
        numberInfo.themeid = -1;
        numberInfo.defaultbgfilePath = "num_" + 0 + ".png";
        numberInfo.selectedbgfilePath = "num_" + 0 + ".png";
        numberInfo.textColor = Color.WHITE;
        numberInfo.textSize = 50;
        numberInfo.isDrawText = true;
        info.numberInfos.add(numberInfo);


        // Frames are assigned only after all ten buttons exist, and by index; index 0 is digit 1,
        // at (182, 83).
        info.numberInfos.get(0).frame = DisplayUtils.makeLayoutRect(182, 83, 75, 75);
        info.numberInfos.get(1).frame = DisplayUtils.makeLayoutRect(259, 111, 75, 75);
        info.numberInfos.get(2).frame = DisplayUtils.makeLayoutRect(300, 185, 75, 75);
        info.numberInfos.get(3).frame = DisplayUtils.makeLayoutRect(286, 263, 75, 75);
        info.numberInfos.get(4).frame = DisplayUtils.makeLayoutRect(223, 318, 75, 75);
        info.numberInfos.get(5).frame = DisplayUtils.makeLayoutRect(141, 318, 75, 75);
        info.numberInfos.get(6).frame = DisplayUtils.makeLayoutRect(78, 263, 75, 75);
        info.numberInfos.get(7).frame = DisplayUtils.makeLayoutRect(64, 185, 75, 75);
        info.numberInfos.get(8).frame = DisplayUtils.makeLayoutRect(105, 111, 75, 75);
        // Index 9 is digit 0, at (182, 199). Each frame here is its buildPhotoTheme02 mask
        // position moved up by 160, for example 359 - 160 = 199.
        info.numberInfos.get(9).frame = DisplayUtils.makeLayoutRect(182, 199, 75, 75);
        return info;
    }


    /**
     * Builds the style 9 photo layout with 72 by 72 slots from the mask_05 and frame_05 assets, in
     * the same order of 1 to 9, then 0. Each position is the buildBlankKeypad05 frame moved down
     * by 160: digit 1 is at (253, 274) here and at (253, 114) in the keypad.
     */
    public TPhotoComposeInfo buildPhotoTheme05() {
        TPhotoComposeInfo inf = new TPhotoComposeInfo();
        // 101 here although the suffix is 05; resId follows the sequence 100 to 103, not the
        // builder name.
        inf.resId = 101;
        inf.backgroundColor = Color.BLACK;
        inf.imageCount = 10;
        inf.width = 360;
        inf.height = 640;

        ArrayList<TPhotoMaskInfo> maskinfos = new ArrayList<TPhotoMaskInfo>();
        TPhotoMaskInfo maskinf = null;
        // 1
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_05.png";
        maskinf.foregroundImagePath = "password/frame_05.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 72, 72);
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(253, 274, 72, 72);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 72, 72);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);
        // 2
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_05.png";
        maskinf.foregroundImagePath = "password/frame_05.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 72, 72);
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(306, 335, 72, 72);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 72, 72);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);
        // 3
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_05.png";
        maskinf.foregroundImagePath = "password/frame_05.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 72, 72);
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(296, 411, 72, 72);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 72, 72);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);
        // 4
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_05.png";
        maskinf.foregroundImagePath = "password/frame_05.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 72, 72);
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(245, 475, 72, 72);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 72, 72);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);
        // 5
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_05.png";
        maskinf.foregroundImagePath = "password/frame_05.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 72, 72);
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(180, 525, 72, 72);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 72, 72);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);
        // 6
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_05.png";
        maskinf.foregroundImagePath = "password/frame_05.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 72, 72);
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(116, 475, 72, 72);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 72, 72);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);
        // 7
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_05.png";
        maskinf.foregroundImagePath = "password/frame_05.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 72, 72);
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(64, 411, 72, 72);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 72, 72);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);
        // 8
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_05.png";
        maskinf.foregroundImagePath = "password/frame_05.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 72, 72);
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(55, 335, 72, 72);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 72, 72);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);
        // 9
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_05.png";
        maskinf.foregroundImagePath = "password/frame_05.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 72, 72);
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(106, 274, 72, 72);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 72, 72);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);
        // 0
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_05.png";
        maskinf.foregroundImagePath = "password/frame_05.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 72, 72);
        // Digit 0 is at (180, 305); the other nine span x 55 to 306 and y 274 to 525.
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(180, 305, 72, 72);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 72, 72);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);

        inf.photoMaskInfoArray = maskinfos;
        return inf;
    }

    /**
     * Builds the style 9 keypad. It matches buildTextKeypad02 in colours, image names and order,
     * but turns text drawing off on all ten buttons and uses 72 by 72 frames that pair with
     * buildPhotoTheme05.
     */
    public AppLockCusotmViewInfo buildBlankKeypad05() {
        AppLockCusotmViewInfo info = new AppLockCusotmViewInfo();
        info.cancelTextColor = Color.WHITE;
        info.tipTextColor = Color.WHITE;
        AppLockCustomButtonInfo numberInfo = null;
        for (int i = 1; i <= 9; i++) {

            numberInfo = new AppLockCustomButtonInfo();
            numberInfo.themeid = -1;
            numberInfo.defaultbgfilePath = "num_" + i + ".png";
            numberInfo.selectedbgfilePath = "num_" + i + ".png";
            // Off for digits 1 to 9 here and for digit 0 below, so all ten buttons agree.
            numberInfo.isDrawText = false;
            numberInfo.textColor = Color.WHITE;
            numberInfo.textSize = 50;
            info.numberInfos.add(numberInfo);
        }
        numberInfo = new AppLockCustomButtonInfo();
        numberInfo.themeid = -1;
        numberInfo.defaultbgfilePath = "num_" + 0 + ".png";
        numberInfo.selectedbgfilePath = "num_" + 0 + ".png";
        numberInfo.textColor = Color.WHITE;
        numberInfo.textSize = 50;
        numberInfo.isDrawText = false;
        info.numberInfos.add(numberInfo);

        // Frames are assigned by index once the list is complete; index 0 is digit 1 at (253,
        // 114), which is 274 - 160 from the photo theme's first mask.
        info.numberInfos.get(0).frame = DisplayUtils.makeLayoutRect(253, 114, 72, 72);
        info.numberInfos.get(1).frame = DisplayUtils.makeLayoutRect(306, 175, 72, 72);
        info.numberInfos.get(2).frame = DisplayUtils.makeLayoutRect(296, 251, 72, 72);
        info.numberInfos.get(3).frame = DisplayUtils.makeLayoutRect(245, 315, 72, 72);
        info.numberInfos.get(4).frame = DisplayUtils.makeLayoutRect(180, 365, 72, 72);
        info.numberInfos.get(5).frame = DisplayUtils.makeLayoutRect(116, 315, 72, 72);
        info.numberInfos.get(6).frame = DisplayUtils.makeLayoutRect(64, 251, 72, 72);
        info.numberInfos.get(7).frame = DisplayUtils.makeLayoutRect(55, 175, 72, 72);
        info.numberInfos.get(8).frame = DisplayUtils.makeLayoutRect(106, 114, 72, 72);
        // Digit 0, at (180, 145), pairs with the photo mask at (180, 305).
        info.numberInfos.get(9).frame = DisplayUtils.makeLayoutRect(180, 145, 72, 72);
        return info;
    }

    /**
     * Builds the default photo layout, used for style 8 and every unmatched style, with 80 by 80
     * slots from the mask_01 and frame_01 assets. Unlike the other three photo builders, it takes
     * its background frames from makeRect rather than makeLayoutRect. Digits 1 to 9 form a three
     * by three grid whose first pair steps by 110 each way, from (30, 190) to (250, 410).
     */
    public TPhotoComposeInfo buildPhotoTheme01() {
        TPhotoComposeInfo inf = new TPhotoComposeInfo();
        // 100 is the first of the four resIds.
        inf.resId = 100;
        inf.backgroundColor = Color.BLACK;
        inf.imageCount = 10;
        inf.width = 360;
        inf.height = 640;


        ArrayList<TPhotoMaskInfo> maskinfos = new ArrayList<TPhotoMaskInfo>();
        TPhotoMaskInfo maskinf = null;
        // 1
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_01.png";
        maskinf.foregroundImagePath = "password/frame_01.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 80, 80);
        // Row one of the grid holds x 30, 140 and 250 at y 190; rows two and three repeat those x
        // values at y 300 and 410.
        maskinf.backgroundFrame = DisplayUtils.makeRect(30, 190, 80, 80);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 80, 80);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);

        // 2
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_01.png";
        maskinf.foregroundImagePath = "password/frame_01.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 80, 80);
        maskinf.backgroundFrame = DisplayUtils.makeRect(140, 190, 80, 80);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 80, 80);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);

        // 3
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_01.png";
        maskinf.foregroundImagePath = "password/frame_01.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 80, 80);
        maskinf.backgroundFrame = DisplayUtils.makeRect(250, 190, 80, 80);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 80, 80);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);

        // 4
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_01.png";
        maskinf.foregroundImagePath = "password/frame_01.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 80, 80);
        maskinf.backgroundFrame = DisplayUtils.makeRect(30, 300, 80, 80);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 80, 80);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);

        // 5
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_01.png";
        maskinf.foregroundImagePath = "password/frame_01.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 80, 80);
        maskinf.backgroundFrame = DisplayUtils.makeRect(140, 300, 80, 80);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 80, 80);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);

        // 6
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_01.png";
        maskinf.foregroundImagePath = "password/frame_01.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 80, 80);
        maskinf.backgroundFrame = DisplayUtils.makeRect(250, 300, 80, 80);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 80, 80);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);
        // 7
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_01.png";
        maskinf.foregroundImagePath = "password/frame_01.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 80, 80);
        maskinf.backgroundFrame = DisplayUtils.makeRect(30, 410, 80, 80);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 80, 80);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);

        // 8
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_01.png";
        maskinf.foregroundImagePath = "password/frame_01.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 80, 80);
        maskinf.backgroundFrame = DisplayUtils.makeRect(140, 410, 80, 80);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 80, 80);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);

        // 9
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_01.png";
        maskinf.foregroundImagePath = "password/frame_01.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 80, 80);
        maskinf.backgroundFrame = DisplayUtils.makeRect(250, 410, 80, 80);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 80, 80);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);

        // 0
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_01.png";
        maskinf.foregroundImagePath = "password/frame_01.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 80, 80);
        // Digit 0 has the same x as digits 2, 5 and 8 and sits one 110 step below digit 8 (410 +
        // 110 = 520).
        maskinf.backgroundFrame = DisplayUtils.makeRect(140, 520, 80, 80);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 80, 80);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);

        inf.photoMaskInfoArray = maskinfos;
        return inf;
    }

    /**
     * Builds the default keypad, used for style 8 and every unmatched style. Its ten buttons use
     * the same order, images and white text as the text keypads. It also adds four indicator
     * entries, which none of the other keypad builders add.
     */
    public AppLockCusotmViewInfo buildIndicatorKeypad01() {
        AppLockCusotmViewInfo info = new AppLockCusotmViewInfo();

        info.cancelTextColor = Color.WHITE;
        info.tipTextColor = Color.WHITE;

        AppLockCustomButtonInfo numberInfo = null;
        // Digits 1 to 9 go to indices 0 to 8 with matching num_ image names, as in the other
        // keypads.
        for (int i = 1; i <= 9; i++) {
            numberInfo = new AppLockCustomButtonInfo();
            numberInfo.themeid = -1;
            numberInfo.defaultbgfilePath = "num_" + i + ".png";
            numberInfo.selectedbgfilePath = "num_" + i + ".png";
            numberInfo.isDrawText = true;
            numberInfo.textColor = Color.WHITE;
            numberInfo.textSize = 50;
            info.numberInfos.add(numberInfo);
        }
        // Digit 0 is appended last, at index 9.
        numberInfo = new AppLockCustomButtonInfo();
        numberInfo.themeid = -1;
        numberInfo.defaultbgfilePath = "num_" + 0 + ".png";
        numberInfo.selectedbgfilePath = "num_" + 0 + ".png";
        numberInfo.textColor = Color.WHITE;
        numberInfo.textSize = 50;
        numberInfo.isDrawText = true;
        info.numberInfos.add(numberInfo);

        // Indicator entries are built after the buttons and go into indicatorInfos, a list
        // separate from numberInfos.
        AppLockCustomIndicatorInfo indicatorInfo = null;
        // Four entries with the same values, one for each i from 0 to 3. Each pass creates a new
        // object, so changing one entry later leaves the others as they are.
        for (int i = 0; i < 4; i++) {
            indicatorInfo = new AppLockCustomIndicatorInfo();
            indicatorInfo.defaultbgfilePath = "assets://password/password_bg.png";
            indicatorInfo.selectedbgfilePath = "assets://password/password_selected.png";
            info.indicatorInfos.add(indicatorInfo);
        }
        return info;
    }

    /**
     * Builds the style 11 photo layout with 70 by 70 slots from the mask_06 and frame_06 assets.
     * Digits 1 to 9 fill rows of two, three and four at y 352, 421 and 490, with x steps of 80,
     * and digit 0 sits above them at (180, 283). Every position equals the buildTextKeypad06 frame
     * moved down by 160.
     */
    public TPhotoComposeInfo buildPhotoTheme06() {
        TPhotoComposeInfo inf = new TPhotoComposeInfo();
        // 103, the last of the four resIds.
        inf.resId = 103;
        inf.backgroundColor = Color.BLACK;
        inf.imageCount = 10;
        inf.width = 360;
        inf.height = 640;


        ArrayList<TPhotoMaskInfo> maskinfos = new ArrayList<TPhotoMaskInfo>();
        TPhotoMaskInfo maskinf = null;
        // 1
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_06.png";
        maskinf.foregroundImagePath = "password/frame_06.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 70, 70);
        // Row of two: digits 1 and 2 at x 140 and 220.
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(140, 352, 70, 70);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 70, 70);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);
        // 2
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_06.png";
        maskinf.foregroundImagePath = "password/frame_06.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 70, 70);
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(220, 352, 70, 70);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 70, 70);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);
        // 3
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_06.png";
        maskinf.foregroundImagePath = "password/frame_06.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 70, 70);
        // Row of three: digits 3 to 5 at x 100, 180 and 260, starting 40 left of the row above.
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(100, 421, 70, 70);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 70, 70);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);
        // 4
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_06.png";
        maskinf.foregroundImagePath = "password/frame_06.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 70, 70);
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(180, 421, 70, 70);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 70, 70);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);
        // 5
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_06.png";
        maskinf.foregroundImagePath = "password/frame_06.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 70, 70);
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(260, 421, 70, 70);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 70, 70);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);
        // 6
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_06.png";
        maskinf.foregroundImagePath = "password/frame_06.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 70, 70);
        // Row of four: digits 6 to 9 at x 60, 140, 220 and 300.
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(60, 490, 70, 70);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 70, 70);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);
        // 7
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_06.png";
        maskinf.foregroundImagePath = "password/frame_06.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 70, 70);
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(140, 490, 70, 70);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 70, 70);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);
        // 8
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_06.png";
        maskinf.foregroundImagePath = "password/frame_06.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 70, 70);
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(220, 490, 70, 70);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 70, 70);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);
        // 9
        maskinf = new TPhotoMaskInfo();
        maskinf.maskImagePath = "password/mask_06.png";
        maskinf.foregroundImagePath = "password/frame_06.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 70, 70);
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(300, 490, 70, 70);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 70, 70);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);
        // 0
        maskinf = new TPhotoMaskInfo();
        maskinf.resType = EResType.ASSET;
        maskinf.maskImagePath = "password/mask_06.png";
        maskinf.foregroundImagePath = "password/frame_06.png";
        maskinf.foregroundFrame = DisplayUtils.makeRect(0, 0, 70, 70);
        // Digit 0 is last in the list but placed above the rows: 283 is 69 less than the first
        // row's 352, the same gap as between the rows.
        maskinf.backgroundFrame = DisplayUtils.makeLayoutRect(180, 283, 70, 70);
        maskinf.innerFrame = DisplayUtils.makeRect(0, 0, 70, 70);
        maskinf.backgroundColor = 0;
        maskinfos.add(maskinf);

        inf.photoMaskInfoArray = maskinfos;
        return inf;

    }

    /**
     * Builds the style 11 keypad with white, text-drawing 70 by 70 buttons. Frames follow the
     * buildPhotoTheme06 rows moved up by 160, so digit 1 is at (140, 192) here and at (140, 352)
     * in the photo layout.
     */
    public AppLockCusotmViewInfo buildTextKeypad06() {
        AppLockCusotmViewInfo info = new AppLockCusotmViewInfo();
        info.cancelTextColor = Color.WHITE;
        info.tipTextColor = Color.WHITE;
        AppLockCustomButtonInfo numberInfo = null;
        // Creates digits 1 to 9 at indices 0 to 8; digit 0 is appended below.
        for (int i = 1; i <= 9; i++) {

            numberInfo = new AppLockCustomButtonInfo();
            numberInfo.themeid = -1;
            numberInfo.defaultbgfilePath = "num_" + i + ".png";
            numberInfo.selectedbgfilePath = "num_" + i + ".png";
            numberInfo.isDrawText = true;
            numberInfo.textColor = Color.WHITE;
            numberInfo.textSize = 50;
            numberInfo.isDrawText = true;
            info.numberInfos.add(numberInfo);
        }
        numberInfo = new AppLockCustomButtonInfo();
        numberInfo.themeid = -1;
        numberInfo.defaultbgfilePath = "num_" + 0 + ".png";
        numberInfo.selectedbgfilePath = "num_" + 0 + ".png";
        numberInfo.textColor = Color.WHITE;
        numberInfo.textSize = 50;
        numberInfo.isDrawText = true;
        info.numberInfos.add(numberInfo);

        // Rows at y 192, 261 and 330 hold two, three and four buttons, matching the photo theme's
        // 352, 421 and 490 minus 160.
        info.numberInfos.get(0).frame = DisplayUtils.makeLayoutRect(140, 192, 70, 70);
        info.numberInfos.get(1).frame = DisplayUtils.makeLayoutRect(220, 192, 70, 70);
        info.numberInfos.get(2).frame = DisplayUtils.makeLayoutRect(100, 261, 70, 70);
        info.numberInfos.get(3).frame = DisplayUtils.makeLayoutRect(180, 261, 70, 70);
        info.numberInfos.get(4).frame = DisplayUtils.makeLayoutRect(260, 261, 70, 70);
        info.numberInfos.get(5).frame = DisplayUtils.makeLayoutRect(60, 330, 70, 70);
        info.numberInfos.get(6).frame = DisplayUtils.makeLayoutRect(140, 330, 70, 70);
        info.numberInfos.get(7).frame = DisplayUtils.makeLayoutRect(220, 330, 70, 70);
        info.numberInfos.get(8).frame = DisplayUtils.makeLayoutRect(300, 330, 70, 70);
        // Index 9 is digit 0, at (180, 123), which is 283 - 160.
        info.numberInfos.get(9).frame = DisplayUtils.makeLayoutRect(180, 123, 70, 70);
        return info;
    }
}
