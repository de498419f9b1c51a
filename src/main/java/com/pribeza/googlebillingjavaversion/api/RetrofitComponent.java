/*
 * Keeps one Retrofit, built on the first getInstance and reused after that. Its OkHttp client logs
 * each call, and Gson turns JSON bodies into response classes such as GetData.
 */
package com.pribeza.googlebillingjavaversion.api;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitComponent {
    /**
     * Null until the first getInstance builds it.
     */
    private static Retrofit sRetrofit;
    // the purchase-verification server; the system property billing.server.url points it elsewhere
    private static final String BASE_URL = System.getProperty("billing.server.url", "https://api.billing-service.example/mobile/pay/");

    public static Retrofit getInstance() {
        if (sRetrofit == null) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // BASIC logs the method, URL, status code and body size, but no headers or bodies.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            builder.addInterceptor(httpLoggingInterceptor);

            sRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(builder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return sRetrofit;
    }
}
