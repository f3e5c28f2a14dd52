/*
 * Runs the app's start-up screen: after the phone-state and storage permissions are granted it
 * reads a device identifier, checks the network, fetches a remote JSON config and a server serial
 * and time, then chooses the next screen. Each step is started from the previous one's callback,
 * from onGranted through initDeviceId, the network check, the config and serial requests,
 * routeByLoginState and onLoginFinished, which shows one of two splash ads. The inherited
 * loginState carries the choice: jumpToNextPage opens MainActivity for 1 or ActLogin for 2 when an
 * ad ends, the fallback timer fires or the screen resumes after being stopped.
 */
package com.fenlavia.qmykl;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bykv.vk.openvk.TTSphObject;
import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.TTVfSdk;
import com.bykv.vk.openvk.VfSlot;
import com.fenlavia.qmykl.appupdate.DownloadService;
import com.fenlavia.qmykl.base.ActVisitorLogin;
import com.fenlavia.qmykl.bean.NotifyBean;
import com.fenlavia.qmykl.permission.PermissionRequester;
import com.fenlavia.qmykl.ui.MainActivity;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.GlobalConfig;
import com.fenlavia.qmykl.util.HashUtil;
import com.fenlavia.qmykl.util.JsonUtil;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;
import com.google.gson.Gson;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActSplash extends ActVisitorLogin implements PermissionRequester.PermissionCallback {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();

        // Reset on each creation of this screen so the flag starts out false.
        app.appContext.putBoolean("isShowActivityDialog", false);


        // When the app's task already exists and this instance came from a launcher tap (MAIN
        // action plus LAUNCHER category), it finishes at once so the user returns to the running
        // task instead of restarting start-up.
        if (!isTaskRoot()) {
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(launcherCategory) && mainAction.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        if (intent != null) {
            // A notification payload from the launching intent is kept in the app context for
            // later screens; without the extra, any earlier stored value is left untouched.
            NotifyBean bean = (NotifyBean) intent.getSerializableExtra("notifyBean");
            if (bean != null)
                app.appContext.putSerializable("notifyBean", bean);
        }
        initBase();

        density = getResources().getDisplayMetrics().density;
        statusBarHeight = AppUtil.getStatusBarHeight(this);
        File file = new File(GlobalConfig.externalStoragePath + "sys/sys_info/serial_number2");
        if (file.exists()) {
            file.delete();
        }
        // Session values are reset on each creation: both cookies emptied, the tab index set to
        // the first tab and shopBaseId to 0.
        app.appContext.putString("cookie", "");
        app.appContext.putString("cookie1", "");
        app.appContext.putInt("tab_index", 0);
        app.appContext.putLong("shopBaseId", 0L);

        setStatusBar(true, R.color.black);

        setContentView(R.layout.activity_splash);

        // The ad views stay hidden until onLoginFinished calls this again with true.
        setupSplashViews(false);

        // Start-up goes on only through onGranted; initDeviceId is called from nowhere else in
        // this class.
        requestPermissions(true);
    }

    private void initDeviceId() {
        app.appContext.initDeviceInfo();
        // On API 29 and later, start-up continues from inside the listener, or from here when the
        // SDK returns an error code without calling it. Below 29 it continues at once and "imei"
        // is left as it is.
        if (Build.VERSION.SDK_INT >= 29) {
            int ret = MdidSdkHelper.InitSdk(ActSplash.this, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier _supplier) {
                    if (_supplier != null) {
                        String oaid = _supplier.getOAID();
                        String vaid = _supplier.getVAID();
                        String aaid = _supplier.getAAID();
                        String msg = "support: " + (isSupport ? "true" : "false") + "\n";
                        msg += "OAID: " + oaid + "\n";
                        msg += "VAID: " + vaid + "\n";
                        msg += "AAID: " + aaid + "\n";
                        Logger.log("获取补充设备标识:" + msg);
                        // The OAID is stored under the "imei" key, which continueAfterDeviceId
                        // logs.
                        app.appContext.putString("imei", oaid);
                    } else {
                        Logger.log("获取补充设备标识失败");
                        // A fixed value is stored as the identifier when no supplier is passed.
                        app.appContext.putString("imei", "0:12300000000000");
                    }
                    ActSplash.this.continueAfterDeviceId();
                }
            });
            Logger.log("获取补充设备标识结果码:" + ret);
            // Any code but 1008614 (result delayed) means the listener has run already or never will.
            if (ret != 1008614) continueAfterDeviceId();
        } else {
            continueAfterDeviceId();
        }
    }

    private void continueAfterDeviceId() {
        // The listener and an error code may both lead here; start-up runs once.
        if (deviceIdDone) return;
        deviceIdDone = true;
        Logger.logWithTag("device imei", app.appContext.getString("imei"));

        // The shortcut is added only while IsSetShortcut is false; this method does not set that
        // flag itself.
        if (!app.appContext.getBoolean("IsSetShortcut")) {
            app.addShortcut(this);
        }
        checkNetworkThenStart();
    }

    /**
     * Passing this as the callback lets a grant continue start-up; the false branch passes null,
     * so no callback in this class would receive the result. Only the true form is called here.
     */
    private void requestPermissions(boolean isFirstLaunch) {
        PermissionRequester requester = isFirstLaunch
                ? new PermissionRequester(this, this)
                : new PermissionRequester(this, null);
        requester.requestPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * With showAd false, all three ad views are gone. With true, the container and bottom image
     * appear, while the countdown keeps its current visibility for the caller to set. On API 19
     * and up, a black bar statusBarHeight pixels tall is drawn under the status bar.
     */
    private void setupSplashViews(boolean showAd) {
        countDownView = findViewById(R.id.txtCountDown);
        splashContainer = findViewById(R.id.container);
        ImageView bottomImage = findViewById(R.id.imgBottom);
        if (!showAd) {
            splashContainer.setVisibility(View.GONE);
            bottomImage.setVisibility(View.GONE);
            countDownView.setVisibility(View.GONE);
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            View statusBar = findViewById(R.id.statusBarView);
            statusBar.getLayoutParams().height = statusBarHeight;
            statusBar.setBackgroundColor(0xFF000000);
        }
        splashContainer.setVisibility(View.VISIBLE);
        bottomImage.setVisibility(View.VISIBLE);
    }

    /**
     * An empty network type means no connection: loginState becomes 0, so a stray jump does
     * nothing, and a dialog offers to wait (cancel) or quit. With a connection, the screen sizes
     * are saved before the config request.
     */
    private void checkNetworkThenStart() {
        String network = AppUtil.getConnectedNetworkType(this);
        if (AppUtil.isNullOrEmpty(network)) {
            loginState = 0;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("友情提示");
            builder.setMessage("非常抱歉！检测到当前设备已失去网络连接，请检查并连接网络后在打开本应用。");
            builder.setNegativeButton("取消", (dialog, which) -> ActSplash.this.onNegativeClicked(dialog, which));
            builder.setPositiveButton("退出", (dialog, which) -> ActSplash.this.onPositiveClicked(dialog, which));
            builder.show();
        } else {
            saveScreenMetrics();
            requestVersionInfo();
        }
    }

    private void onNegativeClicked(DialogInterface dialogInterface, int i) {
        // the next touch on the screen retries the start-up
        waitingForRetry = true;
    }

    private void onPositiveClicked(DialogInterface dialogInterface, int i) {
        finish();
    }

    /**
     * Loads the TT splash ad into splashContainer with a 5000 ms load timeout, and also posts
     * jumpRunnable at 7000 ms as a fallback. A load error, a timeout, a null result, a skip or the
     * end of the ad each call jumpToNextPage. Once the ad is shown or clicked, the fallback is
     * cancelled, so the ad's own skip or time-over decides when to leave.
     */
    private void loadTtSplashAd() {
        if (splashContainer == null) return;
        // Reused here so the log lines below report how long the ad load took.
        loginStartTime = System.currentTimeMillis();
        splashAdLoader = TTVfSdk.getVfManager().createVfNative(this);
        VfSlot slot = new VfSlot.Builder()
                .setCodeId(app.appContext.splashId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        splashAdLoader.loadSphVs(slot, new TTVfNative.SphVfListener() {
            @Override
            public void onError(int code, String message) {
                Logger.logWithTag("ActSplash", "onError:code=" + code + ",message=" + message);
                Logger.log("onSplashAdLoad onError take time=" + (System.currentTimeMillis() - loginStartTime));
                jumpToNextPage(false);
            }

            @Override
            public void onTimeout() {
                Logger.logWithTag("ActSplash", "onTimeout");
                Logger.log("onSplashAdLoad onTimeout take time=" + (System.currentTimeMillis() - loginStartTime));
                jumpToNextPage(false);
            }

            @Override
            public void onSphVsLoad(final TTSphObject splashObj) {
                Logger.log("onSplashAdLoad success take time=" + (System.currentTimeMillis() - loginStartTime));
                if (splashObj == null) {
                    jumpToNextPage(false);
                    return;
                }
                View splashView = splashObj.getSplashView();
                // Old children are removed so only the new ad view fills the container.
                splashContainer.removeAllViews();
                splashContainer.addView(splashView);
                splashObj.setSplashInteractionListener(new TTSphObject.VfInteractionListener() {
                    @Override
                    public void onClicked(View view, int type) {
                        app.handler.removeCallbacks(jumpRunnable);
                    }

                    @Override
                    public void onShow(View view, int type) {
                        app.handler.removeCallbacks(jumpRunnable);
                    }

                    @Override
                    public void onSkip() {
                        jumpToNextPage(false);
                    }

                    @Override
                    public void onTimeOver() {
                        Logger.logWithTag("ActSplash", "onAdTimeOver");
                        jumpToNextPage(false);
                    }
                });
            }
        }, 5000);
        app.handler.postDelayed(jumpRunnable, 7000L);
    }

    /**
     * Loads and shows the GDT splash ad in splashContainer with a fetch delay of 0. Only dismissal
     * or no ad leads to the next page; the other callbacks just log. No fallback timer is posted
     * on this path.
     */
    private void loadGdtSplashAd() {
        SplashADListener listener = new SplashADListener() {

            @Override
            public void onADDismissed() {
                Logger.log("gdt onADDismissed");
                jumpToNextPage(false);
            }

            @Override
            public void onNoAD(AdError error) {
                Logger.log("gdt onNoAD:" + error.getErrorMsg());
                jumpToNextPage(false);
            }

            @Override
            public void onADPresent() {
                Logger.log("gdt onADPresent");
            }

            @Override
            public void onADClicked() {
                Logger.log("gdt onADClicked");
            }

            @Override
            public void onADExposure() {
                Logger.log("gdt onADExposure:");

            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                Logger.log("gdt onADLoaded:" + expireTimestamp);

            }

            @Override
            public void onADTick(long leftTime) {
                // 此处未用到，开发者无需实现
            }
        };
        // The placement id switches to the ALT value under one particular package name and keeps
        // the default otherwise.
        String appId = "GDT_SPLASH_POS_ID";
        if (getPackageName().equals("com.vellator.fanshop")) {
            appId = "GDT_SPLASH_POS_ID_ALT";
        }

        new SplashAD(this, appId, listener, 0).fetchAndShowIn(splashContainer);
    }

    /**
     * Cancels the fallback timer first so it can't start a second navigation. Only loginState 1 or
     * 2 leaves this screen, finishing it after starting the target; any other state (0 with no
     * network, 6 during a forced update) keeps it open.
     */
    private void jumpToNextPage(boolean navigate) {
        Logger.log("jumpType=" + loginState);
        app.handler.removeCallbacks(jumpRunnable);
        // 2: go to login, 1: go to the main page
        if (loginState == 2) {
            Intent intent = new Intent(ActSplash.this, ActLogin.class);
            startActivity(intent);
            finish();
        } else if (loginState == 1) {
            Intent intent = new Intent(ActSplash.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Saves the display size and status bar height for later screens (ActUpdate sizes its window
     * from screen_width) and sets metricsReady so a retry tap goes straight to the config request.
     */
    private void saveScreenMetrics() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        app.appContext.putInt("screen_width", width);
        app.appContext.putInt("screen_height", height);
        app.appContext.putInt("statusbar_height", statusBarHeight);
        metricsReady = true;
    }

    /**
     * Fetches the remote config with a timestamp parameter t, so each request URL differs. A
     * successful body is cached as global_initJson. On failure or a network error, a cached copy
     * from an earlier run is used if present; otherwise a toast is shown and start-up goes no
     * further.
     */
    private void requestVersionInfo() {
        loginStartTime = System.currentTimeMillis();
        final HashMap<String, String> params = new HashMap<>();
        params.put("t", String.valueOf(System.currentTimeMillis()));

        HttpClient.getInstance(this).get(3, "https://cdn.app.example/app_version.json", params, new NetCallbacks.Callback() {
            @Override
            public void onSuccess(String result) {
                Logger.logWithTag("INIT>>", result);
                app.appContext.putString("global_initJson", result);
                Logger.log("CheckVersoin take time=" + (System.currentTimeMillis() - loginStartTime));
                applyVersionConfig(result);
            }

            @Override
            public void onFail(int errorCode, String message) {
                Logger.logWithTag("INIT>>", message);
                Logger.log("CheckVersoin onFail take time=" + (System.currentTimeMillis() - loginStartTime));
                if (!AppUtil.isNullOrNullText(app.appContext.getString("global_initJson"))) {
                    applyVersionConfig(app.appContext.getString("global_initJson"));
                } else {
                    app.showToast(message);
                }
            }

            @Override
            public void onNetError(String error) {
                Logger.log("CheckVersoin onNetError take time=" + (System.currentTimeMillis() - loginStartTime));
                if (!AppUtil.isNullOrNullText(app.appContext.getString("global_initJson"))) {
                    applyVersionConfig(app.appContext.getString("global_initJson"));
                } else {
                    app.showToast(error);
                }

            }
        });
    }

    private void applyVersionConfig(String json) {
        JSONObject object = null;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A body that isn't valid JSON skips every setting and goes straight to requestVersionSn.
        if (object == null) {
            requestVersionSn();
            return;
        }

        String url = object.optString("url");

        String shareImg = object.optString("shareimg");

        String qrCode = object.optString("QRCODE");
        String gzh = object.optString("gongzhonghao");
        String shyShGzh = object.optString("shiyanshi");
        // vivo9 defaults to "true" only when the key is missing; a present but empty value stays
        // empty.
        String isVivo9 = object.has("vivo9") ? object.optString("vivo9") : "true";
        app.appContext.putString("version_qrcode", qrCode);

        //微信公众号
        app.appContext.putString("version_gongzonghao", gzh);

        //实验室
        app.appContext.putString("version_library", shyShGzh);

        String gameUrl = object.optString("gameurl");
        app.appContext.putString("version_gameurl", gameUrl);


        app.appContext.putString("version_shareimg_bg_http", shareImg);
        cacheShareBackground(shareImg);
        app.appContext.putString("version_vivo", isVivo9);

        app.appContext.putString("laxin_pic", object.optString("laxin_pic"));
        app.appContext.putString("laxin_url", object.optString("laxin_url"));

        // splashRate is the percentage of launches that use the TT ad in onLoginFinished. optInt
        // gives 0 when the key is absent, which sends every launch to the GDT ad. Example: 30
        // means draws 0–29 out of 0–99 pick TT.
        splashRate = object.optInt("csjSplashRate");
        int adCountLimit = object.optInt("adcount");
        // A missing, zero or negative adcount falls back to 60.
        if (adCountLimit <= 0) adCountLimit = 60;
        app.appContext.putInt("version_adcount_limit", adCountLimit);
        int code = object.optInt("code");
        app.appContext.putInt("version_code", code);
        // Version names are compared as decimal numbers, e.g. server "3.2" against local "3.1"
        // gives 3.2 > 3.1. A name that fails to parse stays 0; if only the local one fails, any
        // positive server name counts as newer.
        float versionName = 0, localVersionName = 0;
        String name = object.optString("versionName");
        try {
            versionName = Float.parseFloat(name);
            localVersionName = Float.parseFloat(AppUtil.getVersionName(this));
        } catch (Exception e) {

        }

        String size = object.optString("appSize");


        String shareUrl = object.optString("shareUrl");

        app.appContext.putString("shareUrl", shareUrl);


        try {
            // A malformed icon list is swallowed by the empty catch, leaving tuia_gifs and
            // tuia_url as they were.
            String tuiagifs=object.optString("tuia_icons");
            Gson gson = new Gson();
            ArrayList<String> kv = gson.fromJson(tuiagifs, ArrayList.class);
            app.appContext.putSerializable("tuia_gifs", kv);
            app.appContext.putString("tuia_url", object.optString("tuia_url"));
        }catch (Exception e){}

        // erCodeUrl receives the same value as shareUrl.
        app.appContext.putString("erCodeUrl", shareUrl);

        String content = object.optString("content");
        app.appContext.putString("androidNewContent", content);
        app.appContext.putString("version_name", name);
        app.appContext.putString("download_url", url);
        app.appContext.putInt("open_taobao", object.optInt("opentaobao"));
        // A forced update needs force == "true" and either a server code above the installed
        // versionCode or a higher parsed versionName. Example: code 12 against installed 11
        // qualifies even when the names match. loginState 6 then keeps this screen in place on
        // resume, and the serial request is skipped.
        if ("true".equals(object.optString("force")) && (code > AppUtil.getVersionCode(this) || versionName > localVersionName)) {

            loginState = 6;
            // Posted through app.handler rather than started directly; onDestroy's
            // removeCallbacksAndMessages(null) discards it if it is still pending.
            app.handler.post(() -> showUpdatePage(name, size, content));
            return;
        }

        requestVersionSn();
    }

    /**
     * The share poster is drawn on a local copy of the config's share image, stored as
     * version_shareimg_bg. The file is named by the URL's hash, so the same URL is fetched once.
     */
    private void cacheShareBackground(String url) {
        if (AppUtil.isNullOrEmpty(url)) return;
        final String fileName = HashUtil.hash(url) + ".jpg";
        File file = new File(GlobalConfig.externalStoragePath + "share_bg/" + fileName);
        if (file.exists()) {
            app.appContext.putString("version_shareimg_bg", file.getAbsolutePath());
            return;
        }
        Glide.with(getApplicationContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                // Saved at quality 100 under share_bg; if saving fails, version_shareimg_bg keeps
                // whatever it held before.
                File saved = AppUtil.saveBitmap(getApplicationContext(), fileName, "share_bg", resource, 100);
                if (saved != null && saved.exists()) {
                    app.appContext.putString("version_shareimg_bg", saved.getAbsolutePath());
                }
            }
        });
    }

    private void showUpdatePage(String versionName, String fileSize, String content) {
        Intent intent = new Intent(ActSplash.this, ActUpdate.class);
        intent.putExtra("updateMsg", "最新版本：" + versionName + "\n新版本大小：" + fileSize + " \n\n更新内容 \n" + content);
        // Request code 1 is the one onActivityResult matches to read the user's choice.
        startActivityForResult(intent, 1);
    }

    private void requestVersionSn() {

        loginStartTime = System.currentTimeMillis();
        // Cleared first so a failed request leaves no old serial behind.
        app.appContext.remove("global_sn");
        final HashMap<String, String> params = new HashMap<>();

        HttpClient.getInstance(this).get(3, "https://api.app.example/game/api/v1/public/version/new", params, new NetCallbacks.Callback() {
            @Override
            public void onSuccess(String result) {
                Logger.logWithTag("VERSION>>", result);
                Logger.log("getVersionSN take time=" + (System.currentTimeMillis() - loginStartTime));
                String sn = JsonUtil.getString(result, "sn");
                // The server time is treated as milliseconds, since it is subtracted from
                // currentTimeMillis; a missing or non-positive time makes the difference 0.
                // Example: local 1,000,500 and server 1,000,000 store shijiancha 500.
                long serverTime = JsonUtil.getLong(result, "time");
                if (serverTime <= 0) serverTime = System.currentTimeMillis();
                long timeDiff = System.currentTimeMillis() - serverTime;
                app.appContext.putLong("shijiancha", timeDiff);
                app.appContext.putString("global_sn", sn);

                routeByLoginState();

            }

            // On failure only a toast appears. No retry is armed, so start-up does not continue.
            @Override
            public void onFail(int errorCode, String message) {
                Logger.logWithTag("VERSION>>", message);
                app.showToast(message);
            }

            @Override
            public void onNetError(String error) {
                app.showToast(error);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap after the no-network dialog's cancel retries once: waitingForRetry is cleared
        // first so later taps do nothing. The config is then re-requested if the metrics were
        // saved; otherwise the network check runs again.
        if (event.getAction() == MotionEvent.ACTION_DOWN && waitingForRetry) {
            waitingForRetry = false;
            if (metricsReady)
                requestVersionInfo();
            else
                checkNetworkThenStart();

        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Never reset, so each later onResume tries to leave the screen, e.g. after an ad click
        // opened another activity.
        wasStopped = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning after a stop goes on according to loginState; in states 0 and 6 nothing
        // happens.
        if (wasStopped) {
            jumpToNextPage(true);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from ActUpdate's confirm starts DownloadService with the stored download_url,
        // showing progress and deleting any existing file; result 2 from cancel finishes this
        // screen. Any other result leaves it as it is.
        if (requestCode == 1) {
            if (resultCode == 1) {
                Intent updateIntent = new Intent(this, DownloadService.class);
                updateIntent.putExtra("DownUrl", app.appContext.getString("download_url"));
                updateIntent.putExtra("ApkName", getString(R.string.app_name));
                updateIntent.putExtra("isShowProDialog", true);
                updateIntent.putExtra("isDeleteExist", true);
                startService(updateIntent);
            } else if (resultCode == 2) {
                finish();
            }
        }
    }

    /**
     * Both openId_2 and unionId_2 must be non-empty to log in as the saved visitor with loginState
     * 1. Otherwise loginState 2 sends the user to ActLogin after the ad, and onLoginFinished is
     * called directly without the visitor login.
     */
    private void routeByLoginState() {
        String open2 = app.appContext.getString("openId_2");
        String union2 = app.appContext.getString("unionId_2");
        if (!AppUtil.isNullOrNullText(open2) && !AppUtil.isNullOrNullText(union2)) {
            loginState = 1;
            skipMain = false;
            HashMap<String, String> m = new HashMap<String, String>();
            m.put("openid", open2);
            m.put("unionid", union2);
            m.put("nickname", app.appContext.getString("nick"));
            m.put("headPic", app.appContext.getString("headPic"));
            m.put("sex", app.appContext.getString("sex"));
            loginVisitor(m);//登陆
        } else {
            loginState = 2;
            skipMain = false;
            onLoginFinished();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped because unregistering a receiver that isn't registered throws
            // IllegalArgumentException.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears every pending callback on the shared handler, including jumpRunnable and a posted
        // update page.
        app.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onLoginFinished() {
        skipMain = true;

        setupSplashViews(true);
        if ("banhao".equals(app.appContext.getString("channel"))) {
            jumpToNextPage(true);
            return;
        }
        countDownView.setVisibility(View.GONE);
        countDownView.setOnClickListener(this::onCountDownClick);
        int rand = random.nextInt(100);
        if (rand >= splashRate) {
            loadGdtSplashAd();
        } else {
            loadTtSplashAd();
        }
    }

    private void onCountDownClick(View view) {
        jumpToNextPage(true);
    }


    @Override
    public void onGranted() {
        initDeviceId();
    }

    @Override
    public void onDenied() {
        app.showToast("权限获取失败，请重新打开");
    }

    /**
     * Used by onCreate to recognise a launcher start.
     */
    private final String launcherCategory = "android.intent.category.LAUNCHER";
    private final String mainAction = "android.intent.action.MAIN";


    private int countDownSeconds = 5;
    /**
     * The default of 5 is replaced by the config's csjSplashRate whenever applyVersionConfig runs.
     */
    private int splashRate = 5;
    private float density;
    private int statusBarHeight;
    private String placeholderValue = "0";

    private boolean wasStopped;
    /**
     * Guards continueAfterDeviceId against running twice.
     */
    private boolean deviceIdDone;
    /**
     * Set by saveScreenMetrics; decides which step a retry tap restarts.
     */
    private boolean metricsReady = false;

    private TextView countDownView;
    private ViewGroup splashContainer;
    private TTVfNative splashAdLoader;
    /**
     * Fallback posted 7000 ms after the TT ad request; an ad show, an ad click or any jump cancels
     * it.
     */
    private Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            jumpToNextPage(true);
        }
    };
}
