/*
 * Shows a small centered loading box with a hint text. Unlike the other dialogs, it builds its
 * content in onCreate rather than through setContentLayout. It picks a layout and a window size in
 * dp by style, then fills in the hint. For style 2 it also starts an endless spin on the loading
 * image.
 */
package com.fenlavia.qmykl.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.util.DisplayUtil;

public class LoadingDialog extends BaseDialog {
    private static final Object lock = new Object();
    private int spinnerWidthDp = 100;
    private String hint = "加载中...";
    private int spinnerHeightDp = 100;
    ImageView spinner;
    int style=2;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
    }

    public LoadingDialog(Context context, String hint) {
        // Without a style argument the constructor uses style 2, the layout with the spinning
        // image.
        this(context, 2, hint);
    }

    public LoadingDialog(Context context, int style, String hint) {
        this(context);
        this.hint = hint;
        this.style=style;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 1 uses loading_dialog in a 100x100 dp window with no spinner, and style 2 uses
        // loading_dialog2 at 170x100 dp; any other style sets no content and keeps the 100x100
        // size.
        if(style==1) {
            setContentView(R.layout.loading_dialog);
            spinnerWidthDp = 100;
            spinnerHeightDp=100;
        }else if(style==2) {
            setContentView(R.layout.loading_dialog2);
            spinner=(ImageView) findViewById(R.id.imgLoading);
            spinnerWidthDp = 170;
            spinnerHeightDp=100;
        }
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width=DisplayUtil.dpToPx(spinnerWidthDp);
        lp.height = DisplayUtil.dpToPx(spinnerHeightDp);
        window.setAttributes(lp);
        // A null hint leaves the layout's own text in place and also skips the spinner animation.
        if (hint == null) {
            return;
        }

        TextView content=(TextView) findViewById(R.id.dialog_loading_hint);
        content.setText(hint);
        if(spinner!=null) {
            // One turn from 0 to 359 degrees about the image centre takes 600 ms and repeats
            // forever at a constant speed.
            RotateAnimation rotateAnimation = new RotateAnimation(
                    0,
                    359,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f
            );
            rotateAnimation.setDuration(600);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setFillAfter(true);
            spinner.startAnimation(rotateAnimation);
        }
    }

    @Override
    protected void bindViews(View contentView) {

    }
}
