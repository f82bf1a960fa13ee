/*
 * Wraps one channel's bid for the cache pool: the channel, its ad object and tracker, the price,
 * and cache fields (expiry, position id, rendered flag) that BiddingManager and callers fill in.
 * The constructor reads the name and price once, so later changes on the channel or ad do not
 * reach these fields.
 */
package com.bririvan.sdk.channel;

import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.platform.base.AbstractChannel;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;

/**
 * @description: 竞价缓存池中的广告bean类
 */
public class BidResult {
    public AbstractChannel channel;
    public String channelName = "";
    public long bidPrice = 0L;
    public long expireTime = 0L; //预缓存广告的失效时间，为当前时间戳毫秒+默认缓存时长
    public String adPositionId = ""; //广告位ID
    public boolean rendered = false;   //激励视频广告是否渲染成功  只针对激励视频

    public DMTemplateAd templateAd;
    public ChannelAdTracker tracker;

    /**
     * 构造函数
     *
     * @param channel    渠道广告子类
     * @param templateAd 渠道竞价广告子类Ad
     * @param tracker    渠道的跟踪服务器地址
     */
    public BidResult(AbstractChannel channel, DMTemplateAd templateAd, ChannelAdTracker tracker) {
        this.channel = channel;
        this.templateAd = templateAd;
        // A null channel or null ad keeps the defaults of an empty name and a zero price.
        if (null != channel) {
            this.channelName = channel.name();
        }
        if (null != templateAd) {
            this.bidPrice = templateAd.getBidPrice();
        }
        this.tracker = tracker;
    }

    /**
     * @return 判断缓存广告是否仍在有效期内
     */
    public boolean isValid() {
        // Zero means the ad was never stamped with an expiry, as happens before cacheWinningAd
        // runs, and it counts as invalid.
        if (0L == expireTime) {
            return false;
        }
        return System.currentTimeMillis() < expireTime;
    }

    /**
     * 输出结果
     *
     * @return 获取输出字符串
     */
    @Override
    public String toString() {
        return "\n{ 渠道 : "
                + channelName
                + ", price : "
                + bidPrice
                + ", 广告位ID : "
                + adPositionId
                + ", 有效期至 : "
                + Logger.formatTime(expireTime)
                + ", 激励视频是否渲染成功 : "
                + rendered
                + ", ChannelAdTracker= " + tracker
                + ", channel= " + channel
                + ", DMTemplateAd= " + templateAd
                + '}';
    }
}
