/*
 * Shows a fixed list of three social-privacy rows, built in code and drawn by SettingAdapter
 * together with the cached user's info. The rows are made once in initViews and are never loaded
 * or refreshed.
 */
package com.fenlavia.qmykl;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenlavia.qmykl.adapter.SettingAdapter;
import com.fenlavia.qmykl.bean.SettingItemBean;
import com.fenlavia.qmykl.util.DisplayUtil;
import com.fenlavia.qmykl.view.widget.EmptyStateView;

import java.util.ArrayList;
import java.util.List;

public class SocialPrivacyActivity extends ActBase {
    RecyclerView recyclerView;
    EmptyStateView emptyView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        setTitleText("社交隐私");
        initViews();
    }

    private void initViews() {
        // The list is built in code rather than fetched, so the refresh gesture is turned off on
        // the next line.
        emptyView = new EmptyStateView(findViewById(R.id.list_empty_frame));
        emptyView.setState(3);
        ((SwipeRefreshLayout) findViewById(R.id.refreshLayout)).setEnabled(false);

        View headTop = findViewById(R.id.headContainer);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setBackgroundColor(Color.WHITE);
        // Sets the header strip above the list to 10 dp, converted to pixels.
        headTop.getLayoutParams().height = DisplayUtil.dpToPx(10.0F);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<SettingItemBean> items = new ArrayList<>();
        items.add(new SettingItemBean(7, 3, false, "我的师父可见", "开启后，您的师父可以看到您的社交信息", ""));
        items.add(new SettingItemBean(8, 3, false, "我的师公可见", "开启后，您的师公可以看到您的社交信息", ""));
        // This row passes an extra false argument that the first two rows leave out.
        items.add(new SettingItemBean(9, 3, false, "我的直邀好友可见", "开启后，好友可以看到我的收益和社交信息", "", false));
        // The adapter receives the cached user together with the rows.
        SettingAdapter adapter = new SettingAdapter(this, items, app.appContext.getUserInfo());
        recyclerView.setAdapter(adapter);
    }
}
