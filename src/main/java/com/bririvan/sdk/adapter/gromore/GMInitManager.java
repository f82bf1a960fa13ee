package com.bririvan.sdk.adapter.gromore;

import android.content.Context;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.bririvan.sdk.adapter.DMSdkManager;
import com.bririvan.sdk.platform.DMAdSdk;
import com.bririvan.sdk.helper.Logger;

import java.util.Map;

//初始化
public class GMInitManager extends MediationCustomInitLoader {
    /**
     * Reports the version of the ad SDK wrapped here, not the adapter's own version.
     */
    @Override
    public String getNetworkSdkVersion() {
        return DMAdSdk.config().getSdkVersion();
    }


    //SDK初始化
    @Override
    public void initializeADN(
            Context context,
            MediationCustomInitConfig adapterConfig,
            Map<String, Object> localExtra) {
        // A null map is logged as an empty string, but the null map itself is still passed on to
        // initSdk.
        Logger.i("GroMore->多盟广告初始化,localExtra = "+(localExtra != null ? localExtra.toString(): ""));
        // Initialisation is left to the shared DMSdkManager singleton with the mediation's local
        // extras; then the mediation is told it succeeded.
        DMSdkManager.getInstance().initSdk(context,localExtra);
        callInitSuccess();
    }
}
