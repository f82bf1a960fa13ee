/*
 * Receives the server's answer to the reward request, decodes it, and passes the outcome on the
 * main thread to the listener captured at construction. Success needs a parsed response whose code
 * is OK. A parse error or a network failure both count as not rewarded, and the reason is only
 * logged.
 */
package com.bririvan.sdk.rewardvideo;

import com.bririvan.sdk.ads.ui.RewardVideoPlayActivity;
import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.common.proto.Status;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.network.ResponseCallback;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.reporting.ExecutorHolder;

/**
 * 服务端发放奖励的结果, 在主线程回调 onRewardArrived.
 */
public class RewardCallback implements ResponseCallback {
    public final RewardVideoPlayActivity activity;
    /**
     * 发送请求时的监听, 播放器在应答前关闭也能收到结果.
     */
    public final DMTemplateAd.RewardAdListener listener = RewardVideoPlayActivity.rewardListener;

    public RewardCallback(RewardVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(byte[] data) {
        try {
            DMAdsApi.RewardResponseInfo response = DMAdsApi.RewardResponseInfo.parseFrom(data);
            // Any code other than OK, with its message, counts as not rewarded.
            arrived(response.getCode() == Status.StatusCode.OK, response.getMsg());
        } catch (Throwable e) {
            arrived(false, "奖励结果解析异常 : " + e);
        }
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        // The error code and message are joined only for the log line.
        arrived(false, errorCode + ", " + errorMsg);
    }

    private void arrived(final boolean rewarded, String msg) {
        Logger.info("视频播放器->服务端发放奖励 : " + rewarded + " , " + msg);
        // Posting moves both the listener call and the text change onto the main thread.
        ExecutorHolder.MainHandlerHolder.handler.post(() -> {
            if (listener != null) {
                // The second argument is always null here.
                listener.onRewardArrived(rewarded, null);
            }
            if (rewarded && activity.timeText != null) {
                activity.timeText.setText("奖励已发放");
            }
        });
    }
}
