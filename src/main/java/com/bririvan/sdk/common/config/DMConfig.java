/*
 * Keeps SDK-wide settings in shared state rather than in the DMConfig instance. Debug mode is
 * written into the SdkConfig singleton. The permission policy lives in a static field, so every
 * DMConfig instance reads and replaces the same object. Setters return this so that calls can be
 * chained.
 */
package com.bririvan.sdk.common.config;

import android.location.Location;

import com.bririvan.sdk.adconfig.SdkConfig;
import com.bririvan.sdk.env.BuildType;

public class DMConfig {
    public DMConfig() {
    }

    /**
     * Each override here only delegates to super, so this default acts like a plain
     * PermissionConfig until setPermission swaps it out.
     */
    public static PermissionConfig permissionConfig = new PermissionConfig() {
        @Override
        public boolean isCanUseStorage() {
            return super.isCanUseStorage();
        }

        @Override
        public boolean isCanGetLocation() {
            return super.isCanGetLocation();
        }

        @Override
        public boolean isCanGetOAID() {
            return super.isCanGetOAID();
        }

        @Override
        public boolean isCanGetPhoneState() {
            return super.isCanGetPhoneState();
        }

        @Override
        public boolean isCanGetAndroidId() {
            return super.isCanGetAndroidId();
        }

        @Override
        public boolean isCanGetAppList() {
            return super.isCanGetAppList();
        }

        @Override
        public boolean isUsePersonalRecommend() {
            return super.isUsePersonalRecommend();
        }

        @Override
        public Location getLocation() {
            return super.getLocation();
        }

        @Override
        public String getImei() {
            return super.getImei();
        }

        @Override
        public String getOAID() {
            return super.getOAID();
        }

        @Override
        public String getAndroidId() {
            return super.getAndroidId();
        }
    };

    /**
     * 设置调试模式
     *
     * @param debug 是否为调试模式
     * @return DMConfig 实例
     */
    public DMConfig debug(boolean debug) {
        // The debug flag and the mode code are written together so that they stay consistent: true
        // selects BuildType.DEBUG and false selects BuildType.RELEASE.
        SdkConfig.getInstance().setDebug(debug);
        SdkConfig.getInstance().setModeCode((debug ? BuildType.DEBUG : BuildType.RELEASE).code);
        return this;
    }


    /**
     * 配置授权信息
     *
     * @param permissionConfig 授权配置信息
     * @return DMConfig
     */
    public DMConfig setPermission(PermissionConfig permissionConfig) {
        // The static field is replaced for all users. There is no null check, so passing null
        // makes getPermissionConfig return null.
        DMConfig.permissionConfig = permissionConfig;
        return this;
    }

    /**
     * 获取授权配置信息
     *
     * @return PermissionConfig
     */
    public PermissionConfig getPermissionConfig() {
        return permissionConfig;
    }

}
