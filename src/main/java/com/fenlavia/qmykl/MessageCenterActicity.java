/*
 * Lists announcements using BaseDataListActivity's paging. onCreate binds the refresh layout, the
 * list and the empty view, and calls setupList before the click listener is attached. Setting url
 * and calling loadMore starts the first page. parseItems turns each page's JSON array into Gonggao
 * objects, and convert draws each row.
 */
package com.fenlavia.qmykl;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenlavia.qmykl.adapter.BaseListAdapter;
import com.fenlavia.qmykl.adapter.CommonViewHolder;
import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;
import com.fenlavia.qmykl.base.BaseDataListActivity;
import com.fenlavia.qmykl.bean.Gonggao;
import com.fenlavia.qmykl.dialog.NoticeDialog;
import com.fenlavia.qmykl.util.DateFormatUtil;
import com.fenlavia.qmykl.view.widget.EmptyStateView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;

/**
 * "消息与公告" (mine tab item 11): the paged announcements; a tap shows one in a NoticeDialog.
 */
public class MessageCenterActicity extends BaseDataListActivity<Gonggao> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        setTitleText("消息与公告");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyStateView = new EmptyStateView(findViewById(R.id.list_empty_frame));
        // The fields above must be set before setupList, and adapter is used right after it, so
        // this order must stay.
        setupList();
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener<Gonggao>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Gonggao notice, int position) {
                new NoticeDialog(MessageCenterActicity.this, notice).show();
            }
        });
        // url must be set before loadMore, which requests from it.
        url = "https://api.game-server.example/game/api/v1/public/notice/list";
        loadMore();
    }

    @Override
    protected HeaderFooterAdapter createAdapter() {
        return new HeaderFooterAdapter<Gonggao>(this, R.layout.item_messagecenter, dataList) {
            // Each row shows the title and createTime formatted as yyyy-MM-dd HH:mm, so seconds
            // are dropped.
            @Override
            public void convert(CommonViewHolder holder, Gonggao notice, int position) {
                ((TextView) holder.getView(R.id.tv_title)).setText(notice.title);
                ((TextView) holder.getView(R.id.tv_date)).setText(DateFormatUtil.formatDateWithPattern(notice.createTime, "yyyy-MM-dd HH:mm"));
            }
        };
    }

    @Override
    protected List<Gonggao> parseItems(JSONArray array) {
        // Gson maps each array element to a Gonggao by field name; the TypeToken is needed because
        // List<Gonggao> loses its element type at runtime.
        return new Gson().fromJson(array.toString(), new TypeToken<List<Gonggao>>() {
        }.getType());
    }
}
