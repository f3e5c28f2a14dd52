/*
 * Displays a paged list of dividend-dragon records fetched from one endpoint, in one of two modes
 * chosen by the "type" intent extra. Type 0, the default, lists current holders with their
 * expected profit and a period label. Type 1 lists who obtained dragons and when.
 * BaseDataListActivity drives the list: initViews sets pageSize, the views, url and useType and
 * then calls loadMore, parseItems turns each returned JSON array into RecordItems, and
 * createAdapter supplies RecordAdapter to draw them. The inherited type field is read by the
 * header set-up, parseItems and the adapter, so it has to be assigned before initViews; in mode 0
 * a right button reopens this activity in mode 1.
 */
package com.fenlavia.qmykl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavia.qmykl.adapter.CommonViewHolder;
import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;
import com.fenlavia.qmykl.base.BaseDataListActivity;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.DateFormatUtil;
import com.fenlavia.qmykl.util.ImageLoader;
import com.fenlavia.qmykl.util.NumberFormatUtil;
import com.fenlavia.qmykl.view.CustomFontSizeDefineText;
import com.fenlavia.qmykl.view.widget.EmptyStateView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FhlRecordActivity extends BaseDataListActivity implements View.OnClickListener {

    double bgProfit=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        bgProfit= app.appContext.getFloat("bg_profit");
        // type has to be set before anything below branches on it. Any value other than 1 gets the
        // in-progress title, but only exactly 0 gets the extra button.
        type = getIntent().getIntExtra("type",0);
        setTitleText(type==1?"分红龙获得者":"正在分红中");
        // Only the in-progress list gets the right button. Its click, handled in onClick, opens
        // the obtained-records list.
        if(type==0){
            rightButton.setText("幸运骑士");
            rightButton.setTextColor(0xff42a5f5);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this);

            titleView.setTextColor(getResources().getColor(R.color.red_FF4318));
        }
        initViews();
    }


    private void initViews() {
        // Set before loadMore so that the first request already asks for 20 rows per page.
        pageSize=20;
        refreshLayout= (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));

        emptyStateView =new EmptyStateView(findViewById(R.id.list_empty_frame));
        contentContainer = (FrameLayout) findViewById(R.id.headContainer);
        // The header is inflated without attaching and is added explicitly below. Its third column
        // reads expected profit in mode 0 and acquisition time in mode 1, matching whichever of
        // tvPoint and tvDate convert shows.
        View header = LayoutInflater.from(this).inflate(R.layout.activity_fhltodayrecord_header,contentContainer,false);
        ((TextView)header.findViewById(R.id.tv_2)).setText("获得方式");
        TextView tv3 = (TextView)header.findViewById(R.id.tv_3);
        tv3.setText("预计收益");
        if(type==1) tv3.setText("获得时间");
        contentContainer.addView(header);

        setupList();
        // url and useType are assigned before loadMore, which issues the first page request.
        url = "https://api.game-server.example/game/api/v1/public/users/bd/log";
        // useType is turned on only for the obtained-records mode.
        if(type==1) useType=true;
        loadMore();
    }

    @Override
    protected HeaderFooterAdapter createAdapter() {
        return new RecordAdapter(this,dataList);
    }


    @Override
    protected List parseItems(JSONArray values){
        List<RecordItem> items=new ArrayList<>();
        for(int i=0;i<values.length();i++){
            JSONObject item=values.optJSONObject(i);
                String avatarUrl=item.optString("headPic");
                String nickname=item.optString("nickname");
                int bdNum=item.optInt("bdNum");
                String source = item.optString("source");
                String sourceLabel = "未知";
                // The raw source code is mapped to a display label through the inherited
                // sourceMap. The label stays "未知" when the code is empty, the map is null or the
                // key is absent.
                if(!AppUtil.isNullOrEmpty(source) && sourceMap!=null && sourceMap.containsKey(source)){
                    sourceLabel = sourceMap.get(source).toString();
                }
            try {
                // Mode 1 uses the time-only constructor, so profit, showProfit and effectDay keep
                // their Java defaults.
                if(type==1){
                    long createTime = item.optLong("createTime");
                    items.add(
                            new RecordItem(avatarUrl,nickname,bdNum,sourceLabel,createTime));
                }else {
                    double profit = item.optDouble("profit");
                    String showProfit = item.optString("showProfit");
                    int effectDay = item.optInt("effectDay");
                    items.add(
                            new RecordItem(avatarUrl,nickname,bdNum,sourceLabel,profit,showProfit,effectDay));
                }

            }catch (Exception e){

            }
        }
        return items;
    }


    /**
     * Two constructors, one per mode. The mode-1 constructor leaves showProfit null and effectDay
     * 0, which convert tolerates because its profit and type columns are hidden in that mode.
     */
    private class RecordItem {
        public String avatarUrl;
        public String nickname;
        public int bdNum;
        public String sourceLabel;
        public double profit;
        public String showProfit;
        public int effectDay;
        public long createTime;

        public RecordItem(String avatarUrl, String nickname, int bdNum, String sourceLabel, double profit, String showProfit, int effectDay) {
            this.avatarUrl = avatarUrl;
            this.nickname = nickname;
            this.bdNum = bdNum;
            this.sourceLabel = sourceLabel;
            this.profit = profit;
            this.showProfit = showProfit;
            this.effectDay = effectDay;
        }

        public RecordItem(String avatarUrl, String nickname, int bdNum, String sourceLabel,long createTime) {
            this.avatarUrl = avatarUrl;
            this.nickname = nickname;
            this.bdNum = bdNum;
            this.sourceLabel = sourceLabel;
            this.createTime = createTime;
        }
    }


    private class RecordAdapter
        extends HeaderFooterAdapter<RecordItem>{

        public RecordAdapter(Context context, List<RecordItem> dataList) {
            super(context, R.layout.item_fhltodayrecord, dataList);
        }

        @Override
        public void convert(CommonViewHolder holder, RecordItem item, int pos) {
            ImageView iv = (ImageView) holder.getView(R.id.icon);
            CustomFontSizeDefineText tvNick = (CustomFontSizeDefineText)holder.getView(R.id.tv_nick);
            CustomFontSizeDefineText tvType = (CustomFontSizeDefineText)holder.getView(R.id.tv_fhltype);
            CustomFontSizeDefineText tvSource = (CustomFontSizeDefineText)holder.getView(R.id.tv_count);
            CustomFontSizeDefineText tvPoint = (CustomFontSizeDefineText)holder.getView(R.id.tv_point);
            CustomFontSizeDefineText tvDate = (CustomFontSizeDefineText)holder.getView(R.id.tv_date);
            tvType.setVisibility(View.GONE);
            if(type==0){
                tvNick.setTextSize(13);
                tvType.setTextSize(13);
                tvSource.setTextSize(13);
                tvPoint.setTextSize(13);
                tvDate.setTextSize(13);
                tvType.setVisibility(View.VISIBLE);
            }
            tvPoint.setVisibility(View.VISIBLE);
            tvDate.setVisibility(View.GONE);
            ImageLoader.loadImage(context,item.avatarUrl,iv);
            tvNick.setText(item.nickname);
            tvSource.setText(String.valueOf(item.sourceLabel));
            tvType.setText("一天分红龙");

            // A server-supplied showProfit takes priority, with "元" appended only when it is
            // missing: "1.50" becomes "1.50元", while "1.50元" is left as is. Otherwise the numeric
            // profit is truncated to two decimals and suffixed.
            if(!AppUtil.isNullOrEmpty(item.showProfit)){
                tvPoint.setText(item.showProfit+(item.showProfit.contains("元") ? "" : "元"));
            }else{
                tvPoint.setText(NumberFormatUtil.getInstance().formatTwoDecimalsTruncated(item.profit)+"元");
            }

            // The period label starts as the one-day text. effectDay 0 turns it into the permanent
            // label, and values above 1 go through getPeriodLabel. A value of 1 or below zero
            // keeps the one-day text.
            if(item.effectDay==0){
                tvType.setText("永久分红龙");
            }

            if(item.effectDay>1){
                tvType.setText(getPeriodLabel(item.effectDay));
            }
            // In mode 1 the profit column is replaced by the acquisition time, printed as date and
            // time on two lines.
            if(type==1){
                tvPoint.setVisibility(View.GONE);
                tvDate.setVisibility(View.VISIBLE);
                tvDate.setText(DateFormatUtil.formatDateWithPattern(item.createTime,"yyyy-MM-dd\nHH:mm:ss"));
            }
        }


    }

    @Override
    public void onClick(View v) {
        // Only the right button (id text_other) is handled. It is registered in onCreate, and only
        // in mode 0.
        int key = v.getId();
        if(key== R.id.text_other) {
            startActivity(new Intent(this, FhlRecordActivity.class).putExtra("type",1));
        }
    }

    /**
     * Returns Chinese numerals for 2 to 6. Any other value is written in digits with a "天" suffix,
     * for example 10 becomes "10天".
     */
    private String getDayLabel(int day){
        switch (day){
            case 2:
                return "二天";
            case 3:
                return "三天";
            case 4:
                return "四天";
            case 5:
                return "五天";
            case 6:
                return "六天";
        }
        return day+"天";
    }

    /**
     * Thresholds are checked from largest to smallest, so 400 gives 一年, 45 gives 一月, 10 gives 一周
     * and 5 gives 五天. Everything from 7 to 29 collapses to one week, and "分红龙" is appended to
     * every result.
     */
    private String getPeriodLabel(int day){
        String dayLabel=getDayLabel(day);
        if(day>=360){
            dayLabel="一年";
        }else if(day>=30){
            dayLabel="一月";
        }else if(day>=7){
            dayLabel="一周";
        }
        return dayLabel+"分红龙";
    }
}
