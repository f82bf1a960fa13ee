package com.bririvan.sdk.device;

import java.util.concurrent.TimeUnit;

/**
 * Time duration constants.
 */
public class TimeConstants {

    /**
     * 30天的毫秒数
     */
    public static final long THIRTY_DAYS_MILLIS = TimeUnit.DAYS.toMillis(30);
    /**
     * 15天的毫秒数
     */
    public static final long FIFTEEN_DAYS_MILLIS = TimeUnit.DAYS.toMillis(15);
    /**
     * 30分钟的毫秒数
     */
    public static final long THIRTY_MINUTES_MILLIS = TimeUnit.MINUTES.toMillis(30);
    /**
     * 5分钟的毫秒数
     */
    public static final long FIVE_MINUTES_MILLIS = TimeUnit.MINUTES.toMillis(5);

}
