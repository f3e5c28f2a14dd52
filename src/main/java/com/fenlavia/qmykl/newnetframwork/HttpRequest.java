/*
 * Holds one request's URL, parameters, files and callbacks, which are set through Builder, and
 * sends it through the shared ApiService. executeAt picks the ApiService call from the HttpMethod.
 * It runs the call on RxJava's IO scheduler and hands the string response to a new
 * ResponseObserver on the Android main thread. That observer routes the result to the data, error
 * or exception callback. The parseJson flag decides whether the observer parses the body as JSON
 * or passes it on raw. Builder sets no lifecycle, body or extra values, so those stay null on any
 * request it builds.
 */
package com.fenlavia.qmykl.newnetframwork;

import com.fenlavia.qmykl.newnetframwork.callback.DataCallback;
import com.fenlavia.qmykl.newnetframwork.callback.ErrorCallback;
import com.fenlavia.qmykl.newnetframwork.callback.ExceptionCallback;
import com.fenlavia.qmykl.newnetframwork.callback.LifecycleCallback;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class HttpRequest {
    /**
     * May be null: GET then sends an empty query and UPLOAD adds no text parts.
     */
    private final HashMap<String, String> params;
    private final String url;
    private final LifecycleCallback lifecycle;
    private final DataCallback dataCallback;
    private final ExceptionCallback exceptionCallback;
    private final ErrorCallback errorCallback;

    private final RequestBody body;
    private final List<File> files;
    private final String extraParamOne;
    private final String extraParamTwo;
    private final String extraParamThree;

    public HttpRequest(HashMap<String, String> params, String url,
                       final LifecycleCallback lifecycleCallback,
                       final DataCallback dataCallback,
                       final ExceptionCallback exceptionCallback,
                       final ErrorCallback errorCallback,
                       final RequestBody body,
                       final List<File> files,
                       final String extraParamOne,
                       final String extraParamTwo,
                       final String extraParamThree
    ) {
        this.params = params;
        this.url = url;
        this.lifecycle = lifecycleCallback;
        this.dataCallback = dataCallback;
        this.exceptionCallback = exceptionCallback;
        this.errorCallback = errorCallback;
        this.body = body;
        this.files = files;
        this.extraParamOne = extraParamOne;
        this.extraParamTwo = extraParamTwo;
        this.extraParamThree = extraParamThree;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each call makes a fresh observer carrying this request's callbacks. The observer casts each
     * item to String, which matches the Observable<String> that executeAt subscribes it to.
     */
    public <T> Observer<T> createObserver(final boolean parseJson) {
        return new ResponseObserver<T>(lifecycle, dataCallback, exceptionCallback, errorCallback, parseJson);
    }

    /**
     * Defaults parseJson to true, but GET at index 0 still turns it off in executeAt.
     */
    public void execute(HttpMethod httpMethod) {
        execute(httpMethod, true);
    }

    public void execute(HttpMethod httpMethod, boolean parseJson) {
        executeAt(httpMethod, parseJson, 0);
    }

    /**
     * onStart fires on the calling thread before the request is built. Callbacks arrive on the
     * main thread; a request that is not sent finishes at once on the calling thread.
     */
    public void executeAt(HttpMethod type, boolean parseJson, int index) {

        // The first call here builds the shared Retrofit client, so Config must already be ready
        // with an API host; a failure throws before onStart runs.
        final ApiService service = ApiClient.getService();
        final Observable<String> observable;
        if (lifecycle != null) {
            lifecycle.onStart();
        }
        switch (type) {
            case GET:
                //注意没有parseJson ： 走GET不进行解析，走POST都解析
                if (index == 0)
                    parseJson = false;
                // A null params map becomes an empty one, so @QueryMap adds no query parameters.
                observable = service.get(url, params == null ? new HashMap<>() : params);
                break;
            case POST:
                // Unlike GET, params are passed on unchanged; Retrofit rejects a null @FieldMap,
                // so POST needs params set.
                observable = service.postForm(url, params);
                break;
            case UPLOAD:
                // A null or empty file list sends no request.
                if (files == null || files.size() == 0) {
                    observable = null;
                    break;
                }
                // Text parts from params come first, in HashMap key order, followed by the file
                // parts.
                final MultipartBody.Builder builder = new MultipartBody.Builder();
                if (params != null) {
                    for (String p : params.keySet()) {
                        builder.addFormDataPart(p, params.get(p));
                    }
                }
                // Every file becomes a part named "file" carrying its own file name, so two files
                // give two parts with the same field name.
                for (File file : files) {
                    // The file's bytes are read when the body is written during the send on the IO
                    // thread, not at this point.
                    RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    builder.addFormDataPart("file", file.getName(), fileBody);
                }
                //创建RequestBody
                RequestBody body = builder.build();
                // Sends the multipart body as a raw POST body to the request URL.
                observable = service.post(url, body);

                break;
            // POST_RAW, PUT, PUT_RAW, DELETE and DOWNLOAD build nothing and fall to the no-request
            // path below.
            default:
                observable = null;
                break;
        }
        if (observable != null) {
            // The network call runs on an IO thread and every callback is delivered on the Android
            // main thread.
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(createObserver(parseJson));
        } else if (lifecycle != null) {
            lifecycle.onFinish();
        }
    }


    /**
     * Collects values for HttpRequest. Each setter returns the builder for chaining, and anything
     * left unset stays null.
     */
    public static class Builder {
        private HashMap<String, String> params;
        private String url;
        private LifecycleCallback lifecycle;
        private DataCallback dataCallback;
        private ExceptionCallback exceptionCallback;
        private ErrorCallback errorCallback;
        private RequestBody body;
        private List<File> files;
        private String extraParamOne;
        private String extraParamTwo;
        private String extraParamThree;

        public Builder setParams(HashMap<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setDataCallback(DataCallback dataCallback) {
            this.dataCallback = dataCallback;
            return this;
        }

        public Builder setExceptionCallback(ExceptionCallback exceptionCallback) {
            this.exceptionCallback = exceptionCallback;
            return this;
        }

        public Builder setErrorCallback(ErrorCallback errorCallback) {
            this.errorCallback = errorCallback;
            return this;
        }

        public Builder setFiles(List<File> files) {
            this.files = files;
            return this;
        }

        /**
         * lifecycle, body and the three extra values have no setters, so they are always passed as
         * null here.
         */
        public HttpRequest build() {
            return new HttpRequest(params, url, lifecycle, dataCallback, exceptionCallback,
                    errorCallback, body, files, extraParamOne, extraParamTwo, extraParamThree);
        }
    }
}
