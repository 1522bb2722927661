/*
 * Checks the rules and error paths under the theme screens. The cases are: one download at a time,
 * refusing a file that is not a theme zip, gift pattern downloads that install only on success,
 * merging a server list with local themes, choosing the list host, and laying out a pattern row
 * that starts with the default theme. Tests add entries to ThemeManager's cached lists directly
 * before opening a details screen, so each case can point a theme at any URL. One test runs its
 * own HttpServer to hold a download open.
 */
package com.dorvevio.applock.themes;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvevio.applock.features.applock.activity.AppLockThemeDetailsActivity;
import com.dorvevio.applock.features.applock.activity.GiftThemeDetailsActivity;
import com.dorvevio.applock.features.applock.theme.model.AppLockNumThemeInfo;
import com.dorvevio.applock.features.applock.theme.model.AppLockPatternThemeInfo;
import com.dorvevio.applock.features.applock.view.AppLockThemePatternItemView;
import com.dorvevio.applock.lockscreen.theme.ThemePatternAdapter;
import com.dorvevio.applock.theme.manager.ThemeManager;
import com.dorvevio.applock.theme.parser.NumThemeParser;
import com.dorvevio.applock.theme.parser.PatternThemeParser;
import com.privacy.applock.plus.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules and error paths the theme jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ThemeRulesTest extends ThemesTestBase {

    /**
     * Adds a number theme entry with the given zip URL to the manager's cached list before the
     * screen starts, so the entry is there when the screen is opened with that themeId. Type 0
     * selects number themes.
     */
    AppLockThemeDetailsActivity numDetails(int themeId, String zipUrl) {
        AppLockNumThemeInfo entry = new AppLockNumThemeInfo();
        entry.themeId = themeId;
        entry.zipUrl = zipUrl;
        ThemeManager.getInstance().getCachedNumThemes().add(entry);
        Intent intent = new Intent(app, AppLockThemeDetailsActivity.class).putExtra("type", 0).putExtra("themeId", themeId);
        return start(AppLockThemeDetailsActivity.class, intent);
    }

    @Test
    public void aSecondPressWhileDownloadingAsksToCancelAndStartsNoSecondDownload() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, which getAddress reads back. Each request is
        // counted and then held until the latch is released or 10 s pass, so the first download
        // stays in flight.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            requests.incrementAndGet();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            // After the hold, it answers 404 with no body, so the held download ends without
            // installing anything.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        // A cached thread pool serves a second request while the first is blocked. A duplicate
        // download would therefore raise the count instead of waiting in a queue.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.start();
        try {
            AppLockThemeDetailsActivity details = numDetails(250, "http://127.0.0.1:" + slow.getAddress().getPort() + "/250.zip");
            View button = details.findViewById(R.id.btn_down_or_use);
            button.performClick();
            // The visible progress bar shows the first request is under way before the second
            // press.
            waitFor(() -> details.findViewById(R.id.round_corner_progressbar).getVisibility() == View.VISIBLE);
            assertEquals("Downloading…", buttonText(details));
            button.performClick();
            // The second press shows a cancel dialog instead of starting another download.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Gives any second request time to reach the server before the count is read.
            Thread.sleep(300);
            assertEquals(1, requests.get());
        } finally {
            // Releasing the latch in finally lets the held handler return, so the server can stop
            // even when an assertion fails.
            release.countDown();
            slow.stop(0);
        }
    }

    @Test
    public void aDownloadThatIsNoThemeZipInstallsNothing() throws Exception {
        // Points the theme at the server's JPEG preview: a valid download that is not a zip.
        AppLockThemeDetailsActivity details = numDetails(260, server.baseUrl() + "/applocker/theme/num/201/preview.jpg");
        details.findViewById(R.id.btn_down_or_use).performClick();
        // There is no change to wait for here, so settle waits a fixed time. Afterwards the bar
        // must be INVISIBLE and the label back at Download.
        settle(1500);
        assertEquals(View.INVISIBLE, details.findViewById(R.id.round_corner_progressbar).getVisibility());
        assertEquals("Download", buttonText(details));
        assertFalse(ThemeManager.getInstance().hasNumTheme(260));
    }

    @Test
    public void giftPatternDownloadInstallsOnSuccessOnly() throws Exception {
        AppLockPatternThemeInfo entry = new AppLockPatternThemeInfo();
        entry.themeId = 301;
        // The first attempt uses the 399.zip URL for theme 301. It must install nothing and leave
        // the label at Download.
        entry.zipUrl = server.baseUrl() + "/applocker/theme/pattern/399.zip";
        ThemeManager.getInstance().getCachedPatternThemes().add(entry);
        Intent intent = new Intent(app, GiftThemeDetailsActivity.class).putExtra("type", 1).putExtra("themeId", 301);
        GiftThemeDetailsActivity details = start(GiftThemeDetailsActivity.class, intent);
        details.findViewById(R.id.btn_down_or_use).performClick();
        settle(1500);
        assertEquals("Download", buttonText(details));
        assertFalse(ThemeManager.getInstance().hasPatternTheme(301));

        // The same entry object is changed in place, and the next press on the same screen must
        // download from the new URL and install the theme.
        entry.zipUrl = server.baseUrl() + "/applocker/theme/pattern/301.zip";
        details.findViewById(R.id.btn_down_or_use).performClick();
        waitFor(() -> "Use it".equals(buttonText(details)));
        assertEquals(0, ThemeManager.getInstance().getPatternTheme(301).fromType);
    }

    @Test
    public void aServerListUsesTheLocalCopyOfKnownThemesAndIsIgnoredUnlessStatusIsOne() throws Exception {
        // The copy must still hold its three entries after the merge, so the merge builds a new
        // list rather than adding to this one.
        ArrayList<AppLockNumThemeInfo> mine = new ArrayList<>(ThemeManager.getInstance().getNumThemes());
        JSONObject list = new JSONObject("{\"status\":1,\"data\":[{\"themeId\":2},"
                + "{\"themeId\":240,\"iconUrl\":\"http://x/p.jpg\",\"zipUrl\":\"http://x/240.zip\",\"version\":\"3\"}]}");
        ArrayList<AppLockNumThemeInfo> merged = NumThemeParser.mergeThemeList(mine, list);
        // A server entry whose id is already local is replaced by the local object itself
        // (assertSame), not by a copy built from the JSON.
        assertSame(ThemeManager.getInstance().getNumTheme(2), merged.get(0));
        assertEquals("http://x/240.zip", merged.get(1).zipUrl);
        // A new id keeps its server URLs and gets fromType 0.
        assertEquals(0, merged.get(1).fromType);
        assertEquals(3, mine.size());
        // A status of 0 makes the merge return null, so callers must treat null as no usable list.
        assertNull(NumThemeParser.mergeThemeList(mine, list.put("status", 0)));
    }

    @Test
    public void theListHostIsTheSettingElseTheCountrysCdnHost() {
        // With the THEME_SERVER system property set by the base class, the list URL is that base
        // URL followed by the fixed list path.
        assertEquals(server.baseUrl() + "/applocker/theme/theme_num_list.json", NumThemeParser.buildListUrl());
        // Once the property is cleared, the host depends on the default locale. The locale is
        // JVM-wide, so finally restores it.
        System.clearProperty(NumThemeParser.THEME_SERVER);
        Locale before = Locale.getDefault();
        try {
            // The China locale selects the CN CDN host and the US locale the other host. Both
            // parsers follow the same rule and differ only in the list file name.
            Locale.setDefault(Locale.CHINA);
            assertEquals("https://cdn.dl.themecdn-cn.example/applocker/theme/theme_pattern_list.json", PatternThemeParser.buildListUrl());
            Locale.setDefault(Locale.US);
            assertEquals("https://cdn.dl.themecdn.example/applocker/theme/theme_num_list.json", NumThemeParser.buildListUrl());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aPatternRowHoldingTheDefaultPatternThemeGetsARowViewShowingItsFirstTheme() {
        AppLockPatternThemeInfo defaultTheme = new AppLockPatternThemeInfo();
        // The row's first entry has themeId -1000000, the default pattern theme. The first item
        // view must still show theme 3, and the second item's container must be visible.
        defaultTheme.themeId = -1000000;
        AppLockPatternThemeInfo theme3 = ThemeManager.getInstance().getPatternTheme(3);
        ThemePatternAdapter adapter = new ThemePatternAdapter(app, new ArrayList<>(Arrays.asList(defaultTheme, theme3)));
        // A null convertView makes the adapter build a fresh row.
        View row = adapter.getView(0, null, new FrameLayout(app));
        java.util.List<AppLockThemePatternItemView> items = views(row, AppLockThemePatternItemView.class);
        assertSame(theme3, items.get(0).getModel());
        assertEquals(View.VISIBLE, ((View) items.get(1).getParent()).getVisibility());   // its container, shown for a second entry
    }
}
