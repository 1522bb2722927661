/*
 * String constants used as preference keys, intent extras and broadcast actions, plus fixed
 * package lists, one int default and one mutable static for the package being unlocked. Constants
 * defined as another constant are the same key. Reading or writing through any of them reaches the
 * same stored value, and a receiver registered under one action name also gets broadcasts sent
 * under its aliases. In the package lists every name sits between two semicolons, so a search for
 * ';' + name + ';' matches whole names only.
 */
package com.dorvevio.applock.common;

/**
 * Preference keys, intent extras, broadcast actions and fixed package lists of the app, in one place.
 * Names that carry one value share one key string: the first name of each group holds the string and the
 * others point at it.
 */
public class PrefKeys {

    /** Package of the app being unlocked, for intruder records. */
    public static String currentPackageName;

    // Password (the encrypted input)
    public static final String PASSWORD = "PASSWORD";
    /**
     * Three names for one stored value: a write through KEY_PASSWORD is read back through PASSWORD
     * or passwordKey.
     */
    public static final String KEY_PASSWORD = PASSWORD;
    public static final String passwordKey = PASSWORD;

    // A password has been set
    public static final String PASSWORD_SET = "PASSWORD_SET";
    /**
     * KEY_RELOCK_ON_RETURN below is this same string, so the relock behaviour follows the
     * password-set flag and has no value of its own.
     */
    public static final String KEY_PASSWORD_SET = PASSWORD_SET;
    // the app's own screens ask for the password on return from the background once one is set
    public static final String KEY_RELOCK_ON_RETURN = PASSWORD_SET;

    // Current theme id
    public static final String CURRENT_THEME_ID = "CURRENT_THEME_ID";
    /**
     * Every name from here to WALLPAPER_TYPE is the string "CURRENT_THEME_ID". Whether it is used
     * as a preference key or as an extra name, the values it labels share one slot.
     */
    public static final String THEME_ID = CURRENT_THEME_ID;
    public static final String KEY_THEME_ID = CURRENT_THEME_ID;
    public static final String KEY_CURRENT_THEME_ID = CURRENT_THEME_ID;
    public static final String themeIdKey = CURRENT_THEME_ID;
    public static final String PASSWORD_EXTRA = CURRENT_THEME_ID;
    public static final String PASSWORD_PROTECTION_MODE = CURRENT_THEME_ID;
    public static final String KEY_LOCK_TYPE = CURRENT_THEME_ID;
    public static final String WALLPAPER_TYPE = CURRENT_THEME_ID;

    // Lock type: 0 number, 1 pattern, 2 custom
    public static final String LOCK_STYLE = "LOCK_STYLE";
    /**
     * All eight names in this group are the LOCK_STYLE string. The stored value keeps the 0/1/2
     * meaning given above, whichever name wrote it.
     */
    public static final String KEY_PASSWORD_STYLE = LOCK_STYLE;
    public static final String lockTypeKey = LOCK_STYLE;
    public static final String KEY_PASSWORD_TYPE = LOCK_STYLE;
    public static final String LOCK_TYPE = LOCK_STYLE;
    public static final String PASSWORD_TYPE = LOCK_STYLE;
    public static final String CURRENT_THEME_TYPE = LOCK_STYLE;
    public static final String KEY_LOCK_ID = LOCK_STYLE;

    // Lock on (the service locks apps)
    public static final String LOCK_ENABLED = "LOCK_ENABLED";
    /**
     * Turning the lock on or off through any of these names changes the same preference.
     */
    public static final String LOCKER_ENABLED = LOCK_ENABLED;
    public static final String LOCK_SERVICE_ON = LOCK_ENABLED;
    public static final String KEY_SERVICE_ON = LOCK_ENABLED;

    // First-run guide finished
    public static final String GUIDE_FINISHED = "GUIDE_FINISHED";
    /**
     * KEY_IS_FIRST and LOCK_INITIALIZED are also the GUIDE_FINISHED string, so they read back the
     * guide flag itself.
     */
    public static final String GUIDE_DONE = GUIDE_FINISHED;
    public static final String GUIDE_LOCK_SUCCESS = GUIDE_FINISHED;
    public static final String LOCK_INITIALIZED = GUIDE_FINISHED;
    public static final String KEY_IS_FIRST = GUIDE_FINISHED;

    // Relock mode: 0 every time, 1 until screen off, 2 after a delay
    public static final String LOCK_MODE = "LOCK_MODE";

    // Relock delay in ms
    public static final String LOCK_DELAY = "LOCK_DELAY";
    /**
     * LOCK_DURATION and LOCK_DELAY are one key, so the value is in milliseconds under either name.
     */
    public static final String LOCK_DURATION = LOCK_DELAY;

    // Random number keypad
    public static final String RANDOM_KEYBOARD = "RANDOM_KEYBOARD";
    /**
     * showHintKey is the RANDOM_KEYBOARD string, so whatever it stores is the random keypad
     * setting.
     */
    public static final String showHintKey = RANDOM_KEYBOARD;

    /**
     * AppLockPatternView reads this key once, when the view is built, with true as the default, to
     * decide whether the joining line is drawn.
     */
    public static final String SHOW_LINE = "SHOW_LINE";

    // Intruder photo on
    public static final String TAKE_PHOTO_ENABLED = "TAKE_PHOTO_ENABLED";
    public static final String KEY_INTRUDER_ENABLED = TAKE_PHOTO_ENABLED;
    public static final String cameraEnabledKey = TAKE_PHOTO_ENABLED;

    // Wrong entries before an intruder photo
    public static final String WRONG_PASSWORD_TIMES = "WRONG_PASSWORD_TIMES";
    public static final String KEY_INTRUDER_ATTEMPTS = WRONG_PASSWORD_TIMES;
    /**
     * The default is three wrong entries. DEFAULT_INTRUDER_ATTEMPTS is this same int, so changing
     * the literal changes both.
     */
    public static final int WRONG_PASSWORD_TIMES_DEFAULT = 3;
    public static final int DEFAULT_INTRUDER_ATTEMPTS = WRONG_PASSWORD_TIMES_DEFAULT;

    // Break-in count
    public static final String INTRUDER_COUNT = "INTRUDER_COUNT";
    /**
     * KEY_INTRUDER_COUNT and BREAK_IN_COUNT are the same count under other names.
     */
    public static final String KEY_INTRUDER_COUNT = INTRUDER_COUNT;
    public static final String BREAK_IN_COUNT = INTRUDER_COUNT;

    // A new intruder record waits to be shown
    public static final String HAS_INTRUDER = "HAS_INTRUDER";
    /**
     * intruderPendingKey is the same flag as HAS_INTRUDER.
     */
    public static final String intruderPendingKey = HAS_INTRUDER;

    // Vault counters
    public static final String PHOTO_COUNT = "PHOTO_COUNT";
    /**
     * HIDDEN_PICTURE_COUNT and PHOTO_COUNT are one key, and HIDE_VIDEO_FOLDER_COUNT is
     * VIDEO_COUNT. FILES_COUNT has no alias.
     */
    public static final String HIDDEN_PICTURE_COUNT = PHOTO_COUNT;
    public static final String VIDEO_COUNT = "VIDEO_COUNT";
    public static final String HIDE_VIDEO_FOLDER_COUNT = VIDEO_COUNT;
    public static final String FILES_COUNT = "FILES_COUNT";

    // Last chosen system folder
    public static final String SYSTEM_FOLDER_POSITION = "SYSTEM_FOLDER_POSITION";
    /**
     * SELECTED_FOLDER_POSITION shares the system folder key. The video folder keeps a separate
     * pair of names below.
     */
    public static final String SELECTED_FOLDER_POSITION = SYSTEM_FOLDER_POSITION;
    public static final String VIDEO_FOLDER_POSITION = "VIDEO_FOLDER_POSITION";
    public static final String LAST_VIDEO_FOLDER_POSITION = VIDEO_FOLDER_POSITION;

    // Locked apps ";a;b;"
    public static final String LOCKED_PACKAGES = "LOCKED_PACKAGES";
    /**
     * Four names for one locked-apps string. Its ';a;b;' form lets a search for ';' + name + ';'
     * find a package without matching part of a longer name: for example, ';com.a;' is not found
     * inside ';com.ab;'.
     */
    public static final String LOCKED_APPS = LOCKED_PACKAGES;
    public static final String KEY_LOCKED_PACKAGES = LOCKED_PACKAGES;
    public static final String lockedAppsKey = LOCKED_PACKAGES;

    // Selected apps
    public static final String KEY_SELECTED_PACKAGES = "SELECTED_PACKAGES";
    /**
     * selectedAppsKey is the same key as KEY_SELECTED_PACKAGES.
     */
    public static final String selectedAppsKey = KEY_SELECTED_PACKAGES;

    // Installed recommended apps waiting for a prompt
    public static final String PENDING_RECOMMENDED_APPS = "PENDING_RECOMMENDED_APPS";
    /**
     * PENDING_APPS is the same key as PENDING_RECOMMENDED_APPS.
     */
    public static final String PENDING_APPS = PENDING_RECOMMENDED_APPS;

    /**
     * These four each have their own string, and no other constant here points at them.
     */
    public static final String INSTALL_LOCKED_APPS = "INSTALL_LOCKED_APPS";
    public static final String INSTALL_UNLOCKED_APPS = "INSTALL_UNLOCKED_APPS";
    public static final String KEY_DEFAULT_LOCK_PACKAGES = "DEFAULT_LOCK_PACKAGES";
    public static final String KEY_MESSENGER_PACKAGES = "MESSENGER_PACKAGES";

    // Recommended packages (content, each list starts and ends with ';')
    public static final String RECOMMEND_APPS_PRIMARY = ";com.whatsapp;com.facebook.katana;com.facebook.orca;"
            + "com.instagram.android;com.snapchat.android;com.tencent.mm;jp.naver.line.android;"
            + "org.telegram.messenger;com.viber.voip;com.twitter.android;";
    /**
     * Like PRIMARY, this list starts and ends with ';', so each entry can be found with the ';' +
     * name + ';' search.
     */
    public static final String RECOMMEND_APPS_SECONDARY = ";com.android.mms;com.google.android.apps.messaging;"
            + "com.android.contacts;com.google.android.contacts;com.android.gallery3d;"
            + "com.google.android.apps.photos;com.google.android.gm;com.android.email;";
    public static final String RECOMMEND_APPS_TERTIARY = ";com.android.vending;com.android.settings;"
            + "com.google.android.youtube;com.android.chrome;com.skype.raider;com.zhiliaoapp.musically;";
    public static final String RECOMMENDED_APPS_PRIMARY = RECOMMEND_APPS_PRIMARY;
    public static final String RECOMMENDED_APPS_SECONDARY = RECOMMEND_APPS_SECONDARY;
    public static final String RECOMMENDED_APPS_TERTIARY = RECOMMEND_APPS_TERTIARY;
    /**
     * PRIMARY ends with ';' and SECONDARY starts with one, so joining them leaves ';;' at each
     * seam, as in 'twitter.android;;com.android.mms'. A ';' + name + ';' search still matches
     * every entry.
     */
    public static final String RECOMMENDED_PACKAGES = RECOMMEND_APPS_PRIMARY + RECOMMEND_APPS_SECONDARY
            + RECOMMEND_APPS_TERTIARY;
    /**
     * UNLOCKED_PACKAGES is this same joined list, not a separate one.
     */
    public static final String UNLOCKED_PACKAGES = RECOMMENDED_PACKAGES;

    // Theme list position, logged as a label
    public static final String KEY_THEME_POSITION = "THEME_POSITION";
    /**
     * DIY_THEME_POSITION and KEY_THEME_LABEL both store under the THEME_POSITION key.
     */
    public static final String DIY_THEME_POSITION = KEY_THEME_POSITION;
    public static final String KEY_THEME_LABEL = KEY_THEME_POSITION;

    public static final String KEY_THEME_APPLIED = "THEME_APPLIED";
    public static final String KEY_THEME_FLAG = "THEME_FLAG";
    public static final String KEY_PATTERN_THEME_FLAG = "PATTERN_THEME_FLAG";
    /**
     * Each key in this run has its own string, and no alias points at any of them.
     */
    public static final String TIP_SHOWN = "TIP_SHOWN";
    public static final String KEY_WALLPAPER_BLUR = "WALLPAPER_BLUR";
    public static final String WALLPAPER_FROM_ASSETS = "WALLPAPER_FROM_ASSETS";
    public static final String WINDOW_PERMISSION_SET = "WINDOW_PERMISSION_SET";
    public static final String viewSetupKey = "VIEW_SETUP";

    public static final String LAST_NOTICE_TIME = "LAST_NOTICE_TIME";
    public static final String NOTICE_CANCEL_COUNT = "NOTICE_CANCEL_COUNT";
    public static final String SHOW_NOTICE_PENDING = "SHOW_NOTICE_PENDING";
    public static final String SHOW_UNINSTALL_TIP = "SHOW_UNINSTALL_TIP";
    public static final String SHOW_PHOTO_UNINSTALL_TIP = "SHOW_PHOTO_UNINSTALL_TIP";
    public static final String STATS_DAY = "STATS_DAY";
    public static final String PAID_USER = "PAID_USER";
    public static final String PAID_CHECK_TIME = "PAID_CHECK_TIME";

    // Ad timestamps (ms)
    public static final String KEY_LOCK_VIEW_ADMOB_AD_TIME = "LOCK_VIEW_ADMOB_AD_TIME";
    /**
     * This and the next three keys hold millisecond times, one key per ad slot.
     */
    public static final String KEY_LOCK_VIEW_FB_AD_TIME = "LOCK_VIEW_FB_AD_TIME";
    public static final String KEY_THEME_DETAILS_AD_LOADED_TIME = "THEME_DETAILS_AD_LOADED_TIME";
    public static final String KEY_THEME_DETAILS_AD_REQUEST_TIME = "THEME_DETAILS_AD_REQUEST_TIME";
    /**
     * A separate flag key, not a time, despite sitting among the time keys.
     */
    public static final String KEY_THEME_DETAILS_AD_DISABLED = "THEME_DETAILS_AD_DISABLED";

    // Cache keys of the theme lists
    public static final String NUM_THEME_CACHE_KEY = "NUM_THEME_CACHE";
    /**
     * This differs from NUM_THEME_CACHE_KEY, so the number and pattern theme lists are cached
     * under different names.
     */
    public static final String KEY_PATTERN_THEME_CACHE = "PATTERN_THEME_CACHE";

    // Intent extra
    public static final String EXTRA_FROM_NOTIFICATION = "FROM_NOTIFICATION";
    /**
     * FROM_NOTIFICATION and EXTRA_FROM_NOTIFICATION name the same extra.
     */
    public static final String FROM_NOTIFICATION = EXTRA_FROM_NOTIFICATION;

    // Broadcast actions
    public static final String ACTION_THEME_CHANGED = "com.dorvevio.applock.ACTION_THEME_CHANGED";
    /**
     * ACTION_REFRESH_LOCK_VIEW, ACTION_THEME_UPDATE and ACTION_THEME_REFRESH are the theme-changed
     * action itself, so one broadcast reaches receivers registered under any of the four names.
     */
    public static final String ACTION_REFRESH_LOCK_VIEW = ACTION_THEME_CHANGED;
    public static final String ACTION_THEME_UPDATE = ACTION_THEME_CHANGED;
    public static final String ACTION_THEME_REFRESH = ACTION_THEME_CHANGED;
    /**
     * This action has its own string and does not reach receivers of the theme-changed action.
     */
    public static final String ACTION_THEME_DOWNLOADED = "com.dorvevio.applock.ACTION_THEME_DOWNLOADED";
    public static final String ACTION_THEME_WALLPAPER_CHANGED = "com.dorvevio.applock.ACTION_WALLPAPER_CHANGED";
    /**
     * WALLPAPER_CHANGED_ACTION is the same action as ACTION_THEME_WALLPAPER_CHANGED.
     */
    public static final String WALLPAPER_CHANGED_ACTION = ACTION_THEME_WALLPAPER_CHANGED;
    public static final String ACTION_BLUR_BITMAP_CHANGED = "com.dorvevio.applock.ACTION_BLUR_BITMAP_CHANGED";
    // The pads' settings (vibrate, random keys, show line) take effect when the lock view is rebuilt
    public static final String SETTINGS_CHANGED_ACTION = ACTION_REFRESH_LOCK_VIEW;
}
