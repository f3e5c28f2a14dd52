/*
 * Shows the user's FhlItem status: a cached per-item profit, a summary from bd/info (recent-award
 * banner, today's and total bonus, progress) and a list of time-limited items with live
 * countdowns. onCreate builds the views, then starts two independent requests, loadBdInfo and
 * loadFhlList, each of which fills its own part of the screen when it answers. If the list is not
 * empty, startCountdown(0) starts a loop: CountdownHandler rewrites the time on each visible row
 * and calls startCountdown(1000) again, until no item is still running or onDestroy clears the
 * queue. The displayed progress is shared with other screens through AppContext.instance.ratio,
 * which is only ever raised here.
 */
package com.fenlavia.qmykl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlavia.qmykl.adapter.CommonViewHolder;
import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;
import com.fenlavia.qmykl.app.AppContext;
import com.fenlavia.qmykl.bean.FhlItem;
import com.fenlavia.qmykl.util.DateFormatUtil;
import com.fenlavia.qmykl.util.JsonUtil;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.NumberFormatUtil;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FHLIntroduceActivity extends ActBase implements View.OnClickListener {
    RecyclerView recyclerView;
    /**
     * The same list object is handed to the adapter and read by the countdown handler, so it is
     * cleared and refilled in place rather than replaced.
     */
    List<FhlItem> items;
    FhlAdapter adapter;

    View noFhlLayout, hasFhlLayout;
    TextView progressText;
    ProgressBar progressBar;
    View progressLayout1, progressLayout2;
    View bannerLayout;
    TextView tipText;
    TextView incomeText, todayText, allText, countText;

    /**
     * Created in onCreate before loadFhlList runs, so startCountdown always has a handler to post
     * to.
     */
    private CountdownHandler countdownHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fhlshuoming);
        setTitleText("");
        countdownHandler = new CountdownHandler(this);
        rightButton.setText("了解分红龙");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        titleBar.setBackgroundResource(R.drawable.shape_gradient_fhlshuoming);

        initViews();
        loadBdInfo();
        loadFhlList();
    }

    private void initViews() {
        bannerLayout = findViewById(R.id.ll_banner);
        // Banner and both progress rows stay hidden until bd/info answers; the has-items layout is
        // shown by default until the list response decides.
        bannerLayout.setVisibility(View.GONE);
        tipText = (TextView) findViewById(R.id.tv_tip);
        progressLayout1 = findViewById(R.id.ll_yonjiu1);
        progressLayout2 = findViewById(R.id.ll_yonjiu2);
        hasFhlLayout = findViewById(R.id.rl_hasfhl);
        noFhlLayout = findViewById(R.id.ll_nofhl);
        hasFhlLayout.setVisibility(View.VISIBLE);
        noFhlLayout.setVisibility(View.GONE);
        progressLayout1.setVisibility(View.GONE);
        progressLayout2.setVisibility(View.GONE);

        incomeText = (TextView) findViewById(R.id.tv_fhlincome);
        countText = (TextView) findViewById(R.id.tv_fhlCount);
        todayText = (TextView) findViewById(R.id.tv_fh_today);
        allText = (TextView) findViewById(R.id.tv_fh_all);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressText = (TextView) findViewById(R.id.tv_progress);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Vertical scrolling inside the RecyclerView is turned off; rows that are not laid out
        // return null from findViewByPosition, which the countdown handler skips.
        LinearLayoutManager ll = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(ll);
        items = new ArrayList<>();
        adapter = new FhlAdapter(this, items);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.tv_fhljiasu).setOnClickListener(this);
        findViewById(R.id.rl_fhl).setOnClickListener(this);
    }

    private void loadBdInfo() {
        // Reads a cached float under the key "bg_profit" and shows it at once, before any request,
        // with the whole amount coloured.
        double bd_profit = app.appContext.getFloat("bg_profit");
        incomeText.setText("今日每只分红");
        SpannableString span1 = new SpannableString(NumberFormatUtil.getInstance().formatTwoDecimalsTruncated(bd_profit) + "元");
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.color_FF6829));
        span1.setSpan(foregroundColorSpan1, 0,
                span1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        incomeText.append(span1);

        HashMap<String, String> params = new HashMap<>();
        HttpClient.getInstance(this).get(1, "https://api.game-service.example/game/api/v1/public/users/bd/info", params, new NetCallbacks.Callback() {
            @Override
            public void onSuccess(String response) {
                Logger.log("bd/info:" + response);
                JSONObject obj = null;
                // A parse failure leaves obj null and the whole update is skipped; onNetError does
                // nothing, so the views keep their initial state.
                try {
                    obj = new JSONObject(response);
                } catch (Exception e) {
                }
                if (obj != null) {
                    // The banner appears only when the key with this exact casing is present;
                    // otherwise it is hidden.
                    if (obj.has("recentBdINfo")) {
                        bannerLayout.setVisibility(View.VISIBLE);
                        JSONObject recentBdInfo = obj.optJSONObject("recentBdINfo");
                        try {
                            String nickname = recentBdInfo.optString("nickname");
                            int effectDay = recentBdInfo.optInt("effectDay");
                            // A positive effectDay gives a limited-time label with the day count,
                            // e.g. 3 gives "3天限时分红龙"; 0 or a missing key gives the permanent
                            // label.
                            String nicknameText = effectDay > 0 ? effectDay + "天限时分红龙" : "永久分红龙";
                            long createTime = recentBdInfo.optLong("createTime");
                            tipText.setText("恭喜 ");
                            SpannableString span1 = new SpannableString(nickname);
                            ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.color_FF6829));
                            span1.setSpan(foregroundColorSpan1, 0,
                                    span1.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tipText.append(span1);
                            tipText.append(" 于" + DateFormatUtil.formatDateWithPattern(createTime, "MM月dd日 HH:mm") + " 获得一只" + nicknameText);
                        } catch (Exception e) {
                        }
                    } else {
                        bannerLayout.setVisibility(View.GONE);
                    }
                    // Without a fallback argument, optDouble returns NaN for a missing key.
                    double daySum = obj.optDouble("todayBonus");
                    double dinosaurSum = obj.optDouble("dinosaurBonus");
                    todayText.setText(NumberFormatUtil.getInstance().formatTwoDecimalsTruncated(daySum) + "元");
                    allText.setText(NumberFormatUtil.getInstance().formatTwoDecimalsTruncated(dinosaurSum) + "元");
                    double progress = obj.optDouble("bdProgress", 0);
                    // The shown progress never drops below the highest value already stored: with
                    // ratio 0.42, a reply of 0.40 shows 0.42, while a reply of 0.45 raises ratio
                    // to 0.45.
                    if (progress < AppContext.instance.ratio) {
                        progress = AppContext.instance.ratio;
                    } else {
                        AppContext.instance.ratio = progress;
                    }
                    progressText.setText("已完成" + NumberFormatUtil.getInstance().formatThreeDecimalsTruncated(progress * 100) + "%；由个人活跃、好友数、好友活跃综合计算");
                    // The bar takes a truncated whole percent, e.g. 0.4567 gives 45, while the
                    // text keeps three decimals.
                    progressBar.setProgress((int) (progress * 100));
                    progressLayout1.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(int responseCode, String error) {
                app.showToast(error);
            }

            @Override
            public void onNetError(String errMessage) {

            }
        });
    }

    private void loadFhlList() {
        HashMap<String, String> params = new HashMap<>();
        HttpClient.getInstance(this).get(1, "https://api.game-service.example/game/api/v1/public/dinosaurs/limitBds/list", params, new NetCallbacks.Callback() {
            @Override
            public void onSuccess(String response) {
                Logger.log("MYFHL_LIST:" + response);
                // The count label comes from "num", separately from the length of the parsed list.
                int countFhl = JsonUtil.getInt(response, "num");
                countText.setText(countFhl + "只");
                // Clearing before parsing means any parse failure, including a null result that
                // makes addAll throw, leaves the list empty and shows the no-items layout.
                items.clear();
                try {
                    List<FhlItem> items1 = new Gson().fromJson(JsonUtil.getString(response, "list"), new TypeToken<List<FhlItem>>() {
                    }.getType());
                    items.addAll(items1);
                } catch (Exception e) {

                }
                if (items.size() > 0) {
                    adapter.notifyDataSetChanged();
                    // A delay of 0 makes the first countdown tick run as soon as the message queue
                    // reaches it.
                    startCountdown(0);
                    hasFhlLayout.setVisibility(View.VISIBLE);
                    noFhlLayout.setVisibility(View.GONE);
                } else {
                    hasFhlLayout.setVisibility(View.GONE);
                    noFhlLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFail(int responseCode, String error) {
                // A server failure only shows a toast and leaves whichever layout was visible.
                app.showToast(error);
            }

            @Override
            public void onNetError(String errMessage) {
                // A network error always falls back to the empty-state layout.
                hasFhlLayout.setVisibility(View.GONE);
                noFhlLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Schedules the next tick only while at least one item is still running. An item counts as
     * running when its state is not -1 and the current time is before createTime plus effectMin
     * minutes. The current time is device time minus the offset stored under "shijiancha". For
     * example, effectMin 90 adds 5,400,000 ms to createTime. The trailing 1000L makes the last
     * multiplication use long arithmetic.
     */
    private void startCountdown(int start) {
        long now = System.currentTimeMillis() - app.appContext.getLong("shijiancha");
        boolean hasValid = false;
        for (FhlItem item : items) {
            if (item.state != -1) {
                if (now < (item.createTime + item.effectMin * 60 * 1000L)) {
                    hasValid = true;
                    break;
                }
            }
        }
        if (hasValid) {
            // Message what=1 is the only code CountdownHandler acts on; start is the delay in
            // milliseconds.
            countdownHandler.sendEmptyMessageDelayed(1, start);
        } else {
            Logger.log("所有限时分红龙倒计时停止");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fhljiasu:
                startActivity(new Intent(this, FHLMustgetActivity.class));
                break;
            case R.id.text_other:
                startActivity(new Intent(this, FhlMoreActivity.class));
                break;
            case R.id.rl_fhl:
                startActivity(new Intent(this, FhlRecordActivity.class));
                break;
            default:
                break;

        }
    }


    /**
     * Every bind first resets the icon, time, income visibility and status text, because holders
     * are reused. Only items with state -1 then switch to the ended icon and text and show their
     * profit in the status view. Running items show "00:00:00" until the next handler tick writes
     * the real remaining time.
     */
    private class FhlAdapter extends HeaderFooterAdapter<FhlItem> {

        public FhlAdapter(Context context, List<FhlItem> datas) {
            super(context, R.layout.item_fhl_wodexianshi, datas);
        }

        @Override
        public void convert(CommonViewHolder holder, FhlItem item, int pos) {
            ImageView icon = (ImageView) holder.getView(R.id.rl_fhlleft);
            TextView tv_time = (TextView) holder.getView(R.id.tv_time);
            TextView tv_income = (TextView) holder.getView(R.id.tv_fenhong);
            TextView tv_status = (TextView) holder.getView(R.id.tv_fenhongzhong);

            icon.setImageResource(R.mipmap.fhl_xianshizhong);
            tv_time.setText("00:00:00");
            tv_income.setVisibility(View.GONE);
            tv_status.setText("分红中");

            if (item.state == -1) {//已结束
                icon.setImageResource(R.mipmap.fhl_xianshi);
                tv_time.setText("已结束");
                tv_income.setVisibility(View.VISIBLE);
                tv_status.setText(NumberFormatUtil.getInstance().formatTwoDecimalsTruncated(item.profit) + "元");
            }
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed activity alive;
     * each message is dropped once the reference is cleared.
     */
    private static class CountdownHandler extends Handler {
        WeakReference<FHLIntroduceActivity> activityWeakReference = null;

        CountdownHandler(FHLIntroduceActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (activityWeakReference.get() != null) {
                switch (msg.what) {
                    case 1:
                        long now = System.currentTimeMillis() - activityWeakReference.get().app.appContext.getLong("shijiancha");
                        // Walks adapter positions and reads items at the same index.
                        int adapterCount = activityWeakReference.get().adapter.getItemCount();
                        for (int i = 0; i < adapterCount; i++) {
                            FhlItem item = activityWeakReference.get().items.get(i);
                            // Only rows currently laid out have a view; the others are skipped and
                            // pick up the bind-time placeholder.
                            View itemView = activityWeakReference.get().recyclerView.getLayoutManager().findViewByPosition(i);
                            if (itemView == null) {
                                continue;
                            }
                            TextView tv_time = (TextView) itemView.findViewById(R.id.tv_time);
                            if (tv_time == null) {
                                continue;
                            }
                            // Ended rows (state -1) keep the text set in convert; running rows
                            // past their end time show "00:00:00".
                            if (item.state != -1) {
                                if (now < (item.createTime + item.effectMin * 60 * 1000L)) {
                                    long endTime = item.createTime + item.effectMin * 60 * 1000L;
                                    // Remaining milliseconds are truncated to whole seconds, e.g.
                                    // 3,725,400 ms gives 3725 s, which formats as "01:02:05".
                                    int secondLeft = (int) ((endTime - now) / 1000);
                                    tv_time.setText(activityWeakReference.get().formatDuration(secondLeft));
                                } else {
                                    tv_time.setText("00:00:00");
                                }
                            }
                        }

                        // Each tick schedules the next one a second later through startCountdown,
                        // which stops the loop once every item has expired or ended.
                        activityWeakReference.get().startCountdown(1000);

                        break;

                    default:
                        break;
                }
            }

        }
    }

    /**
     * Splits seconds into days, hours, minutes and seconds. Hours, minutes and seconds are
     * zero-padded to two digits. A day count with the day suffix is added in front, with no
     * separator, only when at least one full day remains. Example: 90061 s gives 1 day with 3661 s
     * left, then 1 h, 1 min, 1 s, so "1天01:01:01".
     */
    private String formatDuration(int secondLeft) {
        String result;
        String tianStr;
        String shiStr;
        String fenStr;
        String miaoStr;
        int ts = secondLeft / (24 * 60 * 60);
        if (ts > 0) {
            tianStr = ts + "天";
        } else {
            tianStr = "";
        }
        secondLeft = secondLeft % (24 * 60 * 60);
        int shi = secondLeft / (60 * 60);
        shiStr = "" + (shi >= 10 ? shi + ":" : "0" + shi + ":");
        secondLeft = secondLeft % (60 * 60);
        int fen = secondLeft / 60;
        fenStr = "" + (fen >= 10 ? fen + ":" : "0" + fen + ":");
        secondLeft = secondLeft % 60;
        int miao = secondLeft;
        miaoStr = "" + (miao >= 10 ? miao + "" : "0" + miao);
        result = tianStr + shiStr + fenStr + miaoStr;
        return result;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(countdownHandler != null){
            // A null token removes every pending message, ending the countdown loop with the
            // activity.
            countdownHandler.removeCallbacksAndMessages(null);
        }
    }

}
