// Stand-in for the closed Tencent X5 SDK: there is no X5 core here, so web views run on android.webkit.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {

    /** Nothing is downloaded or installed, so the listener is never called. */
    public static void setTbsListener(TbsListener listener) {
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        // Always false, and onCoreInitFinished is never called, unlike the real SDK.
        new Handler(Looper.getMainLooper()).post(() -> callback.onViewInitFinished(false));
    }

    public interface PreInitCallback {

        void onViewInitFinished(boolean isX5Core);

        void onCoreInitFinished();
    }
}
