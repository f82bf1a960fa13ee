/*
 * Stand-in for the GDT ad SDK's reward video ad (com.qq.e.ads.rewardvideo.RewardVideoAD): loaded and
 * cached from the stand-in's inventory (GDTAdSdk), shown once full screen; the reward comes when the
 * video has played.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {

    private final String posId;

    private final RewardVideoADListener listener;

    private ServerSideVerificationOptions options = new ServerSideVerificationOptions();

    private int ecpm = -1;

    private long expireAt;

    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    /**
     * Calls onADLoad and onVideoCached at once from the fixed inventory, whereas the SDK first
     * fetches the ad and caches the video over the network.
     */
    public void loadAD() {
        Integer found = GDTAdSdk.ecpm(posId);
        if (found == null) {
            listener.onError(new AdError(5004, "没有广告, posId = " + posId));
            return;
        }
        ecpm = found;
        expireAt = SystemClock.elapsedRealtime() + GDTAdSdk.EXPIRE_MILLIS;
        listener.onADLoad();
        listener.onVideoCached();
    }

    public int getECPM() {
        return ecpm;
    }

    public boolean isValid() {
        return SystemClock.elapsedRealtime() < expireAt;
    }

    public boolean hasShown() {
        return shown;
    }

    public void showAD(Activity activity) {
        shown = true;
        GDTAdSdk.showFullScreen(activity, GDTAdSdk.bind(GDTAdSdk.adView(activity, posId), v -> {
            listener.onADShow();
            listener.onADExpose();
            GDTAdSdk.after(v, () -> {
                Map<String, Object> reward = new HashMap<>();
                if (options.userId != null) {
                    reward.put("userId", options.userId);
                }
                if (options.customData != null) {
                    reward.put("customData", options.customData);
                }
                listener.onReward(reward);
                listener.onVideoComplete();
            });
        }, listener::onADClick), listener::onADClose);
    }
}
