// Stand-in for the GroMore mediation SDK's per-request custom network settings (not served by a
// registry): the network's slot id as set in the mediation console.
package com.bytedance.sdk.openadsdk.mediation.custom;

public class MediationCustomServiceConfig {
    public String slotId;

    public MediationCustomServiceConfig(String slotId) {
        this.slotId = slotId;
    }

    public String getADNNetworkSlotId() {
        return slotId;
    }
}
