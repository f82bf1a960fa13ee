/*
 * Forwards channel messages to Logger. Failures go to error level and are always printed, while
 * debug and plain messages use debug and info levels and show only when logging is on.
 */
package com.bririvan.sdk.log;

import com.bririvan.sdk.helper.Logger;

/**
 * 渠道加载过程的日志输出.
 */
public class LogPrint {

    public static void channelLoadFailed(String msg) {
        Logger.error(msg);
    }

    public static void channelDebug(String msg) {
        Logger.debug(msg);
    }

    public static void channelLog(String msg) {
        Logger.info(msg);
    }
}
