/*
 * Provides the shared base for the app's centered pop-up dialogs. A subclass passes a layout to
 * setContentLayout, which inflates it once and runs initContent. That call sets the view as the
 * dialog content, creates a UiHelper in app and sizes the window through applyWindowLayout. Only
 * then does it call bindViews, so subclasses can read dialogWidth and app while binding. The show
 * and dismiss overrides skip their work when the context is gone or its Activity is finishing, and
 * dismiss also clears pending CountdownHandler messages. CountdownHandler counts remainingSeconds
 * down and reports through ResultCallback.
 */
package com.fenlavia.qmykl.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.UiHelper;
import com.fenlavia.qmykl.util.KeyboardHelper;

import java.util.Random;

public abstract class BaseDialog extends Dialog {
    protected Context context;
    protected View contentView;
    protected UiHelper app;
    protected CountdownHandler handler;
    public Random random = new Random();
    /**
     * Seconds left for CountdownHandler; starting at 3, the first two ticks show "2秒" and "1秒" and
     * the third ends the countdown.
     */
    protected int remainingSeconds = 3;
    protected TextView countdownText;
    protected ResultCallback callback;
    protected ImageView successImage;
    protected int dialogWidth = 0;
    protected int state = 0;
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public BaseDialog(Context context) {
        this(context, R.style.MyDialogStyleBottom);
    }

    /**
     * 设置Dialog内容
     */
    public void setContentLayout(int viewId) {
        // Inflation happens at most once; a second call keeps the first layout and does not bind
        // views again.
        if (contentView != null) {
            return;
        }
        contentView = View.inflate(context, viewId, null);
        initContent(contentView);
    }

    /**
     * 完成初始化
     */
    public void initContent(View contentView) {
        setContentView(contentView);
        app = new UiHelper(context);
        if (this.contentView == null) {
            this.contentView = contentView;
        }
        // Window sizing must come before bindViews because it fills dialogWidth, which
        // VersionCheckDialog reads while binding.
        applyWindowLayout();
        bindViews(contentView);
    }

    private void applyWindowLayout() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            DisplayMetrics dm1 = getContext().getResources().getDisplayMetrics();
            // Width is 300/375 of the screen width, so a 1080-pixel-wide screen gives 864 pixels.
            dialogWidth = (int) ((dm1.widthPixels * 300f) / 375);
            lp.width = dialogWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            // Subclasses adjust the window here after the default sizing; this is skipped when the
            // dialog has no window.
            onWindowReady(window);
        }
    }

    protected void onWindowReady(Window window) {

    }

    protected abstract void bindViews(View contentView);

    @Override
    public void show() {
        if (isContextInvalid()) return;
        super.show();
        onShown();
    }

    protected void onShown() {

    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before the context check, so it is hidden even when the dismissal
        // itself is skipped.
        KeyboardHelper.getInstance().hideKeyboard(getWindow().getDecorView().getWindowToken(), 0);
        if (isContextInvalid()) {
            return;
        }
        super.dismiss();
        if(handler!=null) {
            // Dropping queued messages stops a running countdown from ticking after the dialog is
            // gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private boolean isContextInvalid() {
        return context == null ||
                (context instanceof Activity && ((Activity) context).isFinishing());
    }

    public interface ResultCallback {
        /**
         * The shown code sends state 1 from MessageDialog's button and state 2 when the countdown
         * ends, both with a null bundle.
         */
        void onResult(int state, Bundle bundle);
    }

    public class CountdownHandler extends Handler {
        BaseDialog dialog;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dialog.remainingSeconds = dialog.remainingSeconds - 1;
                    // At zero the dialog becomes cancelable, the countdown text is swapped for the
                    // success image and the callback gets 2; if the countdown text is missing, the
                    // tick ends without showing the image or calling back.
                    if (dialog.remainingSeconds <= 0) {
                        dialog.setCancelable(true);
                        if (dialog.countdownText == null) {
                            return;
                        }
                        dialog.countdownText.setVisibility(View.GONE);
                        if (dialog.successImage != null) {
                            dialog.successImage.setVisibility(View.VISIBLE);
                        }
                        if (dialog.callback != null) {
                            dialog.callback.onResult(2, null);
                        }
                    } else {
                        if (dialog.countdownText != null) {
                            dialog.countdownText.setText(dialog.remainingSeconds + "秒");
                            // Each tick posts the next one a second later, so the chain continues
                            // only while the countdown text exists.
                            dialog.handler.sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                    break;
            }
        }
    }
}
