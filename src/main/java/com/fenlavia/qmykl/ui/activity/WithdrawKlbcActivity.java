/*
 * Shows the user's coin balance and a two-column grid of exchange options loaded from the server,
 * and submits the chosen option as a withdrawal. onCreate builds the views, then initViews shows
 * the cached balance and requests the option list, selecting the first option once it arrives. A
 * click on the withdraw button, or a "do_exchange" event from the EventBus the activity joins in
 * onCreate and leaves in onDestroy, runs doExchange. doExchange checks the selection, the balance
 * and the login before submitWithdraw sends the request. On success the cached user's balance is
 * updated, "set_myyue" is posted and a success screen opens.
 */
package com.fenlavia.qmykl.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenlavia.qmykl.ActBase;
import com.fenlavia.qmykl.BindTelphoneActivity;
import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.RecordOfInComeActivity;
import com.fenlavia.qmykl.WithdrawalSucActivity;
import com.fenlavia.qmykl.adapter.BaseListAdapter;
import com.fenlavia.qmykl.adapter.CommonViewHolder;
import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;
import com.fenlavia.qmykl.dialog.BaseDialog;
import com.fenlavia.qmykl.dialog.MessageDialog2;
import com.fenlavia.qmykl.entity.User;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.eventarch.EventSubscribe;
import com.fenlavia.qmykl.util.DisplayUtil;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.NumberFormatUtil;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;
import com.fenlavia.qmykl.view.MyScrollView;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawKlbcActivity extends ActBase implements View.OnClickListener {
    /**
     * Coin balance rounded to two places, which doExchange compares with an option's klbc;
     * refreshBalance overwrites this starting value only when a cached user exists.
     */
    double balance = 26.96;

    /**
     * Shared with ExchangeAdapter, whose selectedIndex indexes into this list, so replacing its
     * contents must be followed by a notify and a new selection.
     */
    List<Amount> amountList = new ArrayList<>();
    ExchangeAdapter adapter;
    MyScrollView scrollView;
    TextView klbcText;
    View withdrawButton;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_klbc);
        setTitleText("龙币商城");
        titleBar.setBackgroundColor(0x00ffffff);
        rightButton.setText("兑换明细");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        initViews();

        // Registration lets the bus call the "do_exchange" subscriber below; onDestroy undoes it.
        EventBus.getInstance().register(this);
    }
    private void initViews() {
        scrollView = findViewById(R.id.scrollView);
        klbcText = findViewById(R.id.tv_klbc);
        withdrawButton = findViewById(R.id.ll_dowithdrawal);
        // The button keeps a 630:112 shape across the screen width minus 24 dp per side; on a 1080
        // px screen at density 3, width = 1080 - 144 = 936 and height = 936 * 112 / 630 = 166 px
        // after truncation.
        int width = DisplayUtil.getScreenWidth(this) - DisplayUtil.dpToPx(24 * 2);
        float h = width * 112f / 630;
        withdrawButton.getLayoutParams().height = (int) h;
        recyclerView = findViewById(R.id.recyclerView_common);
        withdrawButton.setOnClickListener(this);
        // Two columns with vertical scrolling turned off in the grid itself, so any scrolling has
        // to come from the enclosing view.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ExchangeAdapter(this, amountList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object data, int position) {
                // Tapping the selected item clears the selection to -1, which doExchange rejects.
                if (position == adapter.selectedIndex) {
                    adapter.setSelected(-1);
                } else {
                    adapter.setSelected(position);
                }
            }
        });
        TextView tv_bottom_tips = findViewById(R.id.tv_bottom_tips);
        tv_bottom_tips.setText("1、完成打工任务可获得大量龙币奖励。\n2、龙币每天的兑换比例是浮动的。\n3、兑换成功，系统会在24小时内支付到您的微信钱包。");
        // The balance is set before the list request so the cached value is on screen while the
        // options load.
        refreshBalance();
        requestAmountList();
    }
    /**
     * Rounds the cached user's klbc half-up to two places for the comparisons in doExchange, while
     * the label uses the formatter's two-decimal truncation, so the two can differ in the last
     * digit. With no cached user both stay unchanged.
     */
    public void refreshBalance(){
        User user = app.appContext.getUserInfo();
        if(user != null){
            balance = new BigDecimal(user.getKlbc()).setScale(2,  BigDecimal.ROUND_HALF_UP).doubleValue();
            klbcText.setText(NumberFormatUtil.getInstance().formatTwoDecimalsTruncated(user.getKlbc()));
        }
    }

    private void requestAmountList() {
        HashMap<String, String> params = new HashMap<>();
        // Requests the exchange options; both failure callbacks are empty, so a failed request
        // leaves the grid as it was.
        HttpClient.getInstance(WithdrawKlbcActivity.this).get(1, "https://api.game-backend.example/app-game/api/v1/public/userOrder/amountList/klbc", params, new NetCallbacks.Callback() {
            @Override
            public void onSuccess(String response) {
                Logger.log("users/amountList:" + response);
                JSONObject joData = null;
                // Unparseable text leaves joData null and the whole response is ignored.
                try {
                    joData = new JSONObject(response);
                } catch (Exception e) {
                }
                if (joData != null) {
                    JSONArray array = joData.optJSONArray("amountList");
                    // A missing or empty array keeps the previous options and selection.
                    if (array != null && array.length() > 0) {
                        amountList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject amount = array.optJSONObject(i);
                            amountList.add(new Amount(amount.optString("id"),amount.optInt("klbc"),amount.optDouble("rmb")));
                            // At most six options are kept; later array entries are dropped.
                            if (amountList.size() >= 6) {
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The first option becomes the default choice after every successful load.
                        adapter.setSelected(0);
                        refreshUi();
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
            }

            @Override
            public void onNetError(String errorMsg) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // beforeClick runs for every click before the id is dispatched.
        beforeClick();
        switch (view.getId()) {
            case R.id.ll_dowithdrawal:
                doExchange();
                break;
            case R.id.text_other:
                MobclickAgent.onEvent(this, "me_qianbao_mx");
                RecordOfInComeActivity.start(this,3);
                break;
        }
    }

    /**
     * Runs on a withdraw click or a "do_exchange" event, and returns before any request unless the
     * list is loaded, an option is selected, the balance covers it and a user is cached. For
     * example, balance 30.5 and a 40-coin option show the insufficient-coins toast.
     */
    @EventSubscribe(tags = {"do_exchange"})
    private void doExchange() {
        if(amountList == null || amountList.size() == 0){
            return;
        }
        if (adapter.selectedIndex < 0) {
            app.showToast("请选择兑换数量");
            return;
        }
        if (amountList.get(adapter.selectedIndex).klbc > balance) {
            app.showToast("您的龙币不足");
            return;
        }
        if (app.appContext.getUserInfo() == null){
            app.showToast("登录失效，请退出再进");
            return;
        }
        submitWithdraw();
    }

    /**
     * Sends the selected option's id, rmb and klbc with wdType "0"; String.valueOf gives "5.0" for
     * a rmb of 5 and "0.3" for 0.3.
     */
    private void submitWithdraw() {
        // This relies on doExchange having confirmed that selectedIndex is within amountList.
        Amount amount = amountList.get(adapter.selectedIndex);
        HashMap<String, String> params = new HashMap<>();
        params.put("wdType","0");
        params.put("wId",amount.id);
        params.put("rmb",String.valueOf(amount.rmb));
        params.put("klbc",String.valueOf(amount.klbc));
        HttpClient.getInstance(WithdrawKlbcActivity.this).get(1, "https://api.game-backend.example/app-game/api/v1/public/userOrder/withdraws/klbc", params, new NetCallbacks.Callback() {
            @Override
            public void onSuccess(String response) {
                Logger.log("userOrder/withdraws:" + response);
                JSONObject joData = null;
                try {
                    joData = new JSONObject(response);
                } catch (Exception e) {
                }
                if (joData != null) {
                    // optDouble returns NaN when a key is absent, and that value would be stored
                    // as the new balance.
                    double newKlbc = joData.optDouble("klbc");
                    double rmb = joData.optDouble("withdrawRmb");
                    User user = app.appContext.getUserInfo();
                    user.setKlbc(newKlbc);
                    app.appContext.setUser(user);
                    // Other screens subscribed to "set_myyue" are told that the stored balance
                    // changed.
                    EventBus.getInstance().post("set_myyue");
                    refreshBalance();
                    refreshUi();
                    startActivity(new Intent(WithdrawKlbcActivity.this, WithdrawalSucActivity.class).putExtra("withdrawalCount", rmb).putExtra("excMoneyType", 1));
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Code -3 means a phone number must be bound first; the dialog offers to open the
                // binding screen.
                if(code == -3){
                    MessageDialog2 ngDialog = new MessageDialog2(WithdrawKlbcActivity.this, "温馨提示", "提现前需要绑定手机号", "去绑定", "取消", 2);
                    ngDialog.setCallback(new BaseDialog.ResultCallback() {
                        @Override
                        public void onResult(int code, Bundle args) {
                            // Only result code 1 opens the binding screen; any other result just
                            // closes the dialog.
                            if (code == 1) {
                                startActivity(new Intent(WithdrawKlbcActivity.this, BindTelphoneActivity.class));
                            }
                        }
                    });
                    ngDialog.show();
                } else {
                    // Any other failure shows the server's message as it is.
                    MessageDialog2 ngDialog = new MessageDialog2(WithdrawKlbcActivity.this, "温馨提示", msg, "知道了", "取消", 1);
                    ngDialog.show();
                }
            }

            @Override
            public void onNetError(String errorMsg) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    /**
     * Draws each option as a fixed-size card and marks the one at selectedIndex.
     */
    private class ExchangeAdapter extends HeaderFooterAdapter<WithdrawKlbcActivity.Amount> {

        /**
         * -1 means nothing is selected; doExchange refuses to proceed in that state.
         */
        int selectedIndex = -1;
        int itemWidth = 0;
        int itemHeight = 0;

        public ExchangeAdapter(Context context, List<WithdrawKlbcActivity.Amount> data) {
            super(context, R.layout.item_exc_klbc, data);
            // Two cards share the screen width minus 24 + 24 + 44 + 48 dp; at density 3 on 1080
            // px, (1080 - 420) / 2 = 330 px wide and 330 * 208 / 224 = 306 px high.
            itemWidth = (int) ((DisplayUtil.getScreenWidth(context) - DisplayUtil.dpToPx(24) - DisplayUtil.dpToPx(24) - DisplayUtil.dpToPx(44) - DisplayUtil.dpToPx(96 / 2f)) / 2f);
            itemHeight = (int) (itemWidth * 208f / 224);
        }

        /**
         * Rebinds every row, so both the old and the new selected card redraw.
         */
        public void setSelected(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public void convert(CommonViewHolder holder, final WithdrawKlbcActivity.Amount item, final int position) {
            View root = holder.getView(R.id.root);
            View rlHb = holder.getView(R.id.rl_hb);
            View tvTag = holder.getView(R.id.tv_tag);
            rlHb.getLayoutParams().width = itemWidth;
            rlHb.getLayoutParams().height = itemHeight;
            // The row is 15 dp taller than the card, which leaves vertical space between rows.
            root.getLayoutParams().height = itemHeight + DisplayUtil.dpToPx(15);
            TextView tvLb = holder.getView(R.id.tv_klbc);
            TextView tvMoney = holder.getView(R.id.tv_yuan);
            View vLeft = holder.getView(R.id.view_left);
            View vRight = holder.getView(R.id.view_right);
            vLeft.setVisibility(View.GONE);
            vRight.setVisibility(View.GONE);
            // Even positions, the left column, show the right-hand side view and odd positions
            // show the left one.
            if (position % 2 == 0) {
                vRight.setVisibility(View.VISIBLE);
            } else {
                vLeft.setVisibility(View.VISIBLE);
            }
            tvTag.setEnabled(true);
            tvLb.setText(NumberFormatUtil.getInstance().formatIntegerNoDecimal(item.klbc) + " 龙币");
            // The selected card's tag is disabled, which is how its look changes.
            if (position == selectedIndex) {
                tvTag.setEnabled(false);
            }
            // Amounts below 1 keep one decimal place; larger ones drop the decimals.
            if(item.rmb < 1){
                tvMoney.setText(NumberFormatUtil.getInstance().formatOneDecimalOrZero(item.rmb));
            } else {
                tvMoney.setText(NumberFormatUtil.getInstance().formatIntegerNoDecimal(item.rmb));
            }
        }
    }
    private void refreshUi(){

    }
    /**
     * One exchange option: server id, coin cost and the money it pays.
     */
    public class Amount {
        public Amount(String id,int klbc,double rmb) {
            this.id = id;
            this.klbc = klbc;
            this.rmb = rmb;
        }
        public String id;
        public int klbc;
        public double rmb;
    }
}
