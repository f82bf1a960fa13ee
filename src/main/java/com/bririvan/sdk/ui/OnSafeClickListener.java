/*
 * Click listener base class that drops repeated clicks before calling onSafeClick.
 */
package com.bririvan.sdk.ui;

import android.view.View;

/**
 * 防重复点击: 500ms 内的再次点击被忽略.
 */
public abstract class OnSafeClickListener implements View.OnClickListener {
    private long lastClickTime;

    public abstract void onSafeClick(View v);

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Only accepted clicks reset the timer: taps at 0, 300 and 600 ms pass at 0 and 600, since
        // 600 is more than 500 after the last accepted one. The first click always passes because
        // lastClickTime starts at 0.
        if (now - lastClickTime > 500) {
            lastClickTime = now;
            onSafeClick(v);
        }
    }
}
