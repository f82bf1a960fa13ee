/*
 * Result of one HttpClient call: the body bytes on success, or an error code and message.
 */
package com.bririvan.sdk.network;

/**
 * 网络请求结果回调.
 */
public interface ResponseCallback {
    void onSuccess(byte[] data);

    void onFailed(int errorCode, String errorMsg);
}
