/*
 * Stand-alone screen that reports the stored break-in count and previews up to three intruder
 * records, with a "more" button for the full list. Opening the list or a detail screen starts it
 * in a new, cleared task and passes FROM_NOTIFICATION, so this screen is not returned to. It
 * publishes itself in a static field on creation and clears AppLockService.paused when destroyed.
 * When stopped without in-app navigation, it resets LockerApplication.initialized and finishes
 * itself.
 */
package com.dorvevio.applock.features.intruder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.LockerApplication;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.base.FullscreenActivity;
import com.dorvevio.applock.features.intruder.model.IntruderManager;
import com.dorvevio.applock.features.intruder.model.IntruderModel;
import com.dorvevio.applock.features.intruder.view.CustomIntruderView;
import com.dorvevio.applock.service.AppLockService;
import com.dorvevio.applock.utils.PrefsUtils;
import com.dorvevio.applock.utils.DisplayUtils;

import java.util.ArrayList;

public class IntruderShowActivity extends FullscreenActivity {

    /**
     * Set to the running activity in onCreate so other code can reach it.
     */
    public static IntruderShowActivity instance;
    private ImageView closeImage;
    private RelativeLayout noIntruderLayout;
    private LinearLayout intruderLayout;
    private ArrayList<CustomIntruderView> intruderViews;
    private ArrayList<IntruderModel> intruders;
    private Button moreButton;
    private TextView seePhoneText;

    private void updateMoreButtonVisibility() {
        if (intruders.size() > 3) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK starts the list in a fresh task, removing the current task's
     * activities; the extra marks the list as opened from here.
     */
    private void initMoreButton() {
        moreButton.setOnClickListener(v -> {
            Intent intent = new Intent(IntruderShowActivity.this, IntruderListActivity.class);
            intent.putExtra(PrefKeys.FROM_NOTIFICATION, true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
        });
    }

    /**
     * Looks up its own view, so it does not depend on bindViews having run.
     */
    private void initCloseButton() {
        closeImage = findViewById(R.id.img_close);
        closeImage.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Same slot-to-index wiring as the main screen, plus the notification extra and the new-task
     * flags used by the "more" button.
     */
    private void initIntruderViews() {
        for (int i = 0; i < intruderViews.size(); i ++) {
            final int p = i;
            intruderViews.get(i).setCustomIntruderViewListener(new CustomIntruderView.OnIntruderClickListener() {
                @Override
                public void onIntruderClick() {
                    Intent intent = new Intent(IntruderShowActivity.this, IntruderDetailActivity.class);
                    intent.putExtra(PrefKeys.FROM_NOTIFICATION, true);
                    intent.putExtra("index", p);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
                }
            });
        }
    }

    /**
     * Same loading and slot binding as the main screen: at most three slots shown, and a time
     * header only where the time differs from the previous slot.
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
        for (int i = 0; i < 3; i++) {
            if (i < size) {
                intruderViews.get(i).setVisibility(View.VISIBLE);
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

    private void updateNoIntruderLayout() {
        if (intruders.size() > 0) {
            noIntruderLayout.setVisibility(View.GONE);
        } else {
            noIntruderLayout.setVisibility(View.VISIBLE);
            noIntruderLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Unlike the main screen, no extra 50dp gap is added; the empty state starts
                    // right under the intruder section.
                    int top = intruderLayout.getHeight();
                    FrameLayout.LayoutParams defaultLayoutParams =
                            (FrameLayout.LayoutParams) noIntruderLayout.getLayoutParams();
                    defaultLayoutParams.topMargin = top;
                    defaultLayoutParams.height = DisplayUtils.getScreenHeight(getApplicationContext()) - top;
                    noIntruderLayout.setLayoutParams(defaultLayoutParams);
                }
            });
        }
    }

    /**
     * Shows the stored break-in count, 0 if never set, inside the localized sentence, with the
     * number drawn at twice the text size; a count of 7 enlarges the first "7" in the sentence.
     */
    private void showBreakInCount() {
        seePhoneText = findViewById(R.id.tv_see_phone);
        int count = PrefsUtils.getInt(PrefKeys.BREAK_IN_COUNT, 0);
        String countStr = String.valueOf(count);
        String format = getResources().getString(R.string.found_break_in);
        String allStr = String.format(format, String.valueOf(count));
        int start = allStr.indexOf(countStr);
        int end = start + countStr.length();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(allStr);
        spannableStringBuilder.setSpan(new RelativeSizeSpan(2f),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        seePhoneText.setText(spannableStringBuilder);
    }

    /**
     * Must run before refreshIntruderList, which needs the slots, and before
     * updateNoIntruderLayout, which needs intruderLayout and noIntruderLayout.
     */
    private void bindViews() {
        intruderViews = new ArrayList<>();
        intruderViews.add(findViewById(R.id.one_intruder_view));
        intruderViews.add(findViewById(R.id.two_intruder_view));
        intruderViews.add(findViewById(R.id.three_intruder_view));
        intruderLayout = findViewById(R.id.lin_intruder_layout);
        noIntruderLayout = findViewById(R.id.no_intruder_layout);
        moreButton = findViewById(R.id.btn_more);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly with a fade-out instead of the default back handling.
        finish();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_show);
        instance = this;
        // The close button and break-in count find their own views, so they may run before
        // bindViews.
        initCloseButton();
        showBreakInCount();
        bindViews();

        refreshIntruderList();
        initIntruderViews();
        updateNoIntruderLayout();
        updateMoreButtonVisibility();
        initMoreButton();
    }

    @Override
    protected void onDestroy() {
        // Cleared when this screen is destroyed, whether by close, back or onStop.
        AppLockService.paused = false;
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshIntruderList();
        updateNoIntruderLayout();
        updateMoreButtonVisibility();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // leaving the app closes this screen
        if (!isNavigatingInApp()) {
            // The flag is reset before finishing whenever the user leaves this screen for
            // something outside the app.
            LockerApplication.initialized = false;
            finish();
        }
    }
}
