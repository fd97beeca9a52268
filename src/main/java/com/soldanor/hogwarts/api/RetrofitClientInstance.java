/*
 * Lazily builds and caches two Retrofit clients that turn ApiCallInterface into callable proxies:
 * one for the main API at Urls.BASE_URL and one for the file server at Urls.FILE_SERVER_URL.
 * getRetrofitInstance and getApiCallInterface share the retrofit field, so whichever runs first
 * builds it and later calls reuse it. Each interface getter calls create again, returning a fresh
 * proxy over the cached instance.
 */
package com.soldanor.hogwarts.api;

import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soldanor.hogwarts.utils.Urls;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClientInstance {

    private static final String BASE_URL = Urls.BASE_URL;

    private static Retrofit retrofit;
    private static Retrofit fileRetrofit;

    /**
     * Underscore naming maps a Java field such as userId to user_id in JSON, and lenient parsing
     * accepts loosely formed JSON.
     */
    static Gson provideGson() {
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setLenient()
                .create();
    }

    static OkHttpClient getRequestHeader(){
        OkHttpClient.Builder httpClient=new OkHttpClient.Builder();
        // Runs for every request on the main client. addHeader appends the JSON content type
        // without removing one the request already carries. Connects and writes time out after 100
        // seconds, reads after 300.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder()
                        .addHeader("content-type", "application/json");
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        }).connectTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS);
        return httpClient.build();
    }

    public static Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(provideGson()))
                    .client(getRequestHeader())
                    .build();
        }
        return retrofit;
    }

    public static ApiCallInterface getApiCallInterface() {
        Log.d("ToraLog", "BASE_URL : "+BASE_URL);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(provideGson()))
                    .client(getRequestHeader())
                    .build();
        }
        return retrofit.create(ApiCallInterface.class);
    }

    public static ApiCallInterface getFileServerInterface() {
        if (fileRetrofit == null) {
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();
            // Scalars is registered before Gson, so Call<String> upload replies are read as raw
            // text. This instance uses OkHttp defaults, without the header interceptor or the
            // longer timeouts.
            fileRetrofit = new Retrofit.Builder()
                    .baseUrl(Urls.FILE_SERVER_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return fileRetrofit.create(ApiCallInterface.class);
    }

}
