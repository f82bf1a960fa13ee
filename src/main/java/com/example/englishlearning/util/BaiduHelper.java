/*
 * Fetches an access token over HTTP with client-credential query parameters, reads the
 * access_token field from the JSON answer, hands it to ConfigData and returns it. Any failure is
 * logged and yields null.
 */
package com.example.englishlearning.util;

import android.util.Log;

import com.example.englishlearning.config.ConfigData;
import com.google.gson.JsonParser;

import java.io.IOException;

/**
 * 百度接口的access token.
 */
public class BaiduHelper {
    private static final String TAG = "BaiduHelper";
    /**
     * 设置此项可改变获取token的地址.
     */
    public static final String TOKEN_URL_PROPERTY = "app.token.url";
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    /**
     * 获取access token并保存到设置, 失败时返回null.
     */
    public static String getAssessToken() {
        // When the system property is set it replaces only the base address; the grant type,
        // client id and secret are always appended as the query.
        String url = System.getProperty(TOKEN_URL_PROPERTY, "https://token-api.example/oauth/token")
                + "?grant_type=client_credentials&client_id=" + API_KEY + "&client_secret=" + SECRET_KEY;
        try {
            String token = JsonParser.parseString(HttpHelper.requestResult(url)).getAsJsonObject()
                    .get("access_token").getAsString();
            ConfigData.setBaiduToken(token);
            return token;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "获取token失败 : " + e);
            return null;
        }
    }
}
