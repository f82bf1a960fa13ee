// Stand-in for the GroMore mediation SDK's reward item (not served by a registry): what a custom
// reward video adapter reports when the reward is verified.
package com.bytedance.sdk.openadsdk.mediation.custom;

import java.util.Map;

public interface MediationRewardItem {
    String getRewardName();

    float getAmount();

    boolean rewardVerify();

    Map<String, Object> getCustomData();
}
