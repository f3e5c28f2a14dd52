/*
 * Lists participation records for treasure issues through the inherited paged list. initViews sets
 * the endpoint and the arrayKey that names the JSON array before the first loadMore, and
 * parseItems turns each array element into a RecordItem. RecordAdapter maps each record's status
 * fields to a state label and an action button; only a won, unclaimed record gets a clickable
 * claim button. The activity stays registered on the EventBus from onCreate until onDestroy, so an
 * update event can mark a record as claimed and send the app home.
 */
package com.fenlavia.qmykl;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlavia.qmykl.adapter.CommonViewHolder;
import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;
import com.fenlavia.qmykl.base.BaseDataListActivity;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.eventarch.EventSubscribe;
import com.fenlavia.qmykl.util.ActivityStack;
import com.fenlavia.qmykl.view.widget.EmptyStateView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyGiftJoinRecordActivity extends BaseDataListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        setTitleText("参与记录");
        initViews();
        EventBus.getInstance().register(this);
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyStateView = new EmptyStateView(findViewById(R.id.list_empty_frame));
        setupList();

        contentContainer = (FrameLayout) findViewById(R.id.headContainer);
        View header = LayoutInflater.from(this).inflate(R.layout.activity_giftjoinrecord_header, contentContainer, false);
        contentContainer.addView(header);

        // arrayKey and url are assigned before loadMore, so the inherited loading code has them
        // for the first request.
        arrayKey = "treasureUserItemDtos";
        url = "https://api.dragonplay.example/app-game/api/v1/public/treasure/user/list";
        loadMore();
    }

    @EventSubscribe(tags = "update_choujiang_wodecanyu")
    private void updateItem(String awardId) {
        for (Object item : dataList) {
            if (!(item instanceof RecordItem)) continue;
            RecordItem recordItem = (RecordItem) item;
            if (awardId.equals(recordItem.treasureAwardId)) {
                recordItem.awardStatus = 1;
                break;
            }
        }
        adapter.notifyDataSetChanged();
        ActivityStack.finishActivitiesUntilMain();
        EventBus.getInstance().post("go_homefragment");
    }


    @Override
    protected HeaderFooterAdapter createAdapter() {
        return new RecordAdapter(this, dataList);
    }

    @Override
    protected List parseItems(JSONArray jsonArray) {
        List items = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            // optJSONObject returns null for an element that is not an object, so the optInt below
            // throws; the catch swallows it and that element is skipped. Missing keys fall back to
            // 0, an empty string or false.
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            try {
                int status = jsonObject.optInt("status");
                int awardStatus = jsonObject.optInt("awardStatus");
                // The issue label joins day and hour with a dash, e.g. issueDay "12" and issueHour
                // "20" give "12-20".
                String issueDay = jsonObject.optString("issueDay") + "-";
                String issueHour = jsonObject.optString("issueHour");
                boolean awarded = jsonObject.optBoolean("isAward");
                String treasureAwardId = jsonObject.optString("treasureAwardId");
                items.add(new RecordItem(awardStatus, status, issueDay + issueHour, awarded, treasureAwardId));
            } catch (Exception e) {
            }
        }
        return items;
    }

    private class RecordAdapter extends HeaderFooterAdapter<RecordItem> {
        public RecordAdapter(Context context, List<RecordItem> dataList) {
            super(context, R.layout.item_dailygift_record, dataList);
        }

        @Override
        public void convert(CommonViewHolder holder, final RecordItem item, int position) {
            // Every bind first resets both views to the ended, not-won look because holders are
            // reused. setFlags replaces the whole flag set, so this also clears an underline left
            // over from a claimable row.
            TextView btnOp = (TextView) holder.getView(R.id.tv_state);
            TextView tvState = (TextView) holder.getView(R.id.tv_title);
            TextView tvIssueNum = (TextView) holder.getView(R.id.tv_issuenum);
            tvState.setText("已结束");
            tvState.setTextColor(0xFF42A5F5);
            btnOp.setText("未中奖");
            btnOp.setTextColor(0xFF969696);
            btnOp.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);

            tvIssueNum.setText(item.issueNo);

            // Disabling the button stops a click listener set during an earlier bind of this
            // holder from firing on a row that cannot be claimed.
            btnOp.setEnabled(false);
            // Status 0 is shown as pending and status 1 with awarded true as a win; any other
            // combination keeps the ended, not-won defaults.
            if (item.status == 0) {
                tvState.setText("夺龙中");
                tvState.setTextColor(0xFF42A5F5);
                btnOp.setText("等待开奖");
                btnOp.setTextColor(0xFF969696);
            } else if (item.status == 1 && item.awarded) {
                tvState.setText("已中奖");
                tvState.setTextColor(getResources().getColor(R.color.color_FF6829));
                btnOp.setText("已领取");
                btnOp.setTextColor(0xFF46C270);

                // Within a win, awardStatus 0 means not yet claimed and turns the button into an
                // enabled, underlined claim link; any other value keeps the claimed text set
                // above.
                if (item.awardStatus == 0) {
                    btnOp.setEnabled(true);
                    btnOp.setText("领取");
                    btnOp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    btnOp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unwinds to the main activity first, then posts this record's award
                            // id under the go_homefragment_LINGQU tag.
                            ActivityStack.finishActivitiesUntilMain();
                            EventBus.getInstance().post("go_homefragment_LINGQU", item.treasureAwardId);
                        }
                    });
                }
            }
        }
    }


    /**
     * One parsed record; after parsing, only updateItem changes it, and only its awardStatus.
     */
    private class RecordItem {
        int status;
        String issueNo;
        boolean awarded;
        String treasureAwardId;
        int awardStatus;

        public RecordItem(int awardStatus, int status, String issueNo, boolean awarded, String treasureAwardId) {
            this.awardStatus = awardStatus;
            this.status = status;
            this.issueNo = issueNo;
            this.awarded = awarded;
            this.treasureAwardId = treasureAwardId;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops calling updateItem on this
        // activity once it is destroyed.
        EventBus.getInstance().unregister(this);
    }
}
