package com.bririvan.sdk.adapter.gromore;

import com.bririvan.sdk.ServerTest;
import com.bririvan.sdk.adconfig.SdkConfig;
import com.bririvan.sdk.platform.DMAdSdk;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The test plays GroMore: it creates the custom network classes and calls them as the host does.
 */
@RunWith(RobolectricTestRunner.class)
public class GroMoreAdapterTest extends ServerTest {

    @Test
    public void initializeAdnInitsTheSdkAndReportsItsVersion() {
        GMInitManager init = new GMInitManager();
        init.initializeADN(context, new MediationCustomInitConfig(), Collections.singletonMap("dm_debug", true));
        assertTrue(DMAdSdk.getInstance().inited);
        assertSame(context, SdkConfig.getInstance().getAppContext());
        assertEquals("3.5.7", init.getNetworkSdkVersion());
    }

    @Test
    public void missingSlotIdFailsTheLoadWithoutARequest() {
        GMRewardVideoAd ad = new GMRewardVideoAd();
        ad.load(context, new AdSlot(), new MediationCustomServiceConfig(""));
        assertEquals(Collections.singletonList("callLoadFail"), ad.calls);
        assertEquals(-1, ad.failCode);
    }
}
