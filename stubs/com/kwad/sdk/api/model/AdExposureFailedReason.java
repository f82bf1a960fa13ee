/*
 * Stand-in for the Kuaishou ad SDK's bid loss notice (com.kwad.sdk.api.model.AdExposureFailedReason): the
 * winning price.
 */
package com.kwad.sdk.api.model;

public class AdExposureFailedReason {

    public int winEcpm;

    public AdExposureFailedReason setWinEcpm(int winEcpm) {
        this.winEcpm = winEcpm;
        return this;
    }
}
