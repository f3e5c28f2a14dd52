/*
 * A full-width PopupWindow inflated from popup_bottom_menu. Both caller-supplied labels share one
 * click listener, so that listener must tell them apart by the clicked view's id. The cancel item
 * only dismisses the popup.
 */
package com.fenlavia.qmykl.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlavia.qmykl.R;

/**
 * A bottom menu with two choices (tvMenuOne, tvMenuTwo) that go to the given listener, and a
 * cancel item that closes it. A touch outside also closes it.
 */
public class BottomMenuPopup extends PopupWindow {

    public BottomMenuPopup(View.OnClickListener itemsOnClick, Activity context, String menuOne, String menuTwo) {
        super(context);
        View menuView = LayoutInflater.from(context).inflate(R.layout.popup_bottom_menu, null);
        TextView tvMenuOne = (TextView) menuView.findViewById(R.id.tvMenuOne);
        TextView tvMenuTwo = (TextView) menuView.findViewById(R.id.tvMenuTwo);
        tvMenuOne.setText(menuOne);
        tvMenuTwo.setText(menuTwo);
        // These two items do not dismiss the popup themselves; closing it after a choice is left
        // to the listener.
        tvMenuOne.setOnClickListener(itemsOnClick);
        tvMenuTwo.setOnClickListener(itemsOnClick);
        menuView.findViewById(R.id.tvMenuCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(menuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key events such as Back. The transparent background
        // drawable set below is what lets outside touches close the popup on older platform
        // versions.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
