/*
 * Supplies a fixed fragment list and optional titles to a pager, reporting every item as changed
 * so that a data change rebuilds all pages.
 */
package com.fenlavia.qmykl.adapter2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments; //每个Fragment对应一个Page
    private String[] titles;
    private long baseId = 0;

    public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        // A null list becomes empty, so isEmpty is false and getCount returns 0.
        this.fragments = fragments == null ? new ArrayList<Fragment>() : fragments;
        this.titles = titles;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((Fragment) object).getView();
    }

    @Override
    public Fragment getItem(int position) {
        return isEmpty() ? null : fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // baseId is never changed here, so ids equal positions.
        return baseId + position;
    }

    public int getCount() {
        return isEmpty() ? 0 : fragments.size();
    }

    public boolean isEmpty() {
        return fragments == null;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

    /**
     * 定制选项卡的标题
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Null titles give empty titles; an array shorter than the fragment list throws
        // ArrayIndexOutOfBoundsException.
        return titles == null ? "" : titles[position];
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            // Only a NullPointerException is swallowed; other exceptions still propagate.
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            // 忽略支持库抛出的空指针异常
        }
    }
}
