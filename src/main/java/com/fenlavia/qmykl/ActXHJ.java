/*
 * Shows one web page in an X5 web view under a title bar, with an optional timed-view reward
 * banner. The two static launchers put the URL, title and optional countdown seconds into the
 * Intent. onCreate reads them, wires the web and chrome clients, sets up the web settings, loads
 * the page and, when a countdown was given, starts a one-second Timer. The timer's task hops to
 * app.handler to update the banner and decrement remainSeconds, which onDestroy also reads to warn
 * a user who leaves early. The back key and the back button step back through web history before
 * leaving.
 */
package com.fenlavia.qmykl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlavia.qmykl.entity.User;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.view.x5web.X5WebView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.Timer;
import java.util.TimerTask;

public class ActXHJ extends ActBase {

    /**
     * Destroyed in onDestroy, so it must not be used after that.
     */
    private X5WebView webView;
    private RelativeLayout processBox;

    String title;
    String url;
    /**
     * onHeadRightClick matches this label by exact string: only "关闭" finishes the screen and only
     * "联系客服" opens another screen, while any other label does nothing on click.
     */
    String rightText = "关闭";

    View loadingView;
    TextView titleText;
    RelativeLayout headLayout;
    ImageView backButton;

    Context context;
    Intent intent;

    Timer countdownTimer;
    TimerTask countdownTask;
    /**
     * Read once from the "countdownTime" extra; it is 0 when the extra is absent, and then no
     * countdown runs.
     */
    private int totalSeconds;
    /**
     * Written by the runnable posted to app.handler and read by the Timer thread and by onDestroy;
     * a value above zero means the viewing time is not yet met.
     */
    private int remainSeconds;
    RelativeLayout adListLayout;
    TextView adDescText;
    User user;

    /**
     * No countdownTime extra is set, so getIntExtra falls back to 0 and no reward banner or timer
     * starts.
     */
    public static void startWithTitle(Context context, String url, String title) {
        Intent intent = new Intent(context, ActXHJ.class);
        intent.putExtra("loadurl", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * An empty title makes onReceivedTitle put the page's own title in the header.
     */
    public static void startWithCountdown(Context context, String url, int countdownTime) {
        Intent intent = new Intent(context, ActXHJ.class);
        intent.putExtra("loadurl", url);
        intent.putExtra("title", "");
        intent.putExtra("countdownTime", countdownTime);
        context.startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked before cleanup: with totalSeconds 30 and a user who leaves after 10 ticks,
        // remainSeconds is still about 20, so the toast names the full 30 seconds.
        if (remainSeconds>0) {
            app.showToast("观看"+totalSeconds+"秒才能领取奖励");
        }
        webView.removeAllViews();
        webView.destroy();
        // Cancels the Timer so no tick posts UI work for a destroyed screen.
        stopCountdown();
        Logger.log("我被销毁了");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Stores false under "isUploadForDeepTask" on every open of this screen.
        app.appContext.putBoolean("isUploadForDeepTask", false);

        intent = getIntent();
        title = intent.getStringExtra("title");
        totalSeconds = intent.getIntExtra("countdownTime", 0);
        remainSeconds = totalSeconds;

        // A missing title becomes "" because onKeyDown calls title.equals and onReceivedTitle
        // tests it, so title must never be null.
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        url = intent.getStringExtra("loadurl");
        Logger.log(url);

        user = app.appContext.getUserInfo();

        setContentView(R.layout.activity_webview);
        setTitleText(title);
        titleText = (TextView) findViewById(R.id.txt_title);
        // The header title is capped at 8 ems and ends with an ellipsis when longer.
        if (titleText!=null) {
            titleText.setMaxEms(8);
            titleText.setEllipsize(TextUtils.TruncateAt.END);
        }


        headLayout = (RelativeLayout) findViewById(R.id.rlHead);
        backButton = (ImageView) findViewById(R.id.img_back);


        processBox = (RelativeLayout) findViewById(R.id.rl_process_box);
        processBox.setVisibility(View.GONE);
        adDescText = (TextView) findViewById(R.id.tvAdListDesc);
        adListLayout = (RelativeLayout) findViewById(R.id.layoutAdList);
        // The reward banner stays hidden unless onCreate starts a countdown.
        adListLayout.setVisibility(View.GONE);
        webView = (X5WebView) findViewById(R.id.webView);
        loadingView = findViewById(R.id.loading_to_wait);

        webView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log(url);
                //处理淘宝 link
                if (url.contains("taobao://") || url.contains("tbopen://")) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                } else if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.log(e.getLocalizedMessage());
                    }
                    return true;
                } else if (url.contains("openapp.jdmobile://virtual")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.log(e.getLocalizedMessage());
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The web view is made visible and the loading view hidden once any page finishes.
                webView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {

            View fullscreenContainer;
            View fullscreenParentView;
            IX5WebChromeClient.CustomViewCallback customViewCallback;

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsConfirm(webView, url, message, jsResult);
            }

            @Override
            public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
                // The child WebView only receives the new window's navigation: the transport gets
                // it before sendToTarget, and its client reroutes the first URL into the main
                // webView, so links meant for a new window open in the current page.
                WebView childWebview = new WebView(ActXHJ.this);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
                transport.setWebView(childWebview);
                message.sendToTarget();
                childWebview.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView2, String url) {
                        // 新窗口的链接在当前页面中打开
                        ActXHJ.this.webView.loadUrl(url);
                        return true;
                    }

                });
                return true;

            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {

            }

            @Override
            public void onHideCustomView() {

                // The callback is notified once and then cleared, so a second hide does not notify
                // it again.
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }

                if (fullscreenContainer != null) {
                    ViewGroup parent = (ViewGroup) fullscreenContainer.getParent();
                    parent.removeView(fullscreenContainer);
                    parent.addView(fullscreenParentView);
                }

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                // Opens the system chooser for any openable file type with request code 10; the
                // result comes back through onActivityResult.
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(
                        Intent.createChooser(i, "test"),
                        10);

            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsAlert(null, "www.baidu.com", "aa", jsResult);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
            }

            @Override
            public void onReceivedTitle(WebView webView, String rTitle) {
                super.onReceivedTitle(webView, rTitle);
                // The page's title fills the header only when the screen was opened without a
                // title.
                if (TextUtils.isEmpty(title)) {
                    titleText.setText(rTitle);
                }
            }
        });
        // Downloads are not handled in the web view; each is passed to openDownload.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength)
                -> openDownload(url, userAgent, contentDisposition, mimetype, contentLength));
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);


        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        // Cache, database and geolocation data live in private app directories created through
        // getDir.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE)
                .getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        //设置 缓存模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //支持 cookie 存储
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        // The optional "rightText" extra replaces the default label before it is shown and matched
        // in onHeadRightClick.
        if (intent.hasExtra("rightText")) {
            rightText = intent.getStringExtra("rightText");
        }
        rightButton.setText(rightText);
        rightButton.setOnClickListener(v -> onHeadRightClick(v));
        backButton.setOnClickListener(v-> onBackClick(v));
        webView.loadUrl(url);
        // The loading view is shown at load time and hidden by onPageFinished; the 3000 ms delayed
        // runnable hides it even if the page never finishes.
        loadingView.setVisibility(View.VISIBLE);
        app.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        }, 3000);

        // The banner and timer start only for a positive countdown; for example,
        // startWithCountdown with 15 shows the banner and starts counting from 15.
        if (remainSeconds>0) {
            adListLayout.setVisibility(View.VISIBLE);
            startCountdown();
        }
    }

    private void openDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            // Hands the download URL to whatever app handles ACTION_VIEW; if none can, the
            // exception is printed and the screen stays as it is.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onHeadRightClick(View v) {
        // Records an analytics event only when the screen's title is exactly "新手教程".
        if ("新手教程".equals(title)) {
            MobclickAgent.onEvent(this, "me_xinshoujc_close");
        }
        if ("关闭".equals(rightText)) {
            setResult(defaultResultCode);
            finish();
        } else if ("联系客服".equals(rightText)) {
            startActivity(new Intent(this, TuiGuangErWeiMaActivity.class));
        }
    }

    private void onBackClick(View v) {
        // Goes back one page in web history when possible, and leaves the screen only when there
        // is no history left.
        if (!webView.canGoBack()) {
            onBackPressed();
        } else {
            webView.goBack();
        }
    }



    private void startCountdown() {
        // Any earlier task and timer are cancelled first so that a restart never leaves two timers
        // ticking.
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread: a finishing screen stops the timer instead of posting
                // more UI work.
                if (isFinishing()) {
                    stopCountdown();
                    return;
                }
                // With totalSeconds 3, the first three ticks show 3, 2 and 1, and each posted
                // runnable decrements the count afterwards; the fourth tick sees 0, stops, posts
                // the event and hides the banner.
                if (remainSeconds <= 0) {
                    stopCountdown();
                    //更新任务列表可领取状态
                    EventBus.getInstance().post("update_working_finish");
                    app.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adListLayout.setVisibility(View.GONE);
                        }
                    });
                    return;
                }

                // Both the text update and the decrement run on the main thread through
                // app.handler, so the banner always shows the value before it is decremented.
                app.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateCountdownText();
                        remainSeconds--;
                    }
                });
            }
        };

        // The first tick runs at once, and later ticks follow every 1000 ms.
        countdownTimer.schedule(countdownTask, 0, 1000);
    }
    private void updateCountdownText() {
        adDescText.setText("当前页面浏览"+remainSeconds+"秒，即可获得奖励");
    }
    /**
     * Safe to call repeatedly: each field is cancelled only if set and then nulled, so later calls
     * do nothing.
     */
    public void stopCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Except on the screen titled "用户反馈", the back key steps back in web history; requiring
        // repeat count 0 means holding the key steps back only once.
        if (!title.equals("用户反馈") && webView.canGoBack()
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK   ){
            if (event.getRepeatCount() == 0) {
                webView.goBack();// 返回前一个页面
                return true;
            }
        }
        // Otherwise the result code is set before the default handling, which closes the screen on
        // back.
        setResult(defaultResultCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result that has data is forwarded to UMShareAPI, with exceptions printed, before
        // the share-specific handling.
        if (data != null) {
            try {
                UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Only request code 111 with data carries a "resultStr" to report.
        if (requestCode == 111 && data!=null){
            handleShareResult(resultCode,data.getStringExtra("resultStr"));
        }
    }


    public void handleShareResult(int resultCode, String resultStr) {
        // A toast appears only for a positive resultCode and a non-empty message that is not
        // "分享取消了"; every "啦" is removed from the text shown.
        if (resultCode > 0
                && (!TextUtils.isEmpty(resultStr))
                && !"分享取消了".equals(resultStr)) {
            app.showToast(resultStr.replace("啦",""));
        }
    }



}
