package com.bririvan.sdk.channel;

import com.bririvan.sdk.platform.interfaces.nativead.DMNativeAd;

/**
 * @description: 自有广告源(多盟)的自渲染信息流广告, 由广告请求结果组装, 交给开发者自行渲染
 */
public abstract class BiddingChannel implements DMNativeAd {
}
