// Stand-in for the GroMore mediation SDK's custom network init settings (not served by a registry):
// the adapters only take it as a parameter.
package com.bytedance.sdk.openadsdk.mediation.custom;

public class MediationCustomInitConfig {
}
