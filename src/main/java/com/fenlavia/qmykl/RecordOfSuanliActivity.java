/*
 * Shows an asset-record screen with two tabs, each backed by a PropLogFragment in a ViewPager. The
 * pager and the tab bar are linked in both directions, so a swipe selects a tab and a tab tap
 * moves the pager. An extra listener restyles the custom tab views, so only the selected tab has
 * the selected text style and a visible underline. The starting tab comes from the "pageIndex"
 * intent extra.
 */
package com.fenlavia.qmykl;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavia.qmykl.adapter2.FragmentTabAdapter;
import com.fenlavia.qmykl.base2.PropLogFragment;
import com.fenlavia.qmykl.util.ShapeDrawables;

import java.util.ArrayList;

public class RecordOfSuanliActivity extends ActBase {

    TabLayout tabLayout;
    ViewPager viewPager;
    String[] tabTitles = new String[]{ "龙币明细","算力明细"};
    FragmentTabAdapter pagerAdapter;
    ArrayList<Fragment> pageFragments;
    int pageIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inviterecord);

        // The index defaults to 0 when the extra is missing.
        pageIndex = getIntent().getIntExtra("pageIndex", 0);

        setTitleText("资产明细");
        initViews();
    }

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // The shared layout's bottom bar is hidden on this screen.
        findViewById(R.id.rl_bottom).setVisibility(View.GONE);

        pageFragments = new ArrayList<>();

        Fragment pageFragment;
        for (int i = 0; i < tabTitles.length; i++) {
            // Tab 0 creates its fragment with argument 3, and tab 1 with argument 1 (i itself), so
            // the arguments are 3 and 1, not 0 and 1.
            pageFragment = PropLogFragment.newInstance(i==0?3:i);
            pageFragments.add(pageFragment);
            tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(tabTitles[i])));

        }

        // 用FragmentTabAdapter绑定ViewPager和TabLayout
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), pageFragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 1 keeps the neighbouring page alive, and with two pages both fragments stay
        // in memory.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // This listener is added after the pager link, and it only restyles the tabs; page
        // switching is done by the previous listener.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int selectIndex = tab.getPosition();
                selectTab(selectIndex);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }


            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // A non-negative index moves the pager and styles that tab. A negative one leaves the
        // pager on its first page and styles tab 0.
        if (pageIndex >= 0) {
            viewPager.setCurrentItem(pageIndex);
            selectTab(pageIndex);
        } else {
            selectTab(0);
        }
    }

    private View createTabView(String title) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_carts_tab_item, tabLayout, false);
        ((TextView) view.findViewById(R.id.tab_content_text)).setText(title);
        // Every tab's underline gets the same round-rect drawable in color_24B58C; selectTab then
        // decides which underline is visible.
        view.findViewById(R.id.view_line).setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(this,
                1.0f, getResources().getColor(R.color.color_24B58C), 0.0f, 0));
        return view;
    }

    /**
     * For each tab, the selected one gets the selected text style and a visible underline. The
     * others get the normal style and an INVISIBLE underline, which keeps its space so the tab
     * widths do not shift.
     */
    private void selectTab(int selectIndex) {
        int l = tabLayout.getTabCount();
        for (int i = 0; i < l; i++) {

            if (i != selectIndex) {
                setTabStyle(i, R.style.tablayoutFontNormal, View.INVISIBLE);
            } else {
                setTabStyle(i, R.style.tablayoutFontSelected, View.VISIBLE);
            }
        }
    }

    private void setTabStyle(int position, int style, int visibility) {
        // The custom view is assumed to be the LinearLayout inflated by createTabView. A tab with
        // no custom view is skipped.
        LinearLayout l = (LinearLayout) tabLayout.getTabAt(position).getCustomView();
        if (l != null) {
            View v;
            for (int i = 0; i < l.getChildCount(); i++) {
                v = l.getChildAt(i);
                // Children are matched by id, so only the title text and the underline change; any
                // other child is just invalidated.
                if (v.getId() == R.id.tab_content_text) {
                    ((TextView) v).setTextAppearance(this, style);
                } else if (v.getId() == R.id.view_line) {
                    v.setVisibility(visibility);
                }
                v.invalidate();

            }
            l.invalidate();
        }
    }
}
