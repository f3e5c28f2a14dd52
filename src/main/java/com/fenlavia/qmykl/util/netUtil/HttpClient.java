/*
 * Sends GET, POST and file-upload requests through the HttpRequest builder and turns its data,
 * error and exception callbacks into NetCallbacks.Callback calls. Before sending, each method
 * writes stored session values, device fields and a fresh signature into the caller's own params
 * map. When GET or POST gets error code -1 or a fixed session message, it asks LoginService to log
 * in again and then sends the same arguments again. Those rounds are counted in the instance-wide
 * retryCount, which each final outcome resets to 0.
 */
package com.fenlavia.qmykl.util.netUtil;

import android.content.Context;
import android.text.TextUtils;

import com.fenlavia.qmykl.UiHelper;
import com.fenlavia.qmykl.newnetframwork.HttpMethod;
import com.fenlavia.qmykl.newnetframwork.HttpRequest;
import com.fenlavia.qmykl.newnetframwork.callback.DataCallback;
import com.fenlavia.qmykl.newnetframwork.callback.ErrorCallback;
import com.fenlavia.qmykl.newnetframwork.callback.ExceptionCallback;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.HashUtil;
import com.fenlavia.qmykl.util.Logger;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class HttpClient {
    private static String clientVersion = "7.2";
    private UiHelper uiHelper;
    /**
     * Shared by every request and callback on this instance; set back to 0 whenever a request ends
     * in data, an exception or a non-session error.
     */
    private int retryCount = 0;

    public Context context;
    /**
     * Filled on the first getInstance call and then returned unchanged, so it keeps the Context
     * passed that first time.
     */
    public static HttpClient instance;

    public HttpClient(Context context) {
        this.context = context;
        uiHelper = new UiHelper(this.context);
    }

    /**
     * Leaves context and uiHelper null, yet get, post and upload dereference uiHelper whenever
     * params is non-null, so callers that pass params need the Context constructor.
     */
    public HttpClient() {

    }

    public static HttpClient getInstance(Context applicationContext) {
        if (null == instance) {
            instance = new HttpClient(applicationContext);
        }
        return instance;
    }

    /**
     * Reports each final outcome once: the body text on data, the error message or a fallback on
     * exceptions, and for server errors either a re-login with a resend or onFail.
     */
    public void get(final int timeout, final String url, final HashMap<String, String>
            params, final NetCallbacks.Callback callback) {
        // A null map skips every added field and is handed to the builder as is; a non-null map is
        // changed in place, so the caller sees the added keys afterwards.
        if (params != null) {
            // userId, token and sn are set only when the stored value is non-empty, so a value
            // already in the map is kept when storage is empty, which matters when a resend reuses
            // the map.
            if (!TextUtils.isEmpty(uiHelper.appContext.getString("UserId"))) {
                params.put("userId", uiHelper.appContext.getString("UserId"));
            }
            if (!TextUtils.isEmpty(uiHelper.appContext.getString("kldd_token"))) {
                params.put("token", uiHelper.appContext.getString("kldd_token"));
            }
            if (!TextUtils.isEmpty(uiHelper.appContext.getString("global_sn"))) {
                params.put("sn", uiHelper.appContext.getString("global_sn"));
            }
            params.put("os", "2");
            params.put("version", AppUtil.getVersionName(context));
            final long sysTime = System.currentTimeMillis();
            // serverTime estimates the server clock by subtracting the offset saved at login
            // (local minus server time): with a local time of 12,000 ms and an offset of 600 it is
            // 11,400.
            long serverTime = sysTime - uiHelper.appContext.getLong("shijiancha");
            // signId is the UUID's 32 hex digits followed by the decimal serverTime, so every call
            // gets a new id; sign is HashUtil.hash of that id with a constant appended, and both
            // overwrite older values on a resend.
            String signID = UUID.randomUUID().toString().replace("-", "") + serverTime;
            String signStr = HashUtil.hash(signID + "YOUR_SIGN_SALT");
            params.put("signId", signID);
            params.put("signType", "1");
            params.put("sign", signStr);
            // The log gets a copy so that removing the token leaves params, which still carries
            // the token to the server, untouched.
            HashMap<String, String> loggedParams = new HashMap<>(params);
            // the session token stays out of the log
            loggedParams.remove("token");
            Logger.logMessage("get params", new Gson().toJson(loggedParams));
        }
        // Sent through executeAt with the caller's timeout, unlike post and upload, which call
        // execute without it.
        HttpRequest.builder().setUrl(url).setParams(params).
                setDataCallback(new DataCallback() {
                    @Override
                    public void onData(Object o) {
                        // A successful response ends any re-login sequence, so the counter starts
                        // again from 0.
                        retryCount = 0;
                        callback.onSuccess(o.toString());
                    }
                }).setExceptionCallback(new ExceptionCallback() {
            @Override
            public void onException(Throwable error, boolean canceled) {
                retryCount = 0;
                // A null error gets the fixed fallback text instead of a message.
                if (callback != null)
                    callback.onNetError(error != null ? error.getLocalizedMessage() : "unknow error");
            }
        }).setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                Logger.logMessage("RetrofitClient", "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}");
                // A code of -1, or a message equal to the literal here, is taken as an expired
                // session; any other error goes straight to onFail.
                if (code == -1 || "请重新登录".equals(msg)) {
                    LoginService.getInstance().reLogin(context, new NetCallbacks.Callback() {
                        @Override
                        public void onSuccess(String data) {
                            Logger.log("RetrofitClient reLogin");
                            // Each completed re-login adds 1, and once the count exceeds 3 (on the
                            // fourth) the original code and message go to the caller; otherwise
                            // get runs again with the same map, re-reading the token and signing
                            // afresh.
                            retryCount += 1;
                            if (retryCount > 3) {
                                retryCount = 0;
                                callback.onFail(code, msg);
                                return;
                            }
                            get(timeout, url, params, callback);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            // When the re-login fails, the user sees a toast, and the caller's
                            // callback gets the re-login's failure.
                            uiHelper.showToast(errorMsg);
                            callback.onFail(errorCode, errorMsg);
                        }

                        @Override
                        public void onNetError(String errorMsg) {
                            // A network failure during re-login is shown as a toast and passed on,
                            // ending this request without a resend.
                            uiHelper.showToast(errorMsg);
                            callback.onNetError(errorMsg);
                        }
                    });
                } else {
                    retryCount = 0;
                    callback.onFail(code, msg);
                }
            }
        }).build().executeAt(HttpMethod.GET, true, timeout);
    }

    /**
     * Follows the same field filling and re-login flow as get, but without a null check on
     * callback in the exception branch, and the timeout is only carried over to the resend.
     */
    public void post(final int timeout, final String url, final HashMap<String, String>
            params, final NetCallbacks.Callback callback) {
        if (params != null) {
            if (!TextUtils.isEmpty(uiHelper.appContext.getString("global_sn"))) {
                params.put("sn", uiHelper.appContext.getString("global_sn"));
            }
            if (!TextUtils.isEmpty(uiHelper.appContext.getString("UserId"))) {
                params.put("userId", uiHelper.appContext.getString("UserId"));
            }
            if (!TextUtils.isEmpty(uiHelper.appContext.getString("kldd_token"))) {
                params.put("token", uiHelper.appContext.getString("kldd_token"));
            }
            params.put("os", "2");
            params.put("version", AppUtil.getVersionName(context));
            final long sysTime = System.currentTimeMillis();
            long serverTime = sysTime - uiHelper.appContext.getLong("shijiancha");
            String signID = UUID.randomUUID().toString().replace("-", "") + serverTime;
            String signStr = HashUtil.hash(signID + "YOUR_SIGN_SALT");
            params.put("signId", signID);
            params.put("signType", "1");
            params.put("sign", signStr);
            HashMap<String, String> loggedParams = new HashMap<>(params);
            // the session token stays out of the log
            loggedParams.remove("token");
            Logger.logMessage("post params", new Gson().toJson(loggedParams));
        }
        HttpRequest.builder()
                .setUrl(url)
                .setParams(params)
                .setDataCallback(new DataCallback() {
                    @Override
                    public void onData(Object o) {
                        retryCount = 0;
                        callback.onSuccess(o.toString());
                    }
                }).setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                Logger.logMessage("RetrofitClient", "{\"code\":" + code + ",\"msg\":\"" +
                        msg + "\"}");
                // The session message compared here is a different literal from the one in get, so
                // each method recognises only its own text besides code -1.
                if (code == -1 || "please login first!".equals(msg)) {
                    LoginService.getInstance().reLogin(context, new NetCallbacks.Callback() {
                        @Override
                        public void onSuccess(String data) {
                            Logger.log("RetrofitClient reLogin");
                            // The count passes 3 on the fourth completed re-login, which then
                            // fails with the first error instead of posting again.
                            retryCount += 1;
                            if (retryCount > 3) {
                                retryCount = 0;
                                callback.onFail(code, msg);
                                return;
                            }
                            post(timeout, url, params, callback);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            // Re-login failures are toasted and forwarded with the re-login's own
                            // code and message, not the original error.
                            uiHelper.showToast(errorMsg);
                            callback.onFail(errorCode, errorMsg);
                        }

                        @Override
                        public void onNetError(String errorMsg) {
                            uiHelper.showToast(errorMsg);
                            callback.onNetError(errorMsg);
                        }
                    });
                } else {
                    retryCount = 0;
                    callback.onFail(code, msg);
                }
            }
        }).setExceptionCallback(new ExceptionCallback() {
            @Override
            public void onException(Throwable error, boolean canceled) {
                // Exceptions reset the counter, then log the error's localized message and forward
                // it as a network error; canceled is not consulted.
                retryCount = 0;
                Logger.logMessage("RetrofitClient", error.getLocalizedMessage());
                callback.onNetError(error.getLocalizedMessage());
            }
        }).build().execute(HttpMethod.POST);
    }

    /**
     * Sends files and params once, with no re-login path: every server error and exception goes
     * straight to the caller.
     */
    public void upload(final int timeout, final String url, final HashMap<String, String>
            params, final List<File> files, final NetCallbacks.Callback callback) {
        if (params != null) {
            if (!TextUtils.isEmpty(uiHelper.appContext.getString("global_sn"))) {
                params.put("sn", uiHelper.appContext.getString("global_sn"));
            }
            // userId and token are put without the emptiness checks used in get and post, and the
            // filled params are not logged.
            params.put("userId", uiHelper.appContext.getString("UserId"));
            params.put("token", uiHelper.appContext.getString("kldd_token"));
            params.put("os", "2");
            params.put("version", AppUtil.getVersionName(context));
            final long sysTime = System.currentTimeMillis();
            long serverTime = sysTime - uiHelper.appContext.getLong("shijiancha");
            String signID = UUID.randomUUID().toString().replace("-", "") + serverTime;
            String signStr = HashUtil.hash(signID + "YOUR_SIGN_SALT");
            params.put("signId", signID);
            params.put("signType", "1");
            params.put("sign", signStr);
        }
        HttpRequest.builder()
                .setUrl(url)
                .setFiles(files)
                .setParams(params)
                .setDataCallback(new DataCallback() {
                    @Override
                    public void onData(Object o) {
                        retryCount = 0;
                        callback.onSuccess(o.toString());
                    }
                }).setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                Logger.logMessage("RetrofitClient", "{\"code\":" + code + ",\"msg\":\"" +
                        msg + "\"}");
                retryCount = 0;
                callback.onFail(code, msg);
            }
        }).setExceptionCallback(new ExceptionCallback() {
            @Override
            public void onException(Throwable error, boolean canceled) {
                retryCount = 0;
                Logger.logMessage("RetrofitClient", error.getLocalizedMessage());
                callback.onNetError(error.getLocalizedMessage());
            }
        }).build().execute(HttpMethod.UPLOAD);
    }
}
