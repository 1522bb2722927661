/*
 * Adds tab titles to FragmentTabsAdapter. The fragments go to the parent, the titles stay here,
 * and page i shows titles.get(i).
 */
package com.dorvevio.applock.mainlock;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorvevio.applock.features.picturehide.FragmentTabsAdapter;

import java.util.List;

/**
 * The vault's tab adapter with tab titles: pages and titles come from the given lists, paired by index.
 */
public class MainPagerAdapter extends FragmentTabsAdapter {

    private List<String> titles;

    public MainPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm, fragments);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A titles list shorter than the page count throws IndexOutOfBoundsException here.
        return titles.get(position);
    }
}
