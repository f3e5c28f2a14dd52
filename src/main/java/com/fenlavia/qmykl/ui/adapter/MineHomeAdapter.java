/*
 * Binds each MineItem into an item_mine_home row: icon, title, an optional subtitle, bottom
 * separators and a background shaped by the item's position in its group. The subtitle can be
 * plain text, a small dot when it holds "redpoint", or an animated amount for type 12. Each view
 * property that binding may change is first reset, since holders are reused across items.
 */
package com.fenlavia.qmykl.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.adapter.CommonViewHolder;
import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;
import com.fenlavia.qmykl.ui.model.MineItem;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.DisplayUtil;
import com.fenlavia.qmykl.util.ShapeDrawables;
import com.fenlavia.qmykl.util.TextAnimUtil;

import java.util.List;

public class MineHomeAdapter extends HeaderFooterAdapter<MineItem> {

    public MineHomeAdapter(Context mContext, List<MineItem> mDatas) {
        super(mContext, R.layout.item_mine_home, mDatas);
    }

    @Override
    public void convert(CommonViewHolder holder, MineItem item, int position) {
        ImageView img_icon = holder.getView(R.id.img_icon);
        TextView tv_title = holder.getView(R.id.tv_title);
        TextView tv_sub_title = holder.getView(R.id.tv_sub_title);
        View view_bottomline = holder.getView(R.id.view_bottomline);
        View view_bottomview = holder.getView(R.id.view_bottomview);
        View rl_content = holder.getView(R.id.rl_content);
        // White fill is the default for positions other than 1, 2 and 4, and it clears a corner
        // shape left by an earlier item.
        rl_content.setBackgroundColor(Color.WHITE);

        img_icon.setImageResource(item.getIconRes());
        tv_title.setText(item.getTitle());
        tv_sub_title.setVisibility(View.GONE);
        if (!AppUtil.isNullOrNullText(item.getSubtitle())) {
            tv_sub_title.setVisibility(View.VISIBLE);
            // The normal style is applied on each bind so a bold style from a reused holder does
            // not carry over; fontBold replaces it below when the item asks for bold.
            tv_sub_title.setTextAppearance(context, R.style.fontNormal);
            tv_sub_title.setTextColor(context.getResources().getColor(R.color.black_646764));
            // The sentinel subtitle turns the view into a 6dp dot filled with the main colour
            // instead of showing text.
            if ("redpoint".equals(item.getSubtitle())) {
                tv_sub_title.getLayoutParams().width = DisplayUtil.dpToPx(6f);
                tv_sub_title.getLayoutParams().height = DisplayUtil.dpToPx(6f);
                tv_sub_title.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(context, 10, context.getResources().getColor(R.color.main_color), 0, 0));
            } else {
                // A reused holder may have shown the dot, so its size and background are undone.
                tv_sub_title.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                tv_sub_title.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tv_sub_title.setBackgroundDrawable(null);
                tv_sub_title.setText(item.getSubtitle());
                if (item.getType()==12){
                    // Counts the subtitle up from 0 to the item's amount with a currency prefix,
                    // overwriting the text set just above.
                    TextAnimUtil.animateFloatWithPrefix(tv_sub_title,"¥",0,(float)item.getAmount(),2);
                }
            }
            if (item.isBold()) {
                tv_sub_title.setTextAppearance(context, R.style.fontBold);
            }

            // Set after the style calls, so this green is the last colour applied to the subtitle.
            if (item.getType()==14){
                if ("已实名".equals(item.getSubtitle())){
                    tv_sub_title.setTextColor(context.getResources().getColor(R.color.main_green));
                }
            }
        }

        view_bottomview.setVisibility(View.GONE);
        view_bottomline.setVisibility(View.GONE);
        if (item.isShowBottomLine()) {
            view_bottomline.setVisibility(View.VISIBLE);
        }
        if (item.isShowBottomView()) {
            view_bottomview.setVisibility(View.VISIBLE);
        }

        // 1 rounds only the top corners, 2 only the bottom corners and 4 all four corners.
        switch (item.getPosition()) {
            case 1:
                rl_content.setBackgroundResource(R.drawable.shape_top_corner12_white);
                break;
            case 2:
                rl_content.setBackgroundResource(R.drawable.shape_bottom_corner12_white);
                break;
            case 4:
                rl_content.setBackgroundResource(R.drawable.shape_corner12_white);
                break;
        }
    }
}
