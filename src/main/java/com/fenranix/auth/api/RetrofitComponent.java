/*
 * Lazily builds one Retrofit instance that every ApiComponent shares, with basic OkHttp request
 * logging.
 */
package com.fenranix.auth.api;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitComponent {
    private static Retrofit sRetrofit;
    private static final String BACE_URL = "https://api.auth-service.example/mobile/user/";

    public static Retrofit getInstance() {
        if (sRetrofit == null) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            builder.addInterceptor(httpLoggingInterceptor);

            sRetrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("fenranix.auth.url", BACE_URL))
                    .client(builder.build())
                    .callbackExecutor(runnable -> new Handler(Looper.getMainLooper()).post(runnable))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return sRetrofit;
    }
}
