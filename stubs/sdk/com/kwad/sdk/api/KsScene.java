// Stand-in for the Kuaishou ad SDK (an ad service, not served by any registry): lets the code run, draws nothing.
package com.kwad.sdk.api;

public class KsScene {
    long posId;

    public static class Builder {
        private final KsScene mScene = new KsScene();

        public Builder(long posId) {
            mScene.posId = posId;
        }

        public KsScene build() {
            return mScene;
        }
    }
}
