/*
 * Wraps an overlay view and its tv_empty text. setState hides the overlay for 3. Any other value
 * shows it, with the network-error text for 4 and the no-data text otherwise.
 */
package com.fenlavia.qmykl.view.widget;

import android.view.View;
import android.widget.TextView;

import com.fenlavia.qmykl.R;

/**
 * The empty / network-error overlay of a list (list_empty_frame): state 1 empty, 3 the list's
 * content (overlay hidden), 4 network error.
 */
public class EmptyStateView {
    private final View frame;
    private final TextView message;

    public EmptyStateView(View frame) {
        this.frame = frame;
        this.message = frame.findViewById(R.id.tv_empty);
    }

    public void setState(int state) {
        if (state == 3) {
            frame.setVisibility(View.GONE);
            return;
        }
        message.setText(state == 4 ? "网络不给力，下拉刷新重试" : "暂无数据");
        frame.setVisibility(View.VISIBLE);
    }
}
