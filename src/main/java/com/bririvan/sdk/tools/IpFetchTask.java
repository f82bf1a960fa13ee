/*
 * Wraps the static refresh call with its DeviceUtils instance so it can be handed to an executor.
 */
package com.bririvan.sdk.tools;

import com.bririvan.sdk.common.utils.DeviceUtils;

/**
 * 子线程获取定位及公网ip.
 */
public class IpFetchTask implements Runnable {

    public final DeviceUtils utils;

    public IpFetchTask(DeviceUtils utils) {
        this.utils = utils;
    }

    @Override
    public void run() {
        DeviceUtils.refreshIpInfo(utils);
    }
}
