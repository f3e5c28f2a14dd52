// Stand-in for the closed Umeng push SDK: registration fails (no push service here).
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {

    private static final PushAgent INSTANCE = new PushAgent();

    public boolean DEBUG;

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void register(IUmengRegisterCallback callback) {
        // Always fails here; real Umeng registration can succeed with a device token.
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure("-1", "no push service here"));
    }

    /** Messages reach the service only when the run starts it with an Intent (see UmengMessageService). */
    public void setPushIntentServiceClass(Class<? extends UmengMessageService> serviceClass) {
    }
}
