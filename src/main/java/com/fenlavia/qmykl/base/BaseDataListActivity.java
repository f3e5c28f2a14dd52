/*
 * Shows a paged list loaded over HTTP, with pull-to-refresh and loading of the next page on
 * scroll. Subclasses supply the adapter, the item parsing and the views, then call setupList.
 * setupList wires the refresh layout, a linear RecyclerView whose scroll listener calls loadMore,
 * and a footer. loadData requests page pageIndex of size pageSize and passes the JSON array under
 * arrayKey through parseItems into dataList. pageIndex, hasMore, loading and requestCount are
 * shared between the scroll listener, onRefresh and the callbacks, and they decide whether a
 * request is sent and whether its response is used.
 */
package com.fenlavia.qmykl.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlavia.qmykl.ActBase;
import com.fenlavia.qmykl.DailyGetGiftActivity;
import com.fenlavia.qmykl.DailyGetGiftDetailActivity;
import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.SuanliJPDetailActivity;
import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;
import com.fenlavia.qmykl.entity.User;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.JsonUtil;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.ShapeDrawables;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;
import com.fenlavia.qmykl.view.widget.EmptyStateView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * T is the item type returned by parseItems. refreshLayout, recyclerView and emptyStateView are
 * never assigned here, so a subclass must set them, and url, before setupList or loadData runs.
 */
public abstract class BaseDataListActivity<T> extends ActBase implements SwipeRefreshLayout.OnRefreshListener {


    protected EmptyStateView emptyStateView;
    protected FrameLayout contentContainer;
    protected RecyclerView recyclerView;
    protected View loadingFooter;
    protected TextView footerText;
    protected SwipeRefreshLayout refreshLayout;

    /**
     * Endpoint for every page request. It is also compared with one fixed URL to decide whether
     * treasureIssueId is sent.
     */
    protected String url;

    protected HeaderFooterAdapter adapter;
    protected List<T> dataList;

    /**
     * Zero-based index of the next page to request. Each successful response increments it and
     * onRefresh resets it to 0. A response for page 0 replaces dataList instead of appending to
     * it.
     */
    protected int pageIndex = 0;
    protected int pageSize = 20;

    /**
     * Set while a request is outstanding so that repeated scroll events do not send duplicate page
     * requests.
     */
    protected boolean loading;
    protected int type = 0, propType = 1;
    /**
     * type and propType are sent as query parameters only when the matching flag is true.
     */
    protected boolean useType = false, usePropType = false;
    /**
     * Cleared once a page comes back shorter than pageSize or empty, which stops scroll-triggered
     * loading until onRefresh sets it again.
     */
    protected boolean hasMore = true;
    /**
     * Incremented for each request and captured by its callbacks, so any response whose number is
     * no longer the latest is ignored.
     */
    private int requestCount;

    protected void setupList() {

        refreshLayout.setColorSchemeResources(R.color.orange_color);
        refreshLayout.setOnRefreshListener(this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // scrolled down to the last item: load the next page
                if (lastVisibleItem >= layoutManager.getItemCount() - 1 && dy > 0) {
                    // Scrolling past the end after the last page does nothing. A request already
                    // in flight is also blocked, by the loading check in loadData.
                    if (!hasMore) {
                        return;
                    }
                    loadMore();
                }
            }
        });
        // The list exists before createAdapter is called, so a subclass can hand it to the adapter
        // it builds.
        dataList = new ArrayList<>();
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);

        // The footer is inflated against recyclerView with attachToRoot false, so it gets the
        // list's layout params while the adapter owns attaching it.
        View footer = LayoutInflater.from(this).inflate(R.layout.view_adapter_foot, recyclerView, false);
        loadingFooter = footer.findViewById(R.id.root_loading);
        footerText = (TextView) footer.findViewById(R.id.tv_footer);
        footerText.setText("没有更多了");
        // The "no more" text gets a rounded-rectangle background with an opaque light grey fill
        // (ARGB 0xfff5f5f5).
        footerText.setBackgroundDrawable(
                ShapeDrawables.createRoundRectDrawable(this, 30f, 0xfff5f5f5, 0f, 0));

        adapter.setFooterView(footer);
    }

    protected void loadMore() {
        // Paging loads pass showLoading false. Because pageIndex is above 0 by then, the list is
        // never hidden during these loads.
        loadData(false);
    }


    /**
     * When showLoading is false and pageIndex is 0, the list is hidden until a callback makes it
     * visible again. When showLoading is true, as from onRefresh, the current list stays shown
     * while the spinner runs.
     */
    protected void loadData(final boolean showLoading) {
        if (loading) {
            return;
        }
        if (pageIndex == 0 && !showLoading) {
            recyclerView.setVisibility(View.GONE);
        }
        loading = true;
        // A refresh may start a new request while this one is in flight; only the newest counts.
        final int request = ++requestCount;

        // The end-of-list text is hidden while loading and is shown again only if this response
        // turns out to be the last page.
        footerText.setVisibility(View.GONE);
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        if (useType) {
            params.put("type", String.valueOf(type));
        }
        if (usePropType) {
            params.put("propType", String.valueOf(propType));
        }
        // treasureIssueId is added only when url is exactly this endpoint, using whatever issueId
        // the subclass has set.
        if ("https://api.app.example/game/api/v1/public/treasure/record/list".equals(url)) {
            params.put("treasureIssueId", issueId);
        }

        HttpClient.getInstance(this)
                .get(3, url, params, new NetCallbacks.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        if (request != requestCount) return;
                        Logger.log(url + ":" + result);
                        // A sourceMap in the response replaces the field. If parsing fails, the
                        // exception is swallowed and the previous map is kept.
                        String sourceMapJson = JsonUtil.getString(result, "sourceMap");
                        if (!AppUtil.isNullOrNullText(sourceMapJson)) {
                            try {
                                sourceMap = new Gson().fromJson(sourceMapJson, new TypeToken<HashMap<String, String>>() {
                                }.getType());
                            } catch (Exception e) {

                            }
                        }
                        // Only for DailyGetGiftActivity, the response also updates the hour fields
                        // and the stored ad-count limit, and saves the user's daily ad count back
                        // into app.appContext.
                        if (BaseDataListActivity.this instanceof DailyGetGiftActivity) {
                            endHour = JsonUtil.getInt(result, "endHour");
                            openTime = JsonUtil.getInt(result, "openTime");
                            startHour = JsonUtil.getInt(result, "startHour");

                            app.appContext.putInt("daily_adcount_limit", JsonUtil.getInt(result, "limitAdCount"));
                            User user = app.appContext.getUserInfo();
                            user.setDailyAdCount(JsonUtil.getInt(result, "dailyAdCount"));

                            app.appContext.setUser(user);
                        }
                        JSONArray array = JsonUtil.getJsonArray(result, arrayKey);

                        if (array != null && array.length() > 0) {
                            // A first page replaces the old items, which matters after onRefresh
                            // has reset pageIndex. Later pages append.
                            if (pageIndex == 0) {
                                dataList.clear();
                            }
                            dataList.addAll(parseItems(array));
                            adapter.notifyDataSetChanged();
                            // A full page means more may follow. For example, with pageSize 20, 20
                            // items keeps hasMore true, while 7 items sets it false and, on page 1
                            // or later, shows the toast.
                            if (array.length() >= pageSize) {
                                hasMore = true;
                                loadingFooter.setVisibility(View.VISIBLE);
                            } else {
                                hasMore = false;
                                loadingFooter.setVisibility(View.GONE);
                                if (pageIndex >= 1) {
                                    app.showToast("没有更多数据了");
                                }
                                if (!(BaseDataListActivity.this instanceof DailyGetGiftActivity)) {
                                    footerText.setVisibility(View.VISIBLE);
                                    footerText.setText("没有更多了");
                                }

                            }
                            emptyStateView.setState(3);
                        } else {
                            // An empty first page clears the list and sets the empty state. An
                            // empty later page only ends paging and shows the end text.
                            if (pageIndex == 0) {
                                dataList.clear();
                                adapter.notifyDataSetChanged();
                                emptyStateView.setState(1);
                                if (BaseDataListActivity.this instanceof DailyGetGiftDetailActivity) {
                                    loadingFooter.setVisibility(View.GONE);
                                    footerText.setText("暂无数据");
                                    footerText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                loadingFooter.setVisibility(View.GONE);
                                if (pageIndex >= 1) {
                                    app.showToast("没有更多数据了");
                                }

                                if (!(BaseDataListActivity.this instanceof DailyGetGiftActivity)) {
                                    footerText.setVisibility(View.VISIBLE);
                                    footerText.setText("没有更多了");
                                }
                            }
                            hasMore = false;
                            loadingFooter.setVisibility(View.GONE);
                        }
                        // pageIndex advances even after an empty page. hasMore is false by then,
                        // so no further page is requested until onRefresh resets it.
                        pageIndex++;
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFail(int code, String errMessage) {
                        if (request != requestCount) return;
                        // On failure pageIndex is not advanced and hasMore is left unchanged, so
                        // the next scroll to the bottom retries the same page.
                        loading = false;
                        app.showToast(errMessage);
                        if (pageIndex == 0) {
                            emptyStateView.setState(1);
                        }
                        loadingFooter.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNetError(String msg) {
                        if (request != requestCount) return;
                        Logger.log(msg);
                        loading = false;
                        if (pageIndex == 0) {
                            // A network error on the first page sets state 4, where a server
                            // failure in onFail sets state 1.
                            emptyStateView.setState(4);
                        }
                        loadingFooter.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // These two subclasses reload through their own methods and skip the paging reset below.
        if (BaseDataListActivity.this instanceof DailyGetGiftDetailActivity) {
            ((DailyGetGiftDetailActivity) BaseDataListActivity.this).loadDetail(true);
            return;
        }
        if (BaseDataListActivity.this instanceof SuanliJPDetailActivity) {
            ((SuanliJPDetailActivity) BaseDataListActivity.this).loadAuctionInfo(true);
            return;
        }
        pageIndex = 0;
        hasMore = true;
        // loading is cleared so that loadData is not blocked by a request still in flight. The new
        // request number makes that older response be ignored.
        loading = false;
        loadData(true);
    }

    protected abstract HeaderFooterAdapter createAdapter();

    /**
     * Called on each non-empty response with that page's array. The returned items are appended to
     * dataList.
     */
    protected abstract List<T> parseItems(JSONArray array);

    protected HashMap<String, String> sourceMap = null;
    /**
     * JSON key of the item array in each response. It defaults to "list", and subclasses may
     * assign another key.
     */
    protected String arrayKey = "list";
    protected String issueId = "";
    /**
     * Defaults that only DailyGetGiftActivity responses overwrite.
     */
    protected int endHour = 24, openTime = 60, startHour = 8;

}
