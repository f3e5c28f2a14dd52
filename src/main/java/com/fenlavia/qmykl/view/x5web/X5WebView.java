/*
 * A subclass of the imported SDK WebView that adds only the constructor layout inflation needs.
 */
package com.fenlavia.qmykl.view.x5web;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * The X5 web view of the in-app web page (layout activity_webview).
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
