/*
 * Blocking HTTP helpers built on OkHttp: a GET returning the body as text, a GET returning raw
 * bytes, and a POST of a JSON string returning text. Each call creates a fresh OkHttpClient and
 * executes synchronously, so callers must run them off the Android main thread, and network
 * failures reach the caller as IOException.
 */
package com.example.englishlearning.util;

import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHelper {
    private static final String httpHeaderContentType = "Content-Type";
    private static final String httpHeaderMediaType = "application/json;charset=utf-8";

    public static String requestResult(String url) throws IOException {
        Log.d("发送请求，url = ", url);
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();
        // Try-with-resources closes the response after the body is fully read, releasing its
        // connection; the status code is not checked, so an error page is returned like any other
        // body.
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    public static byte[] requestBytes(String url) throws IOException {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();
        try (Response response = client.newCall(request).execute()) {
             // The whole body is loaded into memory as one array.
             return response.body().bytes();
        }
    }

    public static String requestPost(String url, String json) throws IOException {
        OkHttpClient client = new OkHttpClient();

        // The media type sets the body's content type, and the same value is also sent explicitly
        // as Content-Type and Accept headers.
        RequestBody body = RequestBody.create(MediaType.parse(httpHeaderMediaType), json);
        Request request = new Request.Builder()
                .addHeader(httpHeaderContentType, httpHeaderMediaType)
                .addHeader("Accept",httpHeaderMediaType)
                .post(body)
                .url(url)
                .build();

        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
