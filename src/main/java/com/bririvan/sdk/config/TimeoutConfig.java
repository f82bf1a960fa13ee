/*
 * Process-wide mutable static settings: connect, read, write, call and ad-load timeouts defaulting
 * to 3500, a 50-minute cache lifetime in milliseconds, and a retry cap of 25.
 */
package com.bririvan.sdk.config;

import java.util.concurrent.TimeUnit;

/**
 * 超时相关配置
 */
public class TimeoutConfig {

    /**
     * 连接超时
     */
    public static int connectTimeout = 3500;
    /**
     * 读取超时
     */
    public static int readTimeout = 3500;
    /**
     * 写入超时
     */
    public static int writeTimeout = 3500;

    public static int callTimeout = 3500;

    public static int adLoadTimeout = 3500;

    /**
     * 缓存最大有效时间（50分钟）
     */
    public static long cacheExpireMillis = TimeUnit.MINUTES.toMillis(50);

    public static int maxRetryCount = 25;

}
