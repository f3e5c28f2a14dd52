/*
 * Shows a titled WebView that loads the stored version_gameurl with JavaScript and DOM storage
 * turned on.
 */
package com.fenlavia.qmykl.duoyougame;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlavia.qmykl.ActBase;
import com.fenlavia.qmykl.R;

/**
 * Opened by a working-tab banner whose type is not 0, with no extras: a titled web screen that
 * plays the game page the config names (version_gameurl, stored by the splash).
 */
public class WebViewActivity extends ActBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xwweb);
        setTitleText("游戏");
        WebView webView = findViewById(R.id.xw_webview);
        // JavaScript and DOM storage are off by default in WebView, so both are turned on before
        // loadUrl.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(app.appContext.getString("version_gameurl"));
    }
}
