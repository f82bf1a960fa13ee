/*
 * Keeps one shared OkHttp client, with timeouts from TimeoutConfig, behind
 * InstanceHolder.INSTANCE. POST requests carry protobuf bytes and GET requests carry no body; both
 * go through enqueue, which runs the call asynchronously. enqueue reports the body bytes for a 2xx
 * response, the status code and message otherwise, and -1 with the exception text when the call
 * itself fails. Each URL first passes through resolve, so setting the server system property
 * points the SDK hosts at another server.
 */
package com.bririvan.sdk.network;

import com.bririvan.sdk.config.TimeoutConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * SDK网络请求: protobuf字节的POST请求及GET请求, 结果在网络线程回调.
 */
public class HttpClient {

    /**
     * 设置此项(如 http://127.0.0.1:8080)后, SDK服务器地址指向该服务.
     */
    public static final String SERVER_PROPERTY = "dm.sdk.server";

    public static class InstanceHolder {
        /**
         * Created on first access to InstanceHolder, so the class loader provides lazy,
         * thread-safe initialization.
         */
        public static final HttpClient INSTANCE = new HttpClient();
    }

    /**
     * Timeouts are read once, when the singleton is built; later changes to TimeoutConfig do not
     * affect this client.
     */
    public final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(TimeoutConfig.connectTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(TimeoutConfig.readTimeout, TimeUnit.MILLISECONDS)
            .writeTimeout(TimeoutConfig.writeTimeout, TimeUnit.MILLISECONDS)
            .callTimeout(TimeoutConfig.callTimeout, TimeUnit.MILLISECONDS)
            .build();

    public static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        // Replaces both known host prefixes with the configured server and keeps the path, so the
        // same path is requested on that server.
        return url.replace("https://sdk-api.example", server).replace("https://u-sdk-track.example", server);
    }

    public void sendRequest(String url, byte[] data, final ResponseCallback callback) {
        Request request = new Request.Builder()
                .url(resolve(url))
                .post(RequestBody.create(data, MediaType.parse("application/x-protobuf")))
                .build();
        enqueue(request, callback);
    }

    private void enqueue(Request request, final ResponseCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors, timeouts and cancellations arrive here and are reported with
                // code -1.
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Try-with-resources closes the response so its connection is released, even if a
                // callback throws.
                try (Response res = response) {
                    if (res.isSuccessful()) {
                        // bytes() reads the whole body into memory.
                        callback.onSuccess(res.body().bytes());
                    } else {
                        callback.onFailed(res.code(), res.message());
                    }
                }
            }
        });
    }

    /**
     * GET请求(通知、图片等), 结果在网络线程回调.
     */
    public void get(String url, final ResponseCallback callback) {
        enqueue(new Request.Builder().url(resolve(url)).build(), callback);
    }
}
