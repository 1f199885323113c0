/*
 * Lazily builds one Retrofit instance that parses JSON with Gson over an OkHttp client with
 * separate connect, read and write timeouts, then returns that same instance on every later call.
 */
package com.valmera.krember_optom;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit = null;

    public static Retrofit getApiclient(){

        // The base URL is read from Splash only on this first build, so a later change to it has
        // no effect on the cached instance.
        if (retrofit==null){
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(Splash.getBaseUrl()) // Php faylga olib borish
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
