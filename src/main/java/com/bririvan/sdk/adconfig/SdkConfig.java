/*
 * Keeps the middleware's local settings in static fields reached through a lazily created
 * singleton: the application context, permission switches, a developer-supplied location, log and
 * test flags, and a mode code. init copies the switches from a PermissionConfig, builds the list
 * of permissions to request, and persists any IMEI, OAID or Android ID the developer passed,
 * through AdReporter.save. Other code reads the values through the ConfigInterface getters.
 */
package com.bririvan.sdk.adconfig;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.bririvan.sdk.common.config.PermissionConfig;
import com.bririvan.sdk.common.interfaces.ConfigInterface;
import com.bririvan.sdk.common.utils.DeviceUtils;
import com.bririvan.sdk.env.BuildType;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.report.AdReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 中间件本地的配置
 */
public class SdkConfig implements ConfigInterface {
    /**
     * 初始化应用程序上下文
     */
    public static Context appContext;

    /**
     * 是否允许获取手机状态
     */
    public static boolean canGetPhoneState = true;
    /**
     * Defaults to true until init copies the value from PermissionConfig.
     */
    public static boolean canGetAndroidId = true;
    /**
     * 是否允许获取OAID
     */
    public static boolean canGetOaid = true;
    /**
     * 开发者传入的位置
     */
    public static Location location;
    public static boolean showLog;
    public static boolean debug;

    /**
     * Permissions the host should ask for; init only appends to this list and never clears it.
     */
    public static List<String> permissions = new ArrayList<>();

    public static int modeCode = BuildType.RELEASE.code;

    /**
     * The nested holder defers creating the singleton until getInstance first touches it, and
     * class initialization runs that creation once.
     */
    public static class InstanceHolder {
        public static SdkConfig instance = new SdkConfig();
    }

    public static SdkConfig getInstance() {
        return InstanceHolder.instance;
    }

    //应用程序配置初始化
    public void init(Context context, PermissionConfig permissionConfig) {
        // Any exception, including one from a null context or config, is logged and swallowed;
        // fields assigned before the failure keep their new values.
        try {
            // Stores the application context, as setContext does, so no Activity is kept.
            appContext = context.getApplicationContext();
            //明示权限
            canGetPhoneState = permissionConfig.isCanGetPhoneState();
            // For example, with phone state allowed the permission is added on API 28 but not on
            // API 29.
            if (canGetPhoneState && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                //系统版本29及以上时READ_PHONE_STATE不可用，所以不需要明示
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            Logger.warn("要申请的权限：" + permissions.toString());

            canGetAndroidId = permissionConfig.isCanGetAndroidId();
            canGetOaid = permissionConfig.isCanGetOAID();

            String imei = permissionConfig.getImei();

            // TextUtils.isEmpty is true for both null and an empty string, so a missing ID is
            // neither logged nor saved.
            if (!TextUtils.isEmpty(imei)) {
                Logger.info("开发者传入的IMEI : " + imei);
                AdReporter.save(context, "DM_SDK_COMMON_IMEI", imei);
            }
            String oaid = permissionConfig.getOAID();
            if (!TextUtils.isEmpty(oaid)) {
                Logger.info("开发者传入的OAID : " + oaid);
                //DeviceUtils中没有OAID时，就存下开发者的OAID
                if (TextUtils.isEmpty(DeviceUtils.oaid)) {
                    DeviceUtils.oaid = oaid;
                    // The MD5 is recomputed alongside the OAID so the two DeviceUtils fields stay
                    // consistent.
                    DeviceUtils.oaidMd5 = Logger.md5(DeviceUtils.oaid);
                }
                AdReporter.save(context, "DM_SDK_COMMON_OAID", oaid);
            }

            String androidId = permissionConfig.getAndroidId();
            if (!TextUtils.isEmpty(androidId)) {
                Logger.info("开发者传入的androidId : " + androidId);
                AdReporter.save(context, "DM_SDK_COMMON_ANDROID_ID", androidId);
            }

            // This is assigned unconditionally, so a config that returns no location replaces any
            // earlier one with null.
            location = permissionConfig.getLocation();
        } catch (Throwable e) {
            Logger.warn("ConfigImpl初始化配置异常 : " + e.toString());
        }
    }

    public Context getAppContext() {
        return appContext;
    }

    @Override
    public int getModeCode() {
        return modeCode;
    }

    public void setModeCode(int modeCode) {
        // modeCode is static, so this changes the value seen through every reference, not just
        // this instance; setDebug and setShowLog behave the same way.
        this.modeCode = modeCode;
    }

    @Override
    public boolean isTestEnv() {
        return debug;
    }

    @Override
    public boolean isShowLog() {
        return showLog;
    }

    @Override
    public String getSdkVersion() {
        return "3.5.7";
    }

    public void setContext(Context context) {
        // A null context is ignored and the previously stored one is kept.
        if (null != context) {
            appContext = context.getApplicationContext();
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setShowLog(boolean showLog) {
        this.showLog = showLog;
    }


}
