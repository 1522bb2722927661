/*
 * Hosts the lock screen as a full-screen frame holding a wallpaper view and a pager whose only
 * page is an AppLockView. Construction registers on EventBus, inflates and binds the layout,
 * builds the page list and registers a receiver that rebuilds the lock page on the refresh
 * broadcast. show(packageName) then picks the wallpaper layout, shows the lock for that package,
 * starts the stay-time clock and fingerprint authentication, and listens for the home key;
 * release() undoes the EventBus and home-key registrations and hides the lock. Leaving by unlock,
 * by back on the home page or by the home key posts APPLOCKVIEW_REMOVE and hides the
 * LockOverlayManager.
 */
package com.dorvevio.applock.features.applock.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.common.AdEvent;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.lockscreen.FingerprintHelper;
import com.dorvevio.applock.lockscreen.LockOverlayManager;
import com.dorvevio.applock.theme.parser.BitmapBlurer;
import com.dorvevio.applock.features.games.view.LockViewPager;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplockRootView extends FrameLayout {

    /**
     * Assigned by ButterKnife.bind in init() through ApplockRootView_ViewBinding, so these fields
     * cannot be private.
     */
    @BindView(R.id.wallPaper)
    AppLockCommWallpaperView wallPaper;
    @BindView(R.id.viewPager)
    LockViewPager viewPager;

    /**
     * Page that back and show() return to; resetPages sets it to 0, the index where the lock view
     * is always inserted.
     */
    private int homePage;

    /**
     * Set by showLockView; show() dereferences it, so show() relies on construction having already
     * run showLockView.
     */
    FingerprintHelper fingerprintHelper;

    /**
     * Set at the end of show() and read by onUnlock to compute how long the lock page was on
     * screen.
     */
    private long startTime = 0;

    private PageAdapter pageAdapter;
    /**
     * When true, back on a page other than homePage is still consumed but does not switch pages.
     */
    private boolean pageSwitchBlocked;
    private Context context;
    private int wallpaperType;
    /**
     * Created and registered by show(), unregistered and cleared by release().
     */
    private HomeKeyReceiver homeKeyReceiver;
    /**
     * Backing list for PageAdapter; refreshPages keeps the current lock view at index 0.
     */
    private List<View> itemViews;
    private AppLockView lockView;

    public ApplockRootView(Context context) {
        this(context, null, 0);
    }

    public ApplockRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Order matters: the layout must be inflated before ButterKnife.bind finds its views, and
     * binding must precede resetPages because refreshPages and resetPages use wallPaper and
     * viewPager.
     */
    private void init() {
        EventBus.getDefault().register(this);
        LayoutInflater.from(context).inflate(R.layout.view_applock_root, this);
        ButterKnife.bind(this);
        resetPages();
        final RefreshReceiver refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PrefKeys.ACTION_REFRESH_LOCK_VIEW);

        // Registration is skipped when the context reports itself restricted, so refresh
        // broadcasts then never reach this view.
        if (!context.isRestricted()) {
            context.registerReceiver(refreshReceiver, filter);
        }
    }

    /**
     * On the first call pageAdapter is still null, so refreshPages does not attach it; this method
     * creates the adapter and sets it itself.
     */
    private void resetPages() {
        if (itemViews == null) {
            itemViews = new ArrayList<>();
        } else {
            itemViews.clear();
        }
        refreshPages();
        homePage = 0;

        pageAdapter = new PageAdapter();
        viewPager.setAdapter(pageAdapter);
    }

    /**
     * Rebuilds the lock page: the old lock view leaves the list, showLockView creates a new one,
     * and it goes in at index 0.
     */
    private void refreshPages() {
        if (itemViews.contains(lockView)) {
            itemViews.remove(lockView);
        }
        showLockView();
        itemViews.add(0, lockView);

        // A missing preference reads as -1, which loads the theme wallpaper; types 0 and 4 are
        // left to show(), which blurs the app icon instead.
        wallpaperType = PrefsUtils.getInt2(PrefKeys.WALLPAPER_TYPE, -1);
        if (wallpaperType != 0 &&
                wallpaperType != 4) {
            wallPaper.loadThemeWallpaper();
        }

        // Setting the adapter again, rather than notifying it, makes the pager re-instantiate its
        // pages so the new lock view replaces the old one.
        if (pageAdapter != null) {
            viewPager.setAdapter(pageAdapter);
        }
    }

    /**
     * Page objects are the views themselves, so isViewFromObject is an identity check and
     * destroyItem just detaches the view.
     */
    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return itemViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(itemViews.get(position));
            return itemViews.get(position);
        }
    }

    /**
     * Back is handled on ACTION_UP only, and that event is always consumed; other keys and back's
     * ACTION_DOWN go to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            int currentPage = viewPager.getCurrentItem();
            // While the lock view's ready flag is set, back only posts a close event and leaves
            // the page as it is.
            if (lockView != null && lockView.ready) {
                EventBus.getDefault().post(new AdEvent("TipUnlockedListView_close"));
            } else if (currentPage != homePage) {
                if (!pageSwitchBlocked) {
                    viewPager.setCurrentItem(homePage);
                }
            } else {
                goHome();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdEvent event) {
    }

    /**
     * Returns quietly if the view is unbound or the package yields no drawable; the blur and
     * layout changes are posted to the image view's message queue, and any exception is only
     * printed.
     */
    private void loadWallpaper(final String packageName) {
        if (wallPaper == null) {
            return;
        }
        final Drawable drawable = DisplayUtils.loadDrawable(context, packageName);
        if (drawable == null) {
            return;
        }
        wallPaper.getBgImageView().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap iconBitmap = DisplayUtils.drawableToBitmap(drawable);
                    if (iconBitmap == null) {
                        return;
                    }
                    Bitmap bitmap = BitmapBlurer.blur(getContext(), iconBitmap, 50);
                    if (bitmap == null) {
                        return;
                    }
                    int realWidth = DisplayUtils.getRealWidth(getContext());
                    int realHeight = DisplayUtils.getRealHeight(getContext());
                    // For a 1080x1920 screen: translationY = 384 and translationX = (960 + 384) -
                    // 540 = 804, so the view is 2160x3840 with margins of -804 on each side and
                    // -384 above and below.
                    int translationY = (int) (realHeight * 0.2f);
                    int translationX = (int) ((realHeight / 2.0f + translationY) - realWidth * 0.5);
                    try {
                        FrameLayout.LayoutParams lp = (LayoutParams) (wallPaper.getBgImageView().getLayoutParams());
                        lp.width = realWidth * 2;
                        lp.height = realHeight * 2;
                        lp.leftMargin = -translationX;
                        lp.rightMargin = -translationX;
                        lp.topMargin = -translationY;
                        lp.bottomMargin = -translationY;
                        wallPaper.getBgImageView().setLayoutParams(lp);

                        wallPaper.getBgImageView().setScaleType(ImageView.ScaleType.FIT_XY);
                        wallPaper.getBgImageView().setImageBitmap(bitmap);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(PrefKeys.ACTION_REFRESH_LOCK_VIEW)) {
                refreshPages();
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity. The false
     * passed with APPLOCKVIEW_REMOVE matches the unlocked flag that onDismiss sends.
     */
    private void goHome() {
        try {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            getContext().startActivity(home);
            EventBus.getDefault().post(new AdEvent("APPLOCKVIEW_REMOVE", false));
            LockOverlayManager.getInstance().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The EventBus and receiver steps are guarded and can repeat; lockView is used without a null
     * check, relying on init having created it.
     */
    public void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (homeKeyReceiver != null) {
            context.unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }

        lockView.hideLockScreen();

        viewPager.setSwipeLocked(false);
    }

    /**
     * The previous lock view frees its resources before being replaced. The shared
     * FingerprintHelper is then pointed at the new view's listener with no verify listener, so
     * fingerprint results reach this lock view.
     */
    public void showLockView() {
        if (lockView != null) {
            lockView.releaseResources();
            lockView = null;
        }
        lockView = new AppLockView(context);
        lockView.setAppLockerViewListener(new AppLockView.AppLockListener() {
            @Override
            public void onUnlock(boolean unlocked) {
                EventBus.getDefault().post(new AdEvent("APPLOCKVIEW_VALIDATE", unlocked));
                if (unlocked) {
                    // The elapsed milliseconds are divided as longs before rounding, so 12345 ms
                    // gives 123, then 12.3 seconds.
                    double time = Math.round((System.currentTimeMillis() - startTime) / 100) / 10.0;
                    FirebaseLogUtils.logEventWithParam("ZS-UnlockPage-StayTime", "StayTime", String.valueOf(time));
                }
            }

            @Override
            public void onDismiss(boolean unlocked) {
                EventBus.getDefault().post(new AdEvent("APPLOCKVIEW_REMOVE", unlocked));
                LockOverlayManager.getInstance().hide();
            }
        });
        lockView.loadTheme();
        fingerprintHelper = FingerprintHelper.getInstance();
        fingerprintHelper.unlockCallback = lockView.listener;
        fingerprintHelper.verifyListener = null;
    }

    /**
     * Re-registers on EventBus when an earlier release() unregistered it, so the same root view
     * can be shown again.
     */
    public void show(String packageName) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        FirebaseLogUtils.startSession(context);
        homeKeyReceiver = new HomeKeyReceiver();
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeKeyReceiver, intentFilter);

        // Types other than 0 and 4 get a screen-sized, centred image view, which undoes the
        // enlarged layout params loadWallpaper may have set. Types 0 and 4 load the blurred image
        // from packageName's icon.
        wallpaperType = PrefsUtils.getInt2(PrefKeys.WALLPAPER_TYPE, -1);
        if (wallpaperType != 0 &&
                wallpaperType != 4) {
            int width = DisplayUtils.getScreenWidth(context);
            int height = DisplayUtils.getScreenHeight(context);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            lp.gravity = Gravity.CENTER;
            wallPaper.getBgImageView().setLayoutParams(lp);
            wallPaper.getBgImageView().setScaleType(ImageView.ScaleType.FIT_XY);

        } else {
            loadWallpaper(packageName);
        }

        // Runs after the wallpaper setup, for both wallpaper branches.
        lockView.showLockScreen(packageName);


        viewPager.setCurrentItem(homePage);

        startTime = System.currentTimeMillis();
        // FingerprintHelper comes from getInstance(), so these fields are set again right before
        // startAuthentication.
        fingerprintHelper.unlockCallback = lockView.listener;
        fingerprintHelper.verifyListener = null;
        fingerprintHelper.startAuthentication();
    }


    /**
     * The system's close-system-dialogs broadcast carries a "reason" extra: "homekey" dismisses
     * the lock the way goHome does but without launching home; "recentapps" and every other reason
     * are ignored.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        EventBus.getDefault().post(new AdEvent("APPLOCKVIEW_REMOVE", false));
                        LockOverlayManager.getInstance().hide();
                    } else {
                        if (reason.equals("recentapps")) {
                        }
                    }
                }
            }
        }
    }
}
