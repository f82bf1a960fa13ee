/*
 * Stand-in for the GDT ad SDK's interstitial ad (com.qq.e.ads.interstitial2.UnifiedInterstitialAD): loaded
 * from the stand-in's inventory (GDTAdSdk), shown full screen over the activity.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {

    private final Activity activity;

    private final String posId;

    private final UnifiedInterstitialADListener listener;

    private int ecpm = -1;

    private long expireAt;

    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Answers at once from the fixed inventory and never calls onRenderSuccess, whereas the SDK
     * loads over the network and calls onRenderSuccess later.
     */
    public void loadAD() {
        Integer found = GDTAdSdk.ecpm(posId);
        if (found == null) {
            listener.onNoAD(new AdError(5004, "没有广告, posId = " + posId));
            return;
        }
        ecpm = found;
        expireAt = SystemClock.elapsedRealtime() + GDTAdSdk.EXPIRE_MILLIS;
        listener.onADReceive();
    }

    public int getECPM() {
        return ecpm;
    }

    public boolean isValid() {
        return SystemClock.elapsedRealtime() < expireAt;
    }

    public void show() {
        dialog = GDTAdSdk.showFullScreen(activity, GDTAdSdk.bind(GDTAdSdk.adView(activity, posId), v -> {
            listener.onADOpened();
            listener.onADExposure();
        }, listener::onADClicked), listener::onADClosed);
    }

    public void destroy() {
        expireAt = 0;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
