/*
 * One hook that implementations fill with their own pause logic.
 */
package com.bririvan.sdk.callback;

/**
 * 点击打开落地页后回调, 用于暂停倒计时和摇一摇直到页面重新获得焦点.
 */
public interface ExposureWatcher {
    void startFocusMonitor();
}
