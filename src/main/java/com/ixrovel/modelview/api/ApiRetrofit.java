package com.ixrovel.modelview.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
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
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", "Bearer " + token).build()))
                .build();
        apiServer = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiServer.class);
    }

    public static ApiRetrofit getBaseUrlInstance(String baseUrl, String token) {
        return new ApiRetrofit(baseUrl, token);
    }

    public ApiServer getApiService() {
        return apiServer;
    }
}
