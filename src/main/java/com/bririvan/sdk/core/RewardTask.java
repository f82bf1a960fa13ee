/*
 * Runnable that holds a reward request with its config and callback; run sends the request.
 */
package com.bririvan.sdk.core;

import com.bririvan.sdk.ads.ui.RewardVideoPlayActivity;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.rewardvideo.RewardCallback;

/**
 * 在线程池中发送服务端发放奖励的请求, 结果由 RewardCallback 处理.
 */
public class RewardTask implements Runnable {
    public final RewardRequest request;
    public final DMAdConfig config;
    public final RewardCallback callback;

    public RewardTask(RewardRequest request, RewardVideoPlayActivity activity, DMAdConfig config, RewardCallback callback) {
        this.request = request;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void run() {
        // responseId is read from RewardVideoPlayActivity's static field when run executes, not
        // when the task is built, so it reflects the value at that moment.
        request.send(config, RewardVideoPlayActivity.responseId, callback);
    }
}
