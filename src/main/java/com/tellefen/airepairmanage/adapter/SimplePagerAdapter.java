/*
 * Pager adapter that serves fragments from a list given up front; page i is list element i, and
 * the page count is the list size.
 */
package com.tellefen.airepairmanage.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 类描述：ViewPager中的Fragment适配器
 */
public class SimplePagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public SimplePagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its FragmentManager does not already hold a
        // fragment for that position.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
