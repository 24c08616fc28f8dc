/*
 * Gives one page per VerticalViewFragment, indexed by position in the list passed to the
 * constructor. That list is kept as the same reference, so the caller owns it and must notify
 * after changing it.
 */
package com.quavadex.pictureproj.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quavadex.pictureproj.fragment.VerticalViewFragment;

import java.util.List;

/**
 * 功能描述： VerticalViewPager的页面适配器，每页一个VerticalViewFragment
 */
public class VerticalViewPagerAdapter extends FragmentPagerAdapter {

    private List<VerticalViewFragment> fragmentList;

    public VerticalViewPagerAdapter(FragmentManager fm, List<VerticalViewFragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
