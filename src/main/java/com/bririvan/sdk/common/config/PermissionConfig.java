/*
 * Every flag getter returns true and every value getter returns null; a developer subclass
 * overrides only the getters it needs to change.
 */
package com.bririvan.sdk.common.config;

import android.location.Location;

/**
 * 开发者的授权配置, 默认全部允许, 设备信息由SDK获取.
 */
public class PermissionConfig {

    public boolean isCanUseStorage() {
        return true;
    }

    public boolean isCanGetLocation() {
        return true;
    }

    public boolean isCanGetOAID() {
        return true;
    }

    public boolean isCanGetPhoneState() {
        return true;
    }

    public boolean isCanGetAndroidId() {
        return true;
    }

    public boolean isCanGetAppList() {
        return true;
    }

    public boolean isUsePersonalRecommend() {
        return true;
    }

    /**
     * Null means the developer supplies no location.
     */
    public Location getLocation() {
        return null;
    }

    public String getImei() {
        return null;
    }

    public String getOAID() {
        return null;
    }

    public String getAndroidId() {
        return null;
    }
}
