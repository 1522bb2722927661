/*
 * Pager adapter that serves fragments from a caller-supplied list, one page per entry in list
 * order. The list is kept by reference, so the pages follow whatever it holds when the pager asks.
 */
package com.dorvevio.applock.features.picturehide;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabsAdapter extends FragmentPagerAdapter {

	List<Fragment> fragments;

	public FragmentTabsAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
