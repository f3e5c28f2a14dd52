/*
 * Shows how one treasure issue's lucky code was settled. The GiftItem in the launching intent
 * supplies the issue id, and one GET for the award detail fills four title/value rows in the list
 * and three text fields in a footer view. initViews wires the inherited list fields, attaches the
 * footer and turns off pull-to-refresh before calling loadMore, which clears the rows and sends
 * the request. The success callback then appends the rows and refreshes the adapter, so the list
 * comes from a single response rather than from paging.
 */
package com.fenlavia.qmykl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenlavia.qmykl.adapter.CommonViewHolder;
import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;
import com.fenlavia.qmykl.base.BaseDataListActivity;
import com.fenlavia.qmykl.bean.GiftItem;
import com.fenlavia.qmykl.util.DateFormatUtil;
import com.fenlavia.qmykl.util.JsonUtil;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.ShapeDrawables;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;
import com.fenlavia.qmykl.view.widget.EmptyStateView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class DailyGiftCodeInfoActivity extends BaseDataListActivity {

    /**
     * Passes the GiftItem as a Serializable extra under the key "obj", the same key onCreate reads
     * back; the item's id is later sent as treasureIssueId.
     */
    public static void start(Context context, GiftItem giftItem) {
        Intent intent = new Intent(context, DailyGiftCodeInfoActivity.class);
        intent.putExtra("obj", giftItem);
        context.startActivity(intent);
    }

    GiftItem giftItem;
    TextView lastFiftyView;
    TextView joinCountView;
    TextView luckyNumberView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        // Must run before initViews, because initViews ends in loadMore, whose request reads
        // giftItem.id.
        giftItem = (GiftItem) getIntent().getSerializableExtra("obj");
        setTitleText("幸运夺龙码");
        initViews();
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyStateView = new EmptyStateView(findViewById(R.id.list_empty_frame));

        refreshLayout.setColorSchemeResources(R.color.orange_color);
        refreshLayout.setOnRefreshListener(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // createAdapter hands this list to InfoAdapter, and the callback later adds rows to this
        // same list before calling notifyDataSetChanged.
        dataList = new ArrayList();
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);

        // Inflated against recyclerView with attachToRoot false so the adapter can add it as its
        // footer; its three text views are kept in fields so the request callback can fill them.
        View footView = LayoutInflater.from(this).inflate(R.layout.item_zhongjiangma_bottom, recyclerView, false);
        footView.findViewById(R.id.ll_bottom).setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(this, 5.0F, getResources().getColor(R.color.background), 0.0F, 0));
        lastFiftyView = (TextView) footView.findViewById(R.id.tv_totallast50);
        joinCountView = (TextView) footView.findViewById(R.id.tv_totaljoincount);
        luckyNumberView = (TextView) footView.findViewById(R.id.tv_luckynumber);
        adapter.setFooterView(footView);
        // With pull-to-refresh turned off, the loadMore call below is the only load this screen
        // starts.
        refreshLayout.setEnabled(false);
        loadMore();
    }

    @Override
    protected void loadMore() {
        // Replaces the base paging: hasMore is cleared, and dataList is emptied before the request
        // so a repeated call replaces the four rows instead of adding a second set.
        hasMore = false;
        emptyStateView.setState(3);
        dataList.clear();
        loadAwardDetail();

    }

    private void loadAwardDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("treasureIssueId", giftItem.id);
        // On success the rows are built from top-level keys of the response; on either failure
        // path a toast shows the message and the list stays empty, since loadMore already cleared
        // it.
        HttpClient.getInstance(this).get(3, "https://api.dragonplay.example/app-game/api/v1/public/treasure/award/detail", params, new NetCallbacks.Callback() {
            @Override
            public void onSuccess(String content) {
                Logger.log("DUOBAO_TOUZHU:" + content);
                String treasure50Count = JsonUtil.getString(content, "treasureDivisor");
                String totalCount = JsonUtil.getString(content, "currentCount");
                String treasureCode = JsonUtil.getString(content, "treasureCode");
                List<InfoRow> infoRowList = new ArrayList<>();
                // openTime is read as a long and formatted with the yyyy-MM-dd HH:mm:ss pattern;
                // the other three rows show the returned strings as they are.
                infoRowList.add(new InfoRow("结算时间", DateFormatUtil.formatDateWithPattern(JsonUtil.getLong(content, "openTime"), "yyyy-MM-dd HH:mm:ss")));
                infoRowList.add(new InfoRow("后50张参与时间转化求和", treasure50Count));
                infoRowList.add(new InfoRow("本场夺龙码总数", totalCount));
                infoRowList.add(new InfoRow("本期幸运夺龙码", treasureCode));
                dataList.addAll(infoRowList);
                adapter.notifyDataSetChanged();
                lastFiftyView.setText(treasure50Count);
                // The total is shown with a literal suffix, e.g. a currentCount of "120" is
                // displayed as "120 + 1".
                joinCountView.setText(totalCount + " + 1");
                luckyNumberView.setText(treasureCode);
            }

            @Override
            public void onFail(int code, String msg) {
                app.showToast(msg);
            }

            @Override
            public void onNetError(String msg) {
                Logger.log(msg);
                app.showToast(msg);
            }
        });
    }

    @Override
    protected HeaderFooterAdapter createAdapter() {
        return new InfoAdapter(this, dataList);
    }

    @Override
    protected List parseItems(JSONArray jsonArray) {
        return new ArrayList();
    }


    private class InfoAdapter extends HeaderFooterAdapter<InfoRow> {
        public InfoAdapter(Context context, List<InfoRow> dataList) {
            super(context, R.layout.item_dailygift_codeinfo, dataList);
        }

        @Override
        public void convert(CommonViewHolder holder, InfoRow item, int position) {
            holder.getView(R.id.view_linetop);

            View lineBottomView = holder.getView(R.id.view_linebottom);
            // The bottom divider is hidden first because row views are reused; without this reset,
            // a view last bound as the final row would keep its divider in the middle of the list.
            lineBottomView.setVisibility(View.GONE);
            TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
            TextView tvValue = (TextView) holder.getView(R.id.tv_value);
            tvTitle.setText(item.title);
            tvValue.setText(item.value);
            // only the last row shows the bottom divider
            if (position == getData().size() - 1) {
                lineBottomView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Plain pair of label and display text, one per row, kept in the order the success callback
     * adds them.
     */
    private class InfoRow {
        public String title;
        public String value;

        public InfoRow(String title, String value) {
            this.title = title;
            this.value = value;
        }
    }

}
