/*
 * Shows a login screen once SDK initialization succeeds: either an auto-login panel that completes
 * on its own after a configured delay, or a phone number plus verification code form. Both panels
 * live in one layout, and closeView hides whichever is visible and detaches its listeners before
 * the other panel opens. One Handler with a single tracked Runnable carries both the auto-login
 * delay and the resend countdown, so starting either cancels the other. Results go to User:
 * onAutoLoginResult when the delay ends, onLoginResult after a successful phone login or with an
 * error on Back.
 */
package com.telvitor.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.telvitor.sdk.Callback;
import com.telvitor.sdk.R;
import com.telvitor.sdk.SDK;
import com.telvitor.sdk.User;
import com.telvitor.sdk.config.ConfigManager;
import com.telvitor.sdk.save.SaveManager;
import com.telvitor.sdk.utils.Resp;

public class LoginActivity extends Activity {

    private ProgressBar mLoading;
    private View mWindowLogin;
    private TextView mAutoUserName;
    private Button mButtonSendCode;
    private Button mButtonLogin;
    private Button mUserAgreement;
    private Button mPrivacyAgreement;
    private CheckBox mCheckBox;
    private View mWindowAutoLogin;
    private Button mButtonCancelLogin;
    private TextView mTextPhoneID;
    private TextView mTextVerifyCode;
    /**
     * Built with the no-argument constructor while the activity is created, so it uses the main
     * thread's Looper and every posted timer step runs on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * The one pending timer step, or null when none is queued; it is set only through
     * delayTimerHandler and cleared only through removeTimerHandler.
     */
    private Runnable mRunnable = null;
    /**
     * Seconds left before another code may be sent; any value above 0 makes the send button refuse
     * with a toast.
     */
    private int mSendCodeWaitTime = 0;
    /**
     * Selects the Uyghur set of toast texts and button labels; it is set in initView and read by
     * every message shown afterwards.
     */
    private boolean mUG = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Hides the navigation bar and lays the content out full screen; setStatusBarColor needs
        // API 21, hence the version check.
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        super.onCreate(savedInstanceState);
        // A missing "auto" extra counts as false, so the phone form opens by default.
        final boolean auto = getIntent().getBooleanExtra("auto" , false);
        // No layout is set until doInit reports OK; on failure only a toast shows and none of the
        // view fields are assigned. The result is moved to the UI thread before touching views.
        SDK.getInstance().doInit(new Callback() {
            @Override
            public void onResult(Resp.Base res) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (res.OK()) {
                            initView(auto);
                        } else {
                            Toast.makeText(getApplicationContext(), res.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    private String getPhoneID() {
        String phoneID = SaveManager.getInstance().User_phone;
        if(phoneID == null) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED
                    ||ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
            ) {
                String line1Number = telephonyManager.getLine1Number();
                if(line1Number != null && line1Number.length() > 0) {
                    phoneID = line1Number;
                }
            }
        }
        return phoneID;
    }

    /**
     * Cancels the pending step and forgets it; does nothing when no step is pending.
     */
    private void removeTimerHandler() {
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    /**
     * Replaces any pending step, so at most one timer is ever queued. Passing null just cancels.
     */
    private void delayTimerHandler(Runnable runnable, int time) {
        removeTimerHandler();
        if (runnable != null) {
            mRunnable = runnable;
            mHandler.postDelayed(runnable, time);
        }
    }

    /**
     * The configured wait is in milliseconds and integer division drops the remainder: 60000 gives
     * 60, so the button reads "60s" and counts down once per second; 1500 gives 1, one tick to
     * "0s", then the button is restored.
     */
    private void startSendCodeWait() {
        mSendCodeWaitTime = ConfigManager.getInstance().getConfigData().VERIFY_CODE_WAIT_TIME / 1000;
        mButtonSendCode.setEnabled(false);
        mButtonSendCode.setBackgroundResource(R.mipmap.button_gray);
        mButtonSendCode.setText(mSendCodeWaitTime + "s");
        delayTimerHandler(new Runnable() {
            @Override
            public void run() {
                mSendCodeWaitTime --;
                mButtonSendCode.setText(mSendCodeWaitTime + "s");
                if (mSendCodeWaitTime > 0) {
                    // Each tick re-posts itself through delayTimerHandler, so mRunnable always
                    // holds the pending tick and closeView can cancel it.
                    delayTimerHandler(this, 1000);
                } else {
                    // Sets the count back to 0 in case it went below zero, so the send check reads
                    // it as no wait.
                    mSendCodeWaitTime = 0;
                    stopSendCodeWait();
                }
            }
        }, 1000);
    }
    /**
     * Re-enables the button and puts back the label chosen by mUG.
     */
    private void stopSendCodeWait() {
        mButtonSendCode.setEnabled(true);
        mButtonSendCode.setText(mUG ? R.string.ug_send_verify_code : R.string.send_verify_code);
        mButtonSendCode.setBackgroundResource(R.mipmap.button_normal);
    }

    /**
     * Clears the countdown and the timer first, so no pending step can fire into a hidden panel.
     * Only the visible panel is torn down, and buttons disabled during a request are re-enabled
     * for the next time the panel opens.
     */
    private void closeView() {
        mSendCodeWaitTime = 0;
        removeTimerHandler();
        if (mWindowLogin.getVisibility() == View.VISIBLE) {
            mButtonSendCode.setOnClickListener(null);
            mButtonLogin.setOnClickListener(null);
            stopSendCodeWait();
            mButtonLogin.setEnabled(true);
            mWindowLogin.setVisibility(View.INVISIBLE);
        }
        if (mWindowAutoLogin.getVisibility() == View.VISIBLE) {
            mButtonCancelLogin.setOnClickListener(null);
            mButtonCancelLogin.setEnabled(true);
            mLoading.setVisibility(View.GONE);
            mWindowAutoLogin.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The cancel button clears and saves the stored token before switching to the form;
     * openLoginView then calls closeView, which removes the pending auto-login step so it never
     * fires.
     */
    private void openAutoLoginView() {
        closeView();
        mAutoUserName.setText(SaveManager.getInstance().User_phone);
        mLoading.setVisibility(View.VISIBLE);
        mWindowAutoLogin.setVisibility(View.VISIBLE);
        mButtonCancelLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveManager.getInstance().User_token = null;
                SaveManager.getInstance().save();
                openLoginView();
            }
        });

        // After AUTO_LOGIN_TIME milliseconds the activity finishes first and only then reports the
        // auto-login result to User.
        delayTimerHandler(new Runnable() {
            @Override
            public void run() {
                finish();
                User.getInstance().onAutoLoginResult();
            }
        }, ConfigManager.getInstance().getConfigData().AUTO_LOGIN_TIME);
    }

    /**
     * Prefills the phone field when a saved or SIM number is found; otherwise the field keeps its
     * layout text.
     */
    private void openLoginView() {
        closeView();
        mWindowLogin.setVisibility(View.VISIBLE);
        String phoneID = getPhoneID();
        if( phoneID != null) {
            mTextPhoneID.setText(phoneID);
        }

        // Both agreement buttons open CustomWebViewActivity with a page address and close set to
        // true.
        mUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, CustomWebViewActivity.class);
                intent.putExtra("url", "https://cdn1.gameportal.example/game/agreement/app/user.html");
                intent.putExtra("close", true);
                startActivity(intent);
            }
        });
        mPrivacyAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, CustomWebViewActivity.class);
                intent.putExtra("url", "https://cdn1.gameportal.example/game/agreement/app/privacy.html");
                intent.putExtra("close", true);
                startActivity(intent);
            }
        });
        // Checks run in a fixed order: agreement box ticked, no countdown running, phone not
        // empty; the first failed check shows its toast and stops.
        mButtonSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCheckBox.isChecked()) {
                    Toast.makeText(getApplicationContext(), mUG ? "ئالدى بىلەن كېلىشىمنامىگە قوشۇلۇڭ" : "请先同意用户协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mSendCodeWaitTime > 0) {
                    Toast.makeText(getApplicationContext(), "请不要频繁发送验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                String phone = mTextPhoneID.getText().toString();
                if (phone.length() <= 0) {
                    Toast.makeText(getApplicationContext(), mUG ? "تېلفون نومۇرىڭىزنى كىرگۈزۈڭ" : "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Both buttons stay disabled until the request answers, and are re-enabled
                // whatever the outcome; the countdown starts only on an OK result.
                mButtonSendCode.setEnabled(false);
                mButtonLogin.setEnabled(false);
                User.getInstance().sendVerifyCode(phone, new Callback<Resp.SendVerifyCodeResp>() {
                    @Override
                    public void onResult(Resp.SendVerifyCodeResp res) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mButtonSendCode.setEnabled(true);
                                mButtonLogin.setEnabled(true);
                                if (res.OK()) {
                                    startSendCodeWait();
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), mUG ? "سىستېما خاتالىقى" : "系统错误", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }
        });

        // Checks the agreement box, phone and code in that order before sending; the send button
        // is disabled during the request too, so neither request can overlap the other.
        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCheckBox.isChecked()) {
                    Toast.makeText(getApplicationContext(), mUG ? "ئالدى بىلەن كېلىشىمنامىگە قوشۇلۇڭ" : "请先同意用户协议", Toast.LENGTH_SHORT).show();
                    return;
                }

                String phone = mTextPhoneID.getText().toString();
                if (phone.length() <= 0) {
                    Toast.makeText(getApplicationContext(),  mUG ? "تېلفون نومۇرىڭىزنى كىرگۈزۈڭ" : "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                String verifyCode = mTextVerifyCode.getText().toString();
                if (verifyCode.length() <= 0) {
                    Toast.makeText(getApplicationContext(), mUG ? "تەستىقلاش كودىنى كىرگۈزۈڭ" : "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                mButtonSendCode.setEnabled(false);
                mButtonLogin.setEnabled(false);
                User.getInstance().doPhoneLogin(phone, verifyCode, new Callback<Resp.PhoneLoginResp>() {
                    @Override
                    public void onResult(Resp.PhoneLoginResp res) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mButtonSendCode.setEnabled(true);
                                mButtonLogin.setEnabled(true);
                                // On success the activity finishes before User gets the result;
                                // codes 4021 and 4023 each get their own message, and any other
                                // failure shows the generic system error text.
                                if (res.OK()) {
                                    finish();
                                    User.getInstance().onLoginResult(res);
                                } else if (res.code == 4021) {
                                    Toast.makeText(getApplicationContext(), mUG ? "تېلېفون نۇمۇرىڭىزنى توغرا كىرگۈزۈڭ" : "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                                } else if (res.code == 4023) {
                                    Toast.makeText(getApplicationContext(), mUG ? "تەستىق كودى خاتا" : "验证码错误", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), mUG ? "سىستېما خاتالىقى" : "系统错误", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Chooses the layout and mUG from the SDK language. The switch throws NullPointerException if
     * getLanguage returns null.
     */
    public void initView(boolean autoLogin) {
        int layoutId;
        String language = SDK.getInstance().getLanguage();
        switch (language) {
            case "cn":
                mUG = false;
                layoutId = R.layout.activity_login;
                break;
            case "ug":
                mUG = true;
                layoutId = R.layout.activity_ug_login;
                break;
            default:
                // Other languages pick the layout by region, leaving mUG as is
                layoutId = SDK.getInstance().isXJIP() ? R.layout.activity_ug_login : R.layout.activity_login;
                break;
        }

        // Views are looked up only after setContentView; both panels start invisible so
        // openAutoLoginView or openLoginView alone decides which one shows.
        setContentView(layoutId);
        mWindowLogin = findViewById(R.id.windowLogin);
        mTextPhoneID = findViewById(R.id.textPhoneID);
        mTextVerifyCode = findViewById(R.id.textVerifyCode);
        mAutoUserName = findViewById(R.id.username);

        mButtonSendCode = findViewById(R.id.buttonSendCode);
        mButtonLogin = findViewById(R.id.buttonLogin);
        mUserAgreement = findViewById(R.id.agreement);
        mPrivacyAgreement = findViewById(R.id.agreement2);
        mCheckBox = findViewById(R.id.checkBox);

        mWindowAutoLogin = findViewById(R.id.windowAutoLogin);
        mButtonCancelLogin = findViewById(R.id.buttonCancelLogin);

        mLoading = findViewById(R.id.Loading);
        // Starts invisible here; closeView later sets it to GONE when the auto-login panel closes.
        mLoading.setVisibility(View.INVISIBLE);


        mWindowAutoLogin.setVisibility(View.INVISIBLE);
        mWindowLogin.setVisibility(View.INVISIBLE);

        Animation animation = AnimationUtils.loadAnimation(this,  R.anim.anim_login_in);
        // The entry animation plays on the root container, which holds both panels.
        findViewById(R.id.windowRoot).startAnimation(animation);

        if (autoLogin) {
            openAutoLoginView();
        } else {
            openLoginView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels the pending auto-login timer and reports an error result with code 1 to
        // User before the default back handling runs.
        if( keyCode == KeyEvent.KEYCODE_BACK) {
            removeTimerHandler();
            User.getInstance().onLoginResult((Resp.PhoneLoginResp) new Resp.PhoneLoginResp().Error(1));
        }
        return super.onKeyDown(keyCode, event);
    }
}
