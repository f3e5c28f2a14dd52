/*
 * Shows a centered confirmation dialog whose single button closes it; the back key cancels it, but
 * touches outside do not.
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
import com.fenlavia.qmykl.util.ShapeDrawables;

public class BindPhoneSuccessDialog extends BaseDialog {
    public BindPhoneSuccessDialog(Context context) {
        super(context, R.style.MyDialogStyleMiddle);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        this.context = context;
        setContentLayout(R.layout.dialog_bindphone_success);
    }

    @Override
    protected void bindViews(View contentView) {
        View root = findViewById(R.id.root);
        // The root and the tv_cancel button get rounded-rect backgrounds from ShapeDrawables,
        // white for the root and a fixed colour for the button.
        root.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(getContext(), 10f, 0xffffffff,0, 0));
        TextView textView = (TextView) this.findViewById(R.id.tv_cancel);
        textView.setBackgroundDrawable(ShapeDrawables.createRoundRectDrawable(getContext(), 7f, 0xff0BCB77, 0, 0));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onWindowReady(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        DisplayMetrics dm1 = getContext().getResources().getDisplayMetrics();
        // This override replaces the base width with 83/108 of the screen, 830 pixels on a
        // 1080-pixel screen; dialogWidth keeps the base 300/375 value.
        lp.width = (int) ((dm1.widthPixels * 83f) / 108);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
