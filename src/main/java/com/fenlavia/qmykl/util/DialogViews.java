/*
 * Builds two dialog content views entirely in code, with no layout XML, and returns the root view.
 * Code that uses them finds the message text and buttons through the small integer ids each
 * builder assigns, so those ids form the contract with calling code. Both layouts stack a header,
 * a divider, a weighted scroll area holding the message, and a bottom button row inside one
 * vertical LinearLayout. Sizes pass through DisplayUtil.dpToPx, so they scale with the system
 * display density.
 */
package com.fenlavia.qmykl.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.view.CustomFontSizeDefineText;

public class DialogViews {

    /**
     * Ids: 1 is the message TextView inside the scroll area, 2 is the "update now" button, 3 is
     * the "not now" button.
     */
    public static View buildUpdateDialog(Context context){
        // Margins and paddings are converted from dp once and reused by every child below.
        int padding10 = DisplayUtil.dpToPx(10);
        int padding12 = DisplayUtil.dpToPx(12);
        ViewGroup.LayoutParams alp_ff = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout v = new LinearLayout(context);
        v.setLayoutParams(alp_ff);
        v.setBackgroundResource(R.drawable.umeng_update_dialog_bg);
        v.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DisplayUtil.dpToPx(40));
        tv.setLayoutParams(alp);
        tv.setTextColor(0xff63c2ff);
        tv.setGravity(Gravity.CENTER);
        tv.setText(context.getString(R.string.UMUpdateTitle));
        v.addView(tv);

        // A 2dp-high divider inset 10dp from each side separates the title from the message area.
        View line = new View(context);
        alp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DisplayUtil.dpToPx(2));
        alp.leftMargin = padding10;
        alp.rightMargin = padding10;
        line.setLayoutParams(alp);
        line.setBackgroundColor(0xff2aacff);
        v.addView(line);

        ScrollView sv = new ScrollView(context);
        // Height 0 with weight 1 gives the scroll area only the height the other children leave,
        // so once the dialog's height is limited a long message scrolls instead of pushing the
        // buttons out of view.
        alp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
        alp.setMargins(padding10, padding10, padding10, padding10);
        alp.weight = 1;
        sv.setLayoutParams(alp);
        v.addView(sv);

        // No text is set on the message here, so it has to be filled through id 1.
        tv = new TextView(context);
        tv.setId(1);
        tv.setTextColor(0xffaaabaf);
        sv.addView(tv);

        LinearLayout linearLayout = new LinearLayout(context);
        alp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(alp);
        v.addView(linearLayout);

        tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setId(2);
        // Both buttons use width 0 with weight 1, so the row is split into two equal halves
        // whatever the label lengths.
        alp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        alp.setMargins(padding10, padding10, padding10, padding10);
        alp.weight = 1;
        tv.setLayoutParams(alp);

        tv.setBackgroundResource(R.drawable.umeng_update_button_ok_selector);
        tv.setPadding(padding12, padding12, padding12, padding12);
        tv.setText(context.getString(R.string.UMUpdateNow));
        tv.setTextColor(0xffffffff);
        linearLayout.addView(tv);

        tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setId(3);
        alp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        alp.setMargins(padding10, padding10, padding10, padding10);
        alp.weight = 1;
        tv.setLayoutParams(alp);

        tv.setBackgroundResource(R.drawable.umeng_update_button_cancel_selector);
        tv.setPadding(padding12, padding12, padding12, padding12);
        tv.setText(context.getString(R.string.UMNotNow));
        tv.setTextColor(0xffaaabaf);
        linearLayout.addView(tv);
        return v;
    }

    /**
     * Ids: 4 is the title, 1 is the message, and 2 is always the primary button. Id 3 (cancel)
     * exists only when showCancel is true, and id 5 (the bottom bar) only when it is false.
     * buttonRowHeight is 50dp.
     */
    public static View buildConfirmDialog(Context context, boolean showCancel){
        int padding20 = DisplayUtil.dpToPx(20);
        int padding12 = DisplayUtil.dpToPx(12);
        int buttonRowHeight = DisplayUtil.dpToPx(50);
        ViewGroup.LayoutParams alp_ff = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout v = new LinearLayout(context);
        v.setLayoutParams(alp_ff);
        v.setBackgroundResource(R.drawable.shape_top_corner_no_bottom_line);
        v.setOrientation(LinearLayout.VERTICAL);

        // The title, id 4, is left empty like the message and has to be filled through its id.
        TextView tv = new CustomFontSizeDefineText(context);
        tv.setPadding(0, DisplayUtil.dpToPx(28), 0, 0);
        LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(alp);
        tv.setTextColor(0xFF070817);
        tv.setTextSize(18f);
        tv.setGravity(Gravity.CENTER);
        // setTextAppearance runs after the colour and size calls, so any of those attributes that
        // the fontBold style defines override the values set just above.
        tv.setTextAppearance(context, R.style.fontBold);
        tv.setId(4);

        v.addView(tv);

        ScrollView sv = new ScrollView(context);
        alp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
        // The scroll area gets 20dp margins on three sides and 24dp below, and takes leftover
        // height through weight 1 as in the update dialog.
        alp.setMargins(padding20, padding20, padding20, DisplayUtil.dpToPx(24));
        alp.weight = 1;
        sv.setLayoutParams(alp);
        v.addView(sv);

        tv = new CustomFontSizeDefineText(context);
        tv.setId(1);
        tv.setTextColor(0xff2d3228);
        // Adds 5dp of extra space between lines, with the multiplier left at 1.
        tv.setLineSpacing(DisplayUtil.dpToPx(5), 1f);
        tv.setTextSize(15f);
        tv.setGravity(Gravity.CENTER);

        sv.addView(tv);

        View line = new View(context);
        // This divider is one raw pixel high, not 1dp, so it stays hairline thin at any density.
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
        line.setBackgroundColor(context.getResources().getColor(R.color.grayline));
        v.addView(line);

        // With showCancel the row holds two weighted buttons split by a 1px vertical line;
        // otherwise a single button sits centred in a row that carries id 5.
        if(showCancel) {
            LinearLayout linearLayout = new LinearLayout(context);
            alp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, buttonRowHeight);
            linearLayout.setLayoutParams(alp);
            v.addView(linearLayout);

            tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setId(2);
            // Both buttons are FILL_PARENT wide with weight 1; with equal weights they share the
            // row equally around the 1px line.
            alp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1);
            tv.setLayoutParams(alp);


            tv.setBackgroundResource(R.drawable.btn_save_left_bottom);
            tv.setText(context.getString(R.string.gotit2));
            tv.setTextColor(context.getResources().getColor(R.color.black1));
            tv.setTextSize(15f);
            linearLayout.addView(tv);

            line = new View(context);
            line.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.FILL_PARENT));
            line.setBackgroundColor(context.getResources().getColor(R.color.grayline));
            linearLayout.addView(line);

            tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setId(3);
            alp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1);
            tv.setLayoutParams(alp);


            tv.setBackgroundResource(R.drawable.btn_save_right_bottom);
            tv.setText(context.getString(R.string.cancel));
            tv.setTextColor(context.getResources().getColor(R.color.black1));
            tv.setTextSize(15f);

            linearLayout.addView(tv);
        }else {
            LinearLayout linearLayout = new LinearLayout(context);
            alp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, buttonRowHeight);
            linearLayout.setLayoutParams(alp);
            // Id 5 marks the full-width row, whereas the button text inside it, id 2, only wraps
            // its label.
            linearLayout.setId(5);
            v.addView(linearLayout);

            linearLayout.setBackgroundResource(R.drawable.btn_save_bottom);
            linearLayout.setGravity(Gravity.CENTER);

            tv = new CustomFontSizeDefineText(context);
            tv.setGravity(Gravity.CENTER);
            tv.setId(2);
            alp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(alp);
            tv.setText(context.getString(R.string.gotit));
            tv.setTextColor(0xFF007AFF);
            tv.setTextSize(15f);
            tv.setTextAppearance(context, R.style.fontBold);

            linearLayout.addView(tv);

        }

        return v;
    }

}
