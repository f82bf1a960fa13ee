/*
 * Builds an RTB protobuf request from the ad config plus device info and posts it to AD_URL
 * through the shared HttpClient. The reply becomes a BidCallback result. Parse errors and empty
 * results are reported as failures with code -1, and transport errors keep their own code. A
 * success delivers only the first seat's ad list, with 0 as the second argument.
 */
package com.bririvan.sdk.network;

import com.bririvan.sdk.callback.BidCallback;
import com.bririvan.sdk.common.code.ErrorResult;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.common.utils.DeviceUtils;
import com.bririvan.sdk.helper.Logger;

/**
 * 自有广告请求: 结果以第一个席位的广告回调, 在网络线程回调.
 */
public class AdRequester {

    public static final String AD_URL = "https://sdk-api.example/ads";

    public static void requestAds(DMAdConfig config, final BidCallback callback) {
        DMAdsApi.RTBAdsRequestInfo request = DMAdsApi.RTBAdsRequestInfo.newBuilder()
                .setCodeId(config.getCodeId())
                .setRequestId(config.getRequestId())
                .setUserId(config.getUserId())
                .setExtra(config.getExtra())
                .setCount(config.getCount())
                .setDevice(DeviceUtils.getInstance().getDeviceInfo())
                .build();
        Logger.debug("多盟->广告请求 : " + config.getCodeId());
        HttpClient.InstanceHolder.INSTANCE.sendRequest(AD_URL, request.toByteArray(), new ResponseCallback() {
            @Override
            public void onSuccess(byte[] data) {
                DMAdsApi.RTBAdsResponseInfo response;
                try {
                    // Malformed bytes make parseFrom throw, and the exception text is appended to
                    // the failure message.
                    response = DMAdsApi.RTBAdsResponseInfo.parseFrom(data);
                } catch (Throwable e) {
                    callback.onFailed(ErrorResult.failed(), "广告数据解析异常 : " + e);
                    return;
                }
                // Seat count is checked first, so getSeat(0) is never called on an empty seat
                // list.
                if (response.getSeatCount() == 0 || response.getSeat(0).getAdCount() == 0) {
                    callback.onFailed(ErrorResult.failed(), "无广告返回");
                    return;
                }
                // Ads in any later seats are not passed on.
                callback.onBidResponse(response.getSeat(0).getAdList(), 0);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // errorCode is -1 for call exceptions or the HTTP status for non-2xx replies, as
                // set in HttpClient.
                callback.onFailed(errorCode, "广告请求失败 : " + errorMsg);
            }
        });
    }
}
