/*
 * Shows the income and expense record list on top of BaseDataListActivity's paging. setupViews
 * binds the refresh layout, the list and the empty-state view, sets the list endpoint and loads
 * the first page. The overrides supply the adapter and turn each JSON array into IncomeItem rows,
 * and a pull-to-refresh resets paging and loads again.
 */
package com.fenlavia.qmykl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;
import com.fenlavia.qmykl.base.BaseDataListActivity;
import com.fenlavia.qmykl.ui.adapter.IncomeAdapter;
import com.fenlavia.qmykl.ui.model.IncomeItem;
import com.fenlavia.qmykl.util.DateFormatUtil;
import com.fenlavia.qmykl.util.DisplayUtil;
import com.fenlavia.qmykl.view.widget.EmptyStateView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordOfInComeActivity extends BaseDataListActivity {
    /**
     * 打开收支明细页面
     * @param context
     */
    public static void start(Context context, int viewPageIndex) {
        context.startActivity(new Intent(context, RecordOfInComeActivity.class)
                .putExtra("viewPageIndex", viewPageIndex));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);

        setTitleText("收支明细");

        setupViews();
    }


    /**
     * 初始化
     */
    public void setupViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        // The header container is shrunk to 1 dp, so it shows as a thin divider above the list.
        findViewById(R.id.headContainer).getLayoutParams().height = DisplayUtil.dpToPx(1.0f);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));

        emptyStateView = new EmptyStateView(findViewById(R.id.list_empty_frame));

        // setupList runs before url is assigned, and url must be set before loadMore is called.
        setupList();
        // 加载收支列表数据
        url = "https://api.app-service.example/game/api/v1/public/users/rvnExpd/list";
        loadMore();
    }

    @Override
    protected HeaderFooterAdapter createAdapter() {
        return new IncomeAdapter(this, dataList);
    }

    @Override
    protected List parseItems(JSONArray items) {
        // An item that throws while being read, such as a missing object at index i, is skipped
        // silently, so the result can be shorter than items.
        List<IncomeItem> l = new ArrayList<>();
        JSONObject item;
        for (int i = 0; i < items.length(); i++) {
            item = items.optJSONObject(i);
            try {
                // createTime is read as a millisecond value and formatted like "2020-01-31
                // 08:05:09". Missing fields fall back to the opt defaults: 0 for longs and ints,
                // "" for strings and NaN for amount.
                String time = DateFormatUtil.formatDateWithPattern(item.optLong("createTime"),"yyyy-MM-dd HH:mm:ss");
                l.add(new IncomeItem(item.optString("title"),time,item.optString("comment"), item.optDouble("amount"), item.optInt("type"), item.optInt("status")));
            }catch (Exception e){


            }
        }
        return l;
    }

    @Override
    public void onRefresh() {
        // Resetting pageIndex, hasMore and loading makes loadMore start again from the first page,
        // even if an earlier load had finished paging or was still marked as in progress.
        pageIndex = 0;
        hasMore = true;
        loading = false;
        loadMore();
    }
}
