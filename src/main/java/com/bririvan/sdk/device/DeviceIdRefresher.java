/*
 * Fills the shared DeviceUtils IMEI only while it is still empty, leaving a known value untouched.
 * The MD5 is updated only when the new read returns a value, so an empty read leaves both fields
 * as they were.
 */
package com.bririvan.sdk.device;

import android.text.TextUtils;

import com.bririvan.sdk.common.utils.DeviceUtils;
import com.bririvan.sdk.helper.Logger;

/**
 * @description: 同意权限之后，IMEI为空时重新获取
 */
public final class DeviceIdRefresher implements Runnable {
    @Override
    public void run() {
        if (TextUtils.isEmpty(DeviceUtils.imei)) {
            Logger.debug("同意权限之后重新获取->IMEI");
            DeviceUtils.imei = Logger.getImei(DeviceUtils.context);
            if (!TextUtils.isEmpty(DeviceUtils.imei)) {
                DeviceUtils.imeiMd5 = Logger.md5(DeviceUtils.imei);
            }
        }
    }
}
