/*
 * Builds a ten-key digit pad inside a horizontally centered container. setButtonInfos takes
 * per-button frames in a 360-unit-wide reference space plus an optional color array. layoutButtons
 * scales each frame to a container 240dp wide, places a button there, and gives it a digit and a
 * color by its list index. Clicking a button animates it, optionally plays haptic feedback, and
 * passes the button's digit and color to the item click listener.
 */
package com.dorvevio.applock.features.applock.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvevio.applock.theme.parser.ButtonColors;
import com.dorvevio.applock.features.applock.theme.model.AppLockCusotmViewInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockCustomButtonInfo;
import com.dorvevio.applock.utils.DisplayUtils;

import java.util.List;

public class AppLockCusotmButtonView extends FrameLayout {
    /**
     * Default per-digit colors, indexed by list position; setButtonInfos replaces them only with
     * an array of 10 or more entries.
     */
    private int[] buttonColors = ButtonColors.getButtonColors();
    private List<AppLockCustomButtonInfo> buttonInfos;
    private boolean tactileFeedback = true;//按键触感
    private ItemClickListener itemClickListener;
    /**
     * The single child of this view that holds the buttons; it is created in each constructor by
     * initContainer and cleared on every layout.
     */
    FrameLayout buttonContainer;

    public AppLockCusotmButtonView(Context context) {
        super(context);
        initContainer();
    }

    public AppLockCusotmButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContainer();
    }

    public AppLockCusotmButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContainer();
    }

    public interface ItemClickListener {
        void onItemClick(String itemValue, int bgColor);
    }

    public boolean isTactileFeedback() {
        return tactileFeedback;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedback){
        this.tactileFeedback = tactileFeedback;
    }

    @SuppressLint("NewApi")
    public void initContainer() {
        buttonContainer = new FrameLayout(getContext());
        addView(buttonContainer);
    }

    private void layoutButtons(List<AppLockCustomButtonInfo> numberViewFrames) {
        if (numberViewFrames == null) {
            return;
        }
        // Runs before any frame is read, so whatever it changes in the list is seen by the loop
        // below.
        AppLockCusotmViewInfo.initNumberBtnsFrames(numberViewFrames);
        int spx = DisplayUtils.dp2px(getContext(), 240);
        // Triggers only when spx is 2 or less (5 > 2 × spx), and then replaces it with 3.
        if (5 > spx * 2) {
            spx = 3;
        }

        // Height is spx × 10 / 9, so the container is 9 wide by 10 tall; e.g. spx 720 gives a
        // height of 800.
        LayoutParams layoutParams = new LayoutParams(spx,
                (int) (spx / 9.0f * 10));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // A second setButtonInfos replaces the keypad instead of stacking another one on it.
        buttonContainer.removeAllViews();
        buttonContainer.setLayoutParams(layoutParams);
        // Maps the 360-unit reference width onto spx. With spx 720 the scale is 2, so a frame at
        // left 70, top 70 and size 74 becomes margins of 140 and 140 and a size of 148, with each
        // cast truncating toward zero.
        float scale = spx / 360.0f;
        for (int i = 0; i < numberViewFrames.size(); i++) {
            AppLockCustomButtonInfo numberInfo = numberViewFrames.get(i);
            final AppLockCustomButton button = new AppLockCustomButton(getContext());
            // An entry without a frame gets no button, but i still advances, so each remaining
            // button's digit stays tied to its list index.
            if (numberInfo.frame != null) {
                int x = (int) (numberInfo.frame.left * scale);
                int y = (int) (numberInfo.frame.top * scale);
                int w = (int) (numberInfo.frame.width() * scale);
                int h = (int) (numberInfo.frame.height() * scale);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
                lp.leftMargin = x;
                lp.topMargin = y;
                buttonContainer.addView(button, lp);

                button.setNumberInfo(numberInfo);
                button.setPosition(x, y, w, h);

                // Index i from 0 to 8 becomes digit i + 1 with color i, and index 9 becomes 0 with
                // color 9. Later indices get neither a value nor a color here.
                if (i >= 0 && i <= 8) {
                    button.getPaint().setColor((buttonColors[i]));
                    button.setValue(String.valueOf(i + 1));
                } else if (i == 9) {
                    button.getPaint().setColor(buttonColors[9]);
                    button.setValue("0");
                }
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        button.animatePress();
                        // When enabled, these flags make the haptic feedback play even if the view
                        // or the system setting has it turned off.
                        if (isTactileFeedback()) {
                            button.performHapticFeedback(
                                    HapticFeedbackConstants.VIRTUAL_KEY,
                                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                        }
                        if (itemClickListener != null) {
                            String currentDigit = button.getValue();
                            int bgColor = button.getButtonColor();
                            itemClickListener.onItemClick(currentDigit, bgColor);
                        }

                    }
                });
            }
        }

    }

    /**
     * Colors are replaced only when the array has at least 10 entries; otherwise the default
     * ButtonColors stay. A null list lays out nothing.
     */
    public void setButtonInfos(List<AppLockCustomButtonInfo> digitFrames, int[] buttonColors) {
        this.buttonInfos = digitFrames;
        if (buttonColors != null && buttonColors.length >= 10) {
            this.buttonColors = buttonColors;
        }
        if (this.buttonInfos != null) {
            layoutButtons(this.buttonInfos);
        }
    }

}
