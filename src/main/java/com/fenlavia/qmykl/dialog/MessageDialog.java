/*
 * Shows a centered title and message with one button that reports result 1 to the callback and
 * closes the dialog. The message is parsed as HTML and is hidden when AppUtil.isNullOrNullText
 * returns true for it. The four-argument constructor can also centre it.
 */
package com.fenlavia.qmykl.dialog;

import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.util.AppUtil;

public class MessageDialog extends BaseDialog {
    String title;
    String content;
    boolean centered;
    /**
     * The three-argument form leaves centered false.
     */
    public MessageDialog(Context context, String title,String content) {
        super(context, R.style.MyDialogStyleMiddle);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        this.title=title;
        this.content=content;
        setContentLayout(R.layout.dialog_shuoming);
    }
    public MessageDialog(Context context, String title,String content,boolean centered) {
        super(context, R.style.MyDialogStyleMiddle);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        this.title=title;
        this.content=content;
        this.centered=centered;
        setContentLayout(R.layout.dialog_shuoming);
    }
    @Override
    protected void bindViews(View contentView) {
        TextView titleView = (TextView) this.findViewById(R.id.tv_title);
        TextView textView = (TextView) this.findViewById(R.id.tv_content);
        titleView.setText(title);
        // Only non-null content is parsed; the visibility check follows separately.
        if(content!=null) textView.setText(Html.fromHtml(content));
        if(AppUtil.isNullOrNullText(content)){
            textView.setVisibility(View.GONE);
        }
        if(centered){
            textView.setGravity(Gravity.CENTER);
        }
        this.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback!=null){
                    // The callback runs before dismiss, while the dialog is still showing.
                    callback.onResult(1,null);
                }
                dismiss();
            }
        });
    }

    @Override
    protected void onWindowReady(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        DisplayMetrics dm1 = getContext().getResources().getDisplayMetrics();
        // Uses the same 300/375 share of the screen width as the base layout, with the height
        // wrapping the content.
        lp.width = (int) ((dm1.widthPixels * 300f) / 375);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
