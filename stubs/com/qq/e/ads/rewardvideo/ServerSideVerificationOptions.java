/*
 * Stand-in for the GDT ad SDK's reward verification data (com.qq.e.ads.rewardvideo.ServerSideVerificationOptions
 * and its Builder): the user id and custom data echoed in the reward callback.
 */
package com.qq.e.ads.rewardvideo;

public class ServerSideVerificationOptions {

    String userId;

    String customData;

    public static class Builder {
        private final ServerSideVerificationOptions options = new ServerSideVerificationOptions();

        public Builder setUserId(String userId) {
            options.userId = userId;
            return this;
        }

        public Builder setCustomData(String customData) {
            options.customData = customData;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return options;
        }
    }
}
