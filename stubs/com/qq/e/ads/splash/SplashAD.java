/*
 * Stand-in for the GDT ad SDK's splash ad (com.qq.e.ads.splash.SplashAD): fetched from the stand-in's
 * inventory (GDTAdSdk), shown in the given container.
 */
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class SplashAD {

    private final String posId;

    private final SplashADListener listener;

    private int ecpm = -1;

    private long expireAt;

    public SplashAD(Context context, String posId, SplashADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        Integer found = GDTAdSdk.ecpm(posId);
        if (found == null) {
            listener.onNoAD(new AdError(5004, "没有广告, posId = " + posId));
            return;
        }
        ecpm = found;
        expireAt = SystemClock.elapsedRealtime() + GDTAdSdk.EXPIRE_MILLIS;
        listener.onADLoaded(expireAt);
    }

    public boolean isValid() {
        return SystemClock.elapsedRealtime() < expireAt;
    }

    public int getECPM() {
        return ecpm;
    }

    /**
     * Never calls onADTick, which the SDK uses for its countdown; dismissal comes after
     * GDTAdSdk.PLAY_MILLIS if the view is still attached.
     */
    public void showAd(ViewGroup container) {
        container.addView(GDTAdSdk.bind(GDTAdSdk.adView(container.getContext(), posId), v -> {
            listener.onADPresent();
            listener.onADExposure();
            GDTAdSdk.after(v, listener::onADDismissed);
        }, listener::onADClicked));
    }
}
