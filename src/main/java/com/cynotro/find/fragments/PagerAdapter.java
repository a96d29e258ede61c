/*
 * Feeds the main screen's ViewPager from a list of fragments: page i is the list's i-th element
 * and the page count is the list's size.
 */
package com.cynotro.find.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fornisce al ViewPager della schermata principale le sue pagine, nell'ordine della lista.
 */
public class PagerAdapter extends FragmentPagerAdapter {

	/**
	 * Kept as given, not copied.
	 */
	private final List<Fragment> fragments;

	public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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
