// Stand-in for the GroMore mediation SDK's custom network init class (not served by a registry): the
// host creates the subclass named in its console and calls these two methods; what the adapter reports
// is recorded in calls.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom;

import android.content.Context;

import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MediationCustomInitLoader {
    public final List<String> calls = new ArrayList<>();

    public abstract String getNetworkSdkVersion();

    public abstract void initializeADN(Context context, MediationCustomInitConfig config, Map<String, Object> localExtra);

    public void callInitSuccess() {
        calls.add("callInitSuccess");
    }
}
