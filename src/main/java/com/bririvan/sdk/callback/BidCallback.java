package com.bririvan.sdk.callback;

import com.bririvan.sdk.common.proto.DMAdsApi;

import java.util.List;

/**
 * 自有广告请求结果回调.
 */
public interface BidCallback {
    /**
     * @param ads        第一个席位的广告
     * @param sourceType 广告来源类型, 请求方传 0
     */
    void onBidResponse(List<DMAdsApi.RTBAdsResponseInfo.Seat.Ad> ads, int sourceType);

    /**
     * Reports a failed request, with its error code and message.
     */
    void onFailed(int code, String msg);
}
