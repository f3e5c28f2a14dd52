/*
 * Shows the detail screen for one timed gift issue: a header with join progress, a countdown or
 * draw state and the winner once known, above a list that switches between participation records
 * and the user's codes. The GiftItem passed in through the intent is the shared state;
 * refreshProgress picks the initial phase, and each phase hands off to the next (countdown timer,
 * then result polling, then loadDetail). loadDetail refreshes counts, codes and winner from the
 * server, then always calls refreshList, which either pages records through the base class or
 * shows the locally held code rows.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlavia.qmykl.adapter.CommonViewHolder;
import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;
import com.fenlavia.qmykl.base.BaseDataListActivity;
import com.fenlavia.qmykl.bean.GiftItem;
import com.fenlavia.qmykl.bean.LuckyBean;
import com.fenlavia.qmykl.dialog.BaseDialog;
import com.fenlavia.qmykl.dialog.TreasureBetDialog;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.DateFormatUtil;
import com.fenlavia.qmykl.util.DisplayUtil;
import com.fenlavia.qmykl.util.ImageLoader;
import com.fenlavia.qmykl.util.JsonUtil;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.NumberFormatUtil;
import com.fenlavia.qmykl.util.ShapeDrawables;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;
import com.fenlavia.qmykl.view.widget.EmptyStateView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyGetGiftDetailActivity extends BaseDataListActivity implements View.OnClickListener {

    /**
     * Rows of up to three codes built by loadDetail; refreshList copies them into dataList when
     * the codes tab (type 1) is active.
     */
    List<CodeRow> codeList = new ArrayList<>();
    /**
     * Ticks once per second until openDate; cancelled and nulled before a new one is made, when
     * the activity finishes, or when a winner arrives.
     */
    Timer countdownTimer;
    /**
     * Read from the intent in onCreate and changed in place by loadDetail and the bet callback;
     * each change is posted on the EventBus under "update_choujiang".
     */
    GiftItem giftItem;
    View giftCodeIndicator;
    LinearLayout giftCodeTab;
    TextView giftCodeTabText;
    TextView joinCountText;
    LuckyBean luckyBean;
    ImageView betButton;
    ProgressBar progressBar;
    View recordIndicator;
    LinearLayout recordTab;
    TextView recordTabText;
    View resultView;
    View noBetLayout;
    TextView timerText;
    /**
     * Polls every three seconds during the draw window and fires a single loadDetail(true) once
     * openDate plus openTime has passed.
     */
    Timer openTimer;

    TextView winnerCode;
    ImageView winnerHead;
    TextView winnerNick;
    TextView winnerInvite;

    /**
     * The item goes in as the "obj" extra and onCreate reads it back with getSerializableExtra, so
     * GiftItem has to survive Serializable round-tripping.
     */
    public static void open(Context context, GiftItem itemBean) {
        Intent intent = new Intent(context, DailyGetGiftDetailActivity.class);
        intent.putExtra("obj", itemBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        // giftItem has to be set before initView, which reads its issue number, id and counts.
        this.giftItem = (GiftItem) getIntent().getSerializableExtra("obj");
        setTitleText("夺龙详情");
        // The right button's clicks land in onClick; its text_other case opens the rules page.
        rightButton.setText("夺龙规则");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        initView();
    }

    private void initView() {
        this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.emptyStateView = new EmptyStateView(findViewById(R.id.list_empty_frame));
        this.setupList();
        // The header is inflated against recyclerView with attachToRoot false, so its layout
        // params come from the list, and the adapter then adds it as a header row.
        View headView = LayoutInflater.from(this).inflate(R.layout.activity_dailygiftdetail_header, this.recyclerView, false);
        ((LinearLayout) headView.findViewById(R.id.ll_progress)).setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(this, 5.0f, -986896, 0.0f, 0));
        this.joinCountText = (TextView) headView.findViewById(R.id.tv_left);
        this.progressBar = (ProgressBar) headView.findViewById(R.id.progressBar);
        this.betButton = (ImageView) headView.findViewById(R.id.img_touzhu);
        this.timerText = (TextView) headView.findViewById(R.id.tv_timer);
        TextView profitPriceText = (TextView) headView.findViewById(R.id.tv_profit_price);
        // A float read from the app context and formatted to at most two decimals for the value
        // label.
        double bg_profit = app.appContext.getFloat("bg_profit");
        profitPriceText.setText("值" + NumberFormatUtil.getInstance().formatUpToTwoDecimals(bg_profit) + "元");
        ImageView imgHeader = (ImageView) headView.findViewById(R.id.img_header);
        TextView qishuText = (TextView) headView.findViewById(R.id.tv_topnumber);
        this.recordTab = (LinearLayout) headView.findViewById(R.id.ll_record);
        this.recordTabText = (TextView) headView.findViewById(R.id.tv_record);
        this.recordIndicator = headView.findViewById(R.id.view_record);
        this.giftCodeTab = (LinearLayout) headView.findViewById(R.id.ll_giftcode);
        this.giftCodeTabText = (TextView) headView.findViewById(R.id.tv_giftcode);
        this.giftCodeIndicator = headView.findViewById(R.id.view_giftcode);
        this.noBetLayout = headView.findViewById(R.id.ll_cantouzhu);
        this.resultView = headView.findViewById(R.id.view_result);
        this.winnerHead = (ImageView) headView.findViewById(R.id.img_head);
        this.winnerNick = (TextView) headView.findViewById(R.id.tv_nick);
        this.winnerInvite = (TextView) headView.findViewById(R.id.tv_invitecode);
        this.winnerCode = (TextView) headView.findViewById(R.id.tv_resultcode);
        this.recordIndicator.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(this, 2.0f, -45543, 0.0f, 0));
        this.giftCodeIndicator.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(this, 2.0f, -45543, 0.0f, 0));
        // Banner height keeps a 556:750 ratio to the screen width; on a 1080 px wide screen that
        // is 1080 * 556 / 750 = 800.64, truncated to 800.
        int bannerHeight = (int) ((((float) DisplayUtil.getScreenWidth(this)) * 556.0f) / 750.0f);
        imgHeader.getLayoutParams().height = bannerHeight;
        qishuText.setText("期号：" + this.giftItem.issueNumber);
        qishuText.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(this, 2.0f, -1051, 0.0f, 0));
        ((RelativeLayout.LayoutParams) qishuText.getLayoutParams()).topMargin = (int) ((((float) bannerHeight) * 65.5f) / 278.0f);
        this.betButton.setOnClickListener(this);
        this.recordTab.setOnClickListener(this);
        this.giftCodeTab.setOnClickListener(this);
        this.adapter.setHeaderView(headView);
        this.resultView.setOnClickListener(this);
        // Needs every header view bound above, since it sets visibility, progress and text on them
        // directly.
        this.refreshProgress();
        // The records tab (type 0) is the default; the active tab is disabled so clicking it again
        // does nothing.
        this.type = 0;
        this.recordTab.setEnabled(false);
        this.giftCodeTab.setEnabled(true);
        this.issueId = this.giftItem.id;
        // Used by the base class's paged loadData for the records tab; issueId above is set for
        // the same request.
        this.url = "https://api.app.example/game/api/v1/public/treasure/record/list";
        // The first load passes false; its success or failure path ends in refreshList, which
        // fetches the first records page.
        loadDetail(false);
    }

    /**
     * Chooses one of three phases by comparing the adjusted clock with openDate and openDate +
     * openTime * 1000. openTime is multiplied by 1000, so it counts seconds, while openDate is
     * compared directly in milliseconds. Example: openDate 1,000,000 and openTime 60 give a draw
     * window from 1,000,000 to 1,060,000.
     */
    private void refreshProgress() {
        // The long stored under "shijiancha" is subtracted from the device clock here and in every
        // other time check in this class, so all phases read the same adjusted time.
        long now = System.currentTimeMillis() - this.app.appContext.getLong("shijiancha");
        // Defaults to the betting layout and live counts; the branch below overrides them when the
        // issue is already over.
        this.noBetLayout.setVisibility(View.VISIBLE);
        this.resultView.setVisibility(View.GONE);
        this.progressBar.setMax(this.giftItem.totalCount);
        this.progressBar.setProgress(this.giftItem.hasJoinCount);
        this.joinCountText.setText(this.giftItem.hasJoinCount + " / " + this.giftItem.totalCount);
        // Finished (state 1 or past the draw window): show the result view and a full bar, with
        // the join count shown as both numerator and denominator.
        if (this.giftItem.state == 1 || now >= this.giftItem.openDate + this.giftItem.openTime * 1000) {
            this.noBetLayout.setVisibility(View.GONE);
            this.resultView.setVisibility(View.VISIBLE);
            this.progressBar.setMax(100);
            this.progressBar.setProgress(100);
            this.joinCountText.setText(this.giftItem.hasJoinCount + " / " + this.giftItem.hasJoinCount);
        } else if (now < this.giftItem.openDate || now >= this.giftItem.openDate + this.giftItem.openTime * 1000) {
            this.timerText.setText("夺龙倒计时:00:00:00");
            startCountdown();
        } else {
            this.timerText.setText("正在开奖中…");
            this.betButton.setEnabled(false);
            startResultPolling();
        }
    }

    /**
     * Only one countdown timer runs at a time. The TimerTask runs off the main thread, so every
     * view update goes through runOnUiThread, while the timer field is cancelled and nulled
     * directly from the task.
     */
    private void startCountdown() {
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
            this.countdownTimer = null;
        }
        this.countdownTimer = new Timer();
        this.countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (DailyGetGiftDetailActivity.this.isFinishing()) {
                    DailyGetGiftDetailActivity.this.countdownTimer.cancel();
                    DailyGetGiftDetailActivity.this.countdownTimer = null;
                } else if (System.currentTimeMillis() - DailyGetGiftDetailActivity.this.app.appContext.getLong("shijiancha") >= DailyGetGiftDetailActivity.this.giftItem.openDate) {
                    DailyGetGiftDetailActivity.this.countdownTimer.cancel();
                    DailyGetGiftDetailActivity.this.countdownTimer = null;
                    DailyGetGiftDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DailyGetGiftDetailActivity.this.timerText.setText("正在开奖中…");
                            DailyGetGiftDetailActivity.this.betButton.setEnabled(false);
                            DailyGetGiftDetailActivity.this.startResultPolling();
                        }
                    });
                } else {
                    DailyGetGiftDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Remaining time is recomputed from the adjusted clock on each tick,
                            // so a late tick doesn't build up drift.
                            DailyGetGiftDetailActivity.this.updateCountdownText(DailyGetGiftDetailActivity.this.giftItem.openDate - (System.currentTimeMillis() - DailyGetGiftDetailActivity.this.app.appContext.getLong("shijiancha")));
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    /**
     * Splits a millisecond span into zero-padded hours, minutes and seconds. Whole days are
     * dropped first by the modulo, so 90,000,000 ms (25 h) shows 01:00:00. Example: 3,725,000 ms
     * gives hour 1, remainder 125,000, minute 2, second 5, shown as 01:02:05.
     */
    private void updateCountdownText(long remainingMillis) {
        long millisOfDay = remainingMillis % 86400000;
        long hour = millisOfDay / 3600000;
        String hourStr = hour < 10 ? "0" + hour : String.valueOf(hour);
        long millisOfHour = millisOfDay % 3600000;
        long minute = millisOfHour / 60000;
        String minuteStr = minute < 10 ? "0" + minute : String.valueOf(minute);
        long second = (millisOfHour % 60000) / 1000;
        String secondStr = second < 10 ? "0" + second : String.valueOf(second);
        this.timerText.setText("夺龙倒计时:" + hourStr + ":" + minuteStr + ":" + secondStr);
    }

    /**
     * Replaces any running poll timer. Its task checks only the clock, not the server, and
     * triggers loadDetail once the window has closed, so the winner is fetched a single time.
     */
    private void startResultPolling() {
        if (this.openTimer != null) {
            this.openTimer.cancel();
            this.openTimer = null;
        }
        this.openTimer = new Timer();
        this.openTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (DailyGetGiftDetailActivity.this.isFinishing()) {
                    DailyGetGiftDetailActivity.this.openTimer.cancel();
                    DailyGetGiftDetailActivity.this.openTimer = null;
                } else if (System.currentTimeMillis() - DailyGetGiftDetailActivity.this.app.appContext.getLong("shijiancha") >= DailyGetGiftDetailActivity.this.giftItem.openDate + DailyGetGiftDetailActivity.this.giftItem.openTime * 1000) {
                    DailyGetGiftDetailActivity.this.openTimer.cancel();
                    DailyGetGiftDetailActivity.this.openTimer = null;
                    DailyGetGiftDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DailyGetGiftDetailActivity.this.loadDetail(true);
                        }
                    });
                }
            }
        }, 0, 3000);
    }

    /**
     * Clears the list, then refills it by tab. On the records tab (type 0) paging state is reset
     * and the base loadData fetches the "treasureRecordItemDtos" array from url. On the codes tab
     * the rows come from codeList without a request, so paging is turned off and the loading
     * footer hidden.
     */
    protected void refreshList(boolean showLoading) {
        this.emptyStateView.setState(3);
        this.dataList.clear();
        this.adapter.notifyDataSetChanged();
        if (this.type == 0) {
            this.loadingFooter.setVisibility(View.VISIBLE);
            this.pageIndex = 0;
            this.hasMore = true;
            this.loading = false;
            this.arrayKey = "treasureRecordItemDtos";
            loadData(showLoading);
            return;
        }
        this.hasMore = false;
        this.loadingFooter.setVisibility(View.GONE);
        this.emptyStateView.setState(3);
        this.dataList.addAll(this.codeList);
        this.adapter.notifyDataSetChanged();
        // footerText is shown only when there are no code rows.
        if (this.codeList.size() > 0) {
            this.footerText.setVisibility(View.GONE);
        } else {
            this.footerText.setVisibility(View.VISIBLE);
        }
        // The codes tab finishes synchronously, so the pull-to-refresh spinner is stopped here
        // instead of by a network callback.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Fetches the issue detail by id and issueHour. It rebuilds codeList, takes the winner if one
     * is present, and only raises the total and join counts, never lowers them. Success, network
     * error and failure all end in refreshList(showLoading), so the list reloads even when the
     * detail request fails.
     */
    public void loadDetail(final boolean showLoading) {
        HashMap<String, String> params = new HashMap<>();
        params.put("treasureIssueId", this.giftItem.id);
        params.put("issueHour", this.giftItem.issueHour);
        HttpClient.getInstance(this).get(3, "https://api.app.example/game/api/v1/public/treasure/detail", params, new NetCallbacks.Callback() {
            @Override
            public void onSuccess(String result) {
                String[] strings;
                Logger.log("DUOBAO_DETAIL:" + result);
                // codeList is cleared only on success; after a network error or failure the
                // previous rows stay.
                DailyGetGiftDetailActivity.this.codeList.clear();
                try {
                    strings = new Gson().fromJson(JsonUtil.getString(result, "codes"), new TypeToken<String[]>() {
                    }.getType());
                } catch (Exception e) {
                    // An unparsable or missing "codes" field leaves codeList empty.
                    strings = null;
                }
                if (strings != null && strings.length > 0) {
                    List<CodeRow> rowList = new ArrayList<>();
                    // Codes are shown three per row
                    for (int i = 0; i < strings.length; i += 3) {
                        // Leftover slots in the last row are filled with ""; seven codes give rows
                        // (0,1,2), (3,4,5) and (6,"","").
                        rowList.add(new CodeRow(i < strings.length ? strings[i] : "", (i + 1) < strings.length ? strings[i + 1] : "", (i + 2) < strings.length ? strings[i + 2] : ""));
                    }
                    DailyGetGiftDetailActivity.this.codeList.addAll(rowList);
                }
                try {
                    // If parsing throws, the catch below swallows it and luckyBean keeps its
                    // previous value.
                    DailyGetGiftDetailActivity.this.luckyBean = new Gson().fromJson(JsonUtil.getString(result, "treasureAwardDto"), new TypeToken<LuckyBean>() {
                    }.getType());
                } catch (Exception e2) {
                }
                int totalCount = JsonUtil.getInt(result, "totalCount");
                // Only a larger total replaces the local one, so a smaller or zero value (e.g. a
                // missing field) never shrinks the bar.
                if (totalCount > DailyGetGiftDetailActivity.this.giftItem.totalCount) {
                    DailyGetGiftDetailActivity.this.giftItem.totalCount = totalCount;
                    DailyGetGiftDetailActivity.this.progressBar.setMax(totalCount);
                }
                int joinCount = JsonUtil.getInt(result, "currentCount");
                // The join count only grows; a change is posted so other screens holding this item
                // can update.
                if (joinCount > DailyGetGiftDetailActivity.this.giftItem.hasJoinCount) {
                    DailyGetGiftDetailActivity.this.giftItem.hasJoinCount = joinCount;
                    DailyGetGiftDetailActivity.this.progressBar.setProgress(joinCount);
                    EventBus.getInstance().post("update_choujiang", DailyGetGiftDetailActivity.this.giftItem);
                }
                DailyGetGiftDetailActivity.this.joinCountText.setText(DailyGetGiftDetailActivity.this.giftItem.hasJoinCount + " / " + DailyGetGiftDetailActivity.this.giftItem.totalCount);
                // A winner counts as present only when userId passes AppUtil.isNullOrEmptyOrZero's
                // check; then the header switches to the result view with a full bar.
                if (DailyGetGiftDetailActivity.this.luckyBean != null && !AppUtil.isNullOrEmptyOrZero(DailyGetGiftDetailActivity.this.luckyBean.userId)) {
                    DailyGetGiftDetailActivity.this.noBetLayout.setVisibility(View.GONE);
                    DailyGetGiftDetailActivity.this.resultView.setVisibility(View.VISIBLE);
                    DailyGetGiftDetailActivity.this.progressBar.setMax(100);
                    DailyGetGiftDetailActivity.this.progressBar.setProgress(100);
                    DailyGetGiftDetailActivity.this.joinCountText.setText(DailyGetGiftDetailActivity.this.giftItem.hasJoinCount + " / " + DailyGetGiftDetailActivity.this.giftItem.hasJoinCount);
                    ImageLoader.loadImage(DailyGetGiftDetailActivity.this, DailyGetGiftDetailActivity.this.luckyBean.headPic, DailyGetGiftDetailActivity.this.winnerHead);
                    DailyGetGiftDetailActivity.this.winnerNick.setText(DailyGetGiftDetailActivity.this.luckyBean.nickname);
                    DailyGetGiftDetailActivity.this.winnerInvite.setText("本期参与: " + DailyGetGiftDetailActivity.this.luckyBean.treasureAwardTotalCount + "张");
                    DailyGetGiftDetailActivity.this.winnerCode.setText("幸运夺龙码: " + DailyGetGiftDetailActivity.this.luckyBean.treasureCode);
                    // Marks the item finished once and posts it, so refreshProgress takes the
                    // finished branch on this object after that.
                    if (DailyGetGiftDetailActivity.this.giftItem.state == 0) {
                        DailyGetGiftDetailActivity.this.giftItem.state = 1;
                        EventBus.getInstance().post("update_choujiang", DailyGetGiftDetailActivity.this.giftItem);
                    }
                    // The countdown is stopped once a winner is known; openTimer is not touched
                    // here and stops by its own check.
                    if (DailyGetGiftDetailActivity.this.countdownTimer != null) {
                        DailyGetGiftDetailActivity.this.countdownTimer.cancel();
                        DailyGetGiftDetailActivity.this.countdownTimer = null;
                    }
                }
                DailyGetGiftDetailActivity.this.refreshList(showLoading);
            }

            @Override
            public void onNetError(String error) {
                Logger.log(error);
                DailyGetGiftDetailActivity.this.refreshList(showLoading);
            }

            @Override
            public void onFail(int errorCode, String error) {
                DailyGetGiftDetailActivity.this.refreshList(showLoading);
            }
        });
    }

    @Override
    protected HeaderFooterAdapter createAdapter() {
        // Both item kinds, RecordItem and CodeRow, share this adapter and dataList.
        return new RecordAdapter(this, this.dataList);
    }

    @Override
    protected List parseItems(JSONArray array) {
        List<RecordItem> records = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            try {
                records.add(new RecordItem(object.optString("headPic"), object.optString("nickname"), DateFormatUtil.formatDateWithPattern(object.optLong("timestamp"), "yyyy-MM-dd HH:mm:ss.SSS"), object.optInt("betType")));
            } catch (Exception e) {
            }
        }
        return records;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_touzhu:
                // The same adjusted clock as the timers, so the hour window below is checked
                // against that time and not the raw device clock.
                long now = System.currentTimeMillis() - this.app.appContext.getLong("shijiancha");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(now));
                // The hour of day in the default time zone, read from the adjusted clock.
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                // The window includes startHour and excludes endHour: with 9 and 21, 20:59 is
                // allowed and 21:00 is rejected.
                if (hour < this.giftItem.startHour || hour >= this.giftItem.endHour) {
                    this.app.showToast("该时段不能参与");
                    return;
                }
                TreasureBetDialog betDialog = new TreasureBetDialog(this, this.giftItem);
                betDialog.setCallback(new BaseDialog.ResultCallback() {
                    @Override
                    public void onResult(int requestCode, Bundle bundle) {
                        // Request code 11 is the only result this screen handles; anything else is
                        // ignored.
                        if (requestCode == 11) {
                            if (bundle != null && bundle.containsKey("zhushu")) {
                                // The bet count from the "zhushu" extra is added locally and
                                // clamped to the total, e.g. total 100, joined 95, adding 10 gives
                                // 100, so the bar updates before the server reply.
                                DailyGetGiftDetailActivity.this.giftItem.hasJoinCount += bundle.getInt("zhushu");
                                if (DailyGetGiftDetailActivity.this.giftItem.hasJoinCount >= DailyGetGiftDetailActivity.this.giftItem.totalCount) {
                                    DailyGetGiftDetailActivity.this.giftItem.hasJoinCount = DailyGetGiftDetailActivity.this.giftItem.totalCount;
                                }
                                DailyGetGiftDetailActivity.this.progressBar.setProgress(DailyGetGiftDetailActivity.this.giftItem.hasJoinCount);
                                DailyGetGiftDetailActivity.this.joinCountText.setText(DailyGetGiftDetailActivity.this.giftItem.hasJoinCount + " / " + DailyGetGiftDetailActivity.this.giftItem.totalCount);
                                EventBus.getInstance().post("update_choujiang", DailyGetGiftDetailActivity.this.giftItem);
                            }
                            // Reloads the detail even without a "zhushu" extra, so server counts
                            // and the user's codes replace the local estimate.
                            DailyGetGiftDetailActivity.this.loadDetail(true);
                        }
                    }
                });
                betDialog.show();
                return;
            // Switching to the codes tab: the now-active tab is disabled, its label made bold and
            // its indicator shown, while the other tab gets the opposite styling.
            case R.id.ll_giftcode:
                this.recordTab.setEnabled(true);
                this.giftCodeTab.setEnabled(false);
                this.recordTabText.setTextAppearance(this, R.style.fontNormal);
                this.recordIndicator.setVisibility(View.INVISIBLE);
                this.giftCodeTabText.setTextAppearance(this, R.style.fontBold);
                this.giftCodeIndicator.setVisibility(View.VISIBLE);
                this.type = 1;
                refreshList(true);
                return;
            case R.id.ll_record:
                this.recordTab.setEnabled(false);
                this.giftCodeTab.setEnabled(true);
                this.recordTabText.setTextAppearance(this, R.style.fontBold);
                this.recordIndicator.setVisibility(View.VISIBLE);
                this.giftCodeTabText.setTextAppearance(this, R.style.fontNormal);
                this.giftCodeIndicator.setVisibility(View.INVISIBLE);
                // Switching back to records refetches from page 0, since refreshList resets paging
                // for type 0.
                this.type = 0;
                refreshList(true);
                return;
            case R.id.text_other:
                // The current time is appended as a query parameter, so each open loads a distinct
                // URL for the bundled asset page.
                startActivity(new Intent(this, ActXHJ.class).putExtra("title", "夺龙规则").putExtra("loadurl", "file:///android_asset/qmyl_treasure_cjgz.html?t=" + System.currentTimeMillis()));
                return;
            case R.id.view_result:
                // The result view opens the code info screen for this same item.
                DailyGiftCodeInfoActivity.start(this, this.giftItem);
                return;
            default:
                return;
        }
    }

    /**
     * Holds one list row of up to three codes; empty slots are filled with "".
     */
    private class CodeRow {
        String firstCode;
        String secondCode;
        String thirdCode;

        public CodeRow(String firstCode, String secondCode, String thirdCode) {
            this.firstCode = firstCode;
            this.secondCode = secondCode;
            this.thirdCode = thirdCode;
        }
    }

    /**
     * Uses one row layout for both item kinds and switches between its user section and its code
     * section by item type. Recycled views can carry either state, so both kinds set the
     * visibility of both sections every time.
     */
    private class RecordAdapter extends HeaderFooterAdapter<Object> {
        public RecordAdapter(Context context, List<Object> datas) {
            super(context, R.layout.item_dailygiftdetail, datas);
        }

        @Override
        public void convert(CommonViewHolder helper, Object item, int position) {
            View userView = helper.getView(R.id.rl_user);
            View numView = helper.getView(R.id.ll_num);
            // Record rows show avatar, nickname, formatted time and betType followed by a unit
            // character.
            if (item instanceof RecordItem) {
                RecordItem record = (RecordItem) item;
                userView.setVisibility(View.VISIBLE);
                numView.setVisibility(View.GONE);
                ImageView imageView = (ImageView) helper.getView(R.id.imgHead);
                TextView nickText = (TextView) helper.getView(R.id.tv_nick);
                TextView timeText = (TextView) helper.getView(R.id.tv_time);
                TextView touzhushuText = (TextView) helper.getView(R.id.tv_zhushu);
                nickText.setText(record.nickname);
                timeText.setText(record.time);
                touzhushuText.setText(record.betType + "张");
                ImageLoader.loadImage(this.context, record.headPic, imageView);
            } else if (item instanceof CodeRow) {
                CodeRow row = (CodeRow) item;
                userView.setVisibility(View.GONE);
                numView.setVisibility(View.VISIBLE);
                TextView firstText = (TextView) helper.getView(R.id.tv_num1);
                TextView secondText = (TextView) helper.getView(R.id.tv_num2);
                TextView thirdText = (TextView) helper.getView(R.id.tv_num3);
                // All three cells are reset to VISIBLE first because a recycled holder may still
                // have cells hidden from a previous row.
                firstText.setVisibility(View.VISIBLE);
                secondText.setVisibility(View.VISIBLE);
                thirdText.setVisibility(View.VISIBLE);
                firstText.setText(row.firstCode);
                if (AppUtil.isNullOrNullText(row.firstCode)) {
                    // INVISIBLE instead of GONE keeps the remaining codes in their columns when a
                    // row is only partly filled.
                    firstText.setVisibility(View.INVISIBLE);
                }
                secondText.setText(row.secondCode);
                if (AppUtil.isNullOrNullText(row.secondCode)) {
                    secondText.setVisibility(View.INVISIBLE);
                }
                thirdText.setText(row.thirdCode);
                if (AppUtil.isNullOrNullText(row.thirdCode)) {
                    thirdText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * One participation record as built by parseItems: avatar URL, nickname, the already formatted
     * time string and betType shown as the count.
     */
    private class RecordItem {
        int betType;
        String headPic;
        String nickname;
        String time;

        public RecordItem(String headPic, String nickname, String time, int betType) {
            this.headPic = headPic;
            this.nickname = nickname;
            this.time = time;
            this.betType = betType;
        }
    }
}
