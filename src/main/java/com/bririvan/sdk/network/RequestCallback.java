package com.bririvan.sdk.network;

/**
 * 客户端请求回调.
 */
public interface RequestCallback {
}
