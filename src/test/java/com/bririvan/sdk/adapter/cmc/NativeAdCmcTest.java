/*
 * Loads ads through NativeLoaderCmc against the local ad server and checks what the host would
 * see. For the native ad that is its material and its impression and click reports; for the
 * template ad it is its view and its impression.
 */
package com.bririvan.sdk.adapter.cmc;

import android.app.Activity;
import android.widget.FrameLayout;

import com.bririvan.sdk.ServerTest;
import com.chrematistes.crestgain.nativead.api.CMCNativePrepareInfo;
import com.chrematistes.crestgain.nativead.unitgroup.api.CustomNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The test plays CMC: it asks the custom loader for an ad and uses it as the host does.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdCmcTest extends ServerTest {

    private final NativeLoaderCmc loader = new NativeLoaderCmc();

    @Test
    public void nativeAdGivesItsMaterialAndPrepareBringsExposureAndClickToTheHost() {
        CustomNativeAd ad = load("dm-native-1", false);
        assertEquals(List.of("语法精讲", "高频语法一次讲透", server.url() + "/img/native.png", List.of(server.url() + "/img/native.png"), 2),
                List.of(ad.getTitle(), ad.getDescriptionText(), ad.getMainImageUrl(), ad.imageUrlList, ad.getNativeAdInteractionType()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // prepare registers the container before it is attached; attaching it and then the tap
        // yield the impression and the click, in that order.
        ad.prepare(container, new CMCNativePrepareInfo());
        activity.setContentView(container);
        tap(container);
        await(() -> ad.calls.size() == 2);
        assertEquals(List.of("notifyAdImpression", "notifyAdClicked"), ad.calls);
    }

    @Test
    public void templateAdIsHandedOverRenderedWithItsViewAsTheMediaView() {
        NativeAdCmc ad = (NativeAdCmc) load("dm-feed-1", true);
        assertTrue(ad.isNativeExpress());
        // For an express ad the host takes the rendered template view as its media view, so
        // attaching that view alone yields the single impression.
        assertSame(ad.templateAd.getTemplateView(), ad.getAdMediaView());
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(ad.getAdMediaView());
        await(() -> ad.calls.size() == 1);
        assertEquals(List.of("notifyAdImpression"), ad.calls);
    }

    /**
     * Loading is asynchronous: the loader sets its ad field when done, so the helper waits on that
     * field.
     */
    private CustomNativeAd load(String codeId, boolean express) {
        loader.load(context, codeId, express);
        await(() -> loader.ad != null);
        return loader.ad;
    }
}
