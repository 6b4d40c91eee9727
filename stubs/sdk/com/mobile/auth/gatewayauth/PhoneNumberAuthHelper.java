// Stand-in for the carrier number-auth SDK (a sign-in service, not served by any registry). There is no
// carrier network here, so getLoginToken reports through onTokenFailed that the environment can't be used
// (code 600008), unless a test has set the next result with setNextResult. Results come on the main looper.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobile.auth.gatewayauth.model.TokenRet;

public class PhoneNumberAuthHelper {

    public static final String CODE_ENV_UNAVAILABLE = "600008";

    private static PhoneNumberAuthHelper sInstance;
    private static TokenRet sNextResult;

    private TokenResultListener mListener;
    private String mSdkInfo;
    private AuthUIConfig mUIConfig;
    private final Reporter mReporter = new Reporter();

    public static class Reporter {
        public void setLoggerEnable(boolean enable) {
        }
    }

    /** For tests: the result of the next getLoginToken (code "600000" with a token succeeds). */
    public static void setNextResult(String code, String token) {
        sNextResult = new TokenRet(code, "", token);
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (sInstance == null) {
            sInstance = new PhoneNumberAuthHelper();
        }
        sInstance.mListener = listener;
        return sInstance;
    }

    public Reporter getReporter() {
        return mReporter;
    }

    public void setAuthSDKInfo(String info) {
        mSdkInfo = info;
    }

    public void setAuthListener(TokenResultListener listener) {
        mListener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        mUIConfig = config;
    }

    public void checkEnvAvailable() {
    }

    public void getLoginToken(Context context, int timeout) {
        final TokenRet ret = sNextResult != null ? sNextResult
                : new TokenRet(CODE_ENV_UNAVAILABLE, "no carrier network", "");
        sNextResult = null;
        final boolean success = "600000".equals(ret.getCode()) && mSdkInfo != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (success) {
                    mListener.onTokenSuccess(ret.toJson());
                } else {
                    mListener.onTokenFailed(ret.toJson());
                }
            }
        });
    }

    public void quitLoginPage() {
    }
}
