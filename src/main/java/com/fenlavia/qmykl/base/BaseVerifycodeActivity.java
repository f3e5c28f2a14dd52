/*
 * Requests a verification code for a phone number and runs a resend countdown that resumes when
 * the screen is reopened. sendCode sends phone to the auth endpoint, then stores the phone under
 * phoneKey and an end time (now plus waitSec) under timeKey in app.appContext. startCountdown
 * polls that end time once a second on a Timer thread and posts messages to countdownHandler,
 * which updates sendCodeButton. restoreCountdown reads the same keys to resume an unfinished
 * countdown. All times are System.currentTimeMillis() minus the stored "shijiancha" value.
 */
package com.fenlavia.qmykl.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlavia.qmykl.ActBase;
import com.fenlavia.qmykl.util.JsonUtil;
import com.fenlavia.qmykl.util.Logger;
import com.fenlavia.qmykl.util.netUtil.HttpClient;
import com.fenlavia.qmykl.util.netUtil.NetCallbacks;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BaseVerifycodeActivity extends ActBase {

    protected Context context;
    /**
     * Never created here, so a subclass must assign it before startCountdown runs, because the
     * timer task sends every tick to it.
     */
    protected CountdownHandler countdownHandler;

    protected String verifyCode;
    protected Timer timer = null;
    protected String phone;

    protected EditText phoneEdit, codeEdit;
    protected TextView sendCodeButton;
    /**
     * Storage keys for the phone and the end time. A subclass can change them so that different
     * screens keep separate countdowns.
     */
    protected String phoneKey = "getcodePhoneNumAct", timeKey = "getcodeTimeAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

    }

    /**
     * Resumes only if a phone is stored and its end time has not passed. For example, an end time
     * 60 s after sending, reopened 20 s later, resumes at about 40 s.
     */
    protected void restoreCountdown() {
        if (System.currentTimeMillis() - app.appContext.getLong("shijiancha") >= app.appContext.getLong(timeKey) || (TextUtils.isEmpty(app.appContext.getString(phoneKey)))) { //无缓存，从来没发送过，或者倒计时结束了
            return;
        }
        // Without a phone field nothing is restored. When phoneEdit is set, sendCodeButton must
        // also be set.
        if (phoneEdit == null) {
            return;
        }
        phone = app.appContext.getString(phoneKey);
        phoneEdit.setText(phone);
        sendCodeButton.setEnabled(false);
        startCountdown();
    }

    protected void sendCode() {
        // phone must already hold the entered number, because this method does not read phoneEdit.
        if (!TextUtils.isEmpty(phone)) {
            // The button stays disabled after success until the countdown posts its end message,
            // and is re-enabled immediately on failure.
            sendCodeButton.setEnabled(false);
            String url = "https://api.app.example/game/api/v1/public/users/tel/auth";
            HashMap<String, String> params = new HashMap<>();
            params.put("tel", phone);
            HttpClient.getInstance(context).get(3, url, params, new NetCallbacks.Callback() {
                @Override
                public void onSuccess(String result) {
                    Logger.logMessage("GET_VERIFY_CODE>>", result);
                    int waitSec = JsonUtil.getInt(result, "waitSec");
                    app.appContext.putString(phoneKey, phone);
                    long now = System.currentTimeMillis() - app.appContext.getLong("shijiancha");
                    // For example, waitSec 60 stores an end time 60000 ms after the corrected
                    // current time.
                    long time = now + waitSec * 1000;
                    app.appContext.putLong(timeKey, time);
                    startCountdown();
                }

                @Override
                public void onFail(int code, String errMessage) {
                    app.showToast(errMessage);
                    sendCodeButton.setEnabled(true);
                }

                @Override
                public void onNetError(String msg) {
                    app.showToast(msg);
                    sendCodeButton.setEnabled(true);
                }
            });
        } else {
            app.showToast("请输入手机号");
        }
    }


    protected void startCountdown() {
        // The previous timer is cancelled so that only one task posts ticks to the handler.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // The task runs on the Timer's own thread, so it changes no views itself and sends
        // messages to countdownHandler instead.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // current time corrected by the stored offset
                long now = System.currentTimeMillis() - app.appContext.getLong("shijiancha");
                // At the end time the stored phone is cleared, which keeps restoreCountdown from
                // resuming, and message 2 re-enables the button.
                if (now >= app.appContext.getLong(timeKey)) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    app.appContext.putString(phoneKey, null);
                    countdownHandler.sendEmptyMessage(2);
                } else {
                    Message message = Message.obtain();
                    message.what = 1;
                    // Remaining whole seconds, truncated: 40500 ms left gives 40.
                    message.arg1 = (int) ((app.appContext.getLong(timeKey) - now) / 1000);
                    countdownHandler.sendMessage(message);
                }

            }
        }, 0, 1000);
    }

    /**
     * Holds the activity through a WeakReference, so queued countdown messages do not stop it from
     * being garbage collected.
     */
    public static class CountdownHandler extends Handler {

        WeakReference<BaseVerifycodeActivity> activityRef;

        public CountdownHandler(BaseVerifycodeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message that arrives after the activity is collected, or before its button is set,
            // is dropped.
            if (activityRef.get() == null) {
                return;
            }
            if (activityRef.get().sendCodeButton == null) {
                return;
            }

            if (msg.what == 1) {
                activityRef.get().sendCodeButton.setText(msg.arg1 + "s");
            } else if (msg.what == 2) {
                activityRef.get().sendCodeButton.setEnabled(true);
                activityRef.get().sendCodeButton.setText("获取验证码");
            }
        }
    }


}
