/*
 * Runs a centered betting dialog where the user picks how many tickets to stake from a two-column
 * grid of fixed amounts. The cached ticket count decides which amounts are enabled and selectable;
 * the action button checks selection, the daily ad-view requirement and remaining capacity before
 * sending the bet request. Any notice, including success, goes through showMessage, which swaps
 * the grid for a text view and turns the action button into a close button. After a successful bet
 * the stored user's ticket count is lowered and the callback receives code 11 with the staked
 * amount.
 */
package com.fenlavia.qmykl.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.adapter.BaseListAdapter;
import com.fenlavia.qmykl.adapter.CommonViewHolder;
import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;
import com.fenlavia.qmykl.bean.GiftItem;
import com.fenlavia.qmykl.entity.User;
import com.fenlavia.qmykl.util.DisplayUtil;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;
import com.fenlavia.qmykl.view.ItemSpaceDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TreasureBetDialog extends BaseDialog implements View.OnClickListener {
    RecyclerView giftList;
    TextView tv_do;
    TextView titleView;
    TextView subtitleView;
    TextView messageView;
    List<String> betOptions;
    /**
     * Once true, the action button only dismisses; it is set by showMessage and never cleared.
     */
    boolean showingMessage;
    GiftItem giftItem;
    /**
     * Ticket count copied from the user when views are bound and lowered after a successful bet;
     * the adapter compares each option against it.
     */
    int treasureNum = 0;

    private GiftCountAdapter adapter;
    private int pendingIndex = 0;

    public TreasureBetDialog(Context context, GiftItem giftItem) {
        super(context, R.style.MyDialogStyleMiddle);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        this.giftItem = giftItem;

        setContentLayout(R.layout.dialog_touzhu);

    }

    @Override
    protected void bindViews(View view) {
        giftList = findViewById(R.id.recyclerView);
        // Two columns for six options gives three rows.
        giftList.setLayoutManager(new GridLayoutManager(context, 2));
        ItemSpaceDecoration itemSpaceDecoration = new ItemSpaceDecoration(2, DisplayUtil.dpToPx(14.0F), false, false);
        giftList.addItemDecoration(itemSpaceDecoration);
        tv_do = findViewById(R.id.tv_do);
        titleView = findViewById(R.id.tv_title);
        subtitleView = findViewById(R.id.tv_subtitle);
        messageView = findViewById(R.id.tv_message);

        giftList.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);

        // With no user, treasureNum stays 0, so every option is disabled and the shortage notice
        // is shown below.
        User user = app.appContext.getUserInfo();
        if (null != user) {
            treasureNum = user.getTreasureNum();
            titleView.setText("我的夺龙券: " + user.getTreasureNum() + "张");
        }

        // Each option must parse as an integer, because the adapter and the click handler both
        // call Integer.parseInt on it.
        betOptions = new ArrayList<>();

        betOptions.add("1");
        betOptions.add("5");
        betOptions.add("10");
        betOptions.add("50");
        betOptions.add("100");
        betOptions.add("500");

        adapter = new GiftCountAdapter(context, betOptions);
        giftList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder viewHolder, Object o, int position) {
                adapter.selectItem(position);
            }
        });

        tv_do.setOnClickListener(this);
        findViewById(R.id.img_close).setOnClickListener(this);

        // With at least one ticket the first option (1 ticket) is preselected; with none the
        // dialog opens straight in notice mode.
        if (treasureNum >= 1) {
            adapter.selectItem(0);
        } else {
            showMessage("夺龙券不足，邀请好友、回收38级龙可获得大量夺龙券");
        }
    }

    private class GiftCountAdapter extends HeaderFooterAdapter<String> {

        private int selectedIndex = -1;

        public GiftCountAdapter(Context context, List<String> data) {
            super(context, R.layout.item_dialog_touzhu, data);
        }

        // only options the user can afford become selected
        public void selectItem(int position) {
            if (position >= getItemCount()) return;
            if (treasureNum >= Integer.parseInt(getData().get(position))) {
                this.selectedIndex = position;
                notifyDataSetChanged();
            }
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public void convert(CommonViewHolder holder, String data, int position) {
            TextView tv_count = (TextView) holder.getView(R.id.tv_count);
            tv_count.setText(data + "张");

            // Each bound row is first reset to disabled and unselected, since recycled holders
            // keep their old state.
            tv_count.setEnabled(false);
            tv_count.setSelected(false);
            if (treasureNum >= Integer.parseInt(data)) {
                tv_count.setEnabled(true);

                if (selectedIndex == position) {
                    tv_count.setSelected(true);
                }
            }
        }
    }

    /**
     * Sends the issue id, hour and stake as query parameters; every outcome except a network error
     * replaces the grid with a notice.
     */
    private void placeBet(final String betStr) {

        HashMap<String, String> params = new HashMap<>();
        params.put("treasureIssueId", this.giftItem.id);
        params.put("issueHour", this.giftItem.issueHour);
        params.put("betType", betStr);
        HttpClient.getInstance(context).get(3, "https://api.app.example/game/api/v1/public/treasure/bet",
                params, new NetCallbacks.Callback() {
                    @Override
                    public void onSuccess(String data) {
                        Logger.log("DUOBAO_TOUZHU:" + data);
                        showMessage("参与成功，等待开奖");
                        // If reading the user or parsing the stake throws, the stored count is
                        // left unchanged, yet the callback below still runs.
                        try {
                            User user = app.appContext.getUserInfo();
                            // Example: 12 tickets and a stake of 5 leave 7, which is saved back
                            // and copied to treasureNum.
                            user.setTreasureNum(user.getTreasureNum()
                                    - Integer.parseInt(betStr));
                            app.appContext.setUser(user);

                            treasureNum = user.getTreasureNum();
                        } catch (Exception e) {

                        }

                        if (callback != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("zhushu", Integer.parseInt(betStr));
                            callback.onResult(11, bundle);
                        }
                    }

                    @Override
                    public void onFail(int error, String message) {
                        showMessage(message);
                    }

                    @Override
                    public void onNetError(String data) {
                        // A network error only shows a toast, so the grid and selection stay and
                        // the user can retry.
                        Logger.log(data);
                        app.showToast(data);
                    }
                });
    }

    /**
     * Must run after bindViews, because it writes to the views found there.
     */
    private void showMessage(String msg) {
        subtitleView.setVisibility(View.GONE);
        giftList.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);

        titleView.setText("温馨提示");
        messageView.setText(msg);
        tv_do.setText("知道了");

        showingMessage = true;
    }

    @Override
    protected void onWindowReady(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Scales the width as 285 out of a 375-unit screen; on a 1080 px wide screen that is 1080
        // × 285 / 375 = 820.8, cast to 820 px.
        params.width = (int) (dm.widthPixels * 285.0F / 375.0F);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                dismiss();
                break;
            case R.id.tv_do:
                if (showingMessage) {
                    dismiss();
                    return;
                }
                int sel = adapter.getSelectedIndex();
                Logger.log(sel + "");
                // No selection happens only when no option was affordable, so this reuses the
                // shortage notice.
                if (sel < 0) {
                    showMessage("夺龙券不足，邀请好友、回收38级龙可获得大量夺龙券");
                    return;
                }
                // betting requires the daily number of watched ads
                User user = app.appContext.getUserInfo();
                if (user.getDailyAdCount() < app.appContext.getInt("daily_adcount_limit")) {
                    // Example: with a limit of 5 and 3 ads watched, the notice asks for 2 more
                    // views.
                    showMessage("再看"+(app.appContext.getInt("daily_adcount_limit") - user.getDailyAdCount())+"次视频可参与");
                    return;
                }

                try {
                    int zhushu = Integer.parseInt(betOptions.get(sel));
                    // Example: 100 total and 95 already joined leave 5, so a stake of 10 is
                    // refused.
                    if (zhushu > (giftItem.totalCount - giftItem.hasJoinCount)) {
                        showMessage("剩余可参与数量不足");
                        return;
                    }
                } catch (Exception e) {

                }
                placeBet(betOptions.get(sel));
                break;
        }
    }
}
