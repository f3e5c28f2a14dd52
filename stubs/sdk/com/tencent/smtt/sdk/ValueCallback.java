// Stand-in for the closed Tencent X5 SDK: a value handed back to the page.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {

    void onReceiveValue(T value);
}
