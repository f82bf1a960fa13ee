// Stand-in for the GroMore mediation SDK's custom feed loader (not served by a registry): the host sets
// expressRender (template or self-render); the loaded ads are kept in loadedAds.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.HostLoader;

import java.util.List;

public abstract class MediationCustomNativeLoader extends HostLoader {
    public boolean expressRender;
    public List<MediationCustomNativeAd> loadedAds;

    public boolean isExpressRender() {
        return expressRender;
    }

    public void callLoadSuccess(List<MediationCustomNativeAd> ads) {
        loadedAds = ads;
        calls.add("callLoadSuccess");
    }
}
