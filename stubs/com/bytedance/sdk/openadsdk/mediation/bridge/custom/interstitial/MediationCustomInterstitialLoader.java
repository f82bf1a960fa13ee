// Stand-in for the GroMore mediation SDK's custom interstitial loader (not served by a registry): the
// host calls showAd; show, click and close are recorded in calls.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.HostLoader;

public abstract class MediationCustomInterstitialLoader extends HostLoader {
    public abstract void showAd(Activity activity);

    public void callInterstitialShow() {
        calls.add("callInterstitialShow");
    }

    public void callInterstitialAdClick() {
        calls.add("callInterstitialAdClick");
    }

    public void callInterstitialClosed() {
        calls.add("callInterstitialClosed");
    }
}
