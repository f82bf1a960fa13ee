// Stand-in for the CMC mediation SDK's download-app details of an ad (not served by a registry): the
// getters a custom network ad supplies.
package com.chrematistes.crestgain.core.api;

public interface CMCAdAppInfo {
    long getAppSize();

    String getDownloadCount();

    String getPublisher();

    String getAppVersion();

    String getAppPackageName();

    String getAppPrivacyUrl();

    String getAppPermissonUrl();

    String getAppName();
}
