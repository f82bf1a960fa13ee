/*
 * Fixed error codes passed to callbacks: -1 for load or render failures and -2 for failed or empty
 * requests.
 */
package com.bririvan.sdk.common.code;

/**
 * 回调给开发者的错误码.
 */
public class ErrorResult {

    /**
     * 渲染或加载失败.
     */
    public static int failed() {
        return -1;
    }

    /**
     * 广告请求失败或无广告内容.
     */
    public static int reqFail() {
        return -2;
    }
}
