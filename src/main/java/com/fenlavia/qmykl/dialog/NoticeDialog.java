/*
 * Shows a notice's title and content in a centered dialog that closes from its button, the back
 * key or a touch outside.
 */
package com.fenlavia.qmykl.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.bean.Gonggao;

public class NoticeDialog extends BaseDialog {
    private Gonggao notice;

    public NoticeDialog(Context context, Gonggao notice) {
        super(context, R.style.MyDialogStyleMiddle);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.notice = notice;
        setContentLayout(R.layout.dialog_gonggao);
    }
    @Override
    protected void onWindowReady(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        DisplayMetrics dm1 = getContext().getResources().getDisplayMetrics();
        // The override sets the width to 300/375 of the screen and keeps the height the base
        // method set.
        dialogWidth = (int) ((dm1.widthPixels * 300f) / 375);
        lp.width = dialogWidth;
        window.setAttributes(lp);
    }
    @Override
    protected void bindViews(View contentView) {
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title);
        TextView content = (TextView) findViewById(R.id.tv_content);
        TextView date = (TextView) findViewById(R.id.tv_date);
        // A null notice leaves the layout's own texts in place.
        if(notice!=null) {
            title.setText(notice.title);
            content.setText(notice.content);
        }
    }
}
