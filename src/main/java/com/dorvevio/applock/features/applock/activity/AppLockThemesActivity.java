/*
 * Shows lock themes in two tabs, pattern themes first and number themes second, in a ViewPager
 * linked to a TabLayout. Back from the number tab returns to the pattern tab, and back from the
 * pattern tab closes the screen. The gift icon opens GiftThemesActivity.
 */
package com.dorvevio.applock.features.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.privacy.applock.plus.R;
import com.dorvevio.applock.base.FullscreenNeedPasswordActivity;
import com.dorvevio.applock.features.applock.fragment.AppLockNumBtnThemeFramgent;
import com.dorvevio.applock.features.applock.fragment.AppLockPatternThemeFramgent;
import com.dorvevio.applock.mainlock.MainPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AppLockThemesActivity extends FullscreenNeedPasswordActivity {

    private TabLayout tabLayout;

    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private ImageView mBack;

    private void initViews() {
        this.viewPager = findViewById(R.id.pager);
        this.tabLayout = findViewById(R.id.tabs);

        // The titles are used both for the tab labels and for the adapter, so their order must
        // match the fragment order below: index 0 is pattern, index 1 is number.
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.pattern_password_button));
        titles.add(getString(R.string.number_password_button));


        this.tabLayout.addTab(this.tabLayout.newTab().setText(titles.get(0)));
        this.tabLayout.addTab(this.tabLayout.newTab().setText(titles.get(1)));
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(AppLockPatternThemeFramgent.newInstance(this));
        fragments.add(AppLockNumBtnThemeFramgent.newInstance(this));
        this.pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments, titles);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Links the tabs and pages, so selecting a tab changes the page and swiping changes the
        // selected tab.
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.tabLayout.setTabsFromPagerAdapter(this.pagerAdapter);

    }

    @Override
    public void onBackPressed() {
        // Page 1 is the number theme tab; back moves to page 0 instead of closing.
        if (this.viewPager.getCurrentItem() == 1) {
            this.viewPager.setCurrentItem(0);
            return;
        }
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_themes);
        ((TextView) this.findViewById(R.id.tvTitle)).setText(R.string.themes);
        this.mBack = findViewById(R.id.ivBack);
        this.mBack.setOnClickListener(view -> onBackPressed());
        findViewById(R.id.ivGift).setOnClickListener(view -> startActivity(new Intent(this, GiftThemesActivity.class)));

        // Runs after the title, back and gift listeners are set up; initViews finds the pager and
        // tabs and builds both fragments.
        initViews();
    }
}
