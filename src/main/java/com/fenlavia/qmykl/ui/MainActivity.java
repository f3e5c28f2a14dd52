/*
 * Runs the Cocos2d-x game activity and wraps it in the app's tab shell. onCreate sets up sharing,
 * WeChat, the JS bridge and reward video preloading, creates the single Cocos2dxGLSurfaceView and
 * hands it to HomeFragment, then wires the four tab buttons to switchTab and opens tab 0. Every
 * switch hides the old fragment and shows or adds the new one in a single transaction. The package
 * and download receivers and the EventBus subscriptions are registered in onCreate and released in
 * onDestroy, and the event handlers forward work to whichever fragments exist.
 */
package com.fenlavia.qmykl.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.fenlavia.qmykl.R;
import com.fenlavia.qmykl.UiHelper;
import com.fenlavia.qmykl.appupdate.ReplaceBroadcastReceiver;
import com.fenlavia.qmykl.base2.MineFragment;
import com.fenlavia.qmykl.bean.NotifyBean;
import com.fenlavia.qmykl.dialog.DownloadProgressDialog;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.eventarch.EventSubscribe;
import com.fenlavia.qmykl.share.ShareCallback;
import com.fenlavia.qmykl.share.ShareHelper;
import com.fenlavia.qmykl.ui.home.HomeFragment;
import com.fenlavia.qmykl.ui.home.WorkingFragment;
import com.fenlavia.qmykl.ui.income.IncomeFragment;
import com.fenlavia.qmykl.util.ActivityStack;
import com.fenlavia.qmykl.util.NotificationHelper;
import com.fenlavia.qmykl.util.RewardAdManager;
import com.fenlavia.qmykl.util.ScreenShotUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.cocos2dx.javascript.KingEra.JavaAndJS;
import org.cocos2dx.javascript.wxoption.WxManager;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

/**
 * The main screen: the four tabs (game 0, working 1, income 2, mine 3) under one tab bar. Tabs are
 * created when first chosen, then shown and hidden, so each keeps its state and the game view stays
 * alive; the chosen tab is stored as tab_index before a tab's view is made. It routes the app's
 * events to the tabs.
 */
public class MainActivity extends Cocos2dxActivity {

    /**
     * An app download waiting to be started (extras DownUrl, ApkName, isShowProDialog,
     * isDeleteExist); cleared when a download is over.
     */
    public Intent pendingIntent;
    /**
     * Kept here because this class extends Cocos2dxActivity rather than ActBase, so it builds its
     * own UiHelper.
     */
    private UiHelper app;
    private HomeFragment homeFragment;
    /**
     * Only one game view exists for the activity's lifetime, and HomeFragment hosts it.
     */
    private Cocos2dxGLSurfaceView gameView;
    /** The game's GL, as its GL thread hands it out when it makes its context. */
    private GL10 gameGl;
    private WorkingFragment workingFragment;
    private IncomeFragment incomeFragment;
    private MineFragment mineFragment;
    private TextView[] tabs;
    /**
     * -1 means no tab is shown yet, so the first switchTab has nothing to hide.
     */
    private int currentTab = -1;
    private BroadcastReceiver packageReceiver;
    private BroadcastReceiver downloadReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app = new UiHelper(this);
        ActivityStack.pushActivity(this);
        ShareHelper.getInstance().init(this);
        WxManager.getInstance().init(this);
        JavaAndJS.getInstance().init(this);
        RewardAdManager.getInstance().preloadVideo(this);
        homeFragment = new HomeFragment();
        gameView = new Cocos2dxGLSurfaceView(this);
        // The field is written on the GL thread and read by takeScreenshot on the UI thread; it
        // stays null until the game has made its context.
        gameView.setGLWrapper(gl -> gameGl = (GL10) gl);
        // The view is handed over before switchTab(0) adds HomeFragment, so the fragment already
        // has it when its view is built.
        homeFragment.setGameView(gameView);
        tabs = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_working),
                findViewById(R.id.tab_income), findViewById(R.id.tab_mine)};
        for (int i = 0; i < tabs.length; i++) {
            // A final copy of i is captured because the lambda cannot use the changing loop
            // variable.
            final int index = i;
            tabs[i].setOnClickListener(v -> switchTab(index));
        }
        // Opens the game tab at start, which also stores tab_index 0.
        switchTab(0);

        packageReceiver = new ReplaceBroadcastReceiver(this);
        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts only match a filter that has the package data scheme; without it this
        // receiver would get none.
        packages.addDataScheme("package");
        registerReceiver(packageReceiver, packages);
        downloadReceiver = DownloadProgressDialog.register(this);
        EventBus.getInstance().register(this);
        openStoredNotification();
    }

    /** A notification tapped before the app ran: ActSplash stored it, its target opens now. */
    private void openStoredNotification() {
        NotifyBean bean = (NotifyBean) app.appContext.getSerializable("notifyBean");
        if (bean != null) {
            // Removed before the target opens, so the stored notification is handled only once.
            app.appContext.remove("notifyBean");
            Intent target = NotificationHelper.buildLaunchIntent(this, bean);
            // A notification that produces no intent is dropped without a message.
            if (target != null) startActivity(target);
        }
    }

    private Fragment tab(int index) {
        switch (index) {
            case 0:
                return homeFragment;
            case 1:
                return workingFragment;
            case 2:
                return incomeFragment;
            // Fields for tabs never opened are still null here; any index other than 0 to 2
            // resolves to mineFragment.
            default:
                return mineFragment;
        }
    }

    public void switchTab(int index) {
        // Choosing the current tab again does nothing, so no extra transaction or tab_index write
        // happens.
        if (index == currentTab) return;
        app.appContext.putInt("tab_index", index);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(tab(currentTab));
            // Leaving the game tab also calls homeFragment.onHidden right after its hide is
            // queued.
            if (currentTab == 0) homeFragment.onHidden();
        }
        Fragment shown = tab(index);
        // A tab opened for the first time is created here and kept in its field, so later switches
        // reuse it; e.g. the first tap on tab 2 creates IncomeFragment, and the next tap on tab 2
        // only shows it.
        if (shown == null) {
            if (index == 1) shown = workingFragment = new WorkingFragment();
            else if (index == 2) shown = incomeFragment = new IncomeFragment();
            else shown = mineFragment = new MineFragment();
        }
        // isAdded separates a new fragment, which is added into main_content, from one that was
        // only hidden.
        if (shown.isAdded()) transaction.show(shown);
        else transaction.add(R.id.main_content, shown);
        // Allowing state loss lets a switch caused by an event after onSaveInstanceState go
        // through instead of throwing; such a switch may be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        // Exactly one tab button is marked selected.
        for (int i = 0; i < tabs.length; i++) tabs[i].setSelected(i == index);
        currentTab = index;
    }

    @EventSubscribe(tags = "go_homefragment")
    public void showHome() {
        switchTab(0);
    }

    /** A won draw prize claimed from My entries: the game tab shows and the game is handed its award id. */
    @EventSubscribe(tags = "go_homefragment_LINGQU")
    public void claimTreasureAward(String treasureAwardId) {
        // The game tab is shown before the message is sent to the game.
        switchTab(0);
        try {
            // Sent as a JSON object with type treasure_award and the given treasureAwardId.
            JavaAndJS.getInstance().sendToJsType(new JSONObject().put("type", "treasure_award")
                    .put("treasureAwardId", treasureAwardId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @EventSubscribe(tags = "go_tab")
    public void showTab(Integer index) {
        // index must not be null, since it is unboxed for switchTab.
        switchTab(index);
    }

    @EventSubscribe(tags = "show_working")
    public void showWorking() {
        switchTab(1);
    }

    @EventSubscribe(tags = "set_home_highlight")
    public void setHomeHighlight(Integer mode) {
        homeFragment.adjustLayout(mode);
    }

    @EventSubscribe(tags = "home_loginwx")
    public void sendWxLogin() {
        homeFragment.sendWxLogin();
    }

    @EventSubscribe(tags = "login_game_suc")
    public void stopLoginRetry() {
        homeFragment.stopLoginRetry();
    }

    @EventSubscribe(tags = "send_javascript")
    public void sendMessageToJs(String message) {
        homeFragment.sendMessageToJs(message);
    }

    /**
     * The game's picture: read on the GL thread with the game's GL, saved as a file and shared to
     * WeChat Moments; the game hears the result as dinosaur_screenshot.
     */
    @EventSubscribe(tags = "take_screenshot")
    public void takeScreenshot() {
        if (gameGl == null) return;   // the game has not drawn yet
        // Pixels are read on the GL thread, where the game's GL context is current; saving and
        // sharing then run back on the UI thread.
        runOnGLThread(() -> {
            // Captures the whole view from its origin, using its laid-out width and height.
            Bitmap shot = ScreenShotUtil.captureGlScreen(0, 0, gameView.getWidth(), gameView.getHeight(), gameGl);
            runOnUiThread(() -> {
                // When the capture fails, nothing is saved or shared and the game is not told.
                if (shot == null) return;
                File file = new File(ScreenShotUtil.saveBitmap(this, shot));
                ShareHelper.getInstance().shareImage(SHARE_MEDIA.WEIXIN_CIRCLE, file, new ShareCallback() {
                    @Override
                    public void success() {
                        // The game receives 1 when the picture was shared and 0 when sharing
                        // failed.
                        JavaAndJS.getInstance().sendToJsType("dinosaur_screenshot", 1);
                    }

                    @Override
                    public void fail() {
                        JavaAndJS.getInstance().sendToJsType("dinosaur_screenshot", 0);
                    }
                });
            });
        });
    }

    @EventSubscribe(tags = "update_working")
    public void updateWorking(Boolean dailyTasks, Boolean adTasks) {
        // Events that arrive before the working tab exists are dropped.
        if (workingFragment != null) workingFragment.loadWorkingData(dailyTasks, adTasks);
    }

    @EventSubscribe(tags = "update_working_finish")
    public void finishWorkingTask() {
        if (workingFragment != null) workingFragment.finishTask();
    }

    @EventSubscribe(tags = "reset_peroninfo")
    public void resetPersonInfo() {
        if (mineFragment != null) {
            // The mine tab updates only once it exists; both calls are skipped before that.
            mineFragment.updateUserInfo();
            mineFragment.checkCalcPowerItem();
        }
    }

    @EventSubscribe(tags = "set_myyue")
    public void refreshBalance() {
        // Each tab that exists refreshes its own shown values.
        if (mineFragment != null) mineFragment.refreshMenuValues();
        if (workingFragment != null) workingFragment.refreshKlbc();
    }

    @EventSubscribe(tags = "refresh_userpoint")
    public void refreshUserPoint() {
        if (mineFragment != null) mineFragment.fetchUserStatus();
    }

    @EventSubscribe(tags = "download_over")
    public void onDownloadOver() {
        // Cleared here, so a finished download leaves no pending download behind.
        pendingIntent = null;
    }

    @Override
    protected void onDestroy() {
        // Everything registered in onCreate is released before super.onDestroy; each receiver is
        // registered exactly once above, as unregisterReceiver throws for a receiver that is not
        // registered.
        EventBus.getInstance().unregister(this);
        unregisterReceiver(packageReceiver);
        unregisterReceiver(downloadReceiver);
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }
}
