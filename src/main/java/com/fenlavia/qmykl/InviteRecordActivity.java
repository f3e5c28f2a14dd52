/*
 * Shows a friends screen with a tab strip over a pager. start packs three counts into the intent,
 * onCreate copies them into counts, and initViews builds one InviteRecordFragment per count plus
 * an InviteRulesFragment for the remaining title. TabLayout and ViewPager are linked both ways,
 * and a third listener restyles the custom tab views through selectTab. The screen is registered
 * with EventBus from onCreate until onDestroy, so inviterecords_update events can relabel a tab
 * only while the screen exists.
 */
package com.fenlavia.qmykl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavia.qmykl.adapter2.FragmentTabAdapter;
import com.fenlavia.qmykl.base2.InviteRecordFragment;
import com.fenlavia.qmykl.base2.InviteRulesFragment;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.eventarch.EventSubscribe;
import com.fenlavia.qmykl.util.ShapeDrawables;

import java.util.ArrayList;

/**
 * The friends screen opened from the income tab: one invite-record tab per count the tab knows
 * (direct, spread, locked friends; the tab index is the record type sent to the server) and the
 * invite rules as the last tab.
 */
public class InviteRecordActivity extends ActBase {

    /**
     * The three numbers label the tabs, and each record fragment also receives its own count
     * through newInstance.
     */
    public static void start(Context context, int inviteNum, int inviteNum2, int lockInviteNum) {
        Intent intent = new Intent(context, InviteRecordActivity.class);
        intent.putExtra("inviteNum", inviteNum);
        intent.putExtra("inviteNum2", inviteNum2);
        intent.putExtra("lockInviteNum", lockInviteNum);
        context.startActivity(intent);
    }

    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * The first counts.length titles pair with counts by index; the remaining title is the rules
     * tab, and all four titles go to FragmentTabAdapter.
     */
    String[] tabTitles = new String[]{"直邀好友", "扩散好友", "待解锁", "邀请规则"};
    /**
     * Index i is at the same time the tab position, the page position and the record type passed
     * to InviteRecordFragment.
     */
    int[] counts = new int[3];
    ArrayList<Fragment> pageFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inviterecord);
        // A missing extra defaults to 0, so that tab reads e.g. 直邀好友(0).
        counts[0] = getIntent().getIntExtra("inviteNum", 0);
        counts[1] = getIntent().getIntExtra("inviteNum2", 0);
        counts[2] = getIntent().getIntExtra("lockInviteNum", 0);
        setTitleText("我的好友");
        initViews();
        // Registered after initViews, so updateCount never runs before tabLayout is set.
        EventBus.getInstance().register(this);
    }

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        findViewById(R.id.rl_bottom).setVisibility(View.GONE);

        pageFragments = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; i++) {
            // Indexes 0 to 2 become record tabs, and index 3 becomes the rules tab.
            if (i < counts.length) {
                pageFragments.add(InviteRecordFragment.newInstance(i, counts[i]));
            } else {
                pageFragments.add(new InviteRulesFragment());
            }
            // Tabs are added in the same order as pageFragments, so tab i always matches page i.
            tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(tabText(i))));
        }

        viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), pageFragments, tabTitles));
        // Together with the next listener this keeps pager and tabs in step: a swipe selects the
        // tab, and a tap on a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // TabLayout does not style the custom views itself, so this listener swaps the text style
        // and the underline on each selection.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener was added after the tabs, so the initially selected tab 0 is styled here by
        // hand.
        selectTab(0);
    }

    private String tabText(int i) {
        // Record tabs show their count in brackets, e.g. 扩散好友 with counts[1] = 5 gives 扩散好友(5);
        // the rules tab shows its bare title.
        return i < counts.length ? tabTitles[i] + "(" + counts[i] + ")" : tabTitles[i];
    }

    private View createTabView(String title) {
        // Inflated against tabLayout without attaching, so it gets the tab strip's layout params
        // while TabLayout adds the view itself.
        View view = LayoutInflater.from(this).inflate(R.layout.view_carts_tab_item, tabLayout, false);
        ((TextView) view.findViewById(R.id.tab_content_text)).setText(title);
        // The underline is a rounded rectangle in color_24B58C, and selectTab only toggles its
        // visibility.
        view.findViewById(R.id.view_line).setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(this,
                1.0f, getResources().getColor(R.color.color_24B58C), 0.0f, 0));
        return view;
    }

    private void selectTab(int selectIndex) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // The custom view's root is cast to LinearLayout, so view_carts_tab_item must keep a
            // LinearLayout root.
            LinearLayout l = (LinearLayout) tabLayout.getTabAt(i).getCustomView();
            if (l == null) {
                continue;
            }
            ((TextView) l.findViewById(R.id.tab_content_text)).setTextAppearance(this,
                    i == selectIndex ? R.style.tablayoutFontSelected : R.style.tablayoutFontNormal);
            // INVISIBLE rather than GONE keeps the underline's space, so tab heights stay the same
            // when the selection changes.
            l.findViewById(R.id.view_line).setVisibility(i == selectIndex ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * A record list found more friends than the count it was opened with: the new number is shown
     * on that list's own tab (its record type).
     */
    @EventSubscribe(tags = "inviterecords_update")
    private void updateCount(Integer num, Integer i) {
        // A null count, or an index past the record tabs such as the rules tab's 3, is ignored.
        if (num == null || i >= counts.length) {
            return;
        }
        // The count is stored first because tabText builds the new label from counts.
        counts[i] = num;
        View tab = tabLayout.getTabAt(i).getCustomView();
        if (tab != null) {
            ((TextView) tab.findViewById(R.id.tab_content_text)).setText(tabText(i));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy, so until then an event can still update the tabs.
        EventBus.getInstance().unregister(this);
    }
}
