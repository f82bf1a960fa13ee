package com.bririvan.sdk.common.code;

/**
 * 竞价失败原因.
 */
public enum DMAdBiddingCode {
    /**
     * 其他渠道竞胜.
     */
    BUY_THROUGH_OTHER_CHANNEL
}
