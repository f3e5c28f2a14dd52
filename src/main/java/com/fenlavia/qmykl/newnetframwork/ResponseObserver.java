/*
 * Receives the raw response string of an HttpRequest call and dispatches it to the caller's
 * callbacks, skipping any callback that is null. With parseJson false the string goes straight to
 * DataCallback. Otherwise the string is parsed as a JSON envelope of one of two shapes: a status
 * field with the payload under msg, or a code field with the payload under data. A value of 1
 * delivers a JSONObject or JSONArray to DataCallback. Any other value goes to ErrorCallback, and
 * any exception goes to ExceptionCallback. onFinish follows on completion or error.
 */
package com.fenlavia.qmykl.newnetframwork;

import android.accounts.NetworkErrorException;

import com.fenlavia.qmykl.newnetframwork.callback.DataCallback;
import com.fenlavia.qmykl.newnetframwork.callback.ErrorCallback;
import com.fenlavia.qmykl.newnetframwork.callback.ExceptionCallback;
import com.fenlavia.qmykl.newnetframwork.callback.LifecycleCallback;
import com.fenlavia.qmykl.util.AppUtil;
import com.fenlavia.qmykl.util.JsonUtil;
import com.fenlavia.qmykl.util.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseObserver<T> implements Observer<T> {
    private final LifecycleCallback lifecycle;
    private final DataCallback dataCallback;
    private final ExceptionCallback exceptionCallback;
    private final ErrorCallback errorCallback;
    private final boolean parseJson;

    public ResponseObserver(final LifecycleCallback lifeCycleCallback,
                            final DataCallback dataCallback,
                            final ExceptionCallback exceptionCallback,
                            final ErrorCallback errorCallback,
                            final boolean parseJson) {
        this.lifecycle = lifeCycleCallback;
        this.dataCallback = dataCallback;
        this.exceptionCallback = exceptionCallback;
        this.errorCallback = errorCallback;
        this.parseJson = parseJson;
    }

    @Override
    public void onNext(T o) {
        try {
            // A non-String item throws ClassCastException, which the catch below sends to the
            // exception callback.
            String response = (String) o;
            if (!parseJson) {
                if (dataCallback != null)
                    dataCallback.onData(response);
                return;
            }
            final JSONObject root = new JSONObject(response);
            // A status field takes precedence, so a body with both status and code is judged by
            // status alone.
            if (root.has("status")) {
                final int status = root.optInt("status");
                if (status == 1) {
                    // When AppUtil.isNullOrNullText accepts the msg text, an empty JSONObject is
                    // delivered instead of reading msg.
                    JSONObject data = AppUtil.isNullOrNullText(root.optString("msg")) ? new JSONObject("{}") : root.optJSONObject("msg");
                    // optJSONObject returns null when msg is not an object.
                    // {"status":1,"msg":[1,2]} therefore delivers the array, and a plain string
                    // msg gives onError(1, "data is not a json string").
                    if (data == null) {
                        final JSONArray array = root.optJSONArray("msg");
                        if (array != null) {
                            if (dataCallback != null)
                                dataCallback.onData(array);
                        } else {
                            if (errorCallback != null)
                                errorCallback.onError(status, "data is not a json string");
                        }
                    } else {
                        if (dataCallback != null)
                            dataCallback.onData(data);
                    }
                } else {
                    // getString throws if msg is absent, which sends the response to the exception
                    // path. JsonUtil then reads errorMsg and errorCode from the msg text, and that
                    // inner code, not status, is what gets reported.
                    final String msg = root.getString("msg");
                    final String err = JsonUtil.getString(msg, "errorMsg");
                    final int code = JsonUtil.getInt(msg, "errorCode");
                    if (errorCallback != null)
                        errorCallback.onError(code, err);
                    // Only failed responses are logged.
                    Logger.log(response);
                }
                // Stops a status envelope from falling through to the code branch.
                return;
            }
            // optInt gives 0 when code is missing, so {"msg":"x"} reports onError(0, "x"), and a
            // body with no msg as well throws into the catch.
            final int code = root.optInt("code");
            if (code == 1) {
                JSONObject data = AppUtil.isNullOrNullText(root.optString("data")) ? new JSONObject("{}") : root.optJSONObject("data");
                if (data == null) {
                    final JSONArray array = root.optJSONArray("data");
                    if (array != null) {
                        if (dataCallback != null)
                            dataCallback.onData(array);
                    } else {
                        if (errorCallback != null)
                            errorCallback.onError(code, "data is not a json string");
                    }
                } else {
                    if (dataCallback != null)
                        dataCallback.onData(data);
                }
            } else {
                final String err = root.getString("msg");
                if (errorCallback != null)
                    errorCallback.onError(code, err);
                Logger.log(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (exceptionCallback != null)
                exceptionCallback.onException(e, false);
        }
    }

    /**
     * Only these five types count as network problems (isNet true). onFinish runs after the
     * exception callback.
     */
    @Override
    public void onError(Throwable e) {
        if (e instanceof ConnectException
                || e instanceof TimeoutException
                || e instanceof SocketTimeoutException
                || e instanceof NetworkErrorException
                || e instanceof UnknownHostException) {
            if (exceptionCallback != null)
                exceptionCallback.onException(e, true);
        } else {
            if (exceptionCallback != null)
                exceptionCallback.onException(e, false);
        }
        if (lifecycle != null) {
            lifecycle.onFinish();
        }
    }

    /**
     * A successful response reaches here after onNext; Rx delivers either onComplete or onError,
     * so onFinish runs once per sent request.
     */
    @Override
    public void onComplete() {
        if (lifecycle != null)
            lifecycle.onFinish();
    }

    /**
     * The Disposable is not kept, so this observer cannot cancel the request.
     */
    @Override
    public void onSubscribe(Disposable d) {
    }
}
