/*
 * Handles the heartbeat HTTP reply by parsing a HeartbeatResponse. On OK it notifies the caller's
 * optional listener and clears the manager's pending event stats, so reportAdStats can build the
 * next batch. Other status codes, transport failures and parse errors are only logged.
 */
package com.bririvan.sdk.reporting;

import com.bririvan.sdk.common.proto.Heartbeat;
import com.bririvan.sdk.common.proto.Status;
import com.bririvan.sdk.helper.LogUploadCallback;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.network.RequestCallback;
import com.bririvan.sdk.network.ResponseCallback;

public class HeartbeatCallback implements ResponseCallback {

    public final RequestCallback callback;

    public final HeartbeatManager manager;

    public HeartbeatCallback(HeartbeatManager manager, RequestCallback callback) {
        this.manager = manager;
        this.callback = callback;

    }

    @Override
    public void onSuccess(byte[] data) {
        Heartbeat.HeartbeatResponse response;
        try {
            response = Heartbeat.HeartbeatResponse.parseFrom(data);
            Logger.debug("心跳请求成功 : " + response);
            Status.StatusCode code = response.getCode();
            if (code == Status.StatusCode.OK) {
                // The listener is optional and, when present, is cast to LogUploadCallback before
                // it is notified.
                if (callback != null) {
                    ((LogUploadCallback) callback).onSuccess();
                }
                // Clearing happens only on OK, so stats from a failed heartbeat stay pending and
                // are sent again with the next one.
                if (manager.eventStats != null) {
                    manager.eventStats = null;
                }
            } else {
                Logger.error("心跳请求失败,msg : " + response.getMsg());
            }
        } catch (Throwable e) {
            Logger.error("心跳数据解析异常 : " + e);
        }

    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        Logger.error("心跳请求失败:" + errorCode + ", msg : " + errorMsg);
    }
}
