/*
 * Sends a blocking form POST and returns the response body as text.
 */
package com.quaroto.utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.concurrent.TimeUnit;

public class HttpUtil {
    /**
     * A new client with 60-second connect and read timeouts is built on each call. execute blocks,
     * so callers must stay off Android's main thread. Any exception, a null body included, is
     * printed and becomes "", the same as an empty response.
     */
    public static String post(String url, RequestBody formBody){
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60000, TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        try {
            return client.newCall(request).execute().body().string();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

}
