/*
 * Binds task rows: a title with a progress count, a description, a reward, and a status button
 * whose text, color and background come from the task's classify and state values.
 */
package com.fenlavia.qmykl.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.bean.WorkingItemBean;

import java.util.List;

public class WorkingAdapter extends HeaderFooterAdapter<WorkingItemBean> {

    public WorkingAdapter(Context context, List<WorkingItemBean> data) {
        super(context, R.layout.item_working, data);
    }

    @Override
    public void convert(CommonViewHolder holder, WorkingItemBean data, int position) {
        TextView tv_title = holder.getView(R.id.tv_title);
        TextView tv_point = holder.getView(R.id.tv_point);
        TextView tv_sub = holder.getView(R.id.tv_sub);
        TextView tv_status = holder.getView(R.id.tv_status);
        View view_bottom_line = holder.getView(R.id.view_bottom_line);
        view_bottom_line.setVisibility(View.VISIBLE);
        // The divider is hidden only for the last data row. It is first reset to visible because
        // holders are recycled.
        if (position == getData().size() - 1) {
            view_bottom_line.setVisibility(View.GONE);
        }


        tv_title.setText(data.getTitle());
        // Classify 1 appends userProgress/progress and classify 2 appends userNum/num, for example
        // "(2/5)". Other classify values show the title alone.
        if (data.getClassify() == 1) {
            tv_title.append("(" + data.getUserProgress() + "/" + data.getProgress() + ")");
        } else if (data.getClassify() == 2) {
            tv_title.append("(" + data.getUserNum() + "/" + data.getNum() + ")");
        }
        tv_sub.setText(data.getDesc());
        tv_point.setText("龙币+" + data.getKlbc());

        // Starts from the default label, white text and the status0 background. Other classify
        // values and unmatched states keep this default.
        tv_status.setText("去完成");
        tv_status.setTextColor(context.getResources().getColor(R.color.white));
        tv_status.setBackgroundResource(R.mipmap.work_item_status0);
        if (data.getClassify() == 1) {
            // For classify 1 the state alone decides. State 2 switches to the status2 label and
            // background, and state 3 to the status3 label, color_8E8E93 text and status3
            // background.
            if (data.getState() == 2) {
                tv_status.setText("领取");
                tv_status.setBackgroundResource(R.mipmap.work_item_status2);
            } else if (data.getState() == 3) {
                tv_status.setText("已完成");
                tv_status.setTextColor(context.getResources().getColor(R.color.color_8E8E93));
                tv_status.setBackgroundResource(R.mipmap.work_item_status3);
            }
        } else if (data.getClassify() == 2) {
            // For classify 2, reaching the target count takes priority over state. For example,
            // userNum 5 of num 5 shows the status3 look even when state is 2.
            if (data.getUserNum() >= data.getNum()) {
                tv_status.setText("已完成");
                tv_status.setTextColor(context.getResources().getColor(R.color.color_8E8E93));
                tv_status.setBackgroundResource(R.mipmap.work_item_status3);
            } else {
                if (data.getState() == 2) {
                    tv_status.setText("领取");
                    tv_status.setBackgroundResource(R.mipmap.work_item_status2);
                }
            }
        }
    }

}
