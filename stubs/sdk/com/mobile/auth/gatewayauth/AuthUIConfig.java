// Stand-in for the carrier number-auth SDK (a sign-in service, not served by any registry).
package com.mobile.auth.gatewayauth;

/** The look of the one-key login page. */
public class AuthUIConfig {
    public String privacyOneName, privacyOneUrl, privacyTwoName, privacyTwoUrl;
    public int screenOrientation;

    public static class Builder {
        private final AuthUIConfig mConfig = new AuthUIConfig();

        public Builder setAppPrivacyOne(String name, String url) {
            mConfig.privacyOneName = name;
            mConfig.privacyOneUrl = url;
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            mConfig.privacyTwoName = name;
            mConfig.privacyTwoUrl = url;
            return this;
        }

        public Builder setScreenOrientation(int orientation) {
            mConfig.screenOrientation = orientation;
            return this;
        }

        public AuthUIConfig create() {
            return mConfig;
        }
    }
}
