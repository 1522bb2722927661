/*
 * Holds the colours and per-item settings of a customised lock view: cancel and tip text colours,
 * indicator settings, button settings and default select background colours.
 * createDefaultThemeNumberViewInfo fills a fresh instance with four colour-filtered indicators and
 * ten white, size-60 text buttons, all without frames. initNumberBtnsFrames then gives each button
 * that has no usable frame a fixed keypad position. Both work on public fields, so callers may
 * change the lists between the two calls.
 */
package com.dorvevio.applock.features.applock.theme.model;

import android.graphics.Color;

import com.dorvevio.applock.theme.parser.ButtonColors;
import com.dorvevio.applock.utils.DisplayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppLockCusotmViewInfo implements Serializable {

	private static final long serialVersionUID = 1107595498574813961L;

	public int cancelTextColor;
	public int tipTextColor;
	/**
	 * The initial capacities match the four indicators and ten buttons the factory adds; the lists
	 * can still grow past them.
	 */
	public List<AppLockCustomIndicatorInfo> indicatorInfos=new ArrayList<AppLockCustomIndicatorInfo>(4);
	public List<AppLockCustomButtonInfo> numberInfos=new ArrayList<AppLockCustomButtonInfo>(10);
	
	/**
	 * Each instance starts with ButtonColors' default select colours.
	 */
	public int[] selectBgColor = ButtonColors.getDefaultSelectColors();
	
	/**
	 * The ten buttons get identical settings with no textValue, and their frames stay null until
	 * initNumberBtnsFrames sets them.
	 */
	public static AppLockCusotmViewInfo createDefaultThemeNumberViewInfo() {
		AppLockCusotmViewInfo info = new AppLockCusotmViewInfo();
		info.cancelTextColor = Color.WHITE;
		info.tipTextColor = Color.WHITE;
		
		AppLockCustomIndicatorInfo indicator = new AppLockCustomIndicatorInfo();
		indicator.isColorFilter = true;
		info.indicatorInfos.add(indicator);
		indicator = new AppLockCustomIndicatorInfo();
		indicator.isColorFilter = true;
		info.indicatorInfos.add(indicator);
		indicator = new AppLockCustomIndicatorInfo();
		indicator.isColorFilter = true;
		info.indicatorInfos.add(indicator);
		indicator = new AppLockCustomIndicatorInfo();
		indicator.isColorFilter = true;
		info.indicatorInfos.add(indicator);
		
		AppLockCustomButtonInfo btn = null;
		btn = new AppLockCustomButtonInfo();
		btn.textColor = Color.WHITE;
		btn.textSize = 60;
		btn.isDrawText = true;
		info.numberInfos.add(btn);
		
		btn = new AppLockCustomButtonInfo();
		btn.textColor = Color.WHITE;
		btn.textSize = 60;
		btn.isDrawText = true;
		info.numberInfos.add(btn);
		
		btn = new AppLockCustomButtonInfo();
		btn.textColor = Color.WHITE;
		btn.textSize = 60;
		btn.isDrawText = true;
		info.numberInfos.add(btn);
		
		btn = new AppLockCustomButtonInfo();
		btn.textColor = Color.WHITE;
		btn.textSize = 60;
		btn.isDrawText = true;
		info.numberInfos.add(btn);
		
		btn = new AppLockCustomButtonInfo();
		btn.textColor = Color.WHITE;
		btn.textSize = 60;
		btn.isDrawText = true;
		info.numberInfos.add(btn);
		btn = new AppLockCustomButtonInfo();
		btn.textColor = Color.WHITE;
		btn.textSize = 60;
		btn.isDrawText = true;
		info.numberInfos.add(btn);
		
		btn = new AppLockCustomButtonInfo();
		btn.textColor = Color.WHITE;
		btn.textSize = 60;
		btn.isDrawText = true;
		info.numberInfos.add(btn);
		
		btn = new AppLockCustomButtonInfo();
		btn.textColor = Color.WHITE;
		btn.textSize = 60;
		btn.isDrawText = true;
		info.numberInfos.add(btn);
		
		btn = new AppLockCustomButtonInfo();
		btn.textColor = Color.WHITE;
		btn.textSize = 60;
		btn.isDrawText = true;
		info.numberInfos.add(btn);
		
		btn = new AppLockCustomButtonInfo();
		btn.textColor = Color.WHITE;
		btn.textSize = 60;
		btn.isDrawText = true;
		info.numberInfos.add(btn);
		return info;
	}
	
	/**
	 * Lays out ten buttons in a 360 by 400 space: three rows of three, then a tenth button alone
	 * in the middle column. unit is 360 / 9 = 40, so h = 400. Only buttons whose frame is null or
	 * empty by RectF.isEmpty get a position, so frames already set are kept.
	 */
	public static void initNumberBtnsFrames(List<AppLockCustomButtonInfo> numberInfos) {
		int frameWith = 70;
		int paddingTop = 55;
		int frameXSpacing = 60;
		int w = 360;
		float unit = ((float) w) / 9;
		int h = (int) (unit * 10);
		
		// 400 - 35 - 15 = 350, the top value for the bottom-row button.
		int lastLineTopPadding = h - 35 - 15;
		
		// (400 - 180 - 140) / 3 = 80 / 3, which truncates to 26. The second row therefore starts
		// at 55 + 26 + 70 = 151 and the third at 151 + 26 + 70 = 247.
		int frameYSpacing = (h - 180 - 140) / 3;
		int yTopPadding = paddingTop + frameYSpacing + frameWith;
		int yTopPadding2 = yTopPadding + frameYSpacing + frameWith;
		
		// A null list is left alone, and an empty one is first filled with ten default buttons. A
		// shorter non-empty list only gets frames for the entries it has, and entries past index 9
		// are never touched.
		if (numberInfos == null) {
			return ;
		}
		if (numberInfos.size() == 0) {
			for(int i=0; i<10; ++i) {
				AppLockCustomButtonInfo btn = new AppLockCustomButtonInfo();
				btn.textColor = Color.WHITE;
				btn.textSize = 60;
				btn.isDrawText = true;
				numberInfos.add(btn);
			}
		}
		
		//第一行
		if (numberInfos.size() > 0) {
			AppLockCustomButtonInfo btn = numberInfos.get(0);
			if ((btn.frame == null) || btn.frame.isEmpty()) {
				// Columns use x values 50, 50 + 60 + 70 = 180 and 50 + 2 * 130 = 310, each with
				// size 70 by 70.
				btn.frame = DisplayUtils.createRectF(50, paddingTop, frameWith, frameWith);
			}
		}
		
		if (numberInfos.size() > 1) {
			AppLockCustomButtonInfo btn = numberInfos.get(1);
			if ((btn.frame == null) || btn.frame.isEmpty()) {
				btn.frame = DisplayUtils.createRectF(50+frameXSpacing+frameWith, paddingTop, frameWith, frameWith);
			}
		}
		
		if (numberInfos.size() > 2) {
			AppLockCustomButtonInfo btn = numberInfos.get(2);
			if ((btn.frame == null) || btn.frame.isEmpty()) {
				btn.frame = DisplayUtils.createRectF(50+(frameXSpacing+frameWith)*2, paddingTop, frameWith, frameWith);
			}
		}
		
		//第二行
		if (numberInfos.size() > 3) {
			AppLockCustomButtonInfo btn = numberInfos.get(3);
			if ((btn.frame == null) || btn.frame.isEmpty()) {
				btn.frame = DisplayUtils.createRectF(50, yTopPadding, frameWith, frameWith);
			}
		}
		
		if (numberInfos.size() > 4) {
			AppLockCustomButtonInfo btn = numberInfos.get(4);
			if ((btn.frame == null) || btn.frame.isEmpty()) {
				btn.frame = DisplayUtils.createRectF(50+frameXSpacing+frameWith, yTopPadding, frameWith, frameWith);
			}
		}
		
		if (numberInfos.size() > 5) {
			AppLockCustomButtonInfo btn = numberInfos.get(5);
			if ((btn.frame == null) || btn.frame.isEmpty()) {
				btn.frame = DisplayUtils.createRectF(50+(frameXSpacing+frameWith)*2, yTopPadding, frameWith, frameWith);
			}
		}
		
		//第3行
		if (numberInfos.size() > 6) {
			AppLockCustomButtonInfo btn = numberInfos.get(6);
			if ((btn.frame == null) || btn.frame.isEmpty()) {
				btn.frame = DisplayUtils.createRectF(50, yTopPadding2, frameWith, frameWith);
			}
		}
		
		if (numberInfos.size() > 7) {
			AppLockCustomButtonInfo btn = numberInfos.get(7);
			if ((btn.frame == null) || btn.frame.isEmpty()) {
				btn.frame = DisplayUtils.createRectF(50+frameXSpacing+frameWith, yTopPadding2, frameWith, frameWith);
			}
		}
		
		if (numberInfos.size() > 8) {
			AppLockCustomButtonInfo btn = numberInfos.get(8);
			if ((btn.frame == null) || btn.frame.isEmpty()) {
				btn.frame = DisplayUtils.createRectF(50+(frameXSpacing+frameWith)*2, yTopPadding2, frameWith, frameWith);
			}
		}
		
		//底行
		if (numberInfos.size() > 9) {
			AppLockCustomButtonInfo btn = numberInfos.get(9);
			if ((btn.frame == null) || btn.frame.isEmpty()) {
				// The tenth button sits in the middle column at x 180, with top 350.
				btn.frame = DisplayUtils.createRectF(50+frameXSpacing+frameWith, lastLineTopPadding, frameWith, frameWith);
			}
		}
	}
}
