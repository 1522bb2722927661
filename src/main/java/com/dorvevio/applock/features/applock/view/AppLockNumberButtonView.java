/*
 * Builds a PIN keypad inside a child FrameLayout: number buttons placed from frames in an
 * AppLockNumberViewInfo, plus an optional cancel button. setInfo stores the info's button list and
 * a colour array, then calls bindInfo. bindInfo fills in default labels, computes and optionally
 * shuffles the frames, sizes the keypad from the screen height and adds one AppLockNumberButton
 * per frame. refresh repeats that build from the stored info. Button taps report the digit and its
 * colour through OnNumberClickListener, and removeButtons recycles the button bitmaps and detaches
 * the container.
 */
package com.dorvevio.applock.features.applock.view;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.theme.parser.ButtonColors;
import com.dorvevio.applock.theme.parser.ThemeResourceUtils;
import com.dorvevio.applock.features.applock.theme.model.AppLockNumberButtonInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockNumberViewInfo;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppLockNumberButtonView extends FrameLayout {

	/**
	 * Receives keypad events: onNumberClick gets the tapped button's value and colour, and
	 * onCancelClick is wired only when the cancel button has both theme images.
	 */
	public interface OnNumberClickListener {
		void onCancelClick();

		void onNumberClick(String number, int color);
	}

	/**
	 * Holds every keypad button; each constructor creates it through initViews, and removeButtons
	 * sets it to null.
	 */
	FrameLayout buttonContainer;
	/**
	 * The same list object as the info's numberInfos, stored by setInfo; bindInfo and refresh do
	 * nothing while it is null.
	 */
	private List<AppLockNumberButtonInfo> numberInfos;
	private OnNumberClickListener listener;
	/**
	 * Per-button colours indexed by list position 0..9; setInfo replaces the array only with
	 * arrays of at least ten entries.
	 */
	private int[] buttonColors = ButtonColors.getDefaultColors();
	private boolean tactileFeedbackEnabled = true;
	/**
	 * The last info passed to bindInfo; refresh rebuilds the keypad from it.
	 */
	private AppLockNumberViewInfo viewInfo;

	public void initViews() {
		buttonContainer = new FrameLayout(getContext());
		addView(buttonContainer);
	}

	public AppLockNumberButtonView(Context context) {
		super(context);
		initViews();
	}

	public boolean isTactileFeedbackEnabled() {
		return tactileFeedbackEnabled;
	}
	
	/**
	 * Recycles the bitmaps of each number button, then detaches the container and drops the
	 * reference to it.
	 */
	public void removeButtons() {
		if (null != buttonContainer) {
			int count = buttonContainer.getChildCount();
			for (int i = 0; i < count; i++) {
				View childView = buttonContainer.getChildAt(i);
				if (childView instanceof AppLockNumberButton) {
					((AppLockNumberButton) childView).recycleBitmaps();
				}
			}
			removeView(buttonContainer);
			buttonContainer = null;
		}
	}

	public void setItemClickListener(OnNumberClickListener l) {
		this.listener = l;
	}

	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		this.tactileFeedbackEnabled = tactileFeedbackEnabled;
	}

	public AppLockNumberButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Returns early on a null info, when setInfo has not stored a button list, or when the info's
	 * list is null.
	 */
	private void bindInfo(AppLockNumberViewInfo info) {
		if (info == null) {
			return;
		}
		viewInfo = info;
		List<AppLockNumberButtonInfo> numberInfos = info.numberInfos;
		if (this.numberInfos == null || numberInfos == null) {
			return;
		}
		// An empty list is filled in place with ten white, text-drawing buttons, so the info
		// object itself gains ten entries.
		if (numberInfos.size() == 0) {
			for (int i = 0; i < 10; i++) {
				AppLockNumberButtonInfo numberInfo = new AppLockNumberButtonInfo();
				numberInfo.textColor = 0xffffffff;
				numberInfo.textSize = 60;
				numberInfo.isDrawText = true;
				numberInfos.add(numberInfo);
			}
		}
		// Labels are applied only when there are exactly ten buttons: positions 0..8 get "1".."9"
		// and position 9 gets "0".
		if (numberInfos.size() == 10) {
			for (int i = 0; i < 10; i++) {
				AppLockNumberButtonInfo numberInfo = numberInfos.get(i);
				if (i >= 0 && i <= 8) {
					numberInfo.textValue = String.valueOf((i + 1));
				} else if (i == 9) {
					numberInfo.textValue = String.valueOf(0);
				}
			}
		}
		AppLockNumberViewInfo.initNumberBtnsFrames(info);
		// With the random-keyboard preference on, copies of the frames are shuffled and handed
		// back in list order, so each digit keeps its label but lands in another slot. The size
		// check keeps the current frames if the shuffle returns a different count.
		if (PrefsUtils.getBoolean2(PrefKeys.RANDOM_KEYBOARD, false)) {
			List<RectF> frameList = new ArrayList<RectF>();
			for (int i = 0; i < numberInfos.size(); i++) {
				AppLockNumberButtonInfo numberInfo = numberInfos.get(i);
				frameList.add(new RectF(numberInfo.frame));
			}
			List<RectF> randomFrameList = shuffleFrames(frameList);
			if (randomFrameList != null
					&& randomFrameList.size() == numberInfos.size()) {
				for (int i = 0; i < numberInfos.size(); i++) {
					numberInfos.get(i).frame = randomFrameList.get(i);
				}
			}
		}
		String themeid = "";
		int keypadWidth = 0;
		int left = 0;
		int top = 0;
		int btnWidth = 0;
		int btnHeight = 0;
		FrameLayout.LayoutParams params = null;
		// Width starts at 255dp. Screens taller than 720px that are not tablets get 300dp, and if
		// the height is still more than twice the width, the width becomes three fifths of the
		// height. Example: height 1920px at density 3 gives 900px; 1920 > 1800, so the width
		// becomes 1152.
		keypadWidth = DisplayUtils.dpToPx(this.getContext(), 255.0f);
		int availableScreenHeight = DisplayUtils
				.getAvailableScreenHeight(this.getContext());
		if (availableScreenHeight > 720 && !DisplayUtils.isTablet(getContext())) {
			keypadWidth = DisplayUtils.dpToPx(this.getContext(), 300.0f);
		}
		if (availableScreenHeight > keypadWidth * 2) {
			keypadWidth = availableScreenHeight * 3 / 5;
		}
		// Height is width × 10 / 9; for example, 1152 gives 1280px.
		params = new FrameLayout.LayoutParams(keypadWidth,
				(int) (keypadWidth * 1.0f / 9.0f * 10.0f));
		params.gravity = Gravity.CENTER_HORIZONTAL;
		// A second setInfo replaces the keypad instead of stacking another one on it.
		buttonContainer.removeAllViews();
		buttonContainer.setLayoutParams(params);
		// button frames are given on a layout 360 units wide
		float scale = keypadWidth * 1.0f / 360.0f;
		// Each frame is multiplied by keypadWidth / 360 and truncated to whole pixels. With width
		// 1152 the scale is 3.2, so a frame at left 120 and 100 units wide becomes a margin of 384
		// and a width of 320.
		for (int i = 0; i < numberInfos.size(); i++) {
			AppLockNumberButtonInfo numberInfo = numberInfos.get(i);
			// themeid is overwritten on each pass, so the cancel button loads its images from the
			// last number button's theme.
			themeid = "theme_" + numberInfo.themeid;
			final AppLockNumberButton numberButton = new AppLockNumberButton(
					getContext());
			// A button without a frame is skipped and never added to the container.
			if (numberInfo.frame == null) {
				continue;
			}
			left = (int) (numberInfo.frame.left * scale);
			top = (int) (numberInfo.frame.top * scale);

			btnWidth = (int) (numberInfo.frame.width() * scale);
			btnHeight = (int) (numberInfo.frame.height() * scale);
			params = new FrameLayout.LayoutParams(btnWidth, btnHeight);

			params.leftMargin = left;
			params.topMargin = top;
			buttonContainer.addView(numberButton, params);
			numberButton.setNumberInfo(numberInfo);
			numberButton.setBounds(left, top, btnWidth, btnHeight);
			// Only positions 0..9 get a colour and a value, which requires buttonColors to hold at
			// least ten colours.
			if (i >= 0 && i <= 8) {
				numberButton.getPaint().setColor(buttonColors[i]);
				numberButton.setValue(String.valueOf(numberInfo.textValue));
			} else if (i == 9) {
				numberButton.getPaint().setColor(buttonColors[9]);
				numberButton.setValue(String.valueOf(numberInfo.textValue));
			}
			numberButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					numberButton.startPressAnimation();
					if (isTactileFeedbackEnabled()) {
						// These flags make the vibration happen even when the view's or the
						// system's haptic settings are off, so tactileFeedbackEnabled is the only
						// switch.
						numberButton.performHapticFeedback(
								HapticFeedbackConstants.VIRTUAL_KEY,
								HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
										| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
					}

					// Value and colour are read from the button at tap time, not captured when the
					// listener is created.
					if (listener != null) {
						String value = numberButton.getValue();
						int color = numberButton.getButtonColor();
						listener.onNumberClick(value, color);
					}
				}
			});
		}
		// The cancel button uses the same 360-unit scale. It is added even without theme images,
		// but in that case it stays transparent, gets no click listener, and the build ends early.
		RectF cancelBtnFrame = info.cancelBtnframe;
		if (cancelBtnFrame != null) {
			left = (int) (cancelBtnFrame.left * scale);
			top = (int) (cancelBtnFrame.top * scale);

			btnWidth = (int) (cancelBtnFrame.width() * scale);
			btnHeight = (int) (this.viewInfo.cancelBtnframe.height() * scale);
			params = new FrameLayout.LayoutParams(btnWidth, btnHeight);
			params.leftMargin = left;
			params.topMargin = top;
			Button cancelButton = new Button(getContext());
			buttonContainer.addView(cancelButton, params);
			String cancelNormalfilePath = info.cancelNormalfilePath;
			String cancelPressfilePath = info.cancelPressfilePath;
			if (TextUtils.isEmpty(cancelNormalfilePath)
					|| TextUtils.isEmpty(cancelPressfilePath)) {
				cancelButton.setBackgroundColor(0x00000000);
				return;
			}
			cancelButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCancelClick();
					}
				}
			});

			// The pressed image is also used for the selected state.
			Drawable normalStateDwb = ThemeResourceUtils.loadDrawable(
					getContext(), themeid, cancelNormalfilePath);
			Drawable pressedStateDwb = ThemeResourceUtils.loadDrawable(
					getContext(), themeid, cancelPressfilePath);
			cancelButton.setBackgroundDrawable(createButtonBackground(
					normalStateDwb, pressedStateDwb, pressedStateDwb));
		}
	}

	public AppLockNumberButtonView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	/**
	 * StateListDrawable shows the first added state set that matches the view's state. That is why
	 * the pressed and focused sets come before plain enabled, and EMPTY_STATE_SET comes last as
	 * the catch-all. Enabled-and-focused shows the pressed image; selected and focused-only show
	 * the selected image.
	 */
	public Drawable createButtonBackground(Drawable normalStateDwb,
			Drawable selectedStateDwb, Drawable pressedStateDwb) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(View.PRESSED_ENABLED_STATE_SET, pressedStateDwb);
		drawable.addState(View.ENABLED_FOCUSED_STATE_SET, pressedStateDwb);
		drawable.addState(View.ENABLED_SELECTED_STATE_SET, selectedStateDwb);
		drawable.addState(View.ENABLED_STATE_SET, normalStateDwb);
		drawable.addState(View.FOCUSED_STATE_SET, selectedStateDwb);
		drawable.addState(View.EMPTY_STATE_SET, normalStateDwb);
		return drawable;
	}

	/**
	 * info is read before any null check, so it must not be null. Colour arrays that are null or
	 * shorter than ten keep the current colours. A null button list leaves the keypad unchanged.
	 */
	public void setInfo(AppLockNumberViewInfo info, int[] btnColors) {
		numberInfos = info.numberInfos;
		if (btnColors != null && btnColors.length >= 10) {
			buttonColors = btnColors;
		}
		if (numberInfos != null) {
			bindInfo(info);
		}
	}

	/**
	 * Returns the frames in random order; the given list is emptied.
	 */
	public List<RectF> shuffleFrames(List<RectF> framesList) {
		// Null or empty input is returned unchanged.
		if (framesList == null || framesList.size() == 0) {
			return framesList;
		}
		List<RectF> shuffledNumList = new ArrayList<>(framesList.size());
		int randomIndex = 0;
		int size = 0;
		// Each pass moves one element, chosen uniformly from those left, into the result, so every
		// order is equally likely; three frames take three passes with bounds 3, 2 and 1.
		do {
			size = framesList.size();
			randomIndex = Math.abs(new Random().nextInt(size));
			shuffledNumList.add(framesList.remove(randomIndex));
		} while (framesList.size() > 0);

		return shuffledNumList;
	}

	/**
	 * Performs the same build as bindInfo but from the stored viewInfo, so it needs an earlier
	 * setInfo. With the random-keyboard preference on, every call reshuffles the digit positions.
	 */
	public void refresh() {
		if (this.viewInfo == null) {
			return;
		}
		List<AppLockNumberButtonInfo> numberInfos = this.viewInfo.numberInfos;
		if (this.numberInfos == null || numberInfos == null) {
			return;
		}
		if (numberInfos.size() == 0) {
			for (int i = 0; i < 10; i++) {
				AppLockNumberButtonInfo numberInfo = new AppLockNumberButtonInfo();
				numberInfo.textColor = 0xffffffff;
				numberInfo.textSize = 60;
				numberInfo.isDrawText = true;
				numberInfos.add(numberInfo);
			}
		}
		if (numberInfos.size() == 10) {
			for (int i = 0; i < 10; i++) {
				AppLockNumberButtonInfo numberInfo = numberInfos.get(i);
				if (i >= 0 && i <= 8) {
					numberInfo.textValue = String.valueOf((i + 1));
				} else if (i == 9) {
					numberInfo.textValue = String.valueOf(0);
				}
			}
		}
		AppLockNumberViewInfo.initNumberBtnsFrames(this.viewInfo);
		if (PrefsUtils.getBoolean2(PrefKeys.RANDOM_KEYBOARD, false)) {
			List<RectF> frameList = new ArrayList<RectF>();
			for (int i = 0; i < numberInfos.size(); i++) {
				AppLockNumberButtonInfo numberInfo = numberInfos.get(i);
				frameList.add(new RectF(numberInfo.frame));
			}
			List<RectF> randomFrameList = shuffleFrames(frameList);
			if (randomFrameList != null
					&& randomFrameList.size() == numberInfos.size()) {
				for (int i = 0; i < numberInfos.size(); i++) {
					numberInfos.get(i).frame = randomFrameList.get(i);
				}
			}
		}
		String themeid = "";
		int keypadWidth = 0;
		int left = 0;
		int top = 0;
		int btnWidth = 0;
		int btnHeight = 0;
		FrameLayout.LayoutParams params = null;
		keypadWidth = DisplayUtils.dpToPx(this.getContext(), 255.0f);
		int availableScreenHeight = DisplayUtils
				.getAvailableScreenHeight(this.getContext());
		if (availableScreenHeight > 720 && !DisplayUtils.isTablet(getContext())) {
			keypadWidth = DisplayUtils.dpToPx(this.getContext(), 300.0f);
		}
		if (availableScreenHeight > keypadWidth * 2) {
			keypadWidth = availableScreenHeight * 3 / 5;
		}
		params = new FrameLayout.LayoutParams(keypadWidth,
				(int) (keypadWidth * 1.0f / 9.0f * 10.0f));
		params.gravity = Gravity.CENTER_HORIZONTAL;
		// Clears the container first so a refresh replaces the buttons rather than adding a second
		// set.
		buttonContainer.removeAllViews();
		buttonContainer.setLayoutParams(params);
		// button frames are given on a layout 360 units wide
		float scale = keypadWidth * 1.0f / 360.0f;
		for (int i = 0; i < numberInfos.size(); i++) {
			AppLockNumberButtonInfo numberInfo = numberInfos.get(i);
			themeid = "theme_" + numberInfo.themeid;
			final AppLockNumberButton numberButton = new AppLockNumberButton(
					getContext());
			if (numberInfo.frame == null) {
				continue;
			}
			left = (int) (numberInfo.frame.left * scale);
			top = (int) (numberInfo.frame.top * scale);

			btnWidth = (int) (numberInfo.frame.width() * scale);
			btnHeight = (int) (numberInfo.frame.height() * scale);
			params = new FrameLayout.LayoutParams(btnWidth,
					btnHeight);

			params.leftMargin = left;
			params.topMargin = top;
			buttonContainer.addView(numberButton, params);
			numberButton.setNumberInfo(numberInfo);
			numberButton.setBounds(left, top, btnWidth, btnHeight);
			if (i >= 0 && i <= 8) {
				numberButton.getPaint().setColor(buttonColors[i]);
				numberButton.setValue(String.valueOf(numberInfo.textValue));
			} else if (i == 9) {
				numberButton.getPaint().setColor(buttonColors[9]);
				numberButton.setValue(String.valueOf(numberInfo.textValue));
			}
			numberButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					numberButton.startPressAnimation();
					if (isTactileFeedbackEnabled()) {
						numberButton.performHapticFeedback(
								HapticFeedbackConstants.VIRTUAL_KEY,
								HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
										| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
					}

					if (listener != null) {
						String value = numberButton.getValue();
						int color = numberButton.getButtonColor();
						listener.onNumberClick(value, color);
					}
				}
			});
		}
		// As in bindInfo, missing cancel images leave a transparent button with no click listener.
		RectF cancelBtnFrame = this.viewInfo.cancelBtnframe;
		if (cancelBtnFrame != null) {
			left = (int) (cancelBtnFrame.left * scale);
			top = (int) (cancelBtnFrame.top * scale);

			btnWidth = (int) (cancelBtnFrame.width() * scale);
			btnHeight = (int) (this.viewInfo.cancelBtnframe.height() * scale);
			params = new FrameLayout.LayoutParams(btnWidth,
					btnHeight);
			params.leftMargin = left;
			params.topMargin = top;
			Button cancelButton = new Button(getContext());
			buttonContainer.addView(cancelButton, params);
			String cancelNormalfilePath = this.viewInfo.cancelNormalfilePath;
			String cancelPressfilePath = this.viewInfo.cancelPressfilePath;
			if (TextUtils.isEmpty(cancelNormalfilePath)
					|| TextUtils.isEmpty(cancelPressfilePath)) {
				cancelButton.setBackgroundColor(0x00000000);
				return;
			}
			cancelButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCancelClick();
					}
				}
			});

			Drawable normalStateDwb = ThemeResourceUtils.loadDrawable(
					getContext(), themeid, cancelNormalfilePath);
			Drawable pressedStateDwb = ThemeResourceUtils.loadDrawable(
					getContext(), themeid, cancelPressfilePath);
			cancelButton.setBackgroundDrawable(createButtonBackground(
					normalStateDwb, pressedStateDwb, pressedStateDwb));
		}
	}

}
