/*
 * Builds a reward protobuf from the ad config and the response id, then posts it to REWARD_URL
 * through the shared HttpClient. The callback runs on the network thread.
 */
package com.bririvan.sdk.core;

import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.network.HttpClient;
import com.bririvan.sdk.network.ResponseCallback;

/**
 * 服务端发放激励视频奖励的请求: 广告位、请求、用户及透传参数.
 */
public class RewardRequest {

    public static final String REWARD_URL = "https://sdk-api.example/reward";

    public void send(DMAdConfig config, String responseId, ResponseCallback callback) {
        DMAdsApi.RewardRequestInfo request = DMAdsApi.RewardRequestInfo.newBuilder()
                .setCodeId(config.getCodeId())
                .setRequestId(config.getRequestId())
                .setUserId(config.getUserId())
                .setExtra(config.getExtra())
                .setResponseId(responseId)
                .build();
        Logger.debug("视频播放器->请求服务端发放奖励 : " + config.getCodeId());
        // toByteArray serializes the request, and HttpClient.resolve may redirect the host when
        // the server system property is set.
        HttpClient.InstanceHolder.INSTANCE.sendRequest(REWARD_URL, request.toByteArray(), callback);
    }
}
