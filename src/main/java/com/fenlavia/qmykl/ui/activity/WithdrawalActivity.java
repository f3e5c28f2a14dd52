/*
 * Shows the user's wallet balance and a grid of at most six withdrawal amounts fetched from the
 * server, and submits a withdrawal for the highlighted amount through one of two payout channels.
 * initViews lays out the screen, then calls refreshBalance and loadAmountList. Grid clicks and
 * list reloads both set the adapter highlight and selectedItem, and doExchange reads them together
 * with selectedType and balance. doExchange runs from the withdraw button or a "do_exchange"
 * EventBus post, which works only between the register call in onCreate and the unregister call in
 * onDestroy. A successful submit updates the cached User, posts "set_myyue" and "show_working",
 * and opens the success screen.
 */
package com.fenlavia.qmykl.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlavia.qmykl.ActBase;
import com.fenlavia.qmykl.AlipaySetActivity;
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
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.ColorUtils;
import com.fenlavia.qmykl.util.DisplayUtil;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.NumberFormatUtil;
import com.fenlavia.qmykl.util.ShapeDrawables;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;
import com.fenlavia.qmykl.view.ItemSpaceDecoration;
import com.fenlavia.qmykl.view.MyScrollView;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawalActivity extends ActBase implements View.OnClickListener {
    TextView incomeText;
    ImageView headImage;
    TextView nickText;

    View withdrawButton;
    MyScrollView scrollView;
    View wxLayout;
    View alipayLayout;
    ImageView wxIcon;
    TextView wxText;
    ImageView alipayIcon;
    TextView alipayText;
    RecyclerView recyclerView;

    /**
     * Sent to the server as wdType. The value 1 makes doExchange check the stored payout account
     * and ask for confirmation first. Any other value submits directly.
     */
    int selectedType = 0;//0微信 1支付宝
    /**
     * This starting figure only holds until refreshBalance finds a logged-in user. It is then
     * replaced with the user's balance rounded to two decimals, and that rounded value is what
     * doExchange compares against.
     */
    double balance = 26.96;
    WithdrawalAdapter adapter;
    /**
     * The adapter is given this same list instance, so clearing and refilling it in loadAmountList
     * changes what the grid shows once the adapter is notified.
     */
    List<AmountItem> items = new ArrayList<>();

    /**
     * Stays null until the first non-empty list load or the first grid click. doExchange and
     * submitWithdraw both read it.
     */
    private AmountItem selectedItem;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        setTitleText("我的钱包");
        // Starts fully transparent so the header background shows through; the scroll listener
        // below fades the bar in.
        titleBar.setBackgroundColor(0x00ffffff);
        rightButton.setText("明细");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        initViews();
        EventBus.getInstance().register(this);
    }

    private void initViews() {
        scrollView = (MyScrollView) findViewById(R.id.scrollView);
        scrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {
            int scrollAlpha = 0;
            int scrollRange = DisplayUtil.dpToPx(250);
            @Override public void onScrollChanged(View v, int l, int t, int oldl, int oldt) {
                // Maps the scroll offset t onto an alpha from 0 to 255 with integer arithmetic.
                // With scrollRange = 500 px: t = 0 gives 255 - 255 = 0 (transparent), and t = 250
                // gives 255 - 127 = 128. Offsets of scrollRange or more come out at 255 or higher
                // and are clamped, and negative overscroll values are clamped to 0.
                scrollAlpha = 255 - ((scrollRange - t) * 255 / scrollRange);
                if (scrollAlpha < 0) scrollAlpha = 0;
                if (scrollAlpha > 255) scrollAlpha = 255;
                titleBar.setBackgroundColor(ColorUtils.getAlphaColor(WithdrawalActivity.this, scrollAlpha, R.color.main_color_xsz));
            }
        });
        findViewById(R.id.tv_bind).setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(this, 20, 0xFFF5F5F5, 1, getResources().getColor(R.color.divider)));
        RelativeLayout.LayoutParams lpBg = (RelativeLayout.LayoutParams) findViewById(R.id.view_topbg).getLayoutParams();
        // Keeps the header at a 750:528 aspect ratio of the screen width. For example, 1080 px
        // wide gives (int) 760.32 = 760 px.
        lpBg.height = (int) (getResources().getDisplayMetrics().widthPixels * 528f / 750f);

        incomeText = (TextView) findViewById(R.id.tv_available_income);
        withdrawButton = findViewById(R.id.ll_dowithdrawal);

        nickText = (TextView) findViewById(R.id.tv_nick);
        headImage = (ImageView) findViewById(R.id.iv_head);

        wxLayout = findViewById(R.id.ll_excfast_wx);
        wxLayout.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(this, 5, getResources().getColor(R.color.green_46c270), 0, 0));
        // Three tiles share the width left after 68dp of margins. For example, at 1080 px wide and
        // density 3, that is (1080 - 204) / 3 = 292 px each.
        wxLayout.getLayoutParams().width = (int) ((getResources().getDisplayMetrics().widthPixels - DisplayUtil.dpToPx(68)) / 3F);

        alipayLayout = findViewById(R.id.ll_excfast_alipay);
        alipayLayout.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(this, 5, getResources().getColor(R.color.color_F5F5F5), 0, 0));
        alipayLayout.getLayoutParams().width = (int) ((getResources().getDisplayMetrics().widthPixels - DisplayUtil.dpToPx(68)) / 3F);
        // Hidden until loadAmountList sees a first amount above 0.3.
        alipayLayout.setVisibility(View.GONE);

        wxIcon = (ImageView) findViewById(R.id.img_excfast_wx);
        wxText = (TextView) findViewById(R.id.tv_excfast_wx);
        alipayIcon = (ImageView) findViewById(R.id.img_excfast_alipay);
        alipayText = (TextView) findViewById(R.id.tv_excfast_alipay);

        wxIcon.setImageResource(R.mipmap.withdrawal_wx);
        wxText.setTextColor(getResources().getColor(R.color.white));
        alipayIcon.setImageResource(R.mipmap.withdrawal_alipay_unselect);
        alipayText.setTextColor(getResources().getColor(R.color.txt_color));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_common);

        withdrawButton.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);

        // Vertical scrolling is disabled on the grid so the enclosing MyScrollView does all the
        // scrolling.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3) {
            @Override public boolean canScrollVertically() {
                return false;
            }
        });
        ItemSpaceDecoration itemDecoration = new ItemSpaceDecoration(3, DisplayUtil.dpToPx(10), false, false);
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new WithdrawalAdapter(this, items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override public void onItemClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
                // Moves the highlight and the item that doExchange will submit. The withdraw
                // button's background is not refreshed here.
                adapter.setSelectedIndex(position);
                selectedItem = items.get(position);
            }
        });
        TextView tvTips = (TextView) findViewById(R.id.tv_bottom_tips);

        // The tip text is built in three pieces: plain text, an orange span appended, then the
        // remaining numbered lines.
        tvTips.setText("1、成功提现一次即完成");

        SpannableString realNameTip = new SpannableString("实名认证");
        realNameTip.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FF6829)), 0, realNameTip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTips.append(realNameTip);

        tvTips.append("。" + "\n2、提现成功后，工作日24小时内到账。" + "\n3、按照提现金额的3%收取手续费。");

        // The balance is set before the amount request goes out, so the list callback's
        // updateButtonState has a current balance to compare against.
        refreshBalance();
        loadAmountList();
    }

    private void updateButtonState() {
        // Nothing to compare until an amount has been selected.
        if (selectedItem == null) return;
        if (selectedItem.amount > balance) {
            withdrawButton.setBackgroundResource(R.mipmap.withdraw_btnbg);
        } else {
            withdrawButton.setBackgroundResource(R.mipmap.withdraw_btnbg);
        }
    }

    public void refreshBalance() {
        User user = app.appContext.getUserInfo();
        if (user != null) {
            // Rounds the exact binary value of the double HALF_UP to two places, so 12.999 becomes
            // 13.0. The label text comes separately from NumberFormatUtil, so the stored figure
            // and the shown figure can differ. When there is no user, both stay unchanged.
            balance = new BigDecimal(user.getBalance()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            incomeText.setText(NumberFormatUtil.getInstance().formatTwoDecimalsTruncated(user.getBalance()));
        }
    }

    private void loadAmountList() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Sends an empty parameter map. Only the success callback acts, so a failure or network
        // error keeps whatever list is already shown.
        HttpClient.getInstance(this).get(1, "https://api.wallet-game.example/game/api/v1/public/userOrder/amountList/new", params, new NetCallbacks.Callback() {
            @Override public void onSuccess(String response) {
                Logger.log("users/amountList:" + response);
                JSONObject jsonObject = null;
                try {
                    // An unparseable body leaves jsonObject null, and the method then changes
                    // nothing.
                    jsonObject = new JSONObject(response);
                } catch (Exception ignored) {
                }
                if (jsonObject != null) {
                    JSONArray amounts = jsonObject.optJSONArray("amountList");
                    // A missing or empty array keeps the previous list and selection instead of
                    // clearing them.
                    if (amounts != null && amounts.length() > 0) {
                        items.clear();
                        for (int i = 0; i < amounts.length(); i++) {
                            try {
                                JSONObject object = amounts.getJSONObject(i);
                                // Missing fields fall back to the org.json defaults: NaN for
                                // optDouble, 0 for optInt, and an empty string for optString.
                                items.add(new AmountItem(object.optDouble("amount"), object.optDouble("actualAmount"), object.optDouble("rate"), object.optInt("type"),object.optString("id")));
                            } catch (Exception e) {
                            }
                            // The size check runs after every entry, including one that failed to
                            // parse, so the list never exceeds six items, which is two rows of the
                            // three-column grid.
                            if (items.size() >= 6) break;
                        }
                        if (items.size() > 0) {
                            // Every successful reload resets the selection, and its highlight, to
                            // the first amount.
                            adapter.setSelectedIndex(0);
                            selectedItem = items.get(0);
                            updateButtonState();
                            // Only the first amount decides this. Nothing shown here hides the
                            // tile again once it is visible.
                            if (selectedItem.amount > 0.3) {
                                alipayLayout.setVisibility(View.VISIBLE);
                            }
                        }


                    }
                }
            }

            @Override public void onFail(int code, String message) {
            }

            @Override public void onNetError(String error) {

            }
        });
    }

    @Override public void onClick(View v) {
        hideKeyboard();
        // The clicked view's id picks the action. Withdraw, the two channel tiles, and text_other
        // are handled, and any other id only hides the keyboard.
        switch (v.getId()) {
            case R.id.ll_dowithdrawal:
                doExchange();
                break;
            case R.id.ll_excfast_alipay:
                // Switching to channel 1 swaps the green selected style and the white text onto
                // the second tile, and moves the grey unselected style onto the first.
                selectedType = 1;
                alipayLayout.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(this, 5, getResources().getColor(R.color.green_46c270), 0, 0));
                wxLayout.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(this, 5, getResources().getColor(R.color.color_F5F5F5), 0, 0));
                wxIcon.setImageResource(R.mipmap.withdrawal_wx_unselect);
                wxText.setTextColor(getResources().getColor(R.color.txt_color));
                alipayIcon.setImageResource(R.mipmap.withdrawal_alipay);
                alipayText.setTextColor(getResources().getColor(R.color.white));

                break;
            case R.id.ll_excfast_wx:
                selectedType = 0;
                wxLayout.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(this, 5, getResources().getColor(R.color.green_46c270), 0, 0));
                alipayLayout.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(this, 5, getResources().getColor(R.color.color_F5F5F5), 0, 0));
                wxIcon.setImageResource(R.mipmap.withdrawal_wx);
                wxText.setTextColor(getResources().getColor(R.color.white));
                alipayIcon.setImageResource(R.mipmap.withdrawal_alipay_unselect);
                alipayText.setTextColor(getResources().getColor(R.color.txt_color));
                break;

            case R.id.text_other:
                MobclickAgent.onEvent(this, "me_qianbao_mx");
                // Opens the income record screen with the argument 3.
                RecordOfInComeActivity.start(this, 3);
                break;
        }
    }

    /**
     * Also reached through the EventBus tag, so it guards on an empty list itself. The amount
     * check uses the rounded balance: with a balance of 0.5 and a selected amount of 1, the method
     * shows a toast and stops without any request.
     */
    @EventSubscribe(tags = "do_exchange") private void doExchange() {

        if (items == null || items.size() == 0)
            return;

        if (selectedItem.amount > balance) {
            app.showToast("您的余额不足");
            return;
        }
        if (selectedType == 1) {
            final User user = app.appContext.getUserInfo();
            if (user == null) {
                app.showToast("登录失效，请退出再进");
                return;
            }
            // With no payout account on file, the dialog leads to the account setup screen only
            // when button 1 is chosen, and nothing is submitted either way.
            if (AppUtil.isNullOrNullText(user.getAlipayAccount())) {
                MessageDialog2 dlg = new MessageDialog2(this, "温馨提示", "支付宝提现需完善支付宝资料", "去完善", "取消", 2);
                dlg.setCallback(new BaseDialog.ResultCallback() {
                    @Override public void onResult(int which, Bundle data) {
                        if (which == 1) {
                            startActivity(new Intent(WithdrawalActivity.this, AlipaySetActivity.class));
                        }
                    }
                });
                dlg.show();
                return;
            } else {
                // Shows the stored account, and the method submits only when the dialog reports
                // button 1.
                MessageDialog2 dlg = new MessageDialog2(this, "温馨提示", "本次提现到支付宝账户：\n" + user.getAlipayAccount(), "确定", "取消", 2);
                dlg.setCallback(new BaseDialog.ResultCallback() {
                    @Override public void onResult(int which, Bundle data) {
                        if (which == 1) {
                            submitWithdraw();
                        }
                    }
                });
                dlg.show();
            }
        } else
            submitWithdraw();

    }

    /**
     * Builds the request from selectedItem and two values stored in the app context, so a selected
     * amount must exist before this is called.
     */
    private void submitWithdraw() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", app.appContext.getString("UserId"));
        params.put("wdType", String.valueOf(selectedType));
        // String.valueOf on a double always includes a fraction, so an amount of 1 is sent as
        // "1.0".
        params.put("amount", String.valueOf(selectedItem.amount));
        params.put("amountId", selectedItem.id);
        params.put("actualAmount", String.valueOf(selectedItem.actualAmount));
        params.put("imei", app.appContext.getString("imei"));
        HttpClient.getInstance(this).get(1, "https://api.wallet-game.example/game/api/v1/public/userOrder/withdraws/new", params, new NetCallbacks.Callback() {
            @Override public void onSuccess(String response) {
                Logger.log("userOrder/withdraws:" + response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                } catch (Exception ignored) {
                }
                if (jsonObject != null) {
                    // The cached balance is reduced by crtOutCash from the response, and outCash
                    // is overwritten, before the user is stored back. For example, 26.96 - 1
                    // leaves about 25.96 as a double, which refreshBalance then rounds for the
                    // comparison field.
                    double crtOutCash = jsonObject.optDouble("crtOutCash");
                    User user = app.appContext.getUserInfo();
                    user.setBalance(user.getBalance() - crtOutCash);
                    user.setOutCash(jsonObject.optDouble("outCash"));
                    app.appContext.setUser(user);
                    // Posting after setUser lets subscribers to "set_myyue" read the updated user.
                    EventBus.getInstance().post("set_myyue");
                    refreshBalance();
                    updateButtonState();
                    EventBus.getInstance().post("show_working");
                    // Amounts below 1 trigger a fresh list load, which on success resets the
                    // selection to the first returned amount.
                    if (selectedItem.amount < 1) {
                        loadAmountList();
                    }
                    startActivity(new Intent(WithdrawalActivity.this, WithdrawalSucActivity.class)
                            .putExtra("withdrawalCount",selectedItem.amount)
                            .putExtra("actualAmount",selectedItem.actualAmount)
                            .putExtra("excType", selectedType));
                }
            }

            @Override public void onFail(int code, String message) {
                // A code of -3 sends the user to the phone binding screen. Any other failure shows
                // the server message in a one-button dialog.
                if (code == -3) {
                    startActivity(new Intent(WithdrawalActivity.this, BindTelphoneActivity.class));
                } else new MessageDialog2(WithdrawalActivity.this, "温馨提示", message, "知道了", "取消", 1).show();
            }

            @Override public void onNetError(String error) {

            }
        });
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so "do_exchange" posts stop reaching this
        // screen once it is destroyed.
        EventBus.getInstance().unregister(this);
    }

    /**
     * Binds amount cells in the item_excnew layout and tracks a single highlighted position, which
     * starts at 0.
     */
    private class WithdrawalAdapter extends HeaderFooterAdapter<AmountItem> {

        int selectedIndex = 0;

        public WithdrawalAdapter(Context context, List<AmountItem> data) {
            super(context, R.layout.item_excnew, data);
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            // A full rebind redraws both the previously highlighted cell and the new one.
            notifyDataSetChanged();
        }

        @Override
        public void convert(CommonViewHolder holder, AmountItem amountItem, int position) {
            View convertView = holder.getView(R.id.root);
            View imageView = holder.getView(R.id.img_fastexc_1);
            TextView tvcount = (TextView) holder.getView(R.id.tv_fastexc_1);
            TextView tvCost = (TextView) holder.getView(R.id.tv_fastexc_2);
            // Every cell is first reset to the unselected look, because recycled views can still
            // carry the highlight from another position. The selected position then overrides that
            // look below.
            imageView.setVisibility(View.GONE);
            tvCost.setVisibility(View.GONE);

            tvCost.setText("实际到账" + NumberFormatUtil.getInstance().formatUpToTwoDecimals(amountItem.actualAmount) + "元");

            // Type 1 amounts show the badge image, whether or not they are selected.
            if (amountItem.type == 1) {
                imageView.setVisibility(View.VISIBLE);
            }
            tvcount.setTextColor(context.getResources().getColor(R.color.txt_color));
            convertView.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(context, 6, context.getResources().getColor(R.color.color_F5F5F5), 0, 0));
            if (position == selectedIndex) {
                convertView.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(context, 6, context.getResources().getColor(R.color.green_46c270), 0, 0));
                tvCost.setTextColor(0xFFFFFFFF);
                tvcount.setTextColor(0xFFFFFFFF);
                tvCost.setVisibility(View.VISIBLE);
            }
            // whole amounts and fractional amounts are formatted differently
            if (amountItem.amount == (int) amountItem.amount) {
                tvcount.setText(NumberFormatUtil.getInstance().formatIntegerNoDecimal(amountItem.amount));
            } else {
                tvcount.setText(NumberFormatUtil.getInstance().formatUpToTwoDecimals(amountItem.amount));
            }
            // The unit character is appended after the number at 66% of the text size.
            SpannableString unitTxt = new SpannableString("元");
            unitTxt.setSpan(new RelativeSizeSpan(0.66f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvcount.append(unitTxt);
        }
    }

    /**
     * One selectable withdrawal option as parsed from the amountList response. amount is compared
     * with the balance and sent, actualAmount is shown and sent, and type controls the badge.
     */
    public class AmountItem {
        public double amount, actualAmount, rate;
        public int type;
        public String id;

        /**
         * submitWithdraw sends id as amountId.
         */
        public AmountItem(double amount, double actualAmount, double rate, int type, String id) {
            this.amount = amount;
            this.actualAmount = actualAmount;
            this.rate = rate;
            this.type = type;
            this.id = id;
        }
    }
}
