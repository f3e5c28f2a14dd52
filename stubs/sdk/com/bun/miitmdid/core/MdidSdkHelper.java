// Stand-in for the closed MIIT device-id SDK: device ids are not supported here (OnSupport(false, null)).
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    /** The SDK's code for an answer that comes later, through the listener. */
    private static final int INIT_ERROR_RESULT_DELAY = 1008614;

    /** When not 0, InitSdk returns this code and never answers, as the SDK does when it cannot load. */
    public static int initError;

    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        if (initError != 0) return initError;
        new Handler(Looper.getMainLooper()).post(() -> listener.OnSupport(false, null));
        return INIT_ERROR_RESULT_DELAY;
    }
}
