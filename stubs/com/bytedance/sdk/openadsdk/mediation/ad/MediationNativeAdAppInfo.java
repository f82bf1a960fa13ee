// Stand-in for the GroMore mediation SDK's download-app details of a native ad (not served by a
// registry): the setters the adapters call, kept in public fields for the host.
package com.bytedance.sdk.openadsdk.mediation.ad;

import java.util.Map;

public class MediationNativeAdAppInfo {
    public String appName;
    public String versionName;
    public String authorName;
    public long packageSizeBytes;
    public String privacyAgreement;
    public String permissionsUrl;
    public String functionDescUrl;
    public Map<String, Object> appInfoExtra;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setPackageSizeBytes(long packageSizeBytes) {
        this.packageSizeBytes = packageSizeBytes;
    }

    public void setPrivacyAgreement(String privacyAgreement) {
        this.privacyAgreement = privacyAgreement;
    }

    public void setPermissionsUrl(String permissionsUrl) {
        this.permissionsUrl = permissionsUrl;
    }

    public void setFunctionDescUrl(String functionDescUrl) {
        this.functionDescUrl = functionDescUrl;
    }

    public void setAppInfoExtra(Map<String, Object> appInfoExtra) {
        this.appInfoExtra = appInfoExtra;
    }
}
