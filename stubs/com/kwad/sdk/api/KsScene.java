/*
 * Stand-in for the Kuaishou ad SDK's ad request (com.kwad.sdk.api.KsScene and its Builder): the slot id,
 * the feed view size and the extra data echoed in the reward callback.
 */
package com.kwad.sdk.api;

import java.util.HashMap;
import java.util.Map;

public class KsScene {

    final long posId;

    int width;

    int height;

    Map<String, String> extra = new HashMap<>();

    KsScene(long posId) {
        this.posId = posId;
    }

    public static class Builder {
        private final KsScene scene;

        public Builder(long posId) {
            scene = new KsScene(posId);
        }

        public Builder width(int width) {
            scene.width = width;
            return this;
        }

        public Builder height(int height) {
            scene.height = height;
            return this;
        }

        public Builder rewardCallbackExtraData(Map<String, String> extra) {
            scene.extra = extra;
            return this;
        }

        public KsScene build() {
            return scene;
        }
    }
}
