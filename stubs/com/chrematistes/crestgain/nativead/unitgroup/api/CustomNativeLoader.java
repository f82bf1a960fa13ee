// Part of the CMC mediation SDK stand-in (kept minimal, own shape): the custom network loader the host
// asks for a native ad, template or self-render. The loaded ad is kept in ad, a failure in
// failCode/failMsg.
package com.chrematistes.crestgain.nativead.unitgroup.api;

import android.content.Context;

public abstract class CustomNativeLoader {
    public CustomNativeAd ad;
    public int failCode;
    public String failMsg;

    public abstract void load(Context context, String slotId, boolean nativeExpress);

    public void notifyAdLoaded(CustomNativeAd ad) {
        this.ad = ad;
    }

    public void notifyAdLoadError(int code, String msg) {
        failCode = code;
        failMsg = msg;
    }
}
