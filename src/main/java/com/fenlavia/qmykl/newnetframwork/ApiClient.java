/*
 * Builds one shared Retrofit ApiService on first use, through nested holder classes. getService
 * loads ServiceHolder, which loads RetrofitHolder, which loads ClientHolder, and Java class
 * loading runs each of these once and thread-safely. RetrofitHolder reads API_HOST from Config as
 * it loads, so Config must hold an API host and be marked ready before the first getService call.
 * Responses come back as plain strings wrapped in RxJava 2 Observables.
 */
package com.fenlavia.qmykl.newnetframwork;

import com.fenlavia.qmykl.newnetframwork.config.ConfigHelper;
import com.fenlavia.qmykl.newnetframwork.config.ConfigKeys;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {
    public static ApiService getService() {
        return ServiceHolder.service;
    }

    private final static class ServiceHolder {
        /**
         * Runs on the first getService call; later calls return this same instance.
         */
        private final static ApiService service = RetrofitHolder.retrofit.create(ApiService.class);
    }

    private final static class ClientHolder {
        /**
         * Only the connect timeout is set, so read and write timeouts keep OkHttp's defaults.
         */
        private final static OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(ClientHolder::toApiHost)
                .build();

        /**
         * The code's URLs name placeholder hosts: every request goes to the configured API host's
         * scheme, host and port, keeping its path and query.
         */
        private static Response toApiHost(Interceptor.Chain chain) throws IOException {
            // The host is read from Config on every request, so a later setApiHost changes where
            // requests go even though Retrofit's base URL was fixed at startup; HttpUrl.get throws
            // if the stored value is not a well-formed URL.
            HttpUrl api = HttpUrl.get(ConfigHelper.<String>getValue(ConfigKeys.API_HOST));
            // A request for path /user?id=3 keeps /user?id=3 but takes the scheme, host and port
            // of the configured API host.
            HttpUrl url = chain.request().url().newBuilder()
                    .scheme(api.scheme()).host(api.host()).port(api.port()).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }
    }

    public final static class RetrofitHolder {
        /**
         * Read once, when this class loads. Retrofit's builder throws if a base URL with a path
         * does not end in '/'.
         */
        private static final String baseUrl = ConfigHelper.getValue(ConfigKeys.API_HOST);
        /**
         * The scalars converter lets ApiService methods return the body as a String, and the
         * RxJava2 adapter lets them return Observables.
         */
        private static final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(ClientHolder.client)
                .build();
    }

}
