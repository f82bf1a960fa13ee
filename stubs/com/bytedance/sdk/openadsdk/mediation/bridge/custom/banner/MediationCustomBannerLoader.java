// Stand-in for the GroMore mediation SDK's custom banner loader (not served by a registry): the host
// takes the banner from getAdView; show, click and close are recorded in calls.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.banner;

import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.HostLoader;

public abstract class MediationCustomBannerLoader extends HostLoader {
    public abstract View getAdView();

    public void callBannerAdShow() {
        calls.add("callBannerAdShow");
    }

    public void callBannerAdClick() {
        calls.add("callBannerAdClick");
    }

    public void callBannerAdClosed() {
        calls.add("callBannerAdClosed");
    }
}
