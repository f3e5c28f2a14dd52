/*
 * Gives every screen the same setup and teardown: onCreate makes a UiHelper and pushes the
 * activity onto ActivityStack, and onDestroy dismisses any loading dialog and removes the activity
 * again. Subclasses call setStatusBar before setContentView and setTitleText right after it,
 * because the title views exist only once the layout is inflated. Only one LoadingDialog is held
 * at a time. checkUpdate compares version values stored earlier with the installed app and either
 * offers the update dialog or shows a toast.
 */
package com.fenlavia.qmykl;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.fenlavia.qmykl.dialog.DownloadProgressDialog;
import com.fenlavia.qmykl.dialog.LoadingDialog;
import com.fenlavia.qmykl.dialog.VersionCheckDialog;
import com.fenlavia.qmykl.util.ActivityStack;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.KeyboardHelper;

import java.util.Random;

/**
 * Base of the app's screens: one UiHelper (app), the title bar (rlHead, txt_title, img_back,
 * text_other), the loading dialog and the download progress dialog driven by DownloadService's
 * broadcasts.
 */
public class ActBase extends AppCompatActivity {

    /**
     * Created in onCreate, so it is null until super.onCreate has run; showToast and checkUpdate
     * both go through it.
     */
    public UiHelper app;
    public Random random = new Random();
    /**
     * titleBar, titleView and rightButton stay null until setTitleText runs; rightButton is the
     * text_other view that subclasses relabel and make visible.
     */
    public View titleBar;
    public TextView titleView;
    public TextView rightButton;
    public BroadcastReceiver receiver;
    public BroadcastReceiver loginReceiver;
    public boolean waitingForRetry;
    /**
     * Starts true, so beforeClick lets clicks through until a subclass clears it.
     */
    public boolean requestEnabled = true;
    public int defaultResultCode;
    /**
     * At most one dialog is tracked; showLoading drops the previous one before storing a new one,
     * so repeated calls never stack dialogs.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = new UiHelper(this);
        // Pushed here and removed in onDestroy, so a screen leaves the stack when it is destroyed.
        ActivityStack.pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive the window it
        // belongs to.
        hideLoading();
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Shows DownloadProgressDialog while DownloadService reports show_dialog / update_dialog /
     * cancel_dialog.
     */
    public void initBase() {
        receiver = DownloadProgressDialog.register(this);
    }

    public void initLoginBase() {
        loginReceiver = DownloadProgressDialog.register(this);
    }

    /**
     * Called before setContentView: colours the status bar (a light bar gets dark icons).
     */
    public void setStatusBar(boolean lightBar, int colorRes) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
        // Dark icons are set only for a light bar whose colour is exactly white; any other colour
        // keeps the default icon style, though the bar colour is applied on every call.
        if (lightBar && colorRes == R.color.white) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Called right after setContentView: binds the title bar of the layout.
     */
    public void setTitleText(String title) {
        // The layout given to setContentView must contain rlHead, txt_title, text_other and
        // img_back; otherwise findViewById returns null and the calls below throw.
        titleBar = findViewById(R.id.rlHead);
        titleView = findViewById(R.id.txt_title);
        rightButton = findViewById(R.id.text_other);
        titleView.setText(title);
        // The back arrow only finishes the screen and sets no result.
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
    }

    public void showLoading() {
        showLoading("加载中...");
    }

    public void showLoading(String hint) {
        // A finishing activity can no longer show a window, so the call is ignored then.
        if (isFinishing()) return;
        // Any dialog already on screen is dismissed first, so only the latest hint is shown.
        hideLoading();
        loadingDialog = new LoadingDialog(this, hint);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes a second hideLoading do nothing instead of dismissing the
            // same dialog again.
            loadingDialog = null;
        }
    }

    public void showToast(String msg) {
        app.showToast(msg);
    }

    public void hideKeyboard() {
        KeyboardHelper.getInstance().hideKeyboard(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * False while a request of this screen is still running.
     */
    public boolean beforeClick() {
        return requestEnabled;
    }

    /**
     * Compares the version stored from app_version.json with the installed one.
     */
    public void checkUpdate() {
        int code = app.appContext.getInt("version_code");
        String name = app.appContext.getString("version_name");
        // An update is offered when the stored code is higher than the installed one, or when the
        // stored name sorts after the installed name in a plain string comparison, e.g. stored
        // "1.3.0" against installed "1.2.9" gives a positive result. An empty stored name leaves
        // the decision to the code.
        if (code > AppUtil.getVersionCode(this)
                || (!AppUtil.isNullOrEmpty(name) && name.compareTo(AppUtil.getVersionName(this)) > 0)) {
            new VersionCheckDialog(this).show();
        } else {
            app.showToast("已经是最新版本");
        }
    }
}
