/*
 * Stand-in for the GDT ad SDK's native express ad view (com.qq.e.ads.nativ.NativeExpressADView): render
 * fills it with the ad and reports it rendered; attached -> exposure, clicked -> click.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTAdSdk;

public class NativeExpressADView extends FrameLayout {

    private final String posId;

    private final int ecpm;

    private final NativeExpressAD.NativeExpressADListener listener;

    private long expireAt = SystemClock.elapsedRealtime() + GDTAdSdk.EXPIRE_MILLIS;

    NativeExpressADView(Context context, ADSize size, String posId, int ecpm, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.posId = posId;
        this.ecpm = ecpm;
        this.listener = listener;
        setLayoutParams(new ViewGroup.LayoutParams(size.width, size.height));
    }

    public int getECPM() {
        return ecpm;
    }

    public boolean isValid() {
        return SystemClock.elapsedRealtime() < expireAt;
    }

    /**
     * Reports success at once and never calls onRenderFail, whereas the SDK renders the template
     * asynchronously and may call either.
     */
    public void render() {
        addView(GDTAdSdk.adView(getContext(), posId));
        GDTAdSdk.bind(this, v -> listener.onADExposure(this), () -> listener.onADClicked(this));
        listener.onRenderSuccess(this);
    }

    public void destroy() {
        removeAllViews();
        expireAt = 0;
    }
}
