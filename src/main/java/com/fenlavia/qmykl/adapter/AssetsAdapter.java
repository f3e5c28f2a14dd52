/*
 * Binds each AssetsBean row of the item_suanli layout with its title, its date text and an amount
 * whose format and unit suffix depend on the type fixed at construction.
 */
package com.fenlavia.qmykl.adapter;

import android.content.Context;
import android.widget.TextView;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.bean.AssetsBean;
import com.fenlavia.qmykl.util.NumberFormatUtil;

import java.util.List;

public class AssetsAdapter extends HeaderFooterAdapter<AssetsBean> {
    /**
     * Set once by the constructor. 3 selects the two-decimal format and the first suffix, and any
     * other value selects the whole-number format and the second suffix.
     */
    int type = 0;

    public AssetsAdapter(Context context, List<AssetsBean> data, int type) {
        super(context, R.layout.item_suanli, data);
        this.type = type;
    }

    @Override
    public void convert(CommonViewHolder holder, AssetsBean data, int position) {
        TextView txtTitle = holder.getView(R.id.tv_title);
        TextView tvTime = holder.getView(R.id.tv_time);
        TextView suanli = holder.getView(R.id.tvAddMoney);

        txtTitle.setText(data.title);
        tvTime.setText(data.dateTime);
        if (type == 3) {
            String suanliValue = NumberFormatUtil.getInstance().formatTwoDecimalsTruncated(data.suanli);
            // Only a strictly positive amount gets a leading plus. An amount of 5 is shown as "+"
            // before the formatted text, while 0 or -5 gets no added sign.
            suanli.setText((data.suanli > 0 ? "+" : "") + suanliValue + "龙币");
        } else {
            String suanliValue = NumberFormatUtil.getInstance().formatIntegerNoDecimal(data.suanli);
            suanli.setText((data.suanli > 0 ? "+" : "") + suanliValue + "算力");

        }


    }
}
