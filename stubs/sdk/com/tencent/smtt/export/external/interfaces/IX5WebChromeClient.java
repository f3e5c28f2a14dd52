// Stand-in for the closed Tencent X5 SDK: the chrome-client types the app names.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

    interface CustomViewCallback {

        void onCustomViewHidden();
    }
}
