/*
 * Static helpers that read screen size and density from the Context's resources or the default
 * display, build RectF frames, query the PackageManager for app labels, icons, versions and
 * installs, check connectivity, and start VIEW intents for web and Play Store links. Many public
 * methods are aliases that forward to one implementation, so a change in behaviour belongs in the
 * target method. Every link opener goes through openView, which either pins the intent to a fixed
 * package or lets any handler take it, and reports a failed start as false rather than throwing.
 * No state is kept beyond the constant Play Store package name.
 */
package com.dorvevio.applock.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Screen sizes, layout rectangles, package lookups, connectivity and store/browser links.
 */
public class DisplayUtils {

    /**
     * Package that openView pins Play Store intents to; when it is not installed the start fails,
     * and the callers then return false or fall back.
     */
    private static final String PLAY_PACKAGE = "com.android.vending";

    /**
     * Multiplies by the display density and adds 0.5 before the int cast, so positive results
     * round to the nearest pixel: 10.3dp at density 2.0 gives 20.6 + 0.5 = 21.1, cast to 21.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Alias of dpToPx, as are dp2px, dipToPx and convertSize below; change the rounding only in
     * dpToPx.
     */
    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int convertSize(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * Reads the resources' DisplayMetrics, which describe the app's display area and can be
     * smaller than the panel; getRealWidth gives the whole display.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDisplayWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getDisplayHeight(Context context) {
        return getScreenHeight(context);
    }

    /**
     * Fills a fresh DisplayMetrics from the default display's real metrics, so system bars are
     * counted; each call queries the WindowManager anew.
     */
    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static int getRealWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getRealHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    /** Screen height less the status bar. */
    public static int getAvailableScreenHeight(Context context) {
        // Stays 0 when the platform dimen is absent, because getIdentifier returns 0 for an
        // unknown name and the id > 0 check then skips the lookup.
        int statusBar = 0;
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBar = context.getResources().getDimensionPixelSize(id);
        }
        // With a 1920 px screen height and a 72 px status bar the result is 1848; with no status
        // bar dimen it is the full height.
        return getScreenHeight(context) - statusBar;
    }

    /**
     * Masks screenLayout down to its size bits and compares them against SIZE_LARGE, so large and
     * xlarge screens count as tablets while small, normal and undefined sizes do not.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Rect of size w x h centred on (x, y). */
    public static RectF createFrame(int x, int y, int w, int h) {
        // Halves with float division so odd sizes keep half pixels: x=100, y=50, w=40, h=20 gives
        // (80, 40, 120, 60), and w=5 spans 97.5 to 102.5.
        return new RectF(x - w / 2f, y - h / 2f, x + w / 2f, y + h / 2f);
    }

    /**
     * Same centred frame as createFrame, as are createFrameAt and makeLayoutRect; unlike makeRect,
     * (x, y) here is the centre.
     */
    public static RectF createRectF(int x, int y, int w, int h) {
        return createFrame(x, y, w, h);
    }

    public static RectF createFrameAt(int x, int y, int w, int h) {
        return createFrame(x, y, w, h);
    }

    public static RectF makeLayoutRect(int x, int y, int w, int h) {
        return createFrame(x, y, w, h);
    }

    /** Rect of size w x h with its top-left corner at (x, y). */
    public static RectF makeRect(int x, int y, int w, int h) {
        // x=10, y=20, w=30, h=40 gives left 10, top 20, right 40, bottom 60.
        return new RectF(x, y, x + w, y + h);
    }

    /** The app's label, or "" when the package is unknown. */
    public static String getAppName(Context context, String pkg) {
        // Catches every exception, not only an unknown package, so any PackageManager failure also
        // yields the empty label.
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The app's icon, or null when the package is unknown. */
    public static Drawable getAppIcon(Context context, String pkg) {
        // Looking up the icon by package name throws NameNotFoundException for an uninstalled
        // package; that and any other failure become null, which drawableToBitmap passes through.
        try {
            return context.getPackageManager().getApplicationIcon(pkg);
        } catch (Exception e) {
            return null;
        }
    }

    public static Drawable loadDrawable(Context context, String pkg) {
        return getAppIcon(context, pkg);
    }

    /**
     * Converts an icon to a Bitmap: null stays null, a BitmapDrawable that has a bitmap returns
     * that bitmap, and anything else is drawn onto a new ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, as a ColorDrawable does; the max with 1
        // turns that into a 1x1 bitmap instead of an invalid size for createBitmap.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are set before drawing so the drawable fills the bitmap; this also changes
        // the bounds of the caller's drawable.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** True when the time stored (putLong, ms) under prefKey lies less than the given minutes back. */
    public static boolean isWithinCacheTime(String prefKey, int minutes, Context context) {
        // A missing key reads as 0, which the time > 0 test treats as never cached.
        long time = PrefsUtils.getLong2(prefKey, 0L);
        long age = System.currentTimeMillis() - time;
        // age >= 0 rejects a stored time in the future, as after the clock moved back; with
        // minutes = 30, a time stored 45 minutes ago gives an age of 2,700,000 ms, which is not
        // below 1,800,000, so the result is false.
        return time > 0 && age >= 0 && age < minutes * 60 * 1000L;
    }

    /**
     * Checks connectivity only; no ad network or timing state is consulted here.
     */
    public static boolean canRequestAd(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null ConnectivityManager or no active network both give false, and so does a network
        // that exists but is not yet connected, because isConnected must be true.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Country of the JVM default locale, not of the SIM or the network; empty when the locale
     * names no country.
     */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        // getPackageInfo throws for an uninstalled package rather than returning null; the catch
        // turns that into false.
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        return isPackageInstalled(context, pkg);
    }

    /** An installed package other than this app. */
    public static boolean isLockablePackage(Context context, String pkg) {
        // pkg must not be null, because pkg.equals runs first; this order also skips the
        // PackageManager query for this app's own package.
        return !pkg.equals(context.getPackageName()) && isPackageInstalled(context, pkg);
    }

    public static String getOwnPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getSelfPackageName(Context context) {
        return getOwnPackageName(context);
    }

    /**
     * Reads this app's own versionName; a failed lookup yields an empty string.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Compares only the language part, so every zh locale matches whatever its country or script.
     */
    public static boolean isChineseLanguage() {
        return "zh".equalsIgnoreCase(Locale.getDefault().getLanguage());
    }

    /**
     * Builds an ACTION_VIEW intent for url and returns whether startActivity succeeded; every
     * opener in this class goes through here.
     */
    private static boolean openView(Context context, String url, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is required when context is not an Activity, such as the application or a
        // service; without it startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A non-null pkg limits resolution to that app, so the start fails when that app is
        // missing; null lets the system pick any handler.
        if (pkg != null) {
            intent.setPackage(pkg);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void openWebPage(Context context, String url) {
        openView(context, url, null);
    }

    public static void openUrl(Context context, String url) {
        openWebPage(context, url);
    }

    /**
     * Web details page for this app's own package, built from getPackageName.
     */
    public static String getPlayStoreUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static String getAppMarketUrl(Context context) {
        return getPlayStoreUrl(context);
    }

    /** Opens the url in Google Play; false when that fails. */
    public static boolean openWithGooglePlay(String url, Context context) {
        // Returns false when the Play Store package is absent or cannot handle the URL, and leaves
        // any fallback to the caller.
        return openView(context, url, PLAY_PACKAGE);
    }

    public static boolean openInPlayStore(String url, Context context) {
        return openWithGooglePlay(url, context);
    }

    /**
     * Passes no package, so any app that handles the URL may open it, not only a browser; the
     * result is dropped.
     */
    public static void openWithBrowser(String url, Context context) {
        openView(context, url, null);
    }

    /**
     * Goes through openWithBrowser, so the link is not pinned to the Play Store package.
     */
    public static void openPlayStoreLink(String url, Context context) {
        openWithBrowser(url, context);
    }

    /** Opens the store page of the package. */
    public static void openMarket(String pkg, Context context) {
        // First tries the market scheme inside the Play Store app; only when that start fails does
        // it open the https details page with any handler, and the result of that second attempt
        // is ignored.
        if (!openView(context, "market://details?id=" + pkg, PLAY_PACKAGE)) {
            openView(context, "https://play.google.com/store/apps/details?id=" + pkg, null);
        }
    }
}
