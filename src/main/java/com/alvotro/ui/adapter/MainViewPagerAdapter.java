/*
 * Pager adapter over a fragment list owned by the caller and kept by reference, so edits to that
 * list show after notifyDataSetChanged.
 */
package com.alvotro.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页四个tab的适配器。直接使用传入的fragment列表，列表中的fragment被替换或增加后调用notifyDataSetChanged即可刷新
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public MainViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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

    /** 每个fragment实例一个id，同一位置换成新的fragment时会显示新的 */
    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags and looks up its fragments by this id, so a new instance at an
        // old position gets a new id and is created instead of reused.
        return System.identityHashCode(fragments.get(position));
    }

    /** 已经不在列表中的fragment不再显示 */
    @Override
    public int getItemPosition(Object object) {
        int index = fragments.indexOf(object);
        // POSITION_NONE makes the pager drop the page of a fragment that is no longer in the list.
        return index >= 0 ? index : POSITION_NONE;
    }
}
