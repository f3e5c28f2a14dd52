/*
 * Shows toasts from any thread by posting to a main-looper handler. One static Toast is reused, so
 * a new message replaces the current text instead of queuing another toast. The first toast is
 * centred with 18sp message text, and later ones keep that view and change only the text and
 * duration. cancel drops the shared toast so the next show builds a fresh one.
 */
package com.fenlavia.xianwan.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {
    private static boolean cancelBeforeShow;

    private static Toast toast;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(final Context context, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast(context, message, Toast.LENGTH_SHORT);
            }
        });

    }

    private static void showToast(Context mContext, CharSequence s, int duration) {
        if (cancelBeforeShow) {
            cancel();
        }
        if (toast == null) {
            // Built from the application context, so the static Toast does not hold on to an
            // activity.
            toast = Toast.makeText(mContext.getApplicationContext(), s, duration);
            TextView textView = toast.getView().findViewById(android.R.id.message);
            textView.setTextSize(18);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(s);
            toast.setDuration(duration);
        }
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
