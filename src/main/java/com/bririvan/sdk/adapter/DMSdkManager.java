/*
 * Turns a mediation platform's loose extra map into a DMConfig and starts DMAdSdk with it. The
 * singleton sits in a holder class, so it is created on the first getInstance call. initSdk is
 * synchronized, so two adapters calling at once cannot both pass the inited check. The permission
 * getters read the map each time they are called, not when initSdk runs.
 */
package com.bririvan.sdk.adapter;

import android.content.Context;

import com.bririvan.sdk.common.config.DMConfig;
import com.bririvan.sdk.common.config.PermissionConfig;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.platform.DMAdSdk;

import java.util.Collections;
import java.util.Map;

/**
 * 聚合适配器共用的SDK初始化: 把聚合平台的 localExtra 转成 DMConfig, 只初始化一次.
 * localExtra 的键 (均可缺省, 值为 Boolean 或 "true"/"false" 及字符串):
 * <ul>
 * <li>dm_debug: 调试模式, 默认 false</li>
 * <li>dm_can_get_phone_state, dm_can_get_android_id, dm_can_get_oaid: 是否允许获取, 默认允许</li>
 * <li>dm_imei, dm_oaid, dm_android_id: 开发者传入的设备标识</li>
 * </ul>
 */
public class DMSdkManager {

    /**
     * The JVM loads this holder class on first use, which gives lazy, thread-safe creation without
     * explicit locking.
     */
    public static class InstanceHolder {
        public static final DMSdkManager INSTANCE = new DMSdkManager();
    }

    public static DMSdkManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public synchronized void initSdk(Context context, Map<String, Object> localExtra) {
        // The inited flag on DMAdSdk is the only guard, so a second call with different extras is
        // ignored.
        if (DMAdSdk.getInstance().inited) {
            Logger.i("聚合SDK已初始化");
            return;
        }
        // A null map becomes an empty one, so every flag falls back to its default and every id
        // getter returns null.
        Map<String, Object> extra = localExtra == null ? Collections.emptyMap() : localExtra;
        DMConfig config = new DMConfig().debug(flag(extra, "dm_debug", false)).setPermission(new PermissionConfig() {
            @Override
            public boolean isCanGetPhoneState() {
                // When the key is absent, the base PermissionConfig value is kept.
                return flag(extra, "dm_can_get_phone_state", super.isCanGetPhoneState());
            }

            @Override
            public boolean isCanGetAndroidId() {
                return flag(extra, "dm_can_get_android_id", super.isCanGetAndroidId());
            }

            @Override
            public boolean isCanGetOAID() {
                return flag(extra, "dm_can_get_oaid", super.isCanGetOAID());
            }

            @Override
            public String getImei() {
                // Returns null when the key is absent. The value is cast, not converted, so it
                // must already be a String.
                return (String) extra.get("dm_imei");
            }

            @Override
            public String getOAID() {
                return (String) extra.get("dm_oaid");
            }

            @Override
            public String getAndroidId() {
                return (String) extra.get("dm_android_id");
            }
        });
        DMAdSdk.getInstance().init(context, config);
    }

    /**
     * Only a missing key yields def. Otherwise the value's text is parsed case-insensitively:
     * Boolean.TRUE or "TRUE" gives true, while "yes" or 1 gives false.
     */
    static boolean flag(Map<String, Object> extra, String key, boolean def) {
        Object value = extra.get(key);
        return value == null ? def : Boolean.parseBoolean(value.toString());
    }
}
