/*
 * Shows a refreshable list of daily lottery issues and judges each one's state against an adjusted
 * clock: the current time minus the long stored under "shijiancha". The inherited list loader
 * fetches url, reads the array named by arrayKey and hands it to parseItems. parseItems turns each
 * entry into a GiftItem whose openDate is that day at the entry's openTime. GiftAdapter labels
 * each row open, drawing or ended from that clock. Item clicks open the detail screen unless an
 * ended issue had no joiners. Events posted under "update_choujiang" patch a matching item, which
 * relies on the EventBus registration made in onCreate and removed in onDestroy.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlavia.qmykl.adapter.BaseListAdapter;
import com.fenlavia.qmykl.adapter.CommonViewHolder;
import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;
import com.fenlavia.qmykl.base.BaseDataListActivity;
import com.fenlavia.qmykl.bean.GiftItem;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.eventarch.EventSubscribe;
import com.fenlavia.qmykl.util.DisplayUtil;
import com.fenlavia.qmykl.util.NumberFormatUtil;
import com.fenlavia.qmykl.util.ShapeDrawables;
import com.fenlavia.qmykl.view.widget.EmptyStateView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 每日抽奖
 */
public class DailyGetGiftActivity extends BaseDataListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        setTitleText("天天夺龙");
        rightButton.setText("参与记录");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DailyGetGiftActivity.this,DailyGiftJoinRecordActivity.class));
            }
        });
        initViews();
        EventBus.getInstance().register(this);
    }

    private void initViews(){
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        com.fenlavia.qmykl.view.SpaceItemDecoration mdecor = new com.fenlavia.qmykl.view.SpaceItemDecoration(0, DisplayUtil.dpToPx(5.0F),0);
        recyclerView.addItemDecoration(mdecor);
        emptyStateView = new EmptyStateView(findViewById(R.id.list_empty_frame));
        setupList();

        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener<GiftItem>() {
            @Override
            public void onItemClick(View view,RecyclerView.ViewHolder viewHolder, GiftItem giftItem, int position) {
                // For example, openDate at 20:00:00 with openTime 300 means the issue counts as
                // ended from 20:05:00 on the adjusted clock, even when state is not 1.
                long curr = System.currentTimeMillis() - app.appContext.getLong("shijiancha");
                // Only an ended issue with zero joiners stops at the toast; any other item,
                // including an ended one with joiners, opens the detail screen.
                if((giftItem.state == 1 || curr >= giftItem.openDate + giftItem.openTime * 1000) && giftItem.hasJoinCount == 0){
                    app.showToast("本期无人参与");
                    return;
                }
                DailyGetGiftDetailActivity.open(DailyGetGiftActivity.this,giftItem);
            }
        });

        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_dailygift_header,
                recyclerView, false);

        TextView tvQuestion = (TextView) headerView.findViewById(R.id.tv_question);
        // The eight values form four radius pairs; the first and last pairs are 30 dp and the
        // middle two are zero.
        tvQuestion.setBackgroundDrawable(ShapeDrawables.createCornerRadiiDrawable(this,new float[]
                {DisplayUtil.dpToPx(30.0F), DisplayUtil.dpToPx(30.0F),0,0,0,0,DisplayUtil.dpToPx(30.0F),DisplayUtil.dpToPx(30.0F)},
                0xfffaeab3,0.0F, 0));
        tvQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timestamp query makes each launch load a different URL for the same asset
                // page.
                startActivity(new Intent(DailyGetGiftActivity.this,ActXHJ.class)
                        .putExtra("title","常见问题")
                        .putExtra("loadurl","file:///android_asset/qmyl_treasure_cjwt.html?t=" + System.currentTimeMillis()));
            }
        });

        ImageView giftImg = (ImageView) headerView.findViewById(R.id.img_header);
        ViewGroup.LayoutParams params = giftImg.getLayoutParams();
        int w = DisplayUtil.getScreenWidth(this);
        // Keeps the banner at a 1125:573 width-to-height ratio; a 1080 px wide screen gives 1080 ×
        // 573 / 1125 = 550.08, truncated to 550 px.
        params.height = (int) (w * 573f / 1125);

        adapter.setHeaderView(headerView);

        // Both are set before loadMore, since the inherited loader uses them to know what to fetch
        // and which array to parse.
        arrayKey = "treasureIssueMetaDtos";
        url = "https://api.sample-game.example/app-game/api/v1/public/treasure/data";
        loadMore();
    }

    @Override
    protected HeaderFooterAdapter createAdapter() {
        return new GiftAdapter(this,dataList);
    }

    @Override
    protected List parseItems(JSONArray jsonArray) {
        // One Calendar, set to the adjusted current date, is reused for every entry; each pass
        // overwrites only hour, minute and second, so every openDate falls on that same day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis() - app.appContext.getLong("shijiancha")));

        List<GiftItem> data = new ArrayList<>();
        JSONObject jsonObject;
        for(int i = 0; i < jsonArray.length(); i++){
            jsonObject = jsonArray.optJSONObject(i);
            String issueDay = jsonObject.optString("issueDay");
            String issueHour = jsonObject.optString("issueHour");
            String str = jsonObject.optString("openTime");//开奖时分秒
            int currentCount = jsonObject.optInt("currentCount");
            int totalCount = jsonObject.optInt("totalCount");
            // Clamps the joined count to capacity: currentCount 120 with totalCount 100 gives 100,
            // so the remaining count shown later is never negative.
            int hasJoinCount = currentCount >= totalCount ? totalCount : currentCount;
            try {
                // openTime must be "HH:mm:ss"; for example "20:30:00" sets 20:30:00. Fewer than
                // three parts or a non-numeric part throws, and the catch drops that entry
                // silently.
                String[] timeParts = str.split(":");
                calendar.set(Calendar.MINUTE, Integer.parseInt(timeParts[1]));
                calendar.set(Calendar.SECOND,Integer.parseInt(timeParts[2]));
                calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(timeParts[0]));

                GiftItem item = new GiftItem(jsonObject.optString("id"),jsonObject.optInt("status"),
                        jsonObject.optString("title"),issueDay,issueHour,hasJoinCount,totalCount,calendar.getTimeInMillis());
                // startHour, endHour and openTime are inherited activity-wide values copied onto
                // every item; openTime is later multiplied by 1000 and added to openDate, so it is
                // a span in seconds.
                item.startHour = startHour;
                item.endHour = endHour;
                item.openTime = openTime;
                data.add(item);
            }catch (Exception e){

            }
        }
        return data;
    }

    @EventSubscribe(tags = "update_choujiang")
    private void update(GiftItem giftItem){
        for(Object obj : dataList){
            if(!(obj instanceof GiftItem)){
                continue;
            }
            GiftItem giftItem1 = (GiftItem) obj;
            if(giftItem1.id.equals(giftItem.id)){
                giftItem1.state = giftItem.state;
                giftItem1.hasJoinCount = giftItem.hasJoinCount;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    private class GiftAdapter extends HeaderFooterAdapter<GiftItem>{

        public GiftAdapter(Context context, List<GiftItem> data) {
            super(context, R.layout.item_dailygift, data);
        }

        @Override
        public void convert(CommonViewHolder holder, GiftItem item, int position) {
            // Each bind resets the cover to hidden, the badge to "可参与" and the remaining count to
            // visible, since a recycled holder may still show another item's ended state.
            long curr = System.currentTimeMillis() - app.appContext.getLong("shijiancha");
            View viewCover = holder.getView(R.id.view_cover);
            viewCover.setVisibility(View.GONE);

            TextView stateText = (TextView) holder.getView(R.id.tv_state);
            TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
            TextView tvLeftTitle = (TextView) holder.getView(R.id.tv_lefttitle);
            TextView issueNumText = (TextView) holder.getView(R.id.tv_issuenum);
            ProgressBar progressBar = (ProgressBar) holder.getView(R.id.progressBar);
            progressBar.setMax(item.totalCount);
            TextView tvHasjoin = (TextView) holder.getView(R.id.tv_hasjoin);
            TextView tvLeft = (TextView) holder.getView(R.id.tv_left);

            stateText.setText("可参与");
            stateText.setTextColor(0xff09b760);
            stateText.setBackgroundDrawable(
                    ShapeDrawables.createRoundRectDrawable(context, 30.0F, 0xffe7f5ed, 0.6F,0xff09b760));

            tvTitle.setText(item.title);
            // The value line comes from the app-wide "bg_profit" float, so every row shows the
            // same amount.
            double priceNum = app.appContext.getFloat("bg_profit");
            tvLeftTitle.setText("价值"+ NumberFormatUtil.getInstance().formatUpToTwoDecimals(priceNum)+"元");
            issueNumText.setText("期号: " + item.issueNumber);
            progressBar.setProgress(item.hasJoinCount);
            tvHasjoin.setText("已参与" + item.hasJoinCount);
            tvLeft.setText("剩余" + (item.totalCount - item.hasJoinCount));
            tvLeft.setVisibility(View.VISIBLE);

            // Checked before the ended branch, so an item with state 1 still shows "开奖中" while
            // curr is inside [openDate, openDate + openTime × 1000). With openDate 20:00:00 and
            // openTime 300, 19:59 shows 可参与, 20:02 shows 开奖中 and 20:05 shows 已结束.
            if(curr >= item.openDate && curr < item.openDate + item.openTime * 1000){//开奖中
                stateText.setText("开奖中");
                stateText.setTextColor(0xfff84653);
                stateText.setBackgroundDrawable(
                        ShapeDrawables.createRoundRectDrawable(context, 30.0F, 0xfffddfe1, 0.6F,0xfff84653));

            }else if(item.state == 1 || curr >= item.openDate + item.openTime * 1000){//已结束
                // Ended rows hide the remaining count and lay the cover view over the row.
                stateText.setText("已结束");
                stateText.setTextColor(0xfffc621d);
                tvLeft.setVisibility(View.GONE);
                viewCover.setVisibility(View.VISIBLE);
                stateText.setBackgroundDrawable(
                        ShapeDrawables.createRoundRectDrawable(context, 30.0F, 0xffffe8e8, 0.6F,0xfffc621d));
            }
        }
    }
}
