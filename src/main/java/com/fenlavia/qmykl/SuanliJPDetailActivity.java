/*
 * Shows an auction screen with the current issue in a header above a paged list of bids. onCreate
 * builds the list, adds the header, sets url and calls loadAuctionInfo, which fetches the issue,
 * redraws the header, resets paging and loads the bids; on failure it only stops the refresh
 * spinner. The bid button opens AuctionBidDialog, whose callback either puts the accepted bid at
 * the top and takes the issue from the dialog, or fetches everything again. auction is the shared
 * state that the header, the bid button and the dialog all read.
 */
package com.fenlavia.qmykl;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavia.qmykl.adapter.CommonViewHolder;
import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;
import com.fenlavia.qmykl.base.BaseDataListActivity;
import com.fenlavia.qmykl.bean.SuanliJPBean;
import com.fenlavia.qmykl.dialog.AuctionBidDialog;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.DateFormatUtil;
import com.fenlavia.qmykl.util.ImageLoader;
import com.fenlavia.qmykl.util.JsonUtil;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;
import com.fenlavia.qmykl.view.widget.EmptyStateView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Computing-power auction: the current issue (highest bid, its bidder, end time) in the header and
 * the issue's bids below; "出价" opens AuctionBidDialog. Pull-to-refresh reloads both through
 * loadAuctionInfo (BaseDataListActivity.onRefresh).
 */
public class SuanliJPDetailActivity extends BaseDataListActivity<SuanliJPBean> implements View.OnClickListener {

    /**
     * Null until the first successful info request. While it is null the header keeps its layout
     * defaults and the bid button does nothing.
     */
    SuanliJPBean auction;
    ImageView headImage;
    TextView nickText, amountText, issueText, endTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        setTitleText("算力竞拍");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyStateView = new EmptyStateView(findViewById(R.id.list_empty_frame));
        setupList();
        // Inflated against recyclerView without attaching, because the adapter places it as the
        // header row.
        View headView = LayoutInflater.from(this).inflate(R.layout.activity_suanlijp_header, recyclerView, false);
        headImage = (ImageView) headView.findViewById(R.id.img_head);
        nickText = (TextView) headView.findViewById(R.id.tv_nick);
        amountText = (TextView) headView.findViewById(R.id.tv_amount);
        issueText = (TextView) headView.findViewById(R.id.tv_issue);
        endTimeText = (TextView) headView.findViewById(R.id.tv_endtime);
        headView.findViewById(R.id.tv_bid).setOnClickListener(this);
        // adapter exists only after setupList, so the header can be attached only here.
        adapter.setHeaderView(headView);
        url = "https://api.game-server.example/game/api/v1/public/auction/record/list";
        // false is passed on to loadData once the issue has loaded.
        loadAuctionInfo(false);
    }

    /**
     * Reads the current issue, shows it, then reloads the bid list from its first page.
     */
    public void loadAuctionInfo(final boolean showLoading) {
        HttpClient.getInstance(this).get(3, "https://api.game-server.example/game/api/v1/public/auction/info", new HashMap<String, String>(), new NetCallbacks.Callback() {
            @Override
            public void onSuccess(String result) {
                Logger.log("SUANLIJP_INFO:" + result);
                try {
                    // If parsing throws, the throw happens before the assignment, so the previous
                    // auction is kept and showAuction redraws it.
                    auction = new Gson().fromJson(JsonUtil.getString(result, "crtIssueAuc"), SuanliJPBean.class);
                } catch (Exception ignored) {
                }
                showAuction();
                // Paging is reset to page 0, with hasMore set and loading cleared, so loadData
                // fetches the first page again even if an earlier load was still marked as
                // running.
                pageIndex = 0;
                hasMore = true;
                loading = false;
                // Bids are reloaded only after the issue succeeds; on failure the old list stays.
                loadData(showLoading);
            }

            @Override
            public void onFail(int code, String msg) {
                app.showToast(msg);
                // No loadData follows a failure, so the spinner must be stopped here.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onNetError(String msg) {
                Logger.log(msg);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void showAuction() {
        // With no issue, the header keeps whatever it showed before.
        if (auction == null) {
            return;
        }
        ImageLoader.loadImage(this, auction.headPic, headImage);
        // An empty nickname is shown as "暂无出价", meaning no one has bid in this issue yet.
        nickText.setText(AppUtil.isNullOrEmpty(auction.nickname) ? "暂无出价" : auction.nickname);
        amountText.setText("当前最高：" + auction.amount + "算力");
        issueText.setText("期号：" + auction.issue);
        endTimeText.setText("结束时间：" + DateFormatUtil.formatDateWithPattern(auction.endTime, "yyyy-MM-dd HH:mm"));
    }

    @Override
    public void onClick(View v) {
        // Bidding needs a loaded issue, so taps before the info request succeeds are ignored.
        if (v.getId() == R.id.tv_bid && auction != null) {
            final AuctionBidDialog bidDialog = new AuctionBidDialog(this, auction);
            // Only states 11 and 12 are handled; any other state leaves the screen unchanged.
            bidDialog.setCallback((state, bundle) -> {
                if (state == 11) {
                    // The dialog holds the issue the server returned with the accepted bid.
                    auction = bidDialog.getAuction();
                    showAuction();
                    SuanliJPBean record = null;
                    try {
                        record = new Gson().fromJson(bundle.getString("newRecord"), SuanliJPBean.class);
                    } catch (Exception ignored) {
                    }
                    if (record != null) {
                        // The accepted bid is put at index 0 locally instead of reloading, so the
                        // newest bid shows first without another request.
                        dataList.add(0, record);
                        adapter.notifyDataSetChanged();
                        emptyStateView.setState(3);
                    }
                } else if (state == 12) {
                    // For state 12, the issue and the first page of bids are fetched again without
                    // a loading dialog.
                    loadAuctionInfo(false);
                }
            });
            bidDialog.show();
        }
    }

    @Override
    protected HeaderFooterAdapter createAdapter() {
        return new HeaderFooterAdapter<SuanliJPBean>(this, R.layout.item_suanlijp_record, dataList) {
            @Override
            public void convert(CommonViewHolder holder, SuanliJPBean bid, int position) {
                // Each row shows the bidder's picture, nickname and amount with its unit, e.g.
                // amount 150 gives 150算力.
                ImageLoader.loadImage(SuanliJPDetailActivity.this, bid.headPic, (ImageView) holder.getView(R.id.img_head));
                ((TextView) holder.getView(R.id.tv_nick)).setText(bid.nickname);
                ((TextView) holder.getView(R.id.tv_amount)).setText(bid.amount + "算力");
            }
        };
    }

    @Override
    protected List<SuanliJPBean> parseItems(JSONArray array) {
        // The TypeToken keeps the element type, so each array element becomes a SuanliJPBean.
        return new Gson().fromJson(array.toString(), new TypeToken<List<SuanliJPBean>>() {
        }.getType());
    }
}
