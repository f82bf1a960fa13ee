package com.bririvan.sdk.rewardvideo;

import com.bririvan.sdk.ads.ui.RewardVideoPlayActivity;
import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.common.proto.Status;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.network.ResponseCallback;
import com.bririvan.sdk.reporting.ExecutorHolder;

/**
 * 服务端发放奖励的结果, 在主线程回调 onRewardArrived.
 */
public class RewardCallback implements ResponseCallback {
    public final RewardVideoPlayActivity activity;

    public RewardCallback(RewardVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(byte[] data) {
        try {
            DMAdsApi.RewardResponseInfo response = DMAdsApi.RewardResponseInfo.parseFrom(data);
            arrived(response.getCode() == Status.StatusCode.OK, response.getMsg());
        } catch (Throwable e) {
            arrived(false, "奖励结果解析异常 : " + e);
        }
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        arrived(false, errorCode + ", " + errorMsg);
    }

    private void arrived(final boolean rewarded, String msg) {
        Logger.info("视频播放器->服务端发放奖励 : " + rewarded + " , " + msg);
        ExecutorHolder.MainHandlerHolder.handler.post(() -> {
            if (RewardVideoPlayActivity.rewardListener != null) {
                RewardVideoPlayActivity.rewardListener.onRewardArrived(rewarded, null);
            }
            if (rewarded && activity.timeText != null) {
                activity.timeText.setText("奖励已发放");
            }
        });
    }
}
