/*
 * Keeps the SDK user's login state and wraps the server calls made on the user's behalf. login
 * first checks any saved token against the user-info endpoint. A valid token opens LoginActivity
 * in auto mode; otherwise one-tap phone login is tried, falling back to the manual LoginActivity.
 * onLoginResult and onAutoLoginResult set the userlogin flag, store profile fields in SaveManager
 * and answer the callback that login stored. Each reward and identity call checks that flag on the
 * caller's thread, then runs its HTTP request on a new thread with the saved token as the
 * Authorization header, so its callback runs on that thread.
 */
package com.telvitor.sdk;

import android.content.Intent;
import android.widget.Toast;

import com.telvitor.sdk.activity.LoginActivity;
import com.telvitor.sdk.config.ConfigManager;
import com.telvitor.sdk.save.SaveManager;
import com.telvitor.sdk.utils.Http;
import com.telvitor.sdk.utils.Resp;

import java.util.HashMap;
import java.util.Map;

public class User {
    /**
     * Created lazily by getInstance on first use. The constructor is private, so this is the only
     * way to get an instance.
     */
    private static User sInstance;
    /**
     * Callback passed to login, held until onLoginResult or onAutoLoginResult answers it once and
     * clears it. A second login before that replaces it.
     */
    private Callback mLoginCallback = null;
    /**
     * Token-check response kept when login opens the auto LoginActivity, so onAutoLoginResult can
     * read it later.
     */
    private Resp.CheckTokenResp mAutoLoginResp = null;
    /**
     * Set to true only by a successful onLoginResult or onAutoLoginResult and cleared by loginOut.
     * Every reward call refuses to run while it is false.
     */
    private boolean userlogin = false;
    public static final String TAG = "User";

    public static User getInstance() {
        if (sInstance == null) sInstance = new User();
        return sInstance;
    }

    private User() {
    }

    /**
     * Builds the auth header from the saved token, sent as-is with no scheme prefix. It returns
     * null when no token is saved, which lets checkLogin answer Token_Invalid without a request. A
     * new map is built on each call.
     */
    public Map<String, String> getHttpHeaders() {
        String token = SaveManager.getInstance().User_token;
        if (token == null) {
            return null;
        }
        Map<String, String> out = new HashMap<String, String>();
        out.put("Authorization", token);
        return out;
    }

    /**
     * Clears the saved user data and hides the float only when logged in; otherwise it reports
     * Not_Logged_In_Error. In both cases the callback runs synchronously on the caller's thread.
     */
    public void loginOut(Callback callback) {
        if (userlogin) {
            SaveManager.getInstance().clear();
            userlogin = false;
            SDK.getInstance().closeAutoFloat();
            callback.onResult(new Resp.Base().Normal());
        } else {
            callback.onResult(new Resp.Base().Not_Logged_In_Error());
        }
    }

    /**
     * Starts the login flow. cb is stored and answered later by one of the two result handlers,
     * not by this method.
     */
    public void login(Callback cb) {
        mLoginCallback = cb;
        checkLogin(new Callback<Resp.CheckTokenResp>() {
            @Override
            public void onResult(Resp.CheckTokenResp resp) {
                // A valid saved token skips phone login. The response is kept for
                // onAutoLoginResult, and LoginActivity is opened with auto set to true.
                if (resp.OK()) {
                    mAutoLoginResp = resp;
                    Intent intent = new Intent(SDK.getInstance().getActivity(), LoginActivity.class);
                    intent.putExtra("auto", true);
                    SDK.getInstance().startActivity(intent);

                } else {
                    // With no valid token, one-tap phone login is tried. Its successful result
                    // carries a token in msg, which doPhoneAutoLogin exchanges for a session.
                    SDK.getInstance().phoneLogin(new Callback() {
                        @Override
                        public void onResult(Resp.Base resp) {
                            if (resp.OK()) {
                                doPhoneAutoLogin(resp.msg, new Callback<Resp.PhoneLoginResp>() {
                                    @Override
                                    public void onResult(Resp.PhoneLoginResp resp) {
                                        // The login page is closed whether the exchange succeeded
                                        // or failed.
                                        SDK.getInstance().quitLoginPage();
                                        if (resp.OK()) {
                                            onLoginResult(resp);
                                        } else {
                                            // The toast goes through runOnUiThread because this
                                            // callback runs on the worker thread started by
                                            // doPhoneAutoLogin.
                                            SDK.getInstance().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(SDK.getInstance().getActivity(), "一键登录失败", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            // The failure is handed on too, so the caller of login hears it.
                                            onLoginResult(resp);
                                        }
                                    }
                                });
                            } else {
                                if (resp.code == 1) {
                                    // code 1: nothing to do
                                } else if (resp.code == 2 || resp.code == 3) {
                                    // Codes 2 and 3 both fall back to the manual login screen with
                                    // auto set to false; only code 2 closes the one-tap page
                                    // first. Codes other than 1, 2 or 3 take no action here.
                                    if (resp.code == 2) {
                                        SDK.getInstance().quitLoginPage();
                                    }
                                    Intent intent = new Intent(SDK.getInstance().getActivity(), LoginActivity.class);
                                    intent.putExtra("auto", false);
                                    SDK.getInstance().startActivity(intent);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Handles responses from both the one-tap and the manual login paths. On success it writes six
     * profile fields, including the token that getHttpHeaders later sends, and then starts the
     * float and authentication. The stored callback gets the response whether or not it succeeded.
     * It is then cleared, so it fires at most once per login.
     */
    public void onLoginResult(Resp.PhoneLoginResp resp) {
        if (resp.OK()) {
            userlogin = true;
            SaveManager.getInstance().User_userID = resp.data.user_id;
            SaveManager.getInstance().User_name = resp.data.nickname;
            SaveManager.getInstance().User_token = resp.data.token;
            SaveManager.getInstance().User_phone = resp.data.mobile;
            SaveManager.getInstance().User_portrait = resp.data.portrait;
            SaveManager.getInstance().User_age = resp.data.age;

            // Called only after all six fields are set, so a single save covers them all.
            SaveManager.getInstance().save();

            SDK.getInstance().showAutoFloat();
            SDK.getInstance().autoAuthentication();
        }

        if (mLoginCallback != null) {
            mLoginCallback.onResult(resp);
            mLoginCallback = null;
        }
    }

    /**
     * Finishes the auto path using mAutoLoginResp, which login sets before it opens the auto
     * LoginActivity. Unlike onLoginResult, it writes no user id or token, so the token that was
     * just checked stays in place.
     */
    public void onAutoLoginResult() {
        if (mAutoLoginResp.OK()) {
            userlogin = true;
            SaveManager.getInstance().User_name = mAutoLoginResp.data.nickname;
            SaveManager.getInstance().User_phone = mAutoLoginResp.data.mobile;
            SaveManager.getInstance().User_portrait = mAutoLoginResp.data.portrait;
            SaveManager.getInstance().User_age = mAutoLoginResp.data.age;

            SaveManager.getInstance().save();

            SDK.getInstance().showAutoFloat();
            SDK.getInstance().autoAuthentication();
        }

        if (mLoginCallback != null) {
            mLoginCallback.onResult(mAutoLoginResp);
            mLoginCallback = null;
        }
    }

    /**
     * Verifies the saved token with the user-info endpoint. With no token it answers at once on
     * the caller's thread; otherwise the POST runs on a new thread and the callback runs there.
     */
    public void checkLogin(Callback<Resp.CheckTokenResp> callback) {
        // Headers and post data are gathered on the caller's thread before the worker starts. They
        // are final so the anonymous Runnable can capture them.
        final Map<String, String> headers = getHttpHeaders();
        if (headers == null) {
            callback.onResult((Resp.CheckTokenResp) new Resp.CheckTokenResp().Token_Invalid());
            return;
        }
        final Map data = SDK.getInstance().getPostData();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Resp.CheckTokenResp resp = Http.postUrlencodeAndReturnJson(ConfigManager.getInstance().getConfigData().URL_USER_INFO, data, headers, Resp.CheckTokenResp.class);
                callback.onResult(resp);
            }
        }).start();
    }

    /**
     * Asks the server to send a verify code to phoneID. No login is needed and no auth header is
     * sent. The callback runs on the worker thread.
     */
    public void sendVerifyCode(String phoneID, Callback<Resp.SendVerifyCodeResp> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> data = SDK.getInstance().getPostData();
                data.put("mobile", phoneID);
                Resp.SendVerifyCodeResp resp = Http.postUrlencodeAndReturnJson(ConfigManager.getInstance().getConfigData().URL_SEND_VERIFY_CODE, data, Resp.SendVerifyCodeResp.class);
                callback.onResult(resp);
            }
        }).start();
    }

    /**
     * Exchanges the phone number and verify code for a PhoneLoginResp. It does not change login
     * state itself; only onLoginResult stores a result.
     */
    public void doPhoneLogin(String phoneID, String verifyCode, Callback<Resp.PhoneLoginResp> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> data = SDK.getInstance().getPostData();
                data.put("mobile", phoneID);
                data.put("code", verifyCode);
                Resp.PhoneLoginResp resp = Http.postUrlencodeAndReturnJson(ConfigManager.getInstance().getConfigData().URL_LOGIN, data, Resp.PhoneLoginResp.class);
                callback.onResult(resp);
            }
        }).start();
    }

    /**
     * Sends the one-tap token as access_token with no auth header. login uses this after
     * phoneLogin succeeds.
     */
    public void doPhoneAutoLogin(String token, Callback<Resp.PhoneLoginResp> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> data = SDK.getInstance().getPostData();
                data.put("access_token", token);
                Resp.PhoneLoginResp resp = Http.postUrlencodeAndReturnJson(ConfigManager.getInstance().getConfigData().URL_AUTO_LOGIN, data, Resp.PhoneLoginResp.class);
                callback.onResult(resp);
            }
        }).start();
    }

    /**
     * The calls from here down share one pattern. When the flag is false they refuse synchronously
     * with Not_Logged_In_Error. Otherwise they read headers and base post data on a new thread and
     * pass the parsed response to the callback there. This one is a GET.
     */
    public void getBagInfo(Callback<Resp.BagResp> callback) {
        if (!userlogin) {
            callback.onResult((Resp.BagResp) new Resp.BagResp().Not_Logged_In_Error());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Headers are read inside the thread, so the request uses whatever token is saved
                // when it actually runs.
                Map<String, String> headers = getHttpHeaders();
                Map<String, String> data = SDK.getInstance().getPostData();
                Resp.BagResp resp = Http.getJson(ConfigManager.getInstance().getConfigData().URL_BAG, data, headers, Resp.BagResp.class);
                callback.onResult(resp);
            }
        }).start();
    }

    /**
     * GET to the received endpoint with only the base post data.
     */
    public void getReceived(Callback<Resp.ReceivedResp> callback) {
        if (!userlogin) {
            callback.onResult((Resp.ReceivedResp) new Resp.ReceivedResp().Not_Logged_In_Error());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> headers = getHttpHeaders();
                Map<String, String> data = SDK.getInstance().getPostData();
                Resp.ReceivedResp resp = Http.getJson(ConfigManager.getInstance().getConfigData().URL_RECEIVED, data, headers, Resp.ReceivedResp.class);
                callback.onResult(resp);
            }
        }).start();
    }

    /**
     * GET for the prizes of one level, sent alongside the base post data.
     */
    public void getPrizes(final int level, Callback<Resp.PrizesResp> callback) {
        if (!userlogin) {
            callback.onResult((Resp.PrizesResp) new Resp.PrizesResp().Not_Logged_In_Error());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> headers = getHttpHeaders();
                Map<String, String> data = SDK.getInstance().getPostData();
                // level is sent as its decimal string, so 3 becomes "3".
                data.put("level", String.valueOf(level));
                Resp.PrizesResp resp = Http.getJson(ConfigManager.getInstance().getConfigData().URL_PRIZES, data, headers, Resp.PrizesResp.class);
                callback.onResult(resp);
            }
        }).start();
    }

    /**
     * GET with only the base post data, needing just the login gate and auth header.
     */
    public void getCashOutConfig(Callback<Resp.CashOutConfigResp> callback) {
        if (!userlogin) {
            callback.onResult((Resp.CashOutConfigResp) new Resp.CashOutConfigResp().Not_Logged_In_Error());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> headers = getHttpHeaders();
                Map<String, String> data = SDK.getInstance().getPostData();
                Resp.CashOutConfigResp resp = Http.getJson(ConfigManager.getInstance().getConfigData().URL_CASH_OUT_CONFIG, data, headers, Resp.CashOutConfigResp.class);
                callback.onResult(resp);
            }
        }).start();
    }

    /**
     * Unlike the GET calls above, the draw is a urlencoded POST carrying level.
     */
    public void getDraw(final int level, Callback<Resp.DrawResp> callback) {
        if (!userlogin) {
            callback.onResult((Resp.DrawResp) new Resp.DrawResp().Not_Logged_In_Error());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> headers = getHttpHeaders();
                Map<String, String> data = SDK.getInstance().getPostData();
                data.put("level", String.valueOf(level));
                Resp.DrawResp resp = Http.postUrlencodeAndReturnJson(ConfigManager.getInstance().getConfigData().URL_DRAW, data, headers, Resp.DrawResp.class);
                callback.onResult(resp);
            }
        }).start();
    }

    /**
     * Posts level together with account and true_name to the cash-out endpoint, under the same
     * login gate.
     */
    public void getCashOut(final int level, final String account, final String true_name, Callback<Resp.CashOutResp> callback) {
        if (!userlogin) {
            callback.onResult((Resp.CashOutResp) new Resp.CashOutResp().Not_Logged_In_Error());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> headers = getHttpHeaders();
                Map<String, String> data = SDK.getInstance().getPostData();
                data.put("level", String.valueOf(level));
                data.put("account", account);
                data.put("true_name", true_name);
                Resp.CashOutResp resp = Http.postUrlencodeAndReturnJson(ConfigManager.getInstance().getConfigData().URL_CASH_OUT, data, headers, Resp.CashOutResp.class);
                callback.onResult(resp);
            }
        }).start();
    }

    /**
     * Posts only level to URL_ADVERT_UPLOAD. uploadAdvertKey posts to the same URL, and the two
     * requests differ only by the key field.
     */
    public void getAdvertKey(final int level, Callback<Resp.AdvertUploadResp> callback) {
        if (!userlogin) {
            callback.onResult((Resp.AdvertUploadResp) new Resp.AdvertUploadResp().Not_Logged_In_Error());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> headers = getHttpHeaders();
                Map<String, String> data = SDK.getInstance().getPostData();
                data.put("level", String.valueOf(level));
                Resp.AdvertUploadResp resp = Http.postUrlencodeAndReturnJson(ConfigManager.getInstance().getConfigData().URL_ADVERT_UPLOAD, data, headers, Resp.AdvertUploadResp.class);
                callback.onResult(resp);
            }
        }).start();
    }

    /**
     * Same request as getAdvertKey plus a key field, answered with the same response type.
     */
    public void uploadAdvertKey(final int level, final String key, Callback<Resp.AdvertUploadResp> callback) {
        if (!userlogin) {
            callback.onResult((Resp.AdvertUploadResp) new Resp.AdvertUploadResp().Not_Logged_In_Error());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> headers = getHttpHeaders();
                Map<String, String> data = SDK.getInstance().getPostData();
                data.put("level", String.valueOf(level));
                data.put("key", key);
                Resp.AdvertUploadResp resp = Http.postUrlencodeAndReturnJson(ConfigManager.getInstance().getConfigData().URL_ADVERT_UPLOAD, data, headers, Resp.AdvertUploadResp.class);
                callback.onResult(resp);
            }
        }).start();
    }

    /**
     * Posts name and card to the identity endpoint, with the same login gate and threading as the
     * other calls.
     */
    public void getIdentity(final String name, final String card, Callback<Resp.IdentityResp> callback) {
        if (!userlogin) {
            callback.onResult((Resp.IdentityResp) new Resp.IdentityResp().Not_Logged_In_Error());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> headers = getHttpHeaders();
                Map<String, String> data = SDK.getInstance().getPostData();
                data.put("name", name);
                data.put("card", card);
                Resp.IdentityResp resp = Http.postUrlencodeAndReturnJson(ConfigManager.getInstance().getConfigData().URL_IDENTITY, data, headers, Resp.IdentityResp.class);
                callback.onResult(resp);
            }
        }).start();
    }
}
