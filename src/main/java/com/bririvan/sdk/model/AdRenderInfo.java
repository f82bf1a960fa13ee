package com.bririvan.sdk.model;

/**
 * 一次点击的记录, 随点击上报.
 */
public class AdRenderInfo {
    public int downX, downY, upX, upY;
    /**
     * 1 点击, 2 摇一摇.
     */
    public int clickType;

    /**
     * 摇一摇触发的点击没有触点, 坐标记为 -999.
     */
    public void recordClick() {
        // Sets only the coordinates; clickType is set separately.
        downX = downY = upX = upY = -999;
    }

    /**
     * 广告视图实际展示的宽高(dp).
     */
    public int viewWidth, viewHeight;

    /**
     * 屏幕尺寸, 单位dp.
     */
    public int screenWidth, screenHeight;
}
