/*
 * Stores a lock mode and, for the delay mode, one of six delay durations, each chosen by tapping a
 * row, and redraws tick images from those stored values. Mode rows write LOCK_MODE and call
 * updateLockModeViews, which shows the duration list only for mode 2. The duration rows go through
 * onClick, which moves the tick and stores the delay in milliseconds without touching the mode.
 * onCreate must call initViews before setting listeners and drawing the first state, because every
 * other method uses those fields.
 */
package com.dorvevio.applock.features.applock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.base.FullscreenNeedPasswordActivity;
import com.dorvevio.applock.utils.PrefsUtils;

/**
 * Acts as the shared click listener for the six duration rows.
 */
public class AppLockSettingLockActivity extends FullscreenNeedPasswordActivity implements View.OnClickListener {

    private ImageView cancelButton, lockEveryImage, lockScreenOffImage, lockDelayImage, lock10sImage;
    private ImageView lock30sImage, lock1mImage, lock3mImage, lock5mImage, lock10mImage;
    private LinearLayout lockItemsLayout;
    private RelativeLayout lockEveryLayout, lockScreenOffLayout, lockDelayLayout, lock10sLayout;
    private RelativeLayout lock30sLayout, lock1mLayout, lock3mLayout, lock5mLayout, lock10mLayout;

    private void initCancelButton() {
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(view -> {
            onBackPressed();
        });
    }

    /**
     * The delay row sets mode 2 and redraws, which reveals the duration list. The six duration
     * rows all route to this activity's onClick.
     */
    private void initDelayListeners() {
        lockDelayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsUtils.putInt(PrefKeys.LOCK_MODE, 2);
                updateLockModeViews();
            }
        });

        lock10sLayout.setOnClickListener(this);
        lock30sLayout.setOnClickListener(this);
        lock1mLayout.setOnClickListener(this);
        lock3mLayout.setOnClickListener(this);
        lock5mLayout.setOnClickListener(this);
        lock10mLayout.setOnClickListener(this);
    }

    private void initLockEveryListener() {
        lockEveryLayout.setOnClickListener(view -> {
            PrefsUtils.putInt(PrefKeys.LOCK_MODE, 0);
            updateLockModeViews();
        });
    }

    private void initLockScreenOffListener() {
        lockScreenOffLayout.setOnClickListener(view -> {
            PrefsUtils.putInt(PrefKeys.LOCK_MODE, 1);
            updateLockModeViews();
        });
    }

    /**
     * Must run first, because the listener setup, updateLockModeViews and onClick all use these
     * fields.
     */
    private void initViews() {
        lockEveryLayout = findViewById(R.id.rel_lock_every);
        lockScreenOffLayout = findViewById(R.id.rel_lock_screen_off);
        lockDelayLayout = findViewById(R.id.rel_lock_delay);
        lockItemsLayout = findViewById(R.id.ll_lock_items);
        lockEveryImage = findViewById(R.id.img_lock_every);
        lockScreenOffImage = findViewById(R.id.img_lock_screen_off);
        lockDelayImage = findViewById(R.id.img_lock_delay);
        lock10sImage = findViewById(R.id.img_lock_10s);
        lock30sImage = findViewById(R.id.img_lock_30s);
        lock1mImage = findViewById(R.id.img_lock_1m);
        lock3mImage = findViewById(R.id.img_lock_3m);
        lock5mImage = findViewById(R.id.img_lock_5m);
        lock10mImage = findViewById(R.id.img_lock_10m);
        lock30sLayout = findViewById(R.id.rel_lock_30s);
        lock10sLayout = findViewById(R.id.rel_lock_10s);
        lock1mLayout = findViewById(R.id.rel_lock_1m);
        lock3mLayout = findViewById(R.id.rel_lock_3m);
        lock5mLayout = findViewById(R.id.rel_lock_5m);
        lock10mLayout = findViewById(R.id.rel_lock_10m);
    }

    // Lock modes: 0 = every time, 1 = after screen off, 2 = after a delay
    private void updateLockModeViews() {
        // An unset mode reads as 0, so the every-time row is ticked and the duration list is
        // hidden.
        int lockModel = PrefsUtils.getInt(PrefKeys.LOCK_MODE, 0);
        if (lockModel == 0) {
            lockEveryImage.setImageDrawable(getResources().getDrawable(R.drawable.l_setting_password_on));
            lockScreenOffImage.setImageDrawable(getResources().getDrawable(R.drawable.l_setting_password_off));
            lockDelayImage.setImageDrawable(getResources().getDrawable(R.drawable.l_setting_password_off));
            lockItemsLayout.setVisibility(View.GONE);
        } else if (lockModel == 1) {
            lockScreenOffImage.setImageDrawable(getResources().getDrawable(R.drawable.l_setting_password_on));
            lockEveryImage.setImageDrawable(getResources().getDrawable(R.drawable.l_setting_password_off));
            lockDelayImage.setImageDrawable(getResources().getDrawable(R.drawable.l_setting_password_off));
            lockItemsLayout.setVisibility(View.GONE);
        } else if (lockModel == 2) {
            lockScreenOffImage.setImageDrawable(getResources().getDrawable(R.drawable.l_setting_password_off));
            lockEveryImage.setImageDrawable(getResources().getDrawable(R.drawable.l_setting_password_off));
            lockDelayImage.setImageDrawable(getResources().getDrawable(R.drawable.l_setting_password_on));
            lockItemsLayout.setVisibility(View.VISIBLE);
            // An unset delay reads as 30000 ms, so entering mode 2 for the first time ticks the 30
            // s row. A stored value matching none of the six durations leaves the tick images as
            // they were.
            long millisecond = PrefsUtils.getLong(PrefKeys.LOCK_DELAY, 30000L);
            // This check stands apart from the chain below. For 10000 the chain matches nothing,
            // so only the 10 s tick is left visible.
            if (millisecond == 10000) {
                hideDelayImages();
                lock10sImage.setVisibility(View.VISIBLE);
            }
            if (millisecond == 30000) {
                hideDelayImages();
                lock30sImage.setVisibility(View.VISIBLE);
            } else if (millisecond == 60000) {
                hideDelayImages();
                lock1mImage.setVisibility(View.VISIBLE);
            } else if (millisecond == 180000) {
                hideDelayImages();
                lock3mImage.setVisibility(View.VISIBLE);
            } else if (millisecond == 300000) {
                hideDelayImages();
                lock5mImage.setVisibility(View.VISIBLE);
            } else if (millisecond == 600000) {
                hideDelayImages();
                lock10mImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides all six ticks, so that exactly one is visible after the caller shows its own.
     */
    private void hideDelayImages() {
        lock10sImage.setVisibility(View.GONE);
        lock30sImage.setVisibility(View.GONE);
        lock1mImage.setVisibility(View.GONE);
        lock3mImage.setVisibility(View.GONE);
        lock5mImage.setVisibility(View.GONE);
        lock10mImage.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Default handling finishes the activity, and the override must come after it to replace
        // the exit animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onClick(View view) {
        // Each case shows its tick before storing the delay and leaves LOCK_MODE unchanged. For
        // example, tapping the 3 m row stores 180000 ms, which is 3 × 60 × 1000.
        switch (view.getId()) {
            case R.id.rel_lock_10s:
                hideDelayImages();
                lock10sImage.setVisibility(View.VISIBLE);
                PrefsUtils.putLong(PrefKeys.LOCK_DELAY, 10000L);
                break;
            case R.id.rel_lock_30s:
                hideDelayImages();
                lock30sImage.setVisibility(View.VISIBLE);
                PrefsUtils.putLong(PrefKeys.LOCK_DELAY, 30000L);
                break;
            case R.id.rel_lock_1m:
                hideDelayImages();
                lock1mImage.setVisibility(View.VISIBLE);
                PrefsUtils.putLong(PrefKeys.LOCK_DELAY, 60000L);
                break;
            case R.id.rel_lock_3m:
                hideDelayImages();
                lock3mImage.setVisibility(View.VISIBLE);
                PrefsUtils.putLong(PrefKeys.LOCK_DELAY, 180000L);
                break;
            case R.id.rel_lock_5m:
                hideDelayImages();
                lock5mImage.setVisibility(View.VISIBLE);
                PrefsUtils.putLong(PrefKeys.LOCK_DELAY, 300000L);
                break;
            case R.id.rel_lock_10m:
                hideDelayImages();
                lock10mImage.setVisibility(View.VISIBLE);
                PrefsUtils.putLong(PrefKeys.LOCK_DELAY, 600000L);
                break;
            // Other ids do nothing, since only the six duration rows register this listener.
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockapp_setting_lock);
        initViews();
        initCancelButton();
        initLockEveryListener();
        initLockScreenOffListener();
        initDelayListeners();
        // Draws the initial state from stored preferences once all listeners are in place.
        updateLockModeViews();
    }

}
