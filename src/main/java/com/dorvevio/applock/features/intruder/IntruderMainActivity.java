/*
 * Shows the stored intruder records, lets the user clear them, toggle intruder photos and set the
 * wrong-password count, keeping each setting in preferences. onCreate binds the views, loads the
 * intruder list from IntruderManager and wires every listener; onRestart reloads only the
 * list-dependent parts. The shared intruders list feeds the three preview slots, the empty-state
 * layout, the "more" button and the clear dialog, so it must be loaded before any of those run.
 * The wrong-password count is read from preferences on each button tap, shown, then written back,
 * so preferences stay the single source of the value.
 */
package com.dorvevio.applock.features.intruder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.base.FullscreenNeedPasswordActivity;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.intruder.model.IntruderManager;
import com.dorvevio.applock.features.intruder.model.IntruderModel;
import com.dorvevio.applock.features.intruder.view.CustomIntruderView;
import com.dorvevio.applock.theme.parser.ThemeFileManager;
import com.dorvevio.applock.ui.dialog.CustomStyleBigDialog;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.PrefsUtils;

import java.util.ArrayList;

public class IntruderMainActivity extends FullscreenNeedPasswordActivity {

    private ImageView backImage;
    private ImageView cleanImage;

    private TextView takePhotoText;
    private ImageView takePhotoSwitch;
    private Button addButton;
    private Button subButton;
    private Button moreButton;
    private TextView wrongPasswordTimesText;
    private TextView setTimeText;

    private RelativeLayout noIntruderLayout;
    private LinearLayout intruderLayout;
    /**
     * Fixed three preview slots filled in order by bindViews; refreshIntruderList and
     * setupIntruderViews index 0 to 2, so the list must hold exactly three views.
     */
    private ArrayList<CustomIntruderView> intruderViews;
    /**
     * Null until the first refreshIntruderList, which takes the manager's list; later refreshes
     * clear and refill this same list object instead of replacing it.
     */
    private ArrayList<IntruderModel> intruders;
    /**
     * Holds the most recently created clear-all dialog.
     */
    private CustomStyleBigDialog dialog = null;

    private void initMoreButton() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IntruderMainActivity.this, IntruderListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
    }

    /**
     * Lowers the stored count by one, e.g. stored 3 gives 2; the button state and label are
     * updated from the new value before it is saved.
     */
    private void initSubButton() {
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default applies when the key was never written.
                int times = PrefsUtils.getInt(PrefKeys.WRONG_PASSWORD_TIMES, PrefKeys.WRONG_PASSWORD_TIMES_DEFAULT) - 1;
                updateButtonsEnabled(times);
                updateWrongPasswordTimes(times);
                PrefsUtils.putInt(PrefKeys.WRONG_PASSWORD_TIMES, times);
            }
        });
    }

    private void initBackButton() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initCleanButton() {
        cleanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is shown only when there is something to delete;
                // otherwise a toast reports that no intruder exists.
                if (intruders.size() > 0) {
                    showClearDialog();
                } else {
                    Toast.makeText(IntruderMainActivity.this,
                            getResources().getString(R.string.no_intruder_found),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Slot i passes i as the "index" extra, which matches the intruders position because
     * refreshIntruderList binds slot i to intruders.get(i).
     */
    private void setupIntruderViews() {
        for (int i = 0; i < intruderViews.size(); i ++) {
            // A final copy of the loop counter lets the anonymous listener capture it.
            final int p = i;
            intruderViews.get(i).setCustomIntruderViewListener(new CustomIntruderView.OnIntruderClickListener() {
                @Override
                public void onIntruderClick() {
                    Intent intent = new Intent(IntruderMainActivity.this, IntruderDetailActivity.class);
                    intent.putExtra("index", p);
                    startActivity(intent);
                    overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
                }
            });
        }
    }

    /**
     * Reloads intruders from the manager and rebinds the three slots; slots past the list's end
     * are hidden.
     */
    private void refreshIntruderList() {
        if (intruders != null) {
            intruders.clear();
            intruders.addAll(IntruderManager.getInstance().getIntruders());
        } else {
            intruders = IntruderManager.getInstance().getIntruders();
        }
        ArrayList<IntruderModel> tmpList = new ArrayList<>();
        int size = 0;
        // Capped at the slot count: with 5 intruders size is 3 and the rest are reached through
        // the "more" button.
        if (intruders.size() > 3) {
            size = 3;
        } else {
            size = intruders.size();
        }

        for (int i = 0; i < size; i++) {
            tmpList.add(intruders.get(i));
        }

        // only the first intruder of each time group shows its time header
        String last = "";
        // Runs over all three slots, not just size, so unused slots are set GONE; with one
        // intruder, slots 1 and 2 are hidden.
        for (int i = 0; i < 3; i++) {
            if (i < size) {
                intruderViews.get(i).setVisibility(View.VISIBLE);
                // A slot whose time equals the slot before it is bound without a header: times A,
                // A, B give header on, off, on.
                if (intruders.get(i).intruderLongTime.equals(last)) {
                    intruderViews.get(i).bind(intruders.get(i), false);
                } else {
                    last = intruders.get(i).intruderLongTime;
                    intruderViews.get(i).bind(intruders.get(i), true);
                }

            } else {
                intruderViews.get(i).setVisibility(View.GONE);
            }

        }
    }

    /**
     * Shows the empty-state layout only when the list is empty and stretches it over the screen
     * area below the intruder section.
     */
    private void updateNoIntruderLayout() {
        if (intruders.size() > 0) {
            noIntruderLayout.setVisibility(View.GONE);
        } else {
            noIntruderLayout.setVisibility(View.VISIBLE);
            // Posted so it runs after layout, when intruderLayout has a real height to measure.
            noIntruderLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Top margin is the intruder section's height plus 50dp in pixels; height is
                    // the rest of the screen, e.g. screen 1920 and top 500 give height 1420.
                    int top = intruderLayout.getHeight() + DisplayUtils.dpToPx(getApplicationContext(), 50.0F);
                    // The cast requires the empty-state layout's parent to be a FrameLayout.
                    FrameLayout.LayoutParams defaultLayoutParams =
                            (FrameLayout.LayoutParams) noIntruderLayout.getLayoutParams();
                    defaultLayoutParams.topMargin = top;
                    defaultLayoutParams.height = DisplayUtils.getScreenHeight(getApplicationContext()) - top;
                    noIntruderLayout.setLayoutParams(defaultLayoutParams);
                }
            });
        }
    }

    private void updateTakePhotoSwitch() {
        // Photos count as enabled when the preference was never set.
        if (PrefsUtils.getBoolean(PrefKeys.TAKE_PHOTO_ENABLED, true)) {
            takePhotoSwitch.setImageDrawable(getResources().getDrawable(R.drawable.take_photo_on));
            takePhotoText.setText(getResources().getString(R.string.take_photo_on));
        } else {
            takePhotoSwitch.setImageDrawable(getResources().getDrawable(R.drawable.take_photo_off));
            takePhotoText.setText(getResources().getString(R.string.take_photo_off));
        }
    }

    private void initTakePhotoSwitch() {
        takePhotoSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored value first and then redraws from preferences, so the icon and
                // text always match what was saved.
                boolean isOn = PrefsUtils.getBoolean(PrefKeys.TAKE_PHOTO_ENABLED, true);
                PrefsUtils.putBoolean(PrefKeys.TAKE_PHOTO_ENABLED, !isOn);
                updateTakePhotoSwitch();
            }
        });
    }

    /**
     * Must run before any init or update method, since all of them use these fields.
     */
    private void bindViews() {
        backImage = findViewById(R.id.img_back);
        cleanImage = findViewById(R.id.img_clean);
        takePhotoText = findViewById(R.id.tv_take_photo);
        takePhotoSwitch = findViewById(R.id.switch_take_photo);
        addButton = findViewById(R.id.btn_add);
        subButton = findViewById(R.id.btn_sub);
        wrongPasswordTimesText = findViewById(R.id.wrong_password_times);
        setTimeText = findViewById(R.id.tv_set_time);

        intruderLayout = findViewById(R.id.lin_intruder_layout);
        noIntruderLayout = findViewById(R.id.no_intruder_layout);
        moreButton = findViewById(R.id.btn_more);

        intruderViews = new ArrayList<>();
        intruderViews.add(findViewById(R.id.one_intruder_view));
        intruderViews.add(findViewById(R.id.two_intruder_view));
        intruderViews.add(findViewById(R.id.three_intruder_view));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_main);
        // Result code 4 is set up front, so the caller receives it however this screen is closed.
        setResult(4);
        bindViews();
        initBackButton();

        // Must precede updateNoIntruderLayout and updateMoreButtonVisibility, which read intruders
        // and would fail while it is still null.
        refreshIntruderList();
        setupIntruderViews();
        updateNoIntruderLayout();
        updateMoreButtonVisibility();
        initMoreButton();
        int times = PrefsUtils.getInt(PrefKeys.WRONG_PASSWORD_TIMES, PrefKeys.WRONG_PASSWORD_TIMES_DEFAULT);
        updateButtonsEnabled(times);
        updateWrongPasswordTimes(times);
        initAddButton();
        initSubButton();
        updateTakePhotoSwitch();
        initTakePhotoSwitch();
        initCleanButton();
    }

    @Override
    protected void onRestart() {
        // Reloads the list and its dependent views when the activity is shown again after being
        // stopped; click listeners stay valid because they capture slot positions, not records.
        super.onRestart();
        refreshIntruderList();
        updateNoIntruderLayout();
        updateMoreButtonVisibility();
    }

    private void showClearDialog() {
        CustomStyleBigDialog.Builder builder = new CustomStyleBigDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.clear_all_intruders_photo));
        builder.setNegativeButton(getResources().getString(R.string.cance), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Photo files are deleted before the list is emptied, since the loop needs each
                // record's path.
                dialog.dismiss();
                // delete photo files
                for (int i = 0; i < intruders.size(); i++) {
                    ThemeFileManager.deleteFile(intruders.get(i).photoFilePath);
                }
                intruders.clear();
                // The emptied list is handed to the manager, so the following refresh reloads an
                // empty list and shows the empty state.
                IntruderManager.getInstance().replaceIntruders(intruders);
                refreshIntruderList();
                updateNoIntruderLayout();
                updateMoreButtonVisibility();
            }
        });

        dialog = builder.create();
        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Raises the stored count by one, mirroring the subtract button.
     */
    private void initAddButton() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int times = PrefsUtils.getInt(PrefKeys.WRONG_PASSWORD_TIMES, PrefKeys.WRONG_PASSWORD_TIMES_DEFAULT) + 1;
                updateButtonsEnabled(times);
                updateWrongPasswordTimes(times);
                PrefsUtils.putInt(PrefKeys.WRONG_PASSWORD_TIMES, times);
            }
        });
    }

    private void updateMoreButtonVisibility() {
        // The button appears only when there are more intruders than the three slots can show.
        if (intruders.size() > 3) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }
    }

    /**
     * With one count per tap and these limits, the buttons keep the value between 1 and 5: at 5,
     * subtract stays on and add turns off; at 1, the reverse.
     */
    private void updateButtonsEnabled(int times) {
        if (times > 1) {
            subButton.setEnabled(true);
        } else {
            subButton.setEnabled(false);
        }

        if (times < 5) {
            addButton.setEnabled(true);
        } else {
            addButton.setEnabled(false);
        }
    }

    /**
     * Formats the count into the localized sentence and colors the first occurrence of the number;
     * for times 3, the span covers the single character where "3" first appears.
     */
    private void updateWrongPasswordTimes(int times) {
        String timesStr = String.valueOf(times);
        String format = getResources().getString(R.string.wrong_password_times);
        String allStr = String.format(format, timesStr);
        int start = allStr.indexOf(timesStr);
        int end = start + timesStr.length();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(allStr);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_blue)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wrongPasswordTimesText.setText(spannableStringBuilder);
        // The separate set-time label shows just the bare number.
        setTimeText.setText(timesStr);
    }

}
