/*
 * Each getEssayApi call builds a new Retrofit with a fresh OkHttpClient, the version_server_url
 * string as base URL and an RxJava call adapter, so EssayApi methods can return Observables.
 * Nothing is cached between calls.
 */
package com.solvalor.videoback.network;

import com.solvalor.videoback.App;
import com.solvalor.videoback.R;
import com.solvalor.videoback.network.api.EssayApi;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Builds the server APIs; the base URL is the version_server_url setting.
 */
public class RetrofitHelper {

    public static EssayApi getEssayApi() {
        return new Retrofit.Builder()
                .baseUrl(App.getContext().getString(R.string.version_server_url))
                .client(new OkHttpClient())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(EssayApi.class);
    }
}
