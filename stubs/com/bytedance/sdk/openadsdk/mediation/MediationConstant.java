// Stand-in for the GroMore mediation SDK's constants (not served by a registry): the readiness answer
// of a custom network ad.
package com.bytedance.sdk.openadsdk.mediation;

public class MediationConstant {
    public enum AdIsReadyStatus {
        AD_IS_READY,
        AD_IS_NOT_READY
    }
}
