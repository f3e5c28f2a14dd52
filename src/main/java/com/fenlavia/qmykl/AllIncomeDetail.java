/*
 * Shows a paged list of income records under a header, on top of BaseDataListActivity. initViews
 * binds the inherited list widgets, inflates the header into contentContainer, sets the endpoint
 * url and calls loadMore for the first page. parseItems and createAdapter are the hooks it
 * overrides: one turns each JSON array into IncomeItem objects, and the other renders them with
 * IncomeAdapter.
 */
package com.fenlavia.qmykl;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlavia.qmykl.adapter.CommonViewHolder;
import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;
import com.fenlavia.qmykl.base.BaseDataListActivity;
import com.fenlavia.qmykl.util.DateFormatUtil;
import com.fenlavia.qmykl.util.NumberFormatUtil;
import com.fenlavia.qmykl.view.widget.EmptyStateView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllIncomeDetail extends BaseDataListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        setTitleText("骑士团收入明细");

        initViews();
    }

    private void initViews() {
        // The inherited fields refreshLayout, recyclerView, emptyStateView and contentContainer
        // are all assigned before setupList() and loadMore() are called.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        emptyStateView = new EmptyStateView(findViewById(R.id.list_empty_frame));
        contentContainer = (FrameLayout) findViewById(R.id.headContainer);
        // The header is inflated with attachToRoot false and then added by hand, so it joins
        // contentContainer exactly once.
        View headView = LayoutInflater.from(this).inflate(R.layout.activity_allincome, contentContainer, false);
        contentContainer.addView(headView);
        setupList();
        // url must be set before loadMore, which requests the first page.
        url = "https://api.game-server.example/qmyl-game/api/v1/public/users/team/profit/log";
        loadMore();
    }

    @Override
    protected HeaderFooterAdapter createAdapter() {
        return new IncomeAdapter(this, dataList);
    }

    @Override
    protected List parseItems(JSONArray jsonArray) {
        List<IncomeItem> data = new ArrayList<>();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject itemObj = jsonArray.optJSONObject(i);
            try {
                IncomeItem item = new IncomeItem(
                        itemObj.optLong("createTime"),
                        itemObj.optDouble("activeBonus1"),
                        itemObj.optDouble("activeBonus2"),
                        itemObj.optDouble("rate"),
                        itemObj.optDouble("profit")
                );
                data.add(item);
            } catch (Exception e) {

            }
        }
        return data;
    }



    private class IncomeAdapter extends HeaderFooterAdapter<AllIncomeDetail.IncomeItem> {
        public IncomeAdapter(Context context, List<AllIncomeDetail.IncomeItem> dataList) {
            super(context, R.layout.item_allincome, dataList);
        }

        @Override
        public void convert(CommonViewHolder holder, AllIncomeDetail.IncomeItem item, int position) {
            TextView tv1 = (TextView) holder.getView(R.id.tv1);
            TextView tv2 = (TextView) holder.getView(R.id.tv2);
            TextView tv3 = (TextView) holder.getView(R.id.tv3);
            TextView tv4 = (TextView) holder.getView(R.id.tv4);
            TextView tv5 = (TextView) holder.getView(R.id.tv5);
            // Only month and day are shown, so records from different years with the same date
            // look the same.
            tv1.setText(DateFormatUtil.formatDateWithPattern(item.time,"MM-dd"));
            tv2.setText(NumberFormatUtil.getInstance().formatTwoDecimalsTruncated(item.activeBonus1) + "元");
            tv3.setText(NumberFormatUtil.getInstance().formatTwoDecimalsTruncated(item.activeBonus2) + "元");
            // The rate gets an "x" prefix, and the money fields get "元" suffixes.
            tv4.setText("x"+NumberFormatUtil.getInstance().formatOneDecimalOrZero(item.rate));
            tv5.setText(NumberFormatUtil.getInstance().formatTwoDecimalsTruncated(item.profit) + "元");
        }
    }


    /**
     * A plain value holder for one parsed record; time is the "createTime" value passed to
     * DateFormatUtil.
     */
    private class IncomeItem{
        long time;
        double activeBonus1,activeBonus2,rate,profit;

        public IncomeItem(long time, double activeBonus1, double activeBonus2, double rate, double profit) {
            this.time = time;
            this.activeBonus1 = activeBonus1;
            this.activeBonus2 = activeBonus2;
            this.rate = rate;
            this.profit = profit;
        }
    }
}
