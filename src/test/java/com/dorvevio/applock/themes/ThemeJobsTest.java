/*
 * Drives the theme screens end to end under Robolectric against the ThemeServer that the base
 * class starts. The tests cover the gallery listing built-in and server themes, offline behaviour,
 * list caching, downloading, applying, changing lock type, custom and gift themes, and the
 * wallpaper behind lock screens. Screens are opened the way the app opens them: a view is clicked,
 * and the intent the previous activity recorded is then started, so each test follows the real
 * navigation path. ThemeManager is a singleton whose cached lists the tests read, and
 * clearInstance drops it to prove that data comes back from disk rather than from memory.
 */
package com.dorvevio.applock.themes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.applock.activity.AppLockPasswordDetailsActivity;
import com.dorvevio.applock.features.applock.activity.AppLockThemeDetailsActivity;
import com.dorvevio.applock.features.applock.activity.AppLockThemesActivity;
import com.dorvevio.applock.features.applock.activity.GiftThemeDetailsActivity;
import com.dorvevio.applock.features.applock.activity.GiftThemeToDIYPasswordActivity;
import com.dorvevio.applock.features.applock.activity.GiftThemesActivity;
import com.dorvevio.applock.features.applock.activity.PatternThemeDrawActivity;
import com.dorvevio.applock.features.applock.fragment.AppLockNumBtnThemeFramgent;
import com.dorvevio.applock.features.applock.fragment.AppLockPatternThemeFramgent;
import com.dorvevio.applock.features.applock.view.AppLockCommWallpaperView;
import com.dorvevio.applock.features.applock.view.AppLockCustomThemeItemView;
import com.dorvevio.applock.features.applock.view.AppLockPatternView;
import com.dorvevio.applock.features.applock.view.AppLockThemeItemView;
import com.dorvevio.applock.features.applock.view.AppLockThemePatternItemView;
import com.dorvevio.applock.mainlock.MainActivity;
import com.dorvevio.applock.theme.manager.ThemeManager;
import com.dorvevio.applock.theme.parser.ThemeResourceUtils;
import com.dorvevio.applock.utils.PrefsUtils;
import com.google.android.material.tabs.TabLayout;
import com.privacy.applock.plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test per theme job, driven from the screens as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class ThemeJobsTest extends ThemesTestBase {

    /**
     * Maps a mixed list of number and pattern theme models to their theme ids in list order. Any
     * element that is not AppLockNumThemeInfo is cast to AppLockPatternThemeInfo, so any other
     * type throws ClassCastException.
     */
    static List<Integer> ids(List<?> themes) {
        List<Integer> ids = new ArrayList<>();
        for (Object t : themes) {
            ids.add(t instanceof com.dorvevio.applock.features.applock.theme.model.AppLockNumThemeInfo
                    ? ((com.dorvevio.applock.features.applock.theme.model.AppLockNumThemeInfo) t).themeId
                    : ((com.dorvevio.applock.features.applock.theme.model.AppLockPatternThemeInfo) t).themeId);
        }
        return ids;
    }

    AppLockThemesActivity openGallery() throws InterruptedException {
        return openGallery(new Intent(app, AppLockThemesActivity.class));
    }

    AppLockThemesActivity openGallery(Intent intent) throws InterruptedException {
        AppLockThemesActivity gallery = start(AppLockThemesActivity.class, intent);
        // Six is the four local number themes seen in the offline test plus the two the server
        // adds (201 and 202); the pattern list also ends at six. Callers can therefore rely on the
        // full merged gallery being loaded.
        waitFor(() -> ThemeManager.getInstance().getCachedNumThemes().size() == 6
                && ThemeManager.getInstance().getCachedPatternThemes().size() == 6);
        return gallery;
    }

    /** Opens the details of a listed number theme by tapping its cell. */
    AppLockThemeDetailsActivity openNumDetails(AppLockThemesActivity gallery, int themeId) throws InterruptedException {
        // Searches every AppLockThemeItemView under the window, not only the visible rows, and
        // skips cells that have no model yet.
        for (AppLockThemeItemView cell : views(gallery.getWindow().getDecorView(), AppLockThemeItemView.class)) {
            if (cell.getModel() != null && cell.getModel().themeId == themeId) {
                cell.performClick();
                // The click only records an intent on the gallery's shadow; starting an activity
                // from that intent is what actually opens the details screen.
                return start(AppLockThemeDetailsActivity.class, nextStarted(gallery));
            }
        }
        throw new AssertionError("no cell for theme " + themeId);
    }

    @Test
    public void galleryListsBuiltInsAndServerThemesAndMarksTheOneInUse() throws Exception {
        // Theme 1 is made current so that exactly one gallery cell shows the in-use mark checked
        // below, and GUIDE_DONE is set before MainActivity starts.
        PrefsUtils.putInt(PrefKeys.CURRENT_THEME_ID, 1);
        PrefsUtils.putBoolean(PrefKeys.GUIDE_DONE, true);
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.theme_layout).performClick();
        AppLockThemesActivity gallery = openGallery(nextStarted(main));
        TabLayout tabs = gallery.findViewById(R.id.tabs);
        assertEquals("Pattern", tabs.getTabAt(0).getText().toString());
        assertEquals("PIN", tabs.getTabAt(1).getText().toString());
        // Server themes 201 and 202 come first, followed by the local themes in their own order.
        assertEquals(Arrays.asList(201, 202, 2, 1, 0, 5), ids(ThemeManager.getInstance().getCachedNumThemes()));
        assertEquals(Arrays.asList(301, 302, 3, 4, 6, 7), ids(ThemeManager.getInstance().getCachedPatternThemes()));
        for (AppLockThemeItemView cell : views(gallery.getWindow().getDecorView(), AppLockThemeItemView.class)) {
            // Only the current theme's cell (id 1) shows img_use; every other cell must be GONE,
            // not merely INVISIBLE.
            boolean inUse = cell.getModel().themeId == 1;
            assertEquals(inUse ? View.VISIBLE : View.GONE, cell.findViewById(R.id.img_use).getVisibility());
        }
        assertFalse(views(gallery.getWindow().getDecorView(), AppLockThemePatternItemView.class).isEmpty());

        // each tab's view made again on the same fragment lists the same themes
        List<Fragment> tabFragments = new ArrayList<>(gallery.getSupportFragmentManager().getFragments());
        // Keeps just the two tab fragments and drops any other fragment the manager holds.
        tabFragments.removeIf(f -> !(f instanceof AppLockPatternThemeFramgent || f instanceof AppLockNumBtnThemeFramgent));
        assertEquals(2, tabFragments.size());
        for (Fragment tab : tabFragments) {
            ListView before = tab.getView().findViewById(R.id.theme_simple_list_view);
            int rows = before.getAdapter().getCount();
            // Detaching and then attaching destroys and recreates the fragment's view but keeps
            // the fragment, so the new ListView must be rebuilt with the same number of rows.
            gallery.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
            gallery.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
            ListView again = tab.getView().findViewById(R.id.theme_simple_list_view);
            assertEquals(rows, again.getAdapter().getCount());
        }
    }

    @Test
    public void offlineGalleryShowsTheBannerAndLoadsWhenTheNetworkReturns() throws Exception {
        // Goes offline before the gallery starts, so only local themes can load.
        setOnline(false);
        AppLockThemesActivity gallery = start(AppLockThemesActivity.class, new Intent(app, AppLockThemesActivity.class));
        List<View> banners = new ArrayList<>();
        for (View v : views(gallery.getWindow().getDecorView(), View.class)) {
            if (v.getId() == R.id.network_layout) {
                banners.add(v);
                assertEquals(View.VISIBLE, v.getVisibility());
            }
        }
        // There is one banner per tab fragment, and both are visible while offline.
        assertEquals(2, banners.size());
        // Without the server, only the four local number themes are listed.
        assertEquals(4, ThemeManager.getInstance().getCachedNumThemes().size());
        setOnline(true);
        // After the shadow is switched back online, the connectivity broadcast is sent; the
        // gallery must react to it by reloading and hiding both banners.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> ThemeManager.getInstance().getCachedNumThemes().size() == 6
                && ThemeManager.getInstance().getCachedPatternThemes().size() == 6);
        for (View banner : banners) {
            assertEquals(View.GONE, banner.getVisibility());
        }
    }

    @Test
    public void theListIsCachedSoASecondVisitNeedsNoServer() throws Exception {
        openGallery().finish();
        // The first visit fetched and stored the list. The server is now stopped and the singleton
        // dropped, so the same ids in the same order on the second visit can only come from the
        // stored copy.
        server.stop();
        ThemeManager.clearInstance();
        openGallery();
        assertEquals(Arrays.asList(201, 202, 2, 1, 0, 5), ids(ThemeManager.getInstance().getCachedNumThemes()));
    }

    @Test
    public void downloadingInstallsTheThemeKeepsItAndTheButtonReadsUseIt() throws Exception {
        AppLockThemesActivity gallery = openGallery();
        AppLockThemeDetailsActivity details = openNumDetails(gallery, 201);
        // A server theme that is not yet installed offers Download, and its preview area holds a
        // single child.
        assertEquals("Download", buttonText(details));
        assertEquals(1, ((android.view.ViewGroup) details.findViewById(R.id.linearLayout)).getChildCount());
        // The HTTP client answers on the main thread, so waitFor must idle the main looper until
        // the label changes to Use it.
        details.findViewById(R.id.btn_down_or_use).performClick();
        waitFor(() -> "Use it".equals(buttonText(details)));
        // Installing unpacks the zip into theme_<id> under the theme directory and deletes the zip
        // itself.
        File dir = new File(ThemeResourceUtils.getThemeDir(), "theme_201");
        assertTrue(new File(dir, "conf.json").isFile());
        assertTrue(new File(dir, "key.png").isFile());
        assertFalse(new File(ThemeResourceUtils.getThemeDir(), "theme_201.zip").exists());
        // Dropping the singleton forces the installed theme to be found again from disk. fromType
        // 0 is the same value the merged server entry carries in ThemeRulesTest.
        ThemeManager.clearInstance();
        assertEquals(201, ThemeManager.getInstance().getNumTheme(201).themeId);
        assertEquals(0, ThemeManager.getInstance().getNumTheme(201).fromType);
    }

    @Test
    public void downloadWithoutNetworkOnlyShowsAToast() throws Exception {
        AppLockThemeDetailsActivity details = openNumDetails(openGallery(), 202);
        // The network is cut only after the details screen has opened, so the check happens at the
        // button press. The result must be a toast, an unchanged label and no installed theme.
        setOnline(false);
        details.findViewById(R.id.btn_down_or_use).performClick();
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertEquals("Download", buttonText(details));
        assertFalse(ThemeManager.getInstance().hasNumTheme(202));
    }

    @Test
    public void usingAThemeOfTheLockTypeInUseAppliesItAndItsWallpaper() throws Exception {
        // Lock style 1 is the pattern lock, since drawing a pattern sets it in the next test.
        // Theme 6 with type 1 is a pattern theme, so it matches the lock in use and applies at
        // once.
        PrefsUtils.putInt(PrefKeys.LOCK_STYLE, 1);
        PrefsUtils.putInt(PrefKeys.CURRENT_THEME_ID, 4);
        Intent intent = new Intent(app, AppLockThemeDetailsActivity.class).putExtra("type", 1).putExtra("themeId", 6);
        AppLockThemeDetailsActivity details = start(AppLockThemeDetailsActivity.class, intent);
        assertEquals("Use it", buttonText(details));
        details.findViewById(R.id.btn_down_or_use).performClick();
        assertEquals(6, PrefsUtils.getInt(PrefKeys.CURRENT_THEME_ID, -1));
        assertEquals("Theme applied", ShadowToast.getTextOfLatestToast());
        // Applying copies the theme's wallpaper to wallpaper.jpg in the theme directory, and
        // ThemeManager then reports that path.
        File wallpaper = new File(ThemeResourceUtils.getThemeDir(), "wallpaper.jpg");
        assertTrue(wallpaper.isFile());
        assertEquals(wallpaper.getPath(), ThemeManager.getInstance().getWallpaperPath());
    }

    @Test
    public void usingAPatternThemeWhileAPinIsSetAsksForAPatternFirst() throws Exception {
        // Lock style 0 with pattern theme 3 needs the lock type changed first. The button
        // therefore opens PatternThemeDrawActivity and leaves the current theme at 1 until a
        // pattern is set.
        PrefsUtils.putInt(PrefKeys.LOCK_STYLE, 0);
        PrefsUtils.putInt(PrefKeys.CURRENT_THEME_ID, 1);
        Intent intent = new Intent(app, AppLockThemeDetailsActivity.class).putExtra("type", 1).putExtra("themeId", 3);
        AppLockThemeDetailsActivity details = start(AppLockThemeDetailsActivity.class, intent);
        details.findViewById(R.id.btn_down_or_use).performClick();
        Intent next = nextStarted(details);
        assertEquals(PatternThemeDrawActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, PrefsUtils.getInt(PrefKeys.CURRENT_THEME_ID, -1));
        PatternThemeDrawActivity drawScreen = start(PatternThemeDrawActivity.class, next);
        AppLockPatternView pad = views(drawScreen.getWindow().getDecorView(), AppLockPatternView.class).get(0);
        // The same pattern is drawn twice, to enter and then confirm it. Only then do the lock
        // style become 1 and theme 3 and its wallpaper get applied.
        draw(pad, "0125");
        draw(pad, "0125");
        assertEquals(1, PrefsUtils.getInt(PrefKeys.LOCK_STYLE, -1));
        assertEquals(3, PrefsUtils.getInt(PrefKeys.CURRENT_THEME_ID, -1));
        assertTrue(new File(ThemeResourceUtils.getThemeDir(), "wallpaper.jpg").isFile());
        // The details screen sets KEY_THEME_APPLIED once it receives RESULT_OK back from the draw
        // screen.
        shadowOf(details).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(PrefsUtils.getBoolean(PrefKeys.KEY_THEME_APPLIED, false));
    }

    /** Drags a finger over the cells (row * 3 + column) of a pattern pad. */
    static void draw(AppLockPatternView view, String cells) {
        float cw = view.getWidth() / 3f, ch = view.getHeight() / 3f, x = 0, y = 0;
        long t = SystemClock.uptimeMillis();
        // The first point is a DOWN and every later point a MOVE. A final UP at the last point
        // ends the gesture, and all events share the time t.
        int action = MotionEvent.ACTION_DOWN;
        for (char c : cells.toCharArray()) {
            // Each point is the centre of its cell. On a 300x300 pad, cell 5 is column 2, row 1,
            // so x = 100 * 2.5 = 250 and y = 100 * 1.5 = 150.
            x = cw * ((c - '0') % 3 + 0.5f);
            y = ch * ((c - '0') / 3 + 0.5f);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            action = MotionEvent.ACTION_MOVE;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper by 1.5 s, so work posted with a delay after the gesture runs
        // before the next draw.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
    }

    @Test
    public void makeOnACustomThemeOpensTheCustomPinSetUpForIt() throws Exception {
        // Type 2 opens a custom theme. Its button reads Make and hands the theme id to the PIN
        // set-up screen with style 2.
        Intent intent = new Intent(app, AppLockThemeDetailsActivity.class).putExtra("type", 2).putExtra("themeId", 10);
        AppLockThemeDetailsActivity details = start(AppLockThemeDetailsActivity.class, intent);
        assertEquals("Make", buttonText(details));
        details.findViewById(R.id.btn_down_or_use).performClick();
        Intent next = nextStarted(details);
        assertEquals(AppLockPasswordDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("PASSWORD_STYLE_ID", -1));
        assertEquals(10, next.getIntExtra("PASSWORD_SHOW_THEME_ID", -1));
    }

    @Test
    public void giftThemesLeadFromTheGalleryThroughThePinCheckToTheCustomPinSetUp() throws Exception {
        AppLockThemesActivity gallery = start(AppLockThemesActivity.class, new Intent(app, AppLockThemesActivity.class));
        gallery.findViewById(R.id.ivGift).performClick();
        GiftThemesActivity gifts = start(GiftThemesActivity.class, nextStarted(gallery));
        List<AppLockCustomThemeItemView> cells = views(gifts.getWindow().getDecorView(), AppLockCustomThemeItemView.class);
        // Uses the second gift cell. Its model's themeId must travel unchanged through both
        // intents below.
        AppLockCustomThemeItemView cell = cells.get(1);
        cell.performClick();
        GiftThemeDetailsActivity details = start(GiftThemeDetailsActivity.class, nextStarted(gifts));
        android.widget.ImageView preview = (android.widget.ImageView) ((android.view.ViewGroup) details.findViewById(R.id.linearLayout)).getChildAt(0);
        // The preview image arrives asynchronously, so the test waits for its drawable before
        // reading the label and pressing Make.
        waitFor(() -> preview.getDrawable() != null);
        assertEquals("Make", ((TextView) details.findViewById(R.id.tv_down_or_use)).getText().toString());
        details.findViewById(R.id.btn_down_or_use).performClick();
        Intent next = nextStarted(details);
        assertEquals(GiftThemeToDIYPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(cell.getModel().themeId, next.getIntExtra("themeId", -1));
        // Returning RESULT_OK from the PIN check makes the details screen go on to the custom PIN
        // set-up for the same theme.
        shadowOf(details).receiveResult(next, android.app.Activity.RESULT_OK, null);
        Intent setUp = nextStarted(details);
        assertEquals(AppLockPasswordDetailsActivity.class.getName(), setUp.getComponent().getClassName());
        assertEquals(2, setUp.getIntExtra("PASSWORD_STYLE_ID", -1));
        assertEquals(cell.getModel().themeId, setUp.getIntExtra("PASSWORD_SHOW_THEME_ID", -1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWallpaperBehindTheLockScreensIsTheCurrentThemesAndFollowsAChange() throws Exception {
        PrefsUtils.putInt(PrefKeys.LOCK_STYLE, 1);
        PrefsUtils.putInt(PrefKeys.CURRENT_THEME_ID, 3);
        // applyWallpaper writes the current theme's wallpaper. The target colours below are
        // sampled from the wallpapers of themes 3 and 6.
        ThemeResourceUtils.applyWallpaper();
        Intent intent = new Intent(app, GiftThemeToDIYPasswordActivity.class).putExtra("themeId", 8);
        GiftThemeToDIYPasswordActivity screen = start(GiftThemeToDIYPasswordActivity.class, intent);
        AppLockCommWallpaperView wallpaper = screen.findViewById(R.id.blur_bg);
        waitFor(() -> near(centerColor(wallpaper), 0x173d1b));
        // The screen stays open, so the wallpaper view itself must pick up the new file after this
        // second applyWallpaper.
        PrefsUtils.putInt(PrefKeys.CURRENT_THEME_ID, 6);
        ThemeResourceUtils.applyWallpaper();
        waitFor(() -> near(centerColor(wallpaper), 0x52163a));
    }

    static int centerColor(AppLockCommWallpaperView view) {
        // Returns 0 until a drawable is set. That never comes near the non-black targets, so
        // waitFor keeps polling.
        Drawable drawable = view.getBgImageView().getDrawable();
        if (drawable == null) {
            return 0;
        }
        // Draws the drawable scaled into an 8x8 bitmap and reads pixel (4,4), which samples the
        // middle of the image.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 8, 8);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(4, 4);
    }

    /** JPEG keeps a solid colour within a few steps per channel. */
    static boolean near(int color, int rgb) {
        // Compares blue, green and red (shifts 0, 8 and 16) and ignores alpha, allowing a
        // difference of up to 6 per channel. For example, 0x1a3f1b against 0x173d1b differs by 3
        // in red and 2 in green, so it passes.
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs(((color >> shift) & 0xff) - ((rgb >> shift) & 0xff)) > 6) {
                return false;
            }
        }
        return true;
    }
}
