/*
 * Shows a paged, pull-to-refresh list of invited users of one type, fetched from a remote
 * endpoint. initView reads type and total from the arguments, wires the adapter with a footer
 * holding a loading view and a no-data text, and installs a scroll listener that asks for the next
 * page at the end of the list. loadData and onRefresh reset paging to page zero before calling
 * loadInvites. loadInvites guards with the loading flag and tags each request with a sequence
 * number, so only the newest reply updates inviteList, pageIndex, hasMore and the footer. Tapping
 * a row opens a detail dialog.
 */
package com.fenlavia.qmykl.base2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.adapter.BaseListAdapter;
import com.fenlavia.qmykl.adapter.CommonViewHolder;
import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;
import com.fenlavia.qmykl.bean.RefererInfo;
import com.fenlavia.qmykl.dialog.MasterInfoDialog;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.DateFormatUtil;
import com.fenlavia.qmykl.util.ImageLoader;
import com.fenlavia.qmykl.util.JsonUtil;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.ShapeDrawables;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteRecordFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private InviteAdapter adapter;

    /**
     * Set by loadInvites and cleared in every callback of the newest request; while it is set,
     * further loadInvites calls return early and only stop the refresh spinner.
     */
    private boolean loading;//标记，是否正在加载

    View footView;
    View loadingView;
    TextView noDataView;

    private List<RefererInfo> inviteList;//邀请记录列表

    /**
     * Defaults to 60 unless the "total" argument replaces it; compared with the server's "num" to
     * decide whether to post an update event.
     */
    private int total = 60;
    /**
     * Zero-based page sent to the server; it advances only after a successful reply, so a failed
     * page is requested again on the next attempt.
     */
    private int pageIndex = 0;
    /**
     * A reply whose list has at least this many entries is taken to mean another page exists.
     */
    private int pageSize = 20;
    /**
     * Sent as the "type" request parameter and passed along with the update event.
     */
    private int type = 0;

    private boolean hasMore = true;//下次加载是否有更多数据？
    private int requestSeq;//the latest request; replies to earlier ones are dropped

    /**
     * The values travel in the arguments Bundle and are read back in initView.
     */
    public static InviteRecordFragment newInstance(int type,int total){
        InviteRecordFragment fragment = new InviteRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        bundle.putInt("total",total);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(View mainView) {
        Bundle bundle = getArguments();
        // Without arguments, the defaults total 60 and type 0 stay in effect.
        if(null != bundle) {
            total  = bundle.getInt("total");
            type = bundle.getInt("type");
        }

        refreshLayout = mainView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.orange_color);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = mainView.findViewById(R.id.recyclerView);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The same list instance is handed to the adapter, so clearing or appending to it and then
        // calling notifyDataSetChanged redraws the rows.
        inviteList = new ArrayList<>();

        adapter = new InviteAdapter(getContext(), inviteList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener<RefererInfo>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, RefererInfo data, int position) {
                //显示详情
                if(null != data) {
                    MasterInfoDialog dialog = new MasterInfoDialog(getContext(), data,1);
                    dialog.show();
                }
            }
        });

        //-- 设置尾部加载进度条
        footView = LayoutInflater.from(getContext()).inflate(R.layout.view_adapter_foot, recyclerView, false);
        loadingView = footView.findViewById(R.id.root_loading);
        noDataView = footView.findViewById(R.id.tv_footer_nodata);
        noDataView.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(getContext(),30,0xfff5f5f5,0,0));
        adapter.setFooterView(footView);

        //加载更多 监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {//滑动监听,滑到最后一条时，加载下一页数据
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int findLastItemPosition = layoutManager.findLastVisibleItemPosition();//屏幕中最后可见条目的位置
                int findFirstItemPosition = layoutManager.findFirstVisibleItemPosition();
                //最后条目的位置>=所有条数-1，并且是向下滑动
                if (findLastItemPosition >= layoutManager.getItemCount() - 1 && dy>0) {
                    // hasMore becomes false after an empty or short page and is set back only by
                    // loadData or onRefresh.
                    if (!hasMore){
                        return;
                    }
                    // Repeated scroll events while a page is pending are swallowed by the loading
                    // guard in loadInvites.
                    loadInvites(false);
                }
            }
        });
    }

    @Override
    protected void loadData() {//加载数据
        pageIndex = 0;
        // Clearing the flag lets the first page be requested even if an older request is still
        // pending; its reply is dropped by the sequence check.
        loading = false;
        hasMore = true;
        loadInvites(false);
    }

    @Override
    public void onRefresh() {
        pageIndex = 0;
        loading = false;
        hasMore = true;
        // Passing true adds refresh=1 to the request.
        loadInvites(true);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_inviterecord;
    }

    private void loadInvites(boolean refresh) {
        // Stopping the spinner here keeps a pull made during a pending load from leaving the
        // indicator running.
        if(loading) {
            refreshLayout.setRefreshing(false);
            return;
        }

        Logger.log("加载type="+type+"记录第( "+pageIndex+" )页");

        loading = true;

        //加载第一页时清空列表并显示loading
        if(pageIndex == 0) {
            inviteList.clear();
            adapter.notifyDataSetChanged();
            loadingView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }

        //加载下一页数据
        loading = true;

        // Example: page 1 is sent with seq 4, then a pull-to-refresh resets paging and sends seq
        // 5; when seq 4's reply arrives it no longer matches requestSeq and is ignored, so old
        // rows are not appended to the refreshed list.
        final int seq = ++requestSeq;
        String url = "https://api.game.example/game/api/v1/public/users/invite/list";
        HashMap<String,String> values = new HashMap<>();
        values.put("pageIndex",String.valueOf(pageIndex));
        values.put("pageSize",String.valueOf(pageSize));
        values.put("type",String.valueOf(type));
        // The current time in milliseconds makes the query differ between requests.
        values.put("v",String.valueOf(System.currentTimeMillis()));
        if(refresh){//下拉刷新
            values.put("refresh","1");
        }

        HttpClient.getInstance(getContext()).get(3,
                url,
                values,
                new NetCallbacks.Callback() {
                    @Override
                    public void onSuccess(String data) {
                        if (seq != requestSeq) return;
                        Logger.log("INVITE_LIST:"+data);

                        // This local shadows the field; the field itself is not changed here, so
                        // any later reply with a count above it posts the event again.
                        int total = JsonUtil.getInt(data,"num");

                        if(total>InviteRecordFragment.this.total) {
                            //刷新邀请数量
                            EventBus.getInstance().post("inviterecords_update",total,type);
                        }

                        JSONArray jsonArray = JsonUtil.getJsonArray(data,"list");

                        // A null or empty list ends paging: on page 0 the footer shows the no-data
                        // text, on later pages the footer is hidden and a toast says there is no
                        // more.
                        if(null == jsonArray || jsonArray.length()<=0){
                            //暂无邀请信息
                            if (pageIndex == 0) {
                                loadingView.setVisibility(View.GONE);
                                noDataView.setVisibility(View.VISIBLE);
                            }else {
                                loadingView.setVisibility(View.GONE);
                                noDataView.setVisibility(View.GONE);
                                if (pageIndex >= 1) {
                                    toaster.showToast("没有更多数据了");
                                }
                            }
                            hasMore = false;//暂无更多数据了
                        }else{
                            if(pageIndex == 0) {
                                inviteList.clear();
                            }
                            //直接遍历解析json数据，一个个加入列表
                            List<RefererInfo> tempList = new ArrayList<>();

                            // Entries that are not objects or that Gson cannot map are skipped (a
                            // null entry throws inside the try), so tempList can be shorter than
                            // the array.
                            for(int i=0;i<jsonArray.length();i++) {
                                JSONObject jsonRefer = jsonArray.optJSONObject(i);
                                RefererInfo refererInfo = null;
                                try {
                                    Gson gson = new Gson();
                                    refererInfo = gson.fromJson(jsonRefer.toString(),RefererInfo.class);
                                }catch (Exception e){
                                }
                                if(null != refererInfo) {
                                    tempList.add(refererInfo);
                                }
                            }
                            Logger.log("加载type="+InviteRecordFragment.this.type+"记录第( "+pageIndex+" )页["+tempList.size()+"]条");
                            inviteList.addAll(tempList);

                            adapter.notifyDataSetChanged();

                            // The decision uses the raw array length, not the parsed count: 20
                            // entries with one unparsable still adds 19 rows and keeps hasMore
                            // true, while 15 entries end paging.
                            if(jsonArray.length()>=pageSize) {//露出底部有更多
                                //有更多数据了
                                hasMore = true;
                                loadingView.setVisibility(View.VISIBLE);
                            }else{
                                hasMore = false;//暂无更多数据
                                loadingView.setVisibility(View.GONE);
                                noDataView.setVisibility(View.GONE);
                                if (pageIndex >= 1) {
                                    toaster.showToast("没有更多数据了");
                                }
                            }
                        }

                        // Advances after an empty page as well; since hasMore is then false, no
                        // further page is requested until a reset.
                        pageIndex++;//下次加载下一页了
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // pageIndex is left unchanged, so the next scroll retries the same page; a
                        // failure on page 0 shows the no-data text.
                        if (seq != requestSeq) return;
                        loading = false;
                        toaster.showToast(msg);
                        if (pageIndex == 0) {
                            loadingView.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNetError(String error) {
                        if (seq != requestSeq) return;
                        loading = false;
                        if (pageIndex == 0) {
                            loadingView.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Binds each RefererInfo into an item_invite_new row.
     */
    private class InviteAdapter extends HeaderFooterAdapter<RefererInfo> {

        public InviteAdapter(final Context context, final List<RefererInfo> list) {
            super(context, R.layout.item_invite_new, list);
        }

        @Override
        public void convert(CommonViewHolder holder, RefererInfo invite, int position) {
            final ImageView portraitImg = (ImageView) holder.getView(R.id.imgHead);//头像
            final TextView nicknameText = (TextView) holder.getView(R.id.tvNick);//昵称

            final ImageView statusImg = (ImageView) holder.getView(R.id.img_identity);//身份标识
            final ImageView wxImg = (ImageView) holder.getView(R.id.img_wx);//是否有微信
            final ImageView qqImg = (ImageView) holder.getView(R.id.img_qq);//是否有QQ
            final TextView createTimeText = (TextView) holder.getView(R.id.tv_time);//注册时间
            final TextView levelText = (TextView) holder.getView(R.id.tv_level);//会员等级
            final TextView statusText = (TextView) holder.getView(R.id.tv_no_certify);//是否已实名验证

            nicknameText.setText(invite.nickname);

            // Every optional view is reset on each bind because rows are recycled; without this a
            // row could keep another user's icons or verified status.
            statusImg.setVisibility(View.GONE);
            wxImg.setVisibility(View.GONE);
            qqImg.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);

            statusText.setText("未实名");
            statusText.setTextColor(context.getResources().getColor(R.color.color_969696));

            levelText.setText(invite.lv+"级");
            // regDate is shown as month-day hour:minute.
            createTimeText.setText(DateFormatUtil.formatDateWithPattern(invite.regDate,"MM-dd HH:mm"));

            // Only auth equal to 1 switches the label to verified; any other value keeps the
            // default text and color.
            if(invite.auth == 1){//已经实名认证
                statusText.setText("已实名");
                statusText.setTextColor(context.getResources().getColor(R.color.color_24B58C));
            }

            // The wx icon shows when AppUtil.isNullOrNullText returns false for the value.
            if(!AppUtil.isNullOrNullText(invite.wx)){
                wxImg.setVisibility(View.VISIBLE);
            }

            // The qq icon uses a different check, AppUtil.isNullOrEmptyOrZeroText, and shows only
            // when that returns false.
            if(!AppUtil.isNullOrEmptyOrZeroText(invite.qq)){
                qqImg.setVisibility(View.VISIBLE);
            }

            ImageLoader.loadImage(context, invite.headPic, portraitImg);
        }
    }
}
