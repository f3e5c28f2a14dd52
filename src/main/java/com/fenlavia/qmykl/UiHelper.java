/*
 * Wraps a Context with helpers that show and hide a progress dialog, show centred custom toasts,
 * and broadcast a launcher shortcut. Each dialog and toast call is posted to a Handler on the
 * context's main looper. Callers on any thread therefore get the UI work done on the main thread,
 * in the order it was posted. The progressDialog and toast fields hold the last instances, so
 * show, dismiss and later toasts act on that shared state. The constructor needs the application
 * context to be an AppContext, and showProgressDialog needs the context to be an Activity.
 */
package com.fenlavia.qmykl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavia.qmykl.app.AppContext;
import com.fenlavia.qmykl.util.AppUtil;

public class UiHelper {

    /**
     * Holds the most recently created dialog. It is not set to null after cancel, so a later
     * dismiss cancels the same dialog again.
     */
    public ProgressDialog progressDialog;
    public Handler handler;
    Context context;
    /**
     * Reused only when showToastWithOptions is called with newToast false; otherwise each toast
     * replaces it.
     */
    private Toast toast = null;
    public AppContext appContext;

    public UiHelper(Context context) {
        this.context = context;
        // Throws ClassCastException if the application object is not an AppContext.
        appContext = (AppContext) this.context.getApplicationContext();

        // Built on the main looper rather than the caller's, so the helper can be constructed on a
        // background thread.
        handler = new Handler(context.getMainLooper());
    }

    /**
     * cancellable is passed only to setCanceledOnTouchOutside.
     */
    public void showProgressDialog(final String title, final String messageContent, final Boolean cancellable) {
        handler.post(() -> showDialogNow(title, messageContent, cancellable));
    }

    private void showDialogNow(String title, String messageContent, Boolean cancellable) {
        // Fails with ClassCastException when the helper was built from a non-Activity context.
        Activity activity = (Activity) context;
        // Climbs to the top-level parent, so an embedded child activity attaches the dialog to its
        // outermost window.
        while (true) {
            if (activity.getParent() != null)
                activity = activity.getParent();
            else
                break;
        }
        // A dialog still up from an earlier show is closed before it is replaced.
        cancelProgressDialog();
        progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
        // A null or empty title leaves the dialog without a title.
        if (!AppUtil.isNullOrEmpty(title))
            progressDialog.setTitle(title);
        progressDialog.setMessage(messageContent);
        progressDialog.setCanceledOnTouchOutside(cancellable);
        // An exception from show is printed and swallowed; the dialog stays unshown but is still
        // held in progressDialog.
        try {
            progressDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 取消 progress dialog
     */
    public void dismissProgress() {
        // Posting keeps the order of calls: a show followed by a dismiss from a background thread
        // cancels the new dialog instead of racing it.
        handler.post(this::cancelProgressDialog);
    }

    private void cancelProgressDialog() {
        try {
            // Does nothing before the first show.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 显示文字短时间的吐司Toast
     */
    public void showToast(String msg) {
        showToastFor(msg, Toast.LENGTH_SHORT);
    }

    /**
     * 自定义文字显示Toast
     */
    public void showToastFor(String msg, int duration) {
        // Always passes newToast true, so every call gets a fresh Toast object.
        showToastWithOptions(msg, duration, true);
    }

    public void showToastWithOptions(final String msg,
                                     final int duration, final boolean newToast) {
        // Checked before posting, so no work is queued without a context.
        if (null == context)
            return;
        handler.post(() -> displayToast(newToast, duration, msg));
    }

    /**
     * With newToast false the earlier Toast object is reused and only gets a new view, duration
     * and text.
     */
    private void displayToast(boolean newToast, int duration, String msg) {
        if (newToast) {
            toast = new Toast(context);
        } else {
            if (null == toast) {
                toast = new Toast(context);
            }
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        // A new view is built on every call, even for a reused Toast. Id 11 is the TextView id set
        // in createToastView.
        View view = createToastView(null, 0xaa000000);
        ((TextView) view.findViewById(11)).setText(msg);
        toast.setView(view);
        toast.show();
    }

    private View createToastView(String imgName, int background) {
        // Sizes are in dp converted with the screen density, e.g. at density 2.0 the padding is 24
        // px and the corner radius 12 px.
        float d = context.getResources().getDisplayMetrics().density;

        LinearLayout layout = new LinearLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        int padding = (int) (12 * d);
        layout.setPadding(padding, padding, padding, padding);

        GradientDrawable gradient = new GradientDrawable();
        gradient.setColor(background);
        gradient.setCornerRadius((int) (6 * d));
        layout.setBackgroundDrawable(gradient);
        layout.setOrientation(LinearLayout.VERTICAL);


        TextView msg = new TextView(context);
        // displayToast finds the text view by this id, so the two values must stay equal.
        msg.setId(11);
        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        msg.setLayoutParams(layoutParams);
        msg.setTextSize(16);
        msg.setTextColor(0xffffffff);
        msg.setGravity(Gravity.CENTER);
        layout.addView(msg);
        return layout;
    }


    /**
     * 添加桌面快捷方式
     * @param cx
     */
    protected void addShortcut(Context cx) {
        // Sends the launcher install-shortcut broadcast with duplicates disallowed. It then
        // records IsSetShortcut in AppContext without any confirmation that a launcher handled it.
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式名称
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, cx.getString(R.string.app_name));
        // 不允许重复创建
        intent.putExtra("duplicate", false);
        // The launch intent targets cx's runtime class, so the shortcut opens whichever activity
        // was passed in.
        Intent it = new Intent(Intent.ACTION_MAIN);
        // 复制的快捷方式要作用于的类
        it.setClassName(cx, cx.getClass().getName());

        it.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, it);
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
                .fromContext(cx, R.mipmap.ic_launcher);
        // 创建快捷方式图标
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        // 发送广播
        cx.sendBroadcast(intent);
        appContext.putBoolean("IsSetShortcut",true);
    }
}
