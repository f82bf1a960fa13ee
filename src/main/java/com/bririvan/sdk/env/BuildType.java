/*
 * Lists three build environments, each with an integer code and a display label; fromCode maps a
 * code back to its constant and returns RELEASE for any code other than 0, 1 or 2.
 */
package com.bririvan.sdk.env;

/**
 * 环境类型.
 */
public enum BuildType {
    RELEASE(0, "正式"),

    DEBUG(1, "测试"),

    PRE_RELEASE(2, "预发布");

    public final int code;

    public final String label;

    BuildType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public static BuildType fromCode(int buildType) {
        switch (buildType) {
            case 0:
                return RELEASE;
            case 1:
                return DEBUG;
            case 2:
                return PRE_RELEASE;
            default:
                return RELEASE;
        }
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
