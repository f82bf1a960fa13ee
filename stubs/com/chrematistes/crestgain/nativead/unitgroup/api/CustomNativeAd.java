// Stand-in for the CMC mediation SDK's custom network native ad (not served by a registry): the base
// values are empty (the network ad overrides the getters), the image list it sets is kept, and its
// notify* reports are recorded in calls. The host calls the getters, prepare and destroy.
package com.chrematistes.crestgain.nativead.unitgroup.api;

import android.view.View;

import com.chrematistes.crestgain.core.api.CMCAdAppInfo;
import com.chrematistes.crestgain.nativead.api.CMCNativePrepareInfo;

import java.util.ArrayList;
import java.util.List;

public class CustomNativeAd {
    /** "1" video, "2" image */
    public String mAdSourceType;
    public List<String> imageUrlList;
    /** names of the notify* methods the ad called, in order */
    public final List<String> calls = new ArrayList<>();

    public void setImageUrlList(List<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
    }

    public String getMainImageUrl() {
        return null;
    }

    public String getIconImageUrl() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getDescriptionText() {
        return null;
    }

    public String getCallToActionText() {
        return null;
    }

    public String getAdFrom() {
        return null;
    }

    public View getAdMediaView(Object... object) {
        return null;
    }

    /** 0 unknown, 1 download, 2 landing page, 3 deeplink */
    public int getNativeAdInteractionType() {
        return 0;
    }

    public CMCAdAppInfo getAdAppInfo() {
        return null;
    }

    public boolean isNativeExpress() {
        return false;
    }

    public void prepare(View view, CMCNativePrepareInfo info) {
    }

    public void destroy() {
    }

    public void notifyAdImpression() {
        calls.add("notifyAdImpression");
    }

    public void notifyAdClicked() {
        calls.add("notifyAdClicked");
    }

    public void notifyAdDislikeClick() {
        calls.add("notifyAdDislikeClick");
    }
}
