/*
 * Hosts the ad wall in a WebView. start launches it from the application context with the page
 * config as an extra. onCreate styles the title bar from that config, exposes JsInterface and
 * loads the link built from the config and the device id. File-chooser requests from the page go
 * to an image picker whose result comes back through onActivityResult. Back walks the web history
 * first, and onDestroy releases the bridge, then destroys the WebView.
 */
package com.fenlavia.qmykl.xianwan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.fenlavia.qmykl.ActBase;
import com.fenlavia.qmykl.R;
import com.fenlavia.xianwan.helper.AdPageLauncher;
import com.fenlavia.xianwan.helper.XWADPageConfig;
import com.fenlavia.xianwan.utils.AppUtils;
import com.fenlavia.xianwan.utils.CommonUtils;
import com.fenlavia.xianwan.utils.JsInterface;

/**
 * The ad wall: the vendor's list or detail page in a plain WebView, with JsInterface as "android".
 */
public class XWWebActivity extends ActBase {

    /**
     * Pairs the picker launched from onShowFileChooser with its result.
     */
    private static final int REQUEST_PICK_IMAGE = 1001;

    private WebView webView;
    private JsInterface jsInterface;
    /**
     * At most one chooser callback is pending. It is answered and cleared in onActivityResult, or
     * answered with null when a newer request replaces it.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public static void start(XWADPageConfig config) {
        Context ctx = CommonUtils.getApplication();
        Intent intent = new Intent(ctx, XWWebActivity.class);
        intent.putExtra("config", config);
        // The start uses the application context, not an Activity, so NEW_TASK is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config extra must be present, and its colours must be strings Color.parseColor
        // accepts, such as "#FFFFFF"; otherwise onCreate throws.
        XWADPageConfig config = (XWADPageConfig) getIntent().getSerializableExtra("config");
        setContentView(R.layout.activity_xwweb);
        setTitleText(config.getActionBarTitle());
        titleBar.setBackgroundColor(Color.parseColor(config.getActionBarBgColor()));
        getWindow().setStatusBarColor(Color.parseColor(config.getActionBarBgColor()));
        titleView.setTextColor(Color.parseColor(config.getActionBarTitleColor()));
        ((ImageView) findViewById(R.id.img_back)).setImageResource(config.getActionBarBackImageRes());

        webView = findViewById(R.id.xw_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // An older pending callback is answered with null first, which closes that page
                // request as cancelled before the new one is kept.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = callback;
                AppUtils.pickImage(XWWebActivity.this, REQUEST_PICK_IMAGE);
                return true;
            }
        });
        jsInterface = new JsInterface(webView, this);
        webView.addJavascriptInterface(jsInterface, "android");
        webView.loadUrl(AdPageLauncher.buildLink(config, AppUtils.getDeviceId(this)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && filePathCallback != null) {
            // A cancelled pick or an empty result gives null, which the page reads as no file.
            // Either way the callback is cleared, so it is never answered twice.
            Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
            filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            filePathCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (jsInterface != null) {
            jsInterface.release();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
