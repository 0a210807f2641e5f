/*
 * Serves a caller-supplied list of fragments to a FragmentPagerAdapter, one page per entry in list
 * order; the list is kept by reference, so the caller's changes affect getCount.
 */
package com.vs98.tsapp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MyFragmentAdapter extends FragmentPagerAdapter {

	List<Fragment> fragments;
	public MyFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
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
