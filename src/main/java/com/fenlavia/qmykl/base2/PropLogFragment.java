/*
 * Shows a paged list of prop log records for the type passed in the "type" argument, in a
 * pull-to-refresh RecyclerView whose footer switches between loading, end-of-list and no-data
 * states. loadData and onRefresh reset the paging fields and call loadPage, and the scroll
 * listener calls it again at the bottom. loadPage stamps each request with requestSeq, and its
 * callbacks turn the JSON reply into signed AssetsBean rows, set hasMore and the footer, and move
 * pageIndex forward only on success.
 */
package com.fenlavia.qmykl.base2;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.bean.AssetsBean;
import com.fenlavia.qmykl.adapter.AssetsAdapter;
import com.fenlavia.qmykl.adapter.BaseListAdapter;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.DateFormatUtil;
import com.fenlavia.qmykl.util.JsonUtil;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.ShapeDrawables;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropLogFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AssetsAdapter recordAdapter;
    private List<AssetsBean> dataList;
    /**
     * Set while a request is pending and cleared by its callbacks; while it is set, loadPage
     * returns at once.
     */
    private boolean loading;
    /**
     * Zero-based page number sent to the server; loadData and onRefresh reset it to 0.
     */
    private int pageIndex = 0;
    private int pageSize = 20;

    View footerView;
    View loadingView;
    TextView footerText;

    TextView noDataView;
    private int propType = 0;

    /**
     * Cleared once a page comes back short or empty; the scroll listener then stops requesting
     * pages.
     */
    private boolean hasMore = true;
    // The latest request; a reply to an earlier one (e.g. a page that a refresh replaced) is dropped.
    private int requestSeq;

    /**
     * Puts the prop type under the "type" key, which initView reads into propType; without
     * arguments propType stays 0.
     */
    public static PropLogFragment newInstance(int type){
        PropLogFragment fragment = new PropLogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_inviterecord;
    }

    @Override
    protected void initView(View view) {
        Bundle bundle = getArguments();
        if(bundle!= null){
            propType = bundle.getInt("type");
        }

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.orange_color);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);


        dataList = new ArrayList<>();
        recordAdapter = new AssetsAdapter(getContext(),dataList,propType);
        recyclerView.setAdapter(recordAdapter);
        recordAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener<AssetsBean>() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, AssetsBean assetsBean, int index) {

            }
        });
        // The footer is inflated without attaching it and then handed to the adapter; loadPage
        // toggles its three parts: loadingView, footerText for the end of the list, and
        // noDataView.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.view_adapter_foot, recyclerView, false);
        loadingView = footerView.findViewById(R.id.root_loading);
        noDataView = (TextView) footerView.findViewById(R.id.tv_footer_nodata);
        footerText = (TextView) footerView.findViewById(R.id.tv_footer);
        footerText.setText("没有更多了");
        footerText.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(getContext(), 30, 0xfff5f5f5, 0, 0));
        noDataView.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(getContext(), 30, 0xfff5f5f5, 0, 0));
        recordAdapter.setFooterView(footerView);


        // load the next page once the last item is reached while scrolling down
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                // Fires only when the last adapter position is visible and the list moved down (dy
                // > 0); for example, with getItemCount() 21, position 20 must be on screen.
                if (lastVisibleItemPosition >= layoutManager.getItemCount() - 1
                        && dy > 0) {
                    if(!hasMore){
                        return;
                    }
                    loadPage(false);
                }
            }
        });



    }

    @Override
    protected void loadData() {
        pageIndex = 0;
        loading = false;
        hasMore = true;
        loadPage(false);
    }
    /**
     * Maps a source key to a label; it is replaced whenever a reply carries a parseable sourceMap
     * and kept otherwise, so later pages reuse the last one.
     */
    protected  HashMap<String,String> sourceMap = null;
    private void loadPage(final boolean fromRefresh) {
        if(loading){
            refreshLayout.setRefreshing(false);
            return;
        }
        Logger.log("加载type="+propType+"记录第( "+pageIndex+" )页");
        loading = true;
        // Page 0 clears the old rows before the request, so a refresh shows only the loading
        // footer until the reply arrives.
        if(pageIndex == 0){
            dataList.clear();
            recordAdapter.notifyDataSetChanged();

            loadingView.setVisibility(View.VISIBLE);
            footerText.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }
        loading = true;
        // Callbacks compare their seq with requestSeq, so when a refresh starts while an older
        // page is in flight, only the refresh's reply touches the list and flags.
        final int seq = ++requestSeq;
        HashMap<String,String> params = new HashMap<>();
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("propType", String.valueOf(propType));
        HttpClient.getInstance(getContext()).get(3, "https://api.app.example/game/api/v1/public/users/prop/log", params, new NetCallbacks.Callback() {

            @Override
            public void onSuccess(String response) {
                if (seq != requestSeq) return;
                Logger.log("INVITE_LIST:" + response);

                // A missing or unparseable sourceMap leaves the previous map in place, and the
                // parse error is swallowed.
                String sourceMapJson = JsonUtil.getString(response,"sourceMap");
                if(!AppUtil.isNullOrNullText(sourceMapJson))
                    try {
                        sourceMap = new Gson().fromJson(sourceMapJson,new TypeToken<HashMap<String,String>>(){}.getType());
                    }catch (Exception ex){}

                JSONArray jsonArray = JsonUtil.getJsonArray(response,"list");
                if(jsonArray != null && jsonArray.length()>0){
                    if(pageIndex == 0){

                        dataList.clear();
                    }



                    List<AssetsBean> list = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.optJSONObject(i);
                        // A record that throws while being built, for example a null entry, is
                        // skipped, so a page may add fewer rows than the array holds.
                        try {

                            // Label precedence is a non-empty comment, then the sourceMap label
                            // for the source key, then this default; for example, source "2" with
                            // map {"2":"X"} and no comment gives "X".
                            String source = "未知";

                            String sourceKey = item.optString("source");
                            if(!AppUtil.isNullOrNullText(sourceKey) && sourceMap != null){
                                if(sourceMap.containsKey(sourceKey)){
                                    source = sourceMap.get(sourceKey).toString();
                                }
                            }

                            String comment = item.optString("comment");

                            if(!AppUtil.isNullOrNullText(comment)){
                                source = comment;
                            }

                            String time = DateFormatUtil.formatDateWithPattern(item.optLong("createTime"),"yyyy-MM-dd HH:mm:ss");

                            // Type 1 keeps the amount positive and any other type negates it,
                            // including a missing type, which reads as 0: type 1 with num 5 gives
                            // 5.0, and type 2 gives -5.0.
                            double num = item.optInt("type") ==1 ? item.optDouble("num") : -item.optDouble("num");

                            list.add(new AssetsBean(source,time,num));
                        }catch (Exception ex){

                        }
                    }

                    Logger.log("加载type="+propType+"记录第( "+pageIndex+" )页["+list.size()+"]条");
                    dataList.addAll(list);
                    recordAdapter.notifyDataSetChanged();

                    // Decided from the raw array length, not from the parsed rows: with pageSize
                    // 20, a page of 20 means more may follow, while 19 or fewer ends the list.
                    if(jsonArray.length() >= pageSize){
                        hasMore = true;
                        loadingView.setVisibility(View.VISIBLE);
                    }else {
                        hasMore = false;
                        loadingView.setVisibility(View.GONE);
                        footerText.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                        // The toast appears only past the first page; a short first page just
                        // shows the end footer.
                        if(pageIndex >= 1)
                            toaster.showToast("没有更多数据了");
                    }
                }else {
                    // For an empty or missing list, the first page shows the no-data view and a
                    // later page shows the end footer.
                    if(pageIndex == 0){
                        loadingView.setVisibility(View.GONE);
                        footerText.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }else {
                        loadingView.setVisibility(View.GONE);
                        footerText.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                        if(pageIndex >= 1)
                            toaster.showToast("没有更多数据了");
                    }
                    hasMore = false;
                }
                // Advanced after every accepted success, even an empty one; failures leave it
                // unchanged, so the next scroll asks for the same page again.
                pageIndex++;
                loading = false;
                refreshLayout.setRefreshing(false);

            }

            @Override
            public void onFail(int status, String errMsg) {
                // Unlike onNetError, a server failure shows its message as a toast.
                if (seq != requestSeq) return;
                loading = false;
                toaster.showToast(errMsg);

                // Only a failed first page switches to the no-data view; a failed later page keeps
                // the rows already shown.
                if(pageIndex == 0){

                    loadingView.setVisibility(View.GONE);
                    footerText.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onNetError(String errMsg) {
                if (seq != requestSeq) return;
                loading = false;
                if(pageIndex == 0){

                    loadingView.setVisibility(View.GONE);
                    footerText.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
                refreshLayout.setRefreshing(false);
            }
        });
    }
    @Override
    public void onRefresh() {
        // Clearing loading first lets a refresh go ahead even while a page is in flight; the older
        // reply is then dropped by the requestSeq check.
        pageIndex = 0;
        loading = false;
        hasMore = true;
        loadPage(true);
    }
}
