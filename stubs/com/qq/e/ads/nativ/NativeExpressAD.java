/*
 * Stand-in for the GDT ad SDK's native express (template feed) ad loader (com.qq.e.ads.nativ.NativeExpressAD)
 * and its listener: one ad per slot from the stand-in's inventory (GDTAdSdk).
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeExpressAD {

    private final Context context;

    private final ADSize size;

    private final String posId;

    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.size = size;
        this.posId = posId;
        this.listener = listener;
    }

    /** The stand-in has one ad per slot, whatever the count. */
    public void loadAD(int count) {
        // The listener is called at once inside loadAD, unlike GDT's network load.
        Integer ecpm = GDTAdSdk.ecpm(posId);
        if (ecpm == null) {
            listener.onNoAD(new AdError(5004, "没有广告, posId = " + posId));
            return;
        }
        listener.onADLoaded(List.of(new NativeExpressADView(context, size, posId, ecpm, listener)));
    }

    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> views);

        void onRenderSuccess(NativeExpressADView view);

        void onRenderFail(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onNoAD(AdError error);
    }
}
