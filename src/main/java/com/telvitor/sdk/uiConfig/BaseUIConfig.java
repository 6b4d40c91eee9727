package com.telvitor.sdk.uiConfig;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * The look of the one-key login page. Type 0, the only one, is the portrait page with the same user
 * and privacy agreements that the login screen links to.
 */
public class BaseUIConfig {

    public static final String USER_AGREEMENT = "https://cdn1.gameportal.example/game/agreement/app/user.html";
    public static final String PRIVACY_AGREEMENT = "https://cdn1.gameportal.example/game/agreement/app/privacy.html";

    protected final Activity mActivity;
    protected final PhoneNumberAuthHelper mAuthHelper;

    protected BaseUIConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        mActivity = activity;
        mAuthHelper = authHelper;
    }

    public static BaseUIConfig init(int type, Activity activity, PhoneNumberAuthHelper authHelper) {
        return new BaseUIConfig(activity, authHelper);
    }

    public void configAuthPage() {
        mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne("《用户协议》", USER_AGREEMENT)
                .setAppPrivacyTwo("《隐私政策》", PRIVACY_AGREEMENT)
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .create());
    }
}
