/*
 * Checks rules that screens share through PrefsUtils, DisplayUtils and PinyinUtils under
 * Robolectric. A value written under one PrefKeys constant must read back under its alias
 * constants and through the other getter family, while look-alike keys and actions stay distinct.
 * It also covers the minute-based ad cache window, centre-based versus corner-based rectangles,
 * and how characters are classified and given section letters.
 */
package com.dorvevio.applock.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.PinyinUtils;
import com.dorvevio.applock.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    @Test
    public void valueWrittenUnderOneNameIsReadUnderItsOtherNames() {
        // the guide stores password, theme and type; the overlay and the relock screen read them
        PrefsUtils.putString(PrefKeys.PASSWORD, "enc");
        // The write uses putInt and the read uses getInt2, so this passes only if both getter
        // families see the same stored entry.
        PrefsUtils.putInt(PrefKeys.THEME_ID, 4);
        PrefsUtils.putInt(PrefKeys.LOCK_STYLE, 1);
        PrefsUtils.putBoolean(PrefKeys.GUIDE_DONE, true);
        assertEquals("enc", PrefsUtils.getString2(PrefKeys.passwordKey, ""));
        assertEquals("enc", PrefsUtils.getString(PrefKeys.KEY_PASSWORD, ""));
        assertEquals(4, PrefsUtils.getInt2(PrefKeys.themeIdKey, -1));
        assertEquals(1, PrefsUtils.getInt(PrefKeys.lockTypeKey, -1));
        assertTrue(PrefsUtils.getBoolean2(PrefKeys.KEY_IS_FIRST, false));
        // settings screens write, the service reads
        PrefsUtils.putLong(PrefKeys.LOCK_DELAY, 60000L);
        PrefsUtils.putString(PrefKeys.LOCKED_APPS, ";a.b;");
        PrefsUtils.putBoolean(PrefKeys.LOCKER_ENABLED, false);
        // The default of 30000 differs from the stored 60000, so a pass proves LOCK_DURATION
        // resolves to the same entry as LOCK_DELAY rather than falling back.
        assertEquals(60000L, PrefsUtils.getLong2(PrefKeys.LOCK_DURATION, 30000L));
        assertEquals(";a.b;", PrefsUtils.getString2(PrefKeys.LOCKED_PACKAGES, ""));
        // The default is true and the stored value false, so this fails if LOCK_ENABLED names a
        // different entry from LOCKER_ENABLED.
        assertFalse(PrefsUtils.getBoolean2(PrefKeys.LOCK_ENABLED, true));
        // look-alikes stay apart
        assertEquals("", PrefsUtils.getString2(PrefKeys.INSTALL_UNLOCKED_APPS, ""));
        assertNotEquals(PrefKeys.ACTION_THEME_CHANGED, PrefKeys.ACTION_THEME_DOWNLOADED);
        assertNotEquals(PrefKeys.ACTION_THEME_WALLPAPER_CHANGED, PrefKeys.ACTION_BLUR_BITMAP_CHANGED);
        assertNotEquals(PrefKeys.PHOTO_COUNT, PrefKeys.VIDEO_COUNT);
        // Package lists put a semicolon before and after each entry, as in ';a.b;' above, so a
        // contains check on ';name;' matches whole package names only.
        assertTrue(PrefKeys.RECOMMENDED_APPS_PRIMARY.contains(";com.whatsapp;"));
    }

    @Test
    public void adCacheWindowCountsMinutesFromTheStoredTime() {
        String key = PrefKeys.KEY_LOCK_VIEW_FB_AD_TIME;
        // With nothing stored under the key, the window is reported closed.
        assertFalse(DisplayUtils.isWithinCacheTime(key, 30, null));
        // Stores a time 45 minutes ago. That is past a 30-minute window, hence false, and inside a
        // 60-minute one, hence true, which shows the second argument is in minutes.
        PrefsUtils.putLong(key, System.currentTimeMillis() - 45 * 60 * 1000L);
        assertFalse(DisplayUtils.isWithinCacheTime(key, 30, null));
        assertTrue(DisplayUtils.isWithinCacheTime(key, 60, null));
    }

    @Test
    public void frameRectsAreCentredAndMakeRectIsCornerBased() {
        // createFrame takes a centre. Centre (180,350) with size 70x70 gives left 180-35=145, top
        // 350-35=315, right 215 and bottom 385.
        assertEquals(new RectF(145, 315, 215, 385), DisplayUtils.createFrame(180, 350, 70, 70));
        // makeRect takes the top-left corner. (30,100) plus 80x80 gives right 110 and bottom 180.
        assertEquals(new RectF(30, 100, 110, 180), DisplayUtils.makeRect(30, 100, 80, 80));
    }

    @Test
    public void sectionLetterOfChineseNameIsItsPinyinInitial() {
        // A Chinese character is typed CHINESE and mapped to the upper-case first letter of its
        // pinyin. getFirstLetter gives the same kind of letter through a second entry point.
        assertEquals(PinyinUtils.CharType.CHINESE, PinyinUtils.getCharType('微'));
        assertEquals('W', PinyinUtils.getPinyinFirstLetter('微'));
        assertEquals('X', PinyinUtils.getFirstLetter('信'));
        // Digits are NUM, and punctuation falls through to ELSE.
        assertEquals(PinyinUtils.CharType.NUM, PinyinUtils.getCharType('7'));
        assertEquals(PinyinUtils.CharType.ELSE, PinyinUtils.getCharType('!'));
    }
}
