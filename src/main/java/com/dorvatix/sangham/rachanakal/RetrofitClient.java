package com.dorvatix.sangham.rachanakal;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class RetrofitClient {

    private static Retrofit retrofit = null;

    /**
     * The Retrofit instance is created once and later calls return it, so only the client built on
     * the first call is used.
     */
    public static Retrofit getRetrofit() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.b(180, TimeUnit.SECONDS);
        httpClient.G(180, TimeUnit.SECONDS);
        httpClient.H(180, TimeUnit.SECONDS);

        if (retrofit == null) {
            // Retrofit requires the base URL to end in "/" for these relative endpoint paths.
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://backend.example/apps/swayamsevak/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();
        }
        return retrofit;
    }
}
