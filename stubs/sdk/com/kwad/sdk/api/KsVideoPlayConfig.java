// Stand-in for the Kuaishou ad SDK (an ad service, not served by any registry): lets the code run, draws nothing.
package com.kwad.sdk.api;

public class KsVideoPlayConfig {
    boolean landscape;

    public static class Builder {
        private final KsVideoPlayConfig mConfig = new KsVideoPlayConfig();

        public Builder showLandscape(boolean landscape) {
            mConfig.landscape = landscape;
            return this;
        }

        public KsVideoPlayConfig build() {
            return mConfig;
        }
    }
}
