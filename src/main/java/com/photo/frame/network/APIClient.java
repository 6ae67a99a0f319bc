package com.photo.frame.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base URL of the ad API. The config's "ads_app" entry replaces the one set at start-up.
 * Answers are delivered on the main thread.
 */
public class APIClient {
    private static String url;

    public static void setUrl(String baseUrl) {
        url = baseUrl;
    }

    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
