/*
 * Shows a fixed list of three title-and-body explanations in a card-styled RecyclerView, with no
 * network loading. onCreate sets the shared list layout and the title, then initViews builds the
 * items in memory and binds them through InfoAdapter, which copies each item's title and content
 * into its row.
 */
package com.fenlavia.qmykl;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.fenlavia.qmykl.adapter.CommonViewHolder;
import com.fenlavia.qmykl.util.DisplayUtil;
import com.fenlavia.qmykl.view.widget.EmptyStateView;

import java.util.ArrayList;
import java.util.List;

public class FhlMoreActivity extends ActBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        setTitleText("分红龙介绍");
        initViews();

    }


    RecyclerView recyclerView;
    EmptyStateView emptyView;

    /**
     * The shared list layout also carries an empty-state frame and a pull-to-refresh wrapper, so
     * both must be set up here even though the data is static.
     */
    private void initViews() {
        emptyView = new EmptyStateView(findViewById(R.id.list_empty_frame));
        emptyView.setState(3);
        SwipeRefreshLayout refreshLayout= (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        // Refresh is turned off because the items are built locally and there is nothing to
        // reload.
        refreshLayout.setEnabled(false);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        refreshLayout.setBackgroundResource(R.drawable.shape_corner12_white);

        // The cast requires the refresh layout's parent to be a FrameLayout. This runs in onCreate
        // before the first layout pass, so changing the params object in place is enough to apply
        // the 12 dp inset on every side.
        FrameLayout.LayoutParams params= (FrameLayout.LayoutParams) refreshLayout.getLayoutParams();
        params.setMargins(DisplayUtil.dpToPx(12.0F),DisplayUtil.dpToPx(12.0F),DisplayUtil.dpToPx(12.0F),DisplayUtil.dpToPx(12.0F));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Rows appear in insertion order. The third entry's formula, traced with sample numbers:
        // revenue 10000, 1000 dragons in total and 5 held gives 10000 × 0.2 / 1000 × 5 = 10.
        List<InfoItem> items=new ArrayList<>();
        items.add(new InfoItem("什么是分红龙?","1、分红龙是获得全民养龙广告收益分红的唯一凭证，分红龙均分平台20%的广告费，持有即每天享受平台分红。\n2、分红龙总量为100万只，每天产出上限100只，直至产完为止，前期参与有更多的优势。\n3、获得分红龙将全网公布，最大限度公开、透明。"));
        items.add(new InfoItem("如何获得分红龙?","1、通过抽分红龙转盘抽取;\n2、通过两只37级龙合成随机产出;\n3、通过“爱国龙、和谐龙、友善龙、富强龙、敬业龙”五龙合成产出;\n4、可通过个人持续努力产出。\n分红龙不支持现金充值购买，保证所有用户公平性。"));
        items.add(new InfoItem("如何分红?","每天凌晨平台会自动核算昨天广告收益和全网分红龙总数，从而计算出每位拥有分红龙的用户当天分红收益情况。\n具体分红公式:昨天收益*0.2/全网分红龙数量*用户拥有分红龙数量。"));



        InfoAdapter adapter=new InfoAdapter(this,items);
        recyclerView.setAdapter(adapter);

    }



    /**
     * Plain holder for one row's title and body text.
     */
    private class InfoItem{
        public String title;
        public String content;
        public InfoItem(String title,String content){
            this.title=title;
            this.content=content;
        }
    }


    /**
     * Binds each InfoItem into an item_fenhonglongmore row. convert runs for every bound position.
     */
    private class InfoAdapter extends com.fenlavia.qmykl.adapter.HeaderFooterAdapter<InfoItem>{

        public InfoAdapter(Context context, List<InfoItem> dataList) {
            super(context, R.layout.item_fenhonglongmore, dataList);
        }

        @Override
        public void convert(CommonViewHolder holder, InfoItem item, int pos) {
            holder.setText(R.id.tv_title,item.title);
            holder.setText(R.id.tv_content,item.content);
        }

    }

}
