/*
 * Entry screen. When the guide flag in prefs is unset, it forwards to DefaultToSelectActivity and
 * finishes. Otherwise it builds a two-page pager (app selection, then settings) linked to a
 * TabLayout, plus three title-bar views that open the album, the intruder screen and set-up. While
 * the first page shows, the back key goes to AppSelectFragment first.
 */
package com.dorvevio.applock.mainlock;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.privacy.applock.plus.R;
import com.dorvevio.applock.base.FullscreenNeedPasswordActivity;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.applock.activity.AppLockSetUpActivity;
import com.dorvevio.applock.features.applock.activity.DefaultToSelectActivity;
import com.dorvevio.applock.features.intruder.IntruderMainActivity;
import com.dorvevio.applock.features.picturehide.PrivateAlbumActivity;
import com.dorvevio.applock.mainlock.fragments.AppSelectFragment;
import com.dorvevio.applock.mainlock.fragments.SettingsFragment;
import com.dorvevio.applock.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher. Until the first-run guide is done it opens guide step 1 instead; after that it
 * shows the apps tab and the settings tab, and its title bar opens the vault, the intruder
 * photos and the set-up screen.
 */
public class MainActivity extends FullscreenNeedPasswordActivity {

    /**
     * Stays null when onCreate returned early for the guide, which is why onKeyDown checks it.
     */
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PrefsUtils.getBoolean(PrefKeys.GUIDE_DONE, false)) {
            startActivity(new Intent(this, DefaultToSelectActivity.class));
            finish();
            // The return stops the layout and pager set-up, so nothing else runs on this finishing
            // activity.
            return;
        }
        setContentView(R.layout.activity_main);
        // The vault answers with result code 2 and the intruder screen with 4.
        findViewById(R.id.tv_album).setOnClickListener(
                v -> startActivityForResult(new Intent(this, PrivateAlbumActivity.class), 2));
        findViewById(R.id.tv_intruder).setOnClickListener(
                v -> startActivityForResult(new Intent(this, IntruderMainActivity.class), 4));
        findViewById(R.id.tv_setup).setOnClickListener(
                v -> startActivity(new Intent(this, AppLockSetUpActivity.class)));

        // Fragments and titles are filled in the same order because MainPagerAdapter pairs them by
        // index: page 0 is apps, page 1 is settings.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new AppSelectFragment());
        fragments.add(new SettingsFragment());
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.tab_apps));
        titles.add(getString(R.string.tab_settings));
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments, titles));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    /**
     * On the apps tab, back first clears a search; only back with no search left leaves.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && viewPager != null && viewPager.getCurrentItem() == 0
                && !AppSelectFragment.handleBackKey(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
