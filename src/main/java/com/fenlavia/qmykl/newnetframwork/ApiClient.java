package com.fenlavia.qmykl.newnetframwork;

import com.fenlavia.qmykl.newnetframwork.config.ConfigHelper;
import com.fenlavia.qmykl.newnetframwork.config.ConfigKeys;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Holder classes defer creating the client, Retrofit and service until the first getService call.
 * The JVM makes that first creation thread-safe.
 */
public class ApiClient {
    public static ApiService getService() {
        return ServiceHolder.service;
    }

    private final static class ServiceHolder {
        private final static ApiService service = RetrofitHolder.retrofit.create(ApiService.class);
    }

    private final static class ClientHolder {
        /**
         * Only the connect timeout is raised to 60 seconds. Read and write keep OkHttp's defaults.
         */
        private final static OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public final static class RetrofitHolder {
        /**
         * Read on first use, so Config must have an API host and be marked ready before the first
         * request.
         */
        private static final String baseUrl = ConfigHelper.getValue(ConfigKeys.API_HOST);
        /**
         * The scalars converter keeps bodies as plain strings for ResponseObserver to parse.
         */
        private static final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(ClientHolder.client)
                .build();
    }

}
