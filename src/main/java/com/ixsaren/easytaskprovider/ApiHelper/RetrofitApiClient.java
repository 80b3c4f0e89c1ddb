/*
 * Builds one Retrofit instance on first request for the base URL given at construction, with Gson
 * body conversion, two-minute connect, read and write timeouts on OkHttp, and callbacks posted to
 * the main looper; later calls reuse that same instance.
 */
package com.ixsaren.easytaskprovider.ApiHelper;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitApiClient {

    /**
     * Public cache for the built instance; setting it back to null makes the next getRetrofit call
     * build a fresh one.
     */
    public Retrofit retrofit = null;
    String Base_url;

    public RetrofitApiClient(String base_url) {
        Base_url = base_url;
    }

    public Retrofit getRetrofit()
    {
        if(retrofit==null)
        {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(2, TimeUnit.MINUTES);
            builder.readTimeout(2, TimeUnit.MINUTES);
            builder.writeTimeout(2, TimeUnit.MINUTES);
            retrofit = new Retrofit.Builder()
                    .baseUrl(Base_url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(builder.build())
                    // callbacks on the main thread, also where Retrofit doesn't detect Android
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
