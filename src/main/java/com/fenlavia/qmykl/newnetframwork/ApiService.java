/*
 * Declares the three Retrofit calls used by HttpRequest. Each takes its target URL at call time
 * through @Url and returns the raw response body as an Observable of String.
 */
package com.fenlavia.qmykl.newnetframwork;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {

    @GET
    Observable<String> get(@Url String url, @QueryMap Map<String, String> options);

    @FormUrlEncoded
    @POST
    Observable<String> postForm(@Url String url, @FieldMap Map<String, String> options);

    @POST
    Observable<String> post(@Url String url, @Body RequestBody request);
}
