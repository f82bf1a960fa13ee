/*
 * Stand-in for the Kuaishou ad SDK's feed video settings (com.kwad.sdk.api.KsAdVideoPlayConfig and its
 * Builder). The stand-in's feed ads show no video.
 */
package com.kwad.sdk.api;

public class KsAdVideoPlayConfig {

    public static class Builder {
        /**
         * Type ignored, unlike the SDK.
         */
        public Builder videoAutoPlayType(int type) {
            return this;
        }

        public KsAdVideoPlayConfig build() {
            return new KsAdVideoPlayConfig();
        }
    }
}
