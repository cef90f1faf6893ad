/*
 * Serves a fixed list of fragments to a view pager, returning the fragment at each page position
 * and the list size as the page count.
 */
package com.velronex.guide.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment ListPager Adapter
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();

    public FragmentListPagerAdapter(List<Fragment> list, FragmentManager fm) {
        super(fm);
        // A null list leaves the empty default in place, so getCount returns zero instead of
        // throwing; a non-null list is kept by reference.
        if (list != null) {
            fragments = list;
        }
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
