/*
 * Adds a single success notification to the empty RequestCallback marker interface.
 */
package com.bririvan.sdk.helper;

import com.bririvan.sdk.network.RequestCallback;

/**
 * 日志随心跳上报成功的回调.
 */
public interface LogUploadCallback extends RequestCallback {
    void onSuccess();
}
