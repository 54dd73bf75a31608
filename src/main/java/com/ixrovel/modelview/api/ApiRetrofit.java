/*
 * Builds a Retrofit ApiServer whose OkHttp client resolves names through ApiDns and adds a bearer
 * token to each request. Bodies are converted with Gson, and calls return RxJava2 types.
 */
package com.ixrovel.modelview.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for one base URL; every request carries the token as
 * "Authorization: Bearer <token>".
 */
public class ApiRetrofit {

    private ApiServer apiServer;

    private ApiRetrofit(String baseUrl, String token) {
        OkHttpClient client = new OkHttpClient.Builder()
                .dns(new ApiDns())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // header() replaces any Authorization header already on the request; token
                        // "abc" gives "Bearer abc". The token is captured when the client is
                        // built, so a new token needs a new instance.
                        return chain.proceed(chain.request().newBuilder()
                                .header("Authorization", "Bearer " + token).build());
                    }
                })
                .build();
        // Retrofit rejects a base URL whose path does not end in "/".
        apiServer = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiServer.class);
    }

    public static ApiRetrofit getBaseUrlInstance(String baseUrl, String token) {
        // Makes a new client on every call; nothing is cached between calls.
        return new ApiRetrofit(baseUrl, token);
    }

    public ApiServer getApiService() {
        return apiServer;
    }
}
