/*
 * Shows and hides the lock screen as a full-screen overlay window in the WindowManager of
 * AppLockService.instance, using one ApplockRootView reused across calls. show binds the view to a
 * package and adds the window, hide removes and releases it, and mState stops repeated shows and
 * hides. An attach listener times each display; on detach it logs the seconds shown and resets the
 * state to DETACHED, which lets show run again. createLayoutParams builds the window parameters,
 * which the recommendation card from showRecommended shares.
 */
package com.dorvevio.applock.lockscreen;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.dorvevio.applock.features.applock.view.ApplockRecommendedView;
import com.dorvevio.applock.features.applock.view.ApplockRootView;
import com.dorvevio.applock.service.AppLockService;
import com.dorvevio.applock.utils.FirebaseLogUtils;

import java.util.Calendar;
import java.util.HashMap;

public class LockOverlayManager {
    private static LockOverlayManager mInstance = null;

    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private ApplockRootView mRootView;

    private final static int ATTACHED = 1;
    private final static int DETACHED = 0;
    private final static int SHOWING = 2;
    private final static int HIDING = 3;

    /**
     * Starts at 0, DETACHED. show sets SHOWING, hide sets HIDING, and the detach listener or a
     * failed add returns it to DETACHED.
     */
    private int mState;

    /**
     * Wall-clock time of the last attach in ms, 0 while detached.
     */
    private long attachTime = 0;

    public static LockOverlayManager getInstance() {
        if (mInstance == null) {
            synchronized (LockOverlayManager.class) {
                if (mInstance == null) {
                    mInstance = new LockOverlayManager();
                }
            }
        }
        return mInstance;
    }

    public LockOverlayManager() {
        // Precondition: AppLockService.instance must be set, since its WindowManager hosts every
        // overlay.
        mContext = AppLockService.instance;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = createLayoutParams();
        // Set before the root view is built, so a dismiss during the build reaches this instance.
        mInstance = this;
        initRootView();
    }

    private void initRootView() {
        if (mRootView != null) {
            mRootView = null;
        }

        mRootView = new ApplockRootView(mContext);
        mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // SHOWING stays set while attached, so a repeat show() returns at once.
                Calendar mCalendar = Calendar.getInstance();
                attachTime = mCalendar.getTimeInMillis();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Every detach, including one caused by hide, ends here, which is what lets show
                // run again after hiding.
                mState = DETACHED;
                Calendar mCalendar = Calendar.getInstance();
                long detachTime = mCalendar.getTimeInMillis();
                // Integer division truncates to whole seconds, e.g. 4,800 ms is logged as "4".
                long residenceTime = (detachTime - attachTime) / 1000;

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("value" , String.valueOf(residenceTime));
                FirebaseLogUtils.logEventWithMap("ResidenceTime_停留时间" , hashMap);

                attachTime = 0;
            }
        });
    }

    public void hide() {
        if (mWindowManager == null || mRootView == null) {
            return;
        }

        // A hide already in progress is not repeated, so the view is not removed twice.
        if (mState == HIDING) {
            return;
        }

        // Set before removal; the detach listener then moves the state to DETACHED.
        mState = HIDING;
        try {
            mWindowManager.removeView(mRootView);
            mRootView.release();

            // Removed a second time only if release left the view with a parent.
            if (mRootView.getParent() != null) {
                mWindowManager.removeView(mRootView);
            }
        } catch (Exception e) {
            // For example, removing a view that was never added throws; the state resets so show
            // still works.
            mState = DETACHED;
        }
    }

    public void show(String pkgName) {

        if (mState == SHOWING) {
            return;
        }
        mState = SHOWING;
        // The view is bound to pkgName before its window is added.
        mRootView.show(pkgName);
        try {
            mWindowManager.addView(mRootView, mLayoutParams);
        } catch (Exception e) {
            // Not shown (no overlay permission, say): what show bound is released and a later
            // show tries again.
            e.printStackTrace();
            mRootView.release();
            mState = DETACHED;
            return;
        }
        // Reapplies the same params to the window just added.
        mWindowManager.updateViewLayout(mRootView, mLayoutParams);
    }

    /**
     * Shows the "lock this app?" card over pkgName in a window like the lock screen's, removed
     * again when the card is dismissed.
     */
    public void showRecommended(String pkgName) {
        final ApplockRecommendedView view = new ApplockRecommendedView(mContext, pkgName);
        view.setApplockRecommendedListener(new ApplockRecommendedView.DismissListener() {
            @Override
            public void onDismiss() {
                // Each card has its own window, removed here; it is not tracked in mState, so it
                // can appear alongside the lock view.
                mWindowManager.removeView(view);
            }
        });
        mWindowManager.addView(view, mLayoutParams);
    }

    public WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.format = PixelFormat.RGBA_8888;

        // No FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCHABLE is set, so the overlay takes key focus and
        // every touch and covers the app below.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the same flags are rebuilt with hardware acceleration added.
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }


        // The window type depends on the API level: 23 and below use TYPE_TOAST, 26 and up use
        // TYPE_APPLICATION_OVERLAY, and 24 and 25 fall through to TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }


        return mLayoutParams;
    }

}
