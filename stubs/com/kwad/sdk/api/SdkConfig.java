/*
 * Stand-in for the Kuaishou ad SDK's init settings (com.kwad.sdk.api.SdkConfig and its Builder), which no
 * registry serves: the app id and the init and start callbacks KsAdSDK reports to.
 */
package com.kwad.sdk.api;

public class SdkConfig {

    final String appId;

    final KsInitCallback initCallback;

    final KsInitCallback startCallback;

    SdkConfig(Builder builder) {
        appId = builder.appId;
        initCallback = builder.initCallback;
        startCallback = builder.startCallback;
    }

    public static class Builder {
        private String appId;
        private KsInitCallback initCallback;
        private KsInitCallback startCallback;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /** The stand-in writes no logs of its own. */
        public Builder debug(boolean debug) {
            return this;
        }

        public Builder setInitCallback(KsInitCallback callback) {
            initCallback = callback;
            return this;
        }

        public Builder setStartCallback(KsInitCallback callback) {
            startCallback = callback;
            return this;
        }

        /** The stand-in reads no device data, so it needs no permission answers. */
        public Builder customController(KsCustomController controller) {
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
