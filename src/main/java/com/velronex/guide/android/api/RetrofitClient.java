/*
 * Builds one shared Retrofit stack, an OkHttp client with timeouts plus a Gson converter, and
 * exposes the ApiService created from it. getInstance creates it lazily on the first call and
 * returns the same object afterwards.
 */
package com.velronex.guide.android.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Retrofit配置类
 */
public class RetrofitClient {
    private static RetrofitClient instance;
    private ApiService apiService;

    private RetrofitClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // 不记录请求内容，避免令牌和密码写入日志
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        // Thirty-second connect and read limits make a stalled call fail with an exception instead
        // of waiting indefinitely.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build();
        // Retrofit rejects a base URL without a trailing slash, so any api.base.url property must
        // end in "/". The callback executor posts each enqueued callback to the main looper, so
        // results can update views directly.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("api.base.url", "http://api.guide.example:8080/api/"))
                .client(okHttpClient)
                .callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r))
                .build();
        apiService = retrofit.create(ApiService.class);
    }


    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
