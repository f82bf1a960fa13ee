/*
 * Stand-in for the GDT (Tencent) ad SDK's entry point (com.qq.e.comm.managers.GDTAdSdk), which no registry
 * serves: init with the media app id. It also keeps what the com.qq.e ad stand-ins share: the small
 * inventory (slot id -> eCPM in fen; loads before init or for a slot without an ad get no ad) and the
 * plain view an ad shows: attached -> exposure, clicked -> click; splash and video end after PLAY_MILLIS;
 * interstitial and reward video show full screen in a dialog, and dismissing it closes the ad.
 */
package com.qq.e.comm.managers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Map;
import java.util.function.Consumer;

public class GDTAdSdk {

    private static final Map<String, Integer> ADS = Map.of("7100001", 400, "7100002", 450, "7100003", 300, "7100004", 1000);

    public static final long PLAY_MILLIS = 3000;

    public static final long EXPIRE_MILLIS = 30 * 60 * 1000;

    private static String appId;

    public static void init(Context context, String appId) {
        // Only the app id is kept and the context goes unused; GDT's init sets up its SDK with it.
        GDTAdSdk.appId = appId;
    }

    /** The eCPM of the slot's ad, or null when there is none (or the SDK is not initialised). */
    public static Integer ecpm(String posId) {
        return appId == null ? null : ADS.get(posId);
    }

    public static TextView adView(Context context, String posId) {
        TextView view = new TextView(context);
        view.setText("广点通广告 " + posId);
        return view;
    }

    /** The view's first attach to a window is the ad's exposure, a click on it the ad's click. */
    public static <V extends View> V bind(V view, Consumer<View> exposure, Runnable click) {
        view.setOnClickListener(v -> click.run());
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                exposure.accept(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    /** Runs the end of a splash or video after PLAY_MILLIS, unless the view was closed before. */
    public static void after(View view, Runnable end) {
        view.postDelayed(() -> {
            if (view.isAttachedToWindow()) {
                end.run();
            }
        }, PLAY_MILLIS);
    }

    public static Dialog showFullScreen(Activity activity, View view, Runnable close) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> close.run());
        dialog.show();
        return dialog;
    }
}
