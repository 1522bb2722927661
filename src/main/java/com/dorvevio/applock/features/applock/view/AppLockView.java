/*
 * Hosts the lock screen shown over a protected app: it inflates a fixed layout, reads the stored
 * lock type and theme id from preferences, and builds a number, pattern or custom keypad view
 * inside the password container. A caller sets a listener, calls loadTheme to build the entry
 * view, and calls showLockScreen and hideLockScreen around each display. showLockScreen subscribes
 * to ad events, requests an ad and may open a camera window, and hideLockScreen releases these
 * again. Each password view is given the stored password and reports entries back through a
 * callback. Wrong entries count toward an intruder photo, and a correct one reports unlock and
 * dismiss to the listener. An ad event swaps the app icon for the ad view, and a pending intruder
 * record is opened through a handler message after a correct number or pattern unlock.
 */
package com.dorvevio.applock.features.applock.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.ad.manager.AppLockWallAdManager;
import com.dorvevio.applock.ad.views.Ad2AppLockView3;
import com.dorvevio.applock.common.AdEvent;
import com.dorvevio.applock.common.AdEventPublisher;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.theme.manager.LockThemeFactory;
import com.dorvevio.applock.theme.manager.ThemeManager;
import com.dorvevio.applock.features.applock.theme.model.AppLockCusotmViewInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockCustomThemeInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockNumThemeInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockPatternThemeInfo;
import com.dorvevio.applock.features.intruder.IntruderShowActivity;
import com.dorvevio.applock.features.intruder.view.AppCameraWindow;
import com.dorvevio.applock.service.AppLockService;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.PrefsUtils;

import rx.Subscription;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The fields hold views found in initView, the theme models filled by loadTheme, and the password
 * view that showThemeView built; one showThemeView call sets only one of the three view fields.
 */
public class AppLockView extends FrameLayout {
    RelativeLayout rootLayout;
    Drawable backgroundDrawable;
    /**
     * Set by the first matching ad event, so applyCustomAppInfo runs from handleAdEvent only on
     * that first event; nothing in this class clears it.
     */
    boolean adShown = false;
    ImageView logoView;
    ImageView appIconView;
    TextView appNameView;
    /**
     * Stored only when setAppInfo gets both a non-null icon and a non-empty name; otherwise the
     * earlier pair stays.
     */
    Drawable appIcon;
    String appName;
    RelativeLayout titleBar;
    /**
     * May be null; each call made through it is guarded by a null check.
     */
    AppLockListener listener;
    FrameLayout passwordContainer;
    Ad2AppLockView3 adView;
    AppLockNumThemeInfo numberThemeInfo;
    AppLockPatternThemeInfo patternThemeInfo;
    AppLockCustomThemeInfo customThemeInfo;
    AppLockCustomTotalView customView;
    AppLockPatternTotalView patternView;
    AppLockNumberTotalView numberView;
    RelativeLayout adContainer;
    private Context context;

    /**
     * After a correct entry, onUnlock(true) and then onDismiss(true) are called in that order;
     * loadTheme calls onDismiss(false) alone when no theme model is found.
     */
    public interface AppLockListener {
        public void onUnlock(boolean unlocked);

        public void onDismiss(boolean unlocked);
    }


    public void setAppLockerViewListener(AppLockListener listener) {
        this.listener = listener;
    }


    /**
     * The one-argument constructor also ends here, so analytics is set up and the layout inflated
     * before any other method can run.
     */
    public AppLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        FirebaseLogUtils.initAnalytics(context);
        initView();

    }

    public AppLockView(Context context) {
        this(context, null, 0);


    }


    /**
     * Hides the ad, shows the stored app icon if there is one, and puts the default logo and name
     * back in the title; applyCustomAppInfo may then overwrite the title.
     */
    private void resetToDefault() {
        if (adView != null) adView.setVisibility(View.GONE);
        if (appIconView != null && appIcon != null) {
            appIconView.setVisibility(View.VISIBLE);
            appIconView.setImageDrawable(appIcon);


        }

        if (logoView != null && appNameView != null) {
            logoView.setImageResource(R.drawable.icon_locker);
            appNameView.setText(R.string.my_app_name);
        }
    }

    /**
     * Puts the locked app's icon and name in the title, but only when both are present; otherwise
     * the defaults from resetToDefault stay.
     */
    private void applyCustomAppInfo() {
        if(logoView != null && appNameView != null && appIcon != null && !TextUtils.isEmpty(appName)) {
            logoView.setImageDrawable(appIcon);
            appNameView.setText(appName);
        }
    }

    private View adInterior;
    private boolean windowFocused;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("context =" + "onKeyDown ");
        // A Home key event ends the whole app process instead of being handled by the view.
        if (KeyEvent.KEYCODE_HOME == keyCode) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Drops the password views and theme models and removes all children, including the inflated
     * layout, so the views found in initView are no longer shown. An exception is printed and
     * swallowed, and any later steps are skipped.
     */
    public void releaseResources() {
        try {
            if (numberView != null) {
                // Only the number view has a releaseViews step; the pattern and custom views are
                // just dropped.
                numberView.releaseViews();
                numberView = null;
            }

            if (patternView != null) {
                patternView = null;
            }

            if (customView != null) {
                customView = null;
            }


            // Clearing the drawable callback stops the drawable from holding a reference back to
            // this view.
            if (backgroundDrawable != null)
                backgroundDrawable.setCallback(null);

            this.removeAllViews();
            numberThemeInfo = null;
            customThemeInfo = null;
            patternThemeInfo = null;
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * The layout is inflated with attachToRoot true, so it becomes this FrameLayout's child. Every
     * field is then set by findViewById, even though ButterKnife.bind also runs.
     */
    private void initView() {

        LayoutInflater layoutinflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layoutinflater.inflate(R.layout.view_app_lock, this, true);

        ButterKnife.bind(this);

        appIconView = findViewById(R.id.img_app_icon);
        titleBar = findViewById(R.id.title_bar);
        passwordContainer = findViewById(R.id.fra_password);
        logoView = findViewById(R.id.img_logo);
        appNameView = findViewById(R.id.txt_app_name);

        adView = findViewById(R.id.ad2vpapplockview);
        adContainer = findViewById(R.id.fra_ad);
        rootLayout = findViewById(R.id.rel_root);

        adInterior = findViewById(R.id.ad_interior);
        // INVISIBLE hides the inner ad but keeps its layout space.
        adInterior.setVisibility(View.INVISIBLE);

        adInterior.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens a store listing through the market scheme. FLAG_ACTIVITY_NEW_TASK lets
                    // the start work from a non-Activity context. If no app handles the intent,
                    // startActivity throws and the catch swallows it, so the click does nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market" + "://details?id=" + "com.beautiful.callflash"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    FirebaseLogUtils.logEvent2("来电秀广告点击");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }


    /**
     * Builds the password view for the stored lock type, which defaults to 0 here instead of the
     * -1 that loadTheme uses. Each branch reads its theme model without a null check, so loadTheme
     * must have filled that model first. Example: lock type 1 builds a pattern view styled and
     * tinted by patternThemeInfo.themeId.
     */
    private void showThemeView() {

        // 0 = number, 1 = pattern, 2 = custom
        int lockType = PrefsUtils.getInt2(PrefKeys.lockTypeKey, 0);

        switch (lockType) {
            case 0:

                numberView = new AppLockNumberTotalView(getContext());

                numberView.setThemeNumberInfo(numberThemeInfo.numberInfo);

                bindNumberListener(numberView);

                // The container is not cleared first, so each call adds another child.
                passwordContainer.addView(numberView);

                break;

            case 1:

                patternView = new AppLockPatternTotalView(getContext());

                patternView.setStyleByThemeId(patternThemeInfo.themeId);

                patternView.setTipsColorByThemeId(patternThemeInfo.themeId);

                bindPatternListener(patternView);

                passwordContainer.addView(patternView);


                break;
            case 2:

                customView = new AppLockCustomTotalView(getContext());

                // The custom branch looks up its keypad info by theme id through LockThemeFactory
                // instead of reading it from the theme model.
                AppLockCusotmViewInfo  info = LockThemeFactory.getInstance().getKeypadInfo(customThemeInfo.themeId);

                customView.setThemeNumberInfo(info);

                bindCustomListener(customView);

                passwordContainer.addView(customView);

                break;

            default:
                break;

        }

    }

    /**
     * Lock type and theme id both default to -1 when unset, and -1 matches no branch, so nothing
     * is built. When the theme lookup returns null, a set listener gets onDismiss(false) and no
     * password view is built.
     */
    public void loadTheme() {


        int lockType = PrefsUtils.getInt2(PrefKeys.lockTypeKey, -1);

        int themeId = PrefsUtils.getInt2(PrefKeys.themeIdKey, -1);

        // Each branch stores its model in the field that the matching showThemeView branch reads,
        // then builds the view.
        if (lockType == 2) {

            customThemeInfo = ThemeManager.getInstance().getCustomTheme(themeId);

            if (customThemeInfo == null) {
                if (listener != null)
                    listener.onDismiss(false);
            } else {
                showThemeView();
            }
        } else if (lockType == 0) {
            numberThemeInfo = ThemeManager.getInstance().getNumTheme(themeId);
            if (numberThemeInfo == null) {
                if (listener != null)
                    listener.onDismiss(false);
            } else {
                showThemeView();
            }
        } else if (lockType == 1) {
            patternThemeInfo = ThemeManager.getInstance().getPatternTheme(themeId);
            if (patternThemeInfo == null) {
                if (listener != null)
                    listener.onDismiss(false);
            } else {
                showThemeView();
            }
        }
    }

    /**
     * A null icon or empty name leaves the stored pair unchanged. The title is then reset and
     * redrawn from whatever pair is stored, so an earlier app's details can appear again.
     */
    public void setAppInfo(Drawable appDrawable, String appName, String packageName) {

        if (appDrawable != null && !TextUtils.isEmpty(appName)) {
            this.appName = appName;
            this.appIcon = appDrawable;

        }
        resetToDefault();
        applyCustomAppInfo();
    }


    /**
     * Gives the view the stored password, which is empty when none is saved. Unlike the other two
     * bindings, a correct custom entry does not check for a pending intruder record.
     */
    private void bindCustomListener(AppLockCustomTotalView customView) {
        customView.setValidatePassWord(PrefsUtils.getString2(PrefKeys.passwordKey, ""));
        customView.setListener(new AppLockCallback() {
            @Override
            public void onPasswordChecked(boolean correct) {
                // A wrong entry only counts toward the intruder photo; a right one reports unlock
                // and then dismiss, and only when a listener is set.
                if (!correct) captureIntruder();
                if (correct) {
                    if (AppLockView.this.listener != null) {
                        AppLockView.this.listener.onUnlock(true);
                        AppLockView.this.listener.onDismiss(true);
                    }

                }
            }

            @Override
            public void onPromptChanged(String prompt) {

            }

            @Override
            public void onPasswordSet(String password) {

            }
        });

    }


    /**
     * Works like the custom binding, but after a correct entry with a listener set, a pending
     * intruder flag posts a message that opens the intruder screen.
     */
    private void bindNumberListener(AppLockNumberTotalView numberView) {


        numberView.setValidatePassWord(PrefsUtils.getString2(PrefKeys.passwordKey, ""));
        numberView.setListener(new AppLockCallback() {
            @Override
            public void onPasswordChecked(boolean correct) {
                if (!correct) captureIntruder();
                if (correct) {
                    if (AppLockView.this.listener != null) {
                        AppLockView.this.listener.onUnlock(true);
                        AppLockView.this.listener.onDismiss(true);
                        // The flag is read after both listener calls, so the intruder screen is
                        // queued after the listener has handled the dismissal.
                        boolean pending = PrefsUtils.getBoolean2(PrefKeys.intruderPendingKey, false);

                        if(pending ) {
                            sendIntruderMessage();
                        }

                    }

                }
            }

            @Override
            public void onPromptChanged(String prompt) {

            }

            @Override
            public void onPasswordSet(String password) {

            }
        });

    }

    /**
     * Matches the number binding step for step, including the pending-intruder check.
     */
    private void bindPatternListener(AppLockPatternTotalView patternView) {

        patternView.setValidatePassWord(PrefsUtils.getString2(PrefKeys.passwordKey, ""));
        patternView.setListener(new AppLockCallback() {
            @Override
            public void onPasswordChecked(boolean correct) {
                if (!correct) captureIntruder();
                if (correct) {
                    if (AppLockView.this.listener != null) {
                        AppLockView.this.listener.onUnlock(true);
                        AppLockView.this.listener.onDismiss(true);
                        boolean pending = PrefsUtils.getBoolean2(PrefKeys.intruderPendingKey, false);

                        if(pending ) {
                            sendIntruderMessage();
                        }

                    }

                }
            }

            @Override
            public void onPromptChanged(String prompt) {

            }

            @Override
            public void onPasswordSet(String password) {

            }
        });
    }

    private AppCameraWindow cameraWindow;
    private Subscription adSubscription;
    private int failCount = 0;

    /**
     * Counts a wrong entry; the set number of them takes one intruder photo while the camera
     * window is open. Each showLockScreen starts the count again.
     */
    private void captureIntruder() {
        failCount++;
        // Example: with the setting at 3, entries one and two only raise the count, the third
        // calls takePicture, and from the fourth on the equality test fails. Without a camera
        // window the count still rises, but no photo is taken.
        if (cameraWindow != null && failCount == PrefsUtils.getInt2(PrefKeys.WRONG_PASSWORD_TIMES, PrefKeys.WRONG_PASSWORD_TIMES_DEFAULT)) {
            cameraWindow.takePicture();
        }
    }

    /**
     * Prepares one display for a package and assigns a new ad subscription and camera window on
     * each call; hideLockScreen releases them. The title is refreshed only when the package yields
     * both a name and an icon.
     */
    public void showLockScreen(String packageName) {
        failCount = 0;
        // A static field on PrefKeys, so the current package is shared across the process.
        PrefKeys.currentPackageName = packageName;
        if(!TextUtils.isEmpty(packageName)) {
            String appName = DisplayUtils.getAppName(context, packageName);
            Drawable drawable = DisplayUtils.getAppIcon(context, packageName);
            if (drawable != null && !TextUtils.isEmpty(appName)) {
                setAppInfo(drawable, appName, packageName);
            }
        }
        adView.onResume();
        appIconView.setVisibility(View.VISIBLE);
        // Events are observed on the main thread because handleAdEvent changes view visibility.
        // Errors and completion are ignored.
        adSubscription = AdEventPublisher.getInstance()
            .toObservable(AdEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<AdEvent>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(AdEvent adEvent) {
                    handleAdEvent(adEvent);
                }
            });
        AppLockWallAdManager.instance().requestAd(AppLockService.instance);
        int lockType = PrefsUtils.getInt2(PrefKeys.lockTypeKey, -1);
        boolean showHint = PrefsUtils.getBoolean2(PrefKeys.showHintKey,false);
        // With the number lock and hints both on, the existing keypad's buttons are reset for this
        // display; other lock types are not reset here.
        if(lockType ==0 && showHint) {
            if(numberView != null) {
                numberView.resetButtonView();
            }
        }
        FirebaseLogUtils.logEventWithParam("UsingThemeNew_使用主题", "themeId", String.valueOf(PrefsUtils.getInt2(PrefKeys.themeIdKey, -1)));
        FirebaseLogUtils.logEventWithParam("UnlockPage-Show", "packName",packageName);

        // Camera capture defaults to on when the setting has never been saved.
        boolean cameraEnabled = PrefsUtils.getBoolean2(PrefKeys.cameraEnabledKey, true);
        if(cameraEnabled) {
            startCameraCapture();
        }
    }

    private void startCameraCapture() {
        cameraWindow = new AppCameraWindow(getContext());
        cameraWindow.show();
    }

    /**
     * Drops the ad subscription, pauses the ad view and closes the camera window. An exception is
     * printed and skips the steps after it, so a throwing onPause leaves the camera window open.
     */
    public void hideLockScreen() {
        try {
            if(adSubscription != null && !adSubscription.isUnsubscribed()) {
                adSubscription.unsubscribe();
                adSubscription = null;
            }
            adView.onPause();

            releaseCamera();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void releaseCamera() {

        // Nulling the field keeps captureIntruder from taking photos after the window is hidden.
        if(cameraWindow != null) {
            cameraWindow.hide();
            cameraWindow = null;
        }

    }

    public boolean ready;

    /**
     * Acts only on events whose type matches the banner view name, ignoring case, and whose event
     * type is 1; the ad view then replaces the app icon.
     */
    private void handleAdEvent(AdEvent adEvent) {
        if ("Ad2WithViewpagerView".equalsIgnoreCase(adEvent.adType)) {
            switch (adEvent.eventType) {
                case 1:
                    if (adView != null) {
                        if (!adShown) {
                            adShown = true;
                            applyCustomAppInfo();
                        }
                        adView.setVisibility(View.VISIBLE);
                        appIconView.setVisibility(View.GONE);

                    }
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Only gaining focus is recorded; losing focus leaves the flag true.
        if (hasWindowFocus) {
            windowFocused = true;
        }


    }

    /**
     * Message codes that handler routes on; code 102 opens the intruder screen.
     */
    private int primaryMsgWhat = 100;
    private int secondaryMsgWhat = 101;
    private int intruderMsgWhat = 102;
    private void sendIntruderMessage() {
        handler.sendEmptyMessage(intruderMsgWhat);
    }
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == primaryMsgWhat) {
            } else if (msg.what == secondaryMsgWhat) {

            } else if(msg.what == intruderMsgWhat) {
                Intent intent = new Intent(getContext(), IntruderShowActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_ACTIVITY_CLEAR_TASK makes the intruder screen open in a
                // fresh task. The pending flag is cleared afterwards so the record is shown once.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getContext().startActivity(intent);
                AppLockService.paused = true;
                PrefsUtils.putBoolean(PrefKeys.intruderPendingKey, false);
            }
        }
    };
}
