/*
 * Holds one channel ad's ids, raw price, profit cut and bid time. Channels fill it through the
 * setters, and ChannelBaseAd reads dspId, dmCodeId and bidTs when reporting.
 */
package com.bririvan.sdk.platform.bean;

/**
 * 渠道广告的竞价及分成信息.
 */
public class ChannelAdTracker {

    public int templateId;

    public int dspId;

    /**
     * String ids default to empty strings rather than null.
     */
    public String appId = "";

    /**
     * 聚合平台的广告位id.
     */
    public String dmCodeId = "";

    /**
     * 渠道的广告位id.
     */
    public String channelCodeId = "";

    /**
     * 分成比例(百分比).
     */
    public int profitRate;

    /**
     * 渠道方的原始收益.
     */
    public long price;

    /**
     * 扣除分成后的竞价价格.
     */
    public long bid;

    /**
     * Compared by ChannelBaseAd with System.currentTimeMillis to get the fill delay, so it must be
     * in epoch milliseconds.
     */
    public long bidTs;

    public String material;

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setDspId(int dspId) {
        this.dspId = dspId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDmCodeId(String dmCodeId) {
        this.dmCodeId = dmCodeId;
    }

    public void setChannelCodeId(String channelCodeId) {
        this.channelCodeId = channelCodeId;
    }

    public String getChannelCodeId() {
        return channelCodeId;
    }

    /**
     * Writes profitRate.
     */
    public void setProfitMargin(int profitMargin) {
        this.profitRate = profitMargin;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    /**
     * Sets bid, the price after the cut; for example, 800 for a price of 1000 at 20 percent.
     */
    public void setBidPrice(long bid) {
        this.bid = bid;
    }

    public void setBidTs(long bidTs) {
        this.bidTs = bidTs;
    }

    @Override
    public String toString() {
        // material is left out of this text.
        return "ChannelAdTracker{" +
                "templateId=" + templateId +
                ", dspId=" + dspId +
                ", appId='" + appId + '\'' +
                ", dmCodeId='" + dmCodeId + '\'' +
                ", channelCodeId='" + channelCodeId + '\'' +
                ", profitRate=" + profitRate +
                ", price=" + price +
                ", bid=" + bid +
                ", bidTs=" + bidTs +
                '}';
    }
}
