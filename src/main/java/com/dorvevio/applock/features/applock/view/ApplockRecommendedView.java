/*
 * Shows a prompt offering to lock one app, filling in the app's icon and name from its package
 * name. The lock button, the close icon, the Back key and the Home key each end in the dismiss
 * listener. Choosing to lock adds the package to the stored locked and selected lists and
 * broadcasts that the selection changed. A receiver for the close-system-dialogs broadcast is
 * registered when the view is built and unregistered when it leaves the window.
 */
package com.dorvevio.applock.features.applock.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.PrefsUtils;

public class ApplockRecommendedView extends FrameLayout {
    public String packageName;
    public Context context;
    public TextView appNameView;
    public ImageView appIconView;
    public ImageView notLockIcon;
    public Button lockButton;
    public Button notLockButton;
    public RelativeLayout tipLayout;
    /**
     * Without a package, the prompt keeps the icon and text from its layout.
     */
    public ApplockRecommendedView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Takes the package before initView binds its icon and name.
     */
    public ApplockRecommendedView(Context context, String packageName) {
        super(context);
        this.context = context;
        this.packageName = packageName;
        initView();
    }

    public interface  DismissListener {
        void  onDismiss();
    }

    /**
     * Public and may be null; a Back press clears it after use, while the clicks and the Home key
     * leave it set.
     */
    public DismissListener dismissListener;

    public void setApplockRecommendedListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public ApplockRecommendedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Both clicks first make the close icon and the lock button unclickable, so a second tap
     * cannot repeat the action.
     */
    private void bindClickListeners() {


        notLockIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notLockIcon.setClickable(false);
                lockButton.setClickable(false);
                if(dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });

        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notLockIcon.setClickable(false);
                lockButton.setClickable(false);
                FirebaseLogUtils.logEventWithParam("ZS-Outside-RemindLock-Success", "pkgName", packageName);
                // The package is saved before the dismissal, so the stored lists are updated even
                // if the listener removes the view.
                saveLockedApp(packageName);
                if(dismissListener != null) {
                    dismissListener.onDismiss();
                }

            }
        });
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.applock_recommended, this);
        notLockButton = findViewById(R.id.bt_not_lock);
        lockButton = findViewById(R.id.bt_ok_lock);
        // The lock button takes focus when the prompt is built.
        findViewById(R.id.bt_ok_lock).requestFocus();

        tipLayout = findViewById(R.id.rl_tip_lock);
        appIconView = findViewById(R.id.iv_app_icon);
        appNameView = findViewById(R.id.tv_app_name);
        notLockIcon = findViewById(R.id.iv_not_lock);


        // packageName is still null when built through the other two constructors, so this block
        // is skipped.
        if (!TextUtils.isEmpty(packageName)) {
            String appName = DisplayUtils.getAppName(context, packageName);
            Drawable drawable = DisplayUtils.getAppIcon(context, packageName);
            if (drawable != null && !TextUtils.isEmpty(appName)) {
                appIconView.setImageDrawable(drawable);
                // The string resource is a format that takes the app name and is then parsed as
                // HTML for styling.
                appNameView.setText(Html.fromHtml(String.format(getResources().getString(R.string.appname_lock_recommends), appName)));
            }
        }
        bindClickListeners();

        homeKeyReceiver = new HomeKeyReceiver();

        IntentFilter intentfilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        // Registered on every build; onDetachedFromWindow unregisters it and swallows the error if
        // unregistering fails.
        getContext().registerReceiver(homeKeyReceiver, intentfilter);

        FirebaseLogUtils.logEventWithParam("ZS-Outside-RemindLock-Show", "pkgName",packageName);

    }

    public HomeKeyReceiver homeKeyReceiver;

    class HomeKeyReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // The broadcast carries a reason extra, and only the homekey reason dismisses;
                // other reasons are ignored.
                if ((reason != null) && (reason.equals("homekey"))) {

                    if(dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            getContext().unregisterReceiver(homeKeyReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The listener is cleared, so Back dismisses only once.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_UP)
                && (this.dismissListener != null)) {
            this.dismissListener.onDismiss();
            this.dismissListener = null;
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Each list is one string of package names, each ending in ';'. The locked list gets the
     * package appended even if it is already present. The selected list, which defaults to ';',
     * has an earlier entry removed before appending. Example: selected ';a;b;' with 'a' becomes
     * ';b;' and then ';b;a;'.
     */
    private void saveLockedApp(String pkgName) {

        String locked = PrefsUtils.getString2(PrefKeys.lockedAppsKey, "");//所有锁定的app

        locked += pkgName + ";";

        PrefsUtils.putString(PrefKeys.lockedAppsKey, locked);

        String selectedStr = PrefsUtils.getString2(PrefKeys.selectedAppsKey, ";");//所有选中的app

        if (selectedStr.contains(pkgName + ";")) {
            selectedStr = selectedStr.replace(pkgName + ";", "");
        }

        selectedStr += pkgName + ";";

        PrefsUtils.putString(PrefKeys.selectedAppsKey, selectedStr);

        // A broadcast with a custom action, so receivers of that action learn that the selection
        // changed.
        Intent intent = new Intent("SelectAppForLockDone");
        context.sendBroadcast(intent);


    }
}
