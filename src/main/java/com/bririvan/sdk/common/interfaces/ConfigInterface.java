package com.bririvan.sdk.common.interfaces;

/**
 * SDK配置.
 */
public interface ConfigInterface {
    /**
     * Read-only SDK settings: mode code, test-environment flag, log switch and version string.
     */
    int getModeCode();

    boolean isTestEnv();

    boolean isShowLog();

    String getSdkVersion();
}
