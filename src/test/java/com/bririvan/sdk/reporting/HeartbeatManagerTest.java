/*
 * Checks that HeartbeatManager turns the recorded loads, shows and clicks into event statistics,
 * and that a successful heartbeat sends them and clears them. The test makes two feed loads, one
 * filled and one not, then shows and taps the filled ad. It computes the stats, then sends a
 * heartbeat with one adapter id and compares the body the server received with the computed stats.
 */
package com.bririvan.sdk.reporting;

import android.app.Activity;
import android.widget.FrameLayout;

import com.bririvan.sdk.ServerTest;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.proto.Heartbeat;
import com.bririvan.sdk.common.proto.Stats;
import com.bririvan.sdk.platform.DMAdSdk;
import com.bririvan.sdk.platform.interfaces.ad.DMLoadTemplateAdListener;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.prefs.AdReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatManagerTest extends ServerTest {

    @Test
    public void loadsShowsAndClicksBecomeRatesAndASuccessfulHeartbeatClearsThem() throws Exception {
        HeartbeatManager manager = new HeartbeatManager();
        manager.reportAdStats(context);
        // With no ad activity yet recorded, reportAdStats leaves eventStats null.
        assertNull(manager.eventStats);

        // two loads, one with an ad, which is shown and clicked
        List<Object> results = new ArrayList<>();
        for (String codeId : new String[]{"dm-feed-1", "no-such-code"}) {
            // before holds the list size, so each await waits for that particular load's callback.
            int before = results.size();
            DMAdSdk.getInstance().loadFeedAdTemplate(context, new DMAdConfig().setCodeId(codeId), new DMLoadTemplateAdListener() {
                public void onSuccess(DMTemplateAd ad) { results.add(ad); }
                public void onFailed(int code, String msg) { results.add(msg); }
            });
            await(() -> results.size() > before);
        }
        DMTemplateAd ad = (DMTemplateAd) results.get(0);
        ad.startRender();
        await(() -> ad.getTemplateView() != null);
        // Real time passes between the load answer and the show, so the average impression lag is
        // at least 1.
        Thread.sleep(1000); // at least 1 s from the load answer to the show
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        container.addView(ad.getTemplateView());
        // The union impression is awaited so the show is recorded before the stats are computed.
        await(() -> count("/union/imp", "") == 1);
        tap(ad.getTemplateView());

        manager.reportAdStats(context);
        Stats.EventStats stats = manager.eventStats;
        assertEquals(2, stats.getRequestTimes());
        // The rates are scaled so that 10000 means all: 1 filled load out of 2 requests gives
        // 5000, and the one ad was both shown and clicked, giving 10000 each.
        assertEquals(5000, stats.getBiddingRate());
        assertEquals(10000, stats.getImpRate());
        assertEquals(10000, stats.getClickRate());
        assertTrue(stats.getImpLagAvg() >= 1);
        // Computing the stats resets the stored request count and fill delay to zero.
        assertEquals(0, AdReporter.getValue(context, "DM_SDK_ADS_REQUEST_AD_COUNT", 0));
        assertEquals(0L, AdReporter.getValue(context, "DM_SDK_ADS_FILL_DELAY_TIME", 0L));

        // A mutable list is needed because a successful heartbeat empties adapterIds, as the last
        // assertion checks.
        manager.adapterIds = new ArrayList<>(Collections.singletonList(2));
        HeartbeatManager.appContext = context;
        HeartbeatManager.sendHeartbeat(manager, null, null);
        // Success shows up as eventStats returning to null; the body posted to /heartbeat must
        // then carry the same stats and the adapter id.
        await(() -> manager.eventStats == null);
        Heartbeat.HeartbeatRequest sent = Heartbeat.HeartbeatRequest.parseFrom(server.bodies("/heartbeat").get(0));
        assertEquals(stats, sent.getEventStats());
        assertEquals(Collections.singletonList(2), sent.getAdaptersList());
        assertEquals(0, manager.adapterIds.size());
    }
}
