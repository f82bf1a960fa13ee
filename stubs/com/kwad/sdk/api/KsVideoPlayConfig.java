/*
 * Stand-in for the Kuaishou ad SDK's full-screen play settings (com.kwad.sdk.api.KsVideoPlayConfig and its
 * Builder). The stand-in shows its ads in the activity's own orientation.
 */
package com.kwad.sdk.api;

public class KsVideoPlayConfig {

    public static class Builder {
        public Builder showLandscape(boolean landscape) {
            return this;
        }

        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig();
        }
    }
}
