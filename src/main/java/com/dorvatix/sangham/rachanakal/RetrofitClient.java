package com.dorvatix.sangham.rachanakal;

import android.content.Context;

import com.dorvatix.sangham.blood_bank.static_methods;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class RetrofitClient {

    private static Retrofit retrofit = null;

    /**
     * The Retrofit instance is created once per base URL setting and later calls return it, so only
     * the client built on that first call is used.
     */
    public static Retrofit getRetrofit(Context context) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(180, TimeUnit.SECONDS);
        httpClient.readTimeout(180, TimeUnit.SECONDS);
        httpClient.writeTimeout(180, TimeUnit.SECONDS);

        if (retrofit == null || !retrofit.baseUrl().toString().equals(static_methods.getApiUrl(context))) {
            // Retrofit requires the base URL to end in "/" for these relative endpoint paths.
            retrofit = new Retrofit.Builder()
                    .baseUrl(static_methods.getApiUrl(context))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();
        }
        return retrofit;
    }
}
