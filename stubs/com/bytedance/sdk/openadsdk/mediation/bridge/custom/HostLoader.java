// Part of the GroMore mediation SDK stand-in (not a type of that SDK): what its custom network loaders
// share. The host sets biddingType, calls load, receiveBidResult and onDestroy, and reads what the
// adapter reported: every call* in order in calls, the price, the failure.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class HostLoader {
    /** 1 = client bidding (the adapter reports its own price with the load) */
    public int biddingType;
    /** names of the call* methods the adapter made, in order */
    public final List<String> calls = new ArrayList<>();
    /** price of callLoadSuccess(double), -1 if none */
    public double loadPrice = -1;
    public int failCode;
    public String failMsg;

    public abstract void load(Context context, AdSlot adSlot, MediationCustomServiceConfig config);

    public int getBiddingType() {
        return biddingType;
    }

    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    public void receiveBidResult(boolean win, double winPrice, int lossReason, Map<String, Object> extra) {
    }

    public void onDestroy() {
    }

    public void callLoadSuccess() {
        calls.add("callLoadSuccess");
    }

    public void callLoadSuccess(double price) {
        loadPrice = price;
        calls.add("callLoadSuccess");
    }

    public void callLoadFail(int code, String msg) {
        failCode = code;
        failMsg = msg;
        calls.add("callLoadFail");
    }
}
