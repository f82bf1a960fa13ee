package com.bririvan.sdk.model;

/**
 * 广告位模板的点击及摇一摇配置, 服务端未下发时为默认值.
 */
public class AdReportInfo {
    /**
     * 摇一摇灵敏度, 小于等于0关闭摇一摇.
     */
    public int shakeLevel = 80;
    /**
     * 是否过滤点击: true 时点击只上报, 不打开落地页.
     */
    public boolean filterClick;
    /**
     * 点击是否回调开发者.
     */
    public boolean clickCallback = true;
}
