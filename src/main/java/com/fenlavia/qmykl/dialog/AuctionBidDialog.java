/*
 * Shows a bid dialog for the current auction, where the user picks a fixed raise that is added to
 * the current highest amount and sends the bid to the auction endpoint. bindViews reads the user's
 * power, fills a two-column grid with six raise options and shows the current highest amount in
 * red. The grid adapter and updateOffer keep the selected index and the "my bid" line in step.
 * onClick checks power and selection, then submitBid sends the request, and showResult swaps the
 * option grid for a message. After a result, finished turns the main button into a close button,
 * and callers are told the outcome through result codes 11 and 12.
 */
package com.fenlavia.qmykl.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.adapter.BaseListAdapter;
import com.fenlavia.qmykl.adapter.CommonViewHolder;
import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;
import com.fenlavia.qmykl.bean.SuanliJPBean;
import com.fenlavia.qmykl.entity.User;
import com.fenlavia.qmykl.util.DisplayUtil;
import com.fenlavia.qmykl.util.JsonUtil;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;
import com.fenlavia.qmykl.view.ItemSpaceDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AuctionBidDialog extends BaseDialog implements View.OnClickListener {
    TextView titleView;
    TextView myPriceView;
    TextView mostView;
    TextView subtitleView;
    TextView doButton;
    View optionsLayout;
    TextView messageView;
    RecyclerView recyclerView;
    List<String> bidOptions;
    private SuanliAdapter adapter;
    SuanliJPBean suanliJPBean;
    /**
     * Read once in bindViews. It stays 0 when no user is stored, which disables every option and
     * makes any bid fail the power check.
     */
    int myPower = 0;
    /**
     * Copied from the adapter only when the main button is pressed, then sent as bidIndex; -1
     * means nothing is chosen.
     */
    private int selectedIndex = -1;
    /**
     * Set by showResult; once it is set, the main button only dismisses the dialog.
     */
    boolean finished;

    public SuanliJPBean getAuction() {
        return suanliJPBean;
    }

    public AuctionBidDialog(Context context, SuanliJPBean suanlijp) {
        super(context, R.style.MyDialogStyleMiddle);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        this.suanliJPBean = suanlijp;
        setContentLayout(R.layout.dialog_suanlijp);
    }

    @Override
    protected void bindViews(View parentView) {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Two columns, so the six options lay out as three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        ItemSpaceDecoration itemDecoration = new ItemSpaceDecoration(2, DisplayUtil.dpToPx(14f), false, false);
        recyclerView.addItemDecoration(itemDecoration);
        doButton = (TextView) findViewById(R.id.tv_do);
        titleView = (TextView) findViewById(R.id.tv_title);
        myPriceView = (TextView) findViewById(R.id.tv_myprice);
        subtitleView = (TextView) findViewById(R.id.tv_subtitle);
        mostView = (TextView) findViewById(R.id.tv_most);
        optionsLayout = findViewById(R.id.ll_content);
        messageView = (TextView) findViewById(R.id.tv_message);

        optionsLayout.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        myPriceView.setVisibility(View.GONE);//默认不显示我的加价

        // Without a stored user, the title keeps its layout text and myPower stays 0.
        User user = app.appContext.getUserInfo();
        if (user != null) {
            myPower = user.getCalcPower();
            titleView.setText("我的算力: " + user.getCalcPower());
        }

        // Raises are in ascending order, and onClick relies on index 0 being the smallest to test
        // whether any bid is affordable at all.
        bidOptions = new ArrayList<>();
        bidOptions.add("5");
        bidOptions.add("10");
        bidOptions.add("20");
        bidOptions.add("50");
        bidOptions.add("100");
        bidOptions.add("200");

        adapter = new SuanliAdapter(context, bidOptions);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object data, int position) {
                // Tapping the selected option again clears it, and selectPosition silently ignores
                // options the user cannot afford.
                if (adapter.selected == position) {
                    adapter.selectPosition(-1);
                } else {
                    adapter.selectPosition(position);
                }
            }
        });
        doButton.setOnClickListener(this);
        mostView.setText("当前最高：");
        // The span covers only the appended number, so the label stays in its normal color and
        // only the amount is red.
        SpannableString spannableString = new SpannableString(String.valueOf(suanliJPBean.amount));
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_FC4F38)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mostView.append(spannableString);
        findViewById(R.id.img_close).setOnClickListener(this);
    }

    /**
     * Shows the would-be total for a selected option and hides the line for -1. For example,
     * amount 100 with option "20" shows 120.
     */
    private void updateOffer(int position) {
        myPriceView.setVisibility(position >= 0 ? View.VISIBLE : View.GONE);
        if (position >= 0) {
            int newPrice = suanliJPBean.amount + Integer.parseInt(bidOptions.get(position));
            myPriceView.setText("我的出价：" + newPrice);
        }
    }

    /**
     * Sends the highest amount the user saw and the chosen option index. The reply's bid flag
     * decides whether the success or the refreshed-price branch runs.
     */
    private void submitBid(String amount) {
        HashMap<String, String> params = new HashMap<>();
        params.put("crtBidAmount", String.valueOf(suanliJPBean.amount));
        params.put("bidIndex", String.valueOf(selectedIndex));
        params.put("nv", "1");
        HttpClient.getInstance(context).get(3, "https://api.game-server.example/game/api/v1/public/auction/bid", params, new NetCallbacks.Callback() {
            @Override
            public void onSuccess(String data) {
                Logger.log("SUANLIJP_DO:" + data);
                JSONObject jsonObject = null;
                // An unparseable reply leaves jsonObject null, and then no result is shown and no
                // callback fires.
                try {
                    jsonObject = new JSONObject(data);
                } catch (Exception ignored) {
                }
                if (jsonObject != null) {
                    boolean bid = jsonObject.optBoolean("bid");
                    if (bid) {
                        showResult("恭喜你成为当前最高出价人", true);
                        // Replaces the held auction with crtIssueAuc from the reply, so getAuction
                        // returns the updated one. On a parse error the previous bean is kept.
                        try {
                            suanliJPBean = new Gson().fromJson(JsonUtil.getString(data, "crtIssueAuc"),
                                    new TypeToken<SuanliJPBean>() {
                            }.getType());
                        } catch (Exception ignored) {
                        }
                        if (callback != null) {
                            Bundle bundle = new Bundle();
                            String newRecord = jsonObject.optString("newRecord");
                            bundle.putString("newRecord", newRecord);
                            // Code 11 carries the reply's newRecord string. Code 12 below carries
                            // no bundle and follows a refreshed highest price.
                            callback.onResult(11, bundle);
                        }
                    } else {
                        showResult("最高价已刷新，请重新出价", false);
                        if (callback != null) {
                            callback.onResult(12, null);
                        }
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Server failures use the same result view, with the server's message.
                showResult(msg, false);
            }

            @Override
            public void onNetError(String msg) {
                // Network errors only show a toast, leaving the options visible so the user can
                // press the button again.
                Logger.log(msg);
                app.showToast(msg);
            }
        });
    }

    /**
     * Switches the dialog from the option grid to a message and marks it finished. Success,
     * rejection, server failure and the power check all end here.
     */
    private void showResult(String message, boolean success) {
        optionsLayout.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        titleView.setText(success ? "出价成功" : "出价失败");
        messageView.setText(message);
        doButton.setText("知道了");
        finished = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                dismiss();
                break;
            case R.id.tv_do:
                if (finished) {
                    dismiss();
                } else {
                    // The adapter's selection is read only at this point, not on each tap.
                    selectedIndex = adapter.selected;
                    Logger.log(selectedIndex + "");
                    // The smallest raise is checked first. With amount 100 and power 104, 104 <
                    // 105, so the dialog ends with the power message even when nothing is
                    // selected.
                    if (myPower < suanliJPBean.amount + Integer.parseInt(bidOptions.get(0))) {
                        showResult("您的算力不足", false);
                    } else if (selectedIndex < 0) {
                        app.showToast("请选择加价额度");
                    } else {
                        submitBid(bidOptions.get(selectedIndex));
                    }
                }
                break;
        }
    }

    /**
     * Grid adapter that holds the selected position and greys out raises the user cannot afford;
     * it reads myPower and the auction from the enclosing dialog.
     */
    private class SuanliAdapter extends HeaderFooterAdapter<String> {
        public SuanliAdapter(Context context, List<String> data) {
            super(context, R.layout.item_dialog_touzhu, data);
        }

        private int selected = -1;

        /**
         * Indexes at or past getItemCount are ignored. A negative index clears the selection; a
         * non-negative one is taken only if affordable. For example, power 150 on amount 100
         * accepts "50" (150 >= 150) but ignores "100".
         */
        public void selectPosition(int position) {
            if (position < getItemCount()) {
                if (position < 0) {
                    selected = position;
                    updateOffer(selected);
                    notifyDataSetChanged();
                } else {
                    if (myPower >= Integer.parseInt(getData().get(position)) + suanliJPBean.amount) {
                        selected = position;
                        AuctionBidDialog.this.updateOffer(selected);
                        notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * Each option starts disabled and is enabled only when myPower covers the amount plus the
         * raise. The selected look is set only on enabled options.
         */
        @Override
        public void convert(CommonViewHolder holder, String data, int position) {
            TextView typeView = (TextView) holder.getView(R.id.tv_count);
            typeView.setText(data);
            typeView.setEnabled(false);
            if (myPower >= Integer.parseInt(data) + suanliJPBean.amount) {
                typeView.setEnabled(true);
                typeView.setSelected(false);
                if (selected == position) {
                    typeView.setSelected(true);
                }
            }
        }
    }
}
