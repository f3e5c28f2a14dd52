/*
 * Static rules screen: initView sets the title text and makes the back image finish the host
 * activity, while the refresh and click callbacks do nothing.
 */
package com.fenlavia.qmykl.base2;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.fenlavia.qmykl.R;

public class InviteRulesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    @Override
    protected void initView(View mainView) {
        TextView titleText = (TextView) mainView.findViewById(R.id.txt_title);

        titleText.setText("邀请规则");

        mainView.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    @Override
    protected int getLayoutId() {
        // This layout must provide the txt_title and img_back views that initView looks up.
        return R.layout.fragment_shuoming;
    }
}
