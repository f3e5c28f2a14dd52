/*
 * Binds each IncomeItem into an item_income row, and the field type chooses between two layouts of
 * the same row. With type 0 a row shows a positive amount and its description as the time text,
 * and a row with a negative income type becomes a withdrawal with a negative amount and a status
 * label set by the withdrawal status. With type 2 the title is restyled and the description and
 * right-hand text are shown instead. Holders are reused, so each branch resets the visibility,
 * text and colours it changes before it applies item data.
 */
package com.fenlavia.qmykl.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.adapter.CommonViewHolder;
import com.fenlavia.qmykl.adapter.HeaderFooterAdapter;
import com.fenlavia.qmykl.ui.model.IncomeItem;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.NumberFormatUtil;

import java.util.List;

public class IncomeAdapter extends HeaderFooterAdapter<IncomeItem> {

    /**
     * Package-private and left at its default of 0 here; values other than 0 and 2 bind only the
     * icon and the title.
     */
    int type;

    public IncomeAdapter(Context context, List<IncomeItem> datas) {
        super(context, R.layout.item_income, datas);
    }

    @Override
    public void convert(CommonViewHolder holder, final IncomeItem item, int position) {
        ImageView img_icon = holder.getView(R.id.img_icon);
        TextView tv_title = holder.getView(R.id.tv_title);
        TextView tv_sub_title = holder.getView(R.id.tv_sub_title);
        TextView tvIncomeTime = holder.getView(R.id.tvIncomeTime);
        TextView tvAddMoney = holder.getView(R.id.tvAddMoney);
        TextView tvStatus = holder.getView(R.id.tv_status);
        TextView tv_right = holder.getView(R.id.tv_right);

        if (img_icon != null) {
            img_icon.setImageResource(item.getIconRes());
        }
        tv_title.setText(item.getTitle());

        if (type == 0) {
            tvIncomeTime.setText(item.getDescription());

            // Hidden by default so that a reused holder which showed a withdrawal status loses it
            // on a plain income row.
            tvStatus.setVisibility(View.GONE);
            tvAddMoney.setText("+" + NumberFormatUtil.getInstance().formatTwoDecimalsTruncated(item.getMoney()) + "元");
            // Reset on every bind because withdrawal rows below recolour this same view grey.
            tvAddMoney.setTextColor(context.getResources().getColor(R.color.color_FF6829));

            // a negative income type marks a withdrawal
            if (item.getIncomeType()<0){
                tvAddMoney.setTextColor(context.getResources().getColor(R.color.color_969696));
                tvStatus.setTextColor(context.getResources().getColor(R.color.color_24B58C));
                tvStatus.setText("已到账");
                tvStatus.setVisibility(View.VISIBLE);

                // The format depends on size: 0.5 goes through the one-decimal formatter, 12.0
                // through the integer formatter.
                if (item.getMoney()<1){
                    tvAddMoney.setText("-" + NumberFormatUtil.getInstance().formatOneDecimalOrZero(item.getMoney()) + "元");
                }else {
                    tvAddMoney.setText("-" + NumberFormatUtil.getInstance().formatIntegerNoDecimal(item.getMoney()) + "元");
                }

                // Statuses -4 to -1 show the failure text in orange, replaced by the item's own
                // message when it has one; 0 shows the review text; any other value keeps the
                // arrival text and green colour set above.
                switch (item.getWithdrawStatus()) {
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                        tvStatus.setTextColor(context.getResources().getColor(R.color.orange_ss));
                        tvStatus.setText("提现失败");
                        if (!AppUtil.isNullOrNullText(item.getStatusMessage()))
                            tvStatus.setText(item.getStatusMessage());
                        break;
                    case 0:
                        tvStatus.setTextColor(context.getResources().getColor(R.color.color_FF6829));
                        tvStatus.setText("审核中");
                        break;
                }
            }

        }else if (type == 2){
            // The cast assumes the icon sits in a RelativeLayout, since it throws for any other
            // kind of layout params.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_icon.getLayoutParams();
            if (layoutParams!=null){
                layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }
            tv_title.setTextColor(context.getResources().getColor(R.color.black1));
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            // Only fake bold is turned on; the paint's other flags, anti-aliasing among them, stay.
            tv_title.getPaint().setFakeBoldText(true);

            // A null or null-text description hides the subtitle instead of leaving an empty gap.
            if (AppUtil.isNullOrNullText(item.getDescription())){
                tv_sub_title.setVisibility(View.GONE);
            }else {
                tv_sub_title.setVisibility(View.VISIBLE);
                tv_sub_title.setText(item.getDescription());
            }
            tv_right.setText(item.getRightText());
        }
    }
}
