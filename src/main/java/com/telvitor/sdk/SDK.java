/*
 * Singleton front end of the SDK: init stores an initParam, starts the download service, sets the
 * release flag and runs doInit, which checks the line on one background thread and then fetches
 * the app's pns key and addiction value on another before answering every queued init callback.
 * Most other methods read mParam, so init has to run first. A floating button is shown through
 * EasyFloat and slides half off-screen when it rests against a screen edge, with mFloatMain,
 * mAttachType and mFloatTip shared between the drag callbacks, the delayed dock checks and the tip
 * methods. One-key phone login builds a PhoneNumberAuthHelper from the fetched pns key and returns
 * the token in the result's msg. User, task and language changes are pushed to the web layer as
 * NativeManager notices.
 */
package com.telvitor.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.telvitor.sdk.activity.AuthenticationActivity;
import com.telvitor.sdk.activity.CustomWebViewActivity;
import com.telvitor.sdk.activity.ViewActivity;
import com.telvitor.sdk.config.ConfigManager;
import com.telvitor.sdk.download.DownloadManager;
import com.telvitor.sdk.save.SaveData;
import com.telvitor.sdk.save.SaveManager;
import com.telvitor.sdk.task.task;
import com.telvitor.sdk.uiConfig.BaseUIConfig;
import com.telvitor.sdk.utils.Http;
import com.telvitor.sdk.utils.Resp;
import com.telvitor.sdk.webNative.NativeManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SDK {

    private static final String TAG = "SDK";
    public static final String VERSION = "1.0.0";

    /**
     * Channel name passed with every NativeManager notice this class sends.
     */
    public static final String WEB_NATIVE= "sdk_native";

    private static SDK sInstance = null;

    /**
     * Creates the single instance lazily on first call; the private constructor keeps other code
     * from making more.
     */
    public static SDK getInstance() {
        if (null == sInstance) {
            sInstance = new SDK();
        }

        return sInstance;
    }


    private SDK() {
    }

    /**
     * NONE before any doInit, INITING from the start of a run, and INITED once checkXJIP's result
     * passes OK().
     */
    private enum InitState {
        NONE, INITING, INITED
    }

    private InitState mInitState = InitState.NONE;

    /**
     * Callbacks waiting on the running initialization; being a set, the same callback object added
     * twice is called only once per round.
     */
    private HashSet<Callback> mInitCallbackSet = new HashSet<>();

    /**
     * Reached from getAppPnsKey's worker thread, so the queued callbacks run off the UI thread.
     */
    private synchronized void onInitCallback(Resp.Base resp) {

        // Iterates over a snapshot, so a callback may touch the set while it runs. The contains
        // check skips any callback removed meanwhile. Synchronized with doInit, so a callback that
        // another thread adds meanwhile is not cleared unheard.
        for (Object call : mInitCallbackSet.toArray()) {
            if (mInitCallbackSet.contains(call)) {
                ((Callback) call).onResult(resp);
            }
        }

        // Emptied after each round so the same callbacks are not answered twice.
        mInitCallbackSet.clear();
    }

    /**
     * Assigned by init and dereferenced by nearly every other method, so it is null until init has
     * been called.
     */
    private initParam mParam = null;

    //初始化参数
    public static class initParam {

        private Activity mContext;                  //提供上下文
        private int mId;                            //app的唯一识别码
        private Callback mCallback;                 //回调
        /**
         * Empty means not chosen yet; checkXJIP then fills in "ug" or "cn" from the line check.
         */
        private String mLanguage = "";               //界面语言(cn,ug);
        private boolean mAutoFloat = true;          //是否自动显示浮标(默认自动显示)
        private boolean mAutoAuthentication = true; //是否自动认证(默认自动认证,当设为false时调用authentication手动)
        /**
         * These three values are handed unchanged to EasyFloat's setGravity when the float is
         * shown.
         */
        private int mFloatGravity = 0;                          ///客户设置的浮标的位置
        private int mFloatOffsetX = 0;                          ///客户设置的浮标偏移的X
        private int mFloatOffsetY = 0;                          ///客户设置的浮标偏移的Y
        /**
         * True selects ShowPattern.FOREGROUND for the float, false keeps it to the current
         * activity.
         */
        private boolean mSystemFloat = false;
        /**
         * Inverted by init into ConfigManager.setRelease, so debug true means release false.
         */
        private boolean mDebug = false;                        //调试模式


        /**
         * This Activity is used for UI-thread posting, starting activities, dialogs and the float;
         * init rejects a null one.
         */
        public initParam setContext(Activity context) {

            mContext = context;

            return this;
        }

        public initParam setID(int id) {

            mId = id;

            return this;
        }


        public initParam setCallback(Callback callback) {

            mCallback = callback;

            return this;
        }

        public initParam setDebug(boolean debug){
            mDebug = debug;
            return this;
        }


        public initParam setAutoFloat(boolean autoFloat) {

            mAutoFloat = autoFloat;

            return this;
        }


        public initParam setAutoAuthentication(boolean autoAuthentication) {

            mAutoAuthentication = autoAuthentication;

            return this;
        }

        public initParam setFloatPosition(int gravity, int offsetX, int offsetY) {

            mFloatGravity = gravity;
            mFloatOffsetX = offsetX;
            mFloatOffsetY = offsetY;

            return this;
        }

        public initParam setLanguage(String value) {

            mLanguage = value;

            return this;
        }

        public initParam setSystemFloat(boolean value) {

            mSystemFloat = value;

            return this;
        }

    }


    //这里面执行初始化最主要的东西(启动webServer等)
    public void init(initParam param) {

        // Stored before the null check, so even a rejected call replaces any earlier parameters.
        mParam = param;

        // Without an Activity the callback, if given, gets Params_Error and neither the download
        // service nor initialization is started.
        if (mParam.mContext == null) {
            if (mParam.mCallback != null) {
                mParam.mCallback.onResult(new Resp.Base().Params_Error());
            }
            return;
        }

        //启动下载线程
        DownloadManager.startServer(mParam.mContext);

        ConfigManager.getInstance().setRelease(!mParam.mDebug);

        //执行初始化流程
        doInit(mParam.mCallback);
    }


    /**
     * Posts onto the stored Activity's UI thread, so callers on worker threads can start
     * activities.
     */
    public void startActivity(Intent intent) {

        mParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mParam.mContext.startActivity(intent);
            }
        });
    }

    public void runOnUiThread(Runnable run) {

        mParam.mContext.runOnUiThread(run);
    }


    /**
     * Builds a new map on each call with the id as a decimal string; id 42 gives app_id mapped to
     * "42".
     */
    public Map<String, String> getPostData() {

        Map<String, String> param = new HashMap<>();
        param.put("app_id", mParam.mId + "");

        return param;
    }


    //退出应用
    public void Exit() {

        // Only finishes the stored Activity; nothing else is torn down here.
        mParam.mContext.finish();
    }


    //显示自动浮标
    public void showAutoFloat() {

        // Does nothing after setAutoFloat(false); showFloat itself ignores that flag.
        if (!mParam.mAutoFloat) {
            return;
        }

        showFloat();
    }

    //显示浮标接口
    public void showFloat() {

        mParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The float is built on the UI thread, and setFilter names the SDK's own two
                // activities so EasyFloat keeps it off those screens.
                EasyFloat.with(mParam.mContext)
                        .setLayout(R.layout.activity_float)
                        .setGravity(mParam.mFloatGravity, mParam.mFloatOffsetX, mParam.mFloatOffsetY)
                        .setFilter(ViewActivity.class, CustomWebViewActivity.class)
                        .setShowPattern( mParam.mSystemFloat ? ShowPattern.FOREGROUND:ShowPattern.CURRENT_ACTIVITY)
                        .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                        .registerCallbacks(new OnFloatCallbacks() {
                            @Override
                            public void createdResult(boolean b, String s, View view) {
                                // Kept so the dock code and setFloatVisibility can reach the view;
                                // dismiss clears it again.
                                mFloatMain = view.findViewById(R.id.float_main);
                                final Button btnFloat = view.findViewById(R.id.float_button);

                                ImageView floatTip = view.findViewById(R.id.float_tip);

                                // The tip's background is used as an AnimationDrawable and started
                                // here, so the tip animates whenever it is visible.
                                AnimationDrawable anim = (AnimationDrawable) floatTip.getBackground();
                                anim.start();
                                if (btnFloat != null) {
                                    btnFloat.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // A tap on a docked button only brings it back whole
                                            // and restarts the three-second dock timer; a tap on a
                                            // whole button hides the tip and opens ViewActivity.
                                            if (mAttachType != 0) {
                                                attachFloatRun(0);
                                                attachFloat(3000);
                                            } else {
                                                closeFloatTip();
                                                startActivity(new Intent(mParam.mContext, ViewActivity.class));
                                            }

                                        }
                                    });
                                }
                            }

                            @Override
                            public void dragEnd(View view) {
                                // After a drag, the button docks if it still touches a screen edge
                                // three seconds later.
                                attachFloat(3000);
                            }

                            @Override
                            public void dismiss() {
                                // Clearing the view makes pending dock checks and
                                // setFloatVisibility do nothing. Setting the tip flag to true also
                                // blocks docking, and a new float starts undocked.
                                mFloatMain = null;
                                mFloatTip = true;
                                mAttachType = 0;
                            }

                            @Override
                            public void drag(View view, MotionEvent motionEvent) {
                                // While the finger moves the button is shown whole and the latest
                                // pending dock check is dropped, so it cannot dock mid-drag.
                                attachFloatRun(0);
                                if (mRunnable != null) {
                                    mHandler.removeCallbacks(mRunnable);
                                    mRunnable = null;
                                }

                            }

                            @Override
                            public void touchEvent(View view, MotionEvent motionEvent) {

                            }

                            @Override
                            public void hide(View view) {

                            }

                            @Override
                            public void show(View view) {

                            }
                        })
                        .show();
            }
        });

        // Scheduled at once, while the float is still being built on the UI thread; the check does
        // nothing if the view is not ready by then or while mFloatTip is true, which is the
        // starting value.
        attachFloat(1000);
    }

    /**
     * Bound to the looper of the thread that first builds the SDK instance, which is where the
     * dock checks run.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    private FrameLayout mFloatMain = null;
    /**
     * 0 means shown whole, 1 docked on the left edge and 2 docked on the right edge, as set by
     * attachFloatRun.
     */
    private int mAttachType = 0;
    /**
     * True while the tip is visible or no float is up; the dock check returns early while it is
     * true.
     */
    private boolean mFloatTip = true;

    /**
     * Returns early when already in the requested state; otherwise shifts float_bg by half its
     * width and dims it, so a 120 px wide background gets a left margin of -60 and alpha 0.3 for
     * type 1, +60 and 0.3 for type 2, and 0 with full alpha for type 0.
     */
    private void attachFloatRun(final int type) {

        if (mAttachType == type) {
            return;
        }

        ImageView floatBg = mFloatMain.findViewById(R.id.float_bg);
        int offset = 0;
        float alpha = 1.0F;
        if (type == 1) {
            offset = -floatBg.getWidth() / 2;
            alpha = 0.3F;
        } else if (type == 2) {
            offset = floatBg.getWidth() / 2;
            alpha = 0.3F;
        }

        // New params keep the background's current size and change only its left margin.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(floatBg.getWidth(), floatBg.getHeight());
        layoutParams.setMargins(offset, 0, 0, 0);
        floatBg.setLayoutParams(layoutParams);
        floatBg.setAlpha(alpha);

        // Recorded last, so a repeat request for the same state is skipped by the check above.
        mAttachType = type;
    }

    /**
     * Each call replaces mRunnable without removing the earlier post, so drag can cancel only the
     * most recently scheduled check.
     */
    public void attachFloat(long delayMillis) {
        mRunnable = new Runnable() {
            @Override
            public void run() {

                if (mFloatMain != null) {
                    if (mFloatTip) {
                        return;
                    }

                    // The screen width is needed to tell when the button touches the right edge.
                    DisplayMetrics dm = new DisplayMetrics();
                    //获取屏幕信息
                    mParam.mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

                    int[] location = new int[2];
                    mFloatMain.getLocationOnScreen(location);

                    // Docks only on an exact edge contact: x 0 means left, and x plus width equal
                    // to the screen width means right, so on a 1080 px screen a 150 px wide button
                    // docks right only at x 930.
                    if (location[0] == 0) {
                        // This check runs on mHandler's thread, so the layout change is handed to
                        // the UI thread.
                        mParam.mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                attachFloatRun(1);
                            }
                        });
                    } else if (location[0] + mFloatMain.getWidth() == dm.widthPixels) {
                        mParam.mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                attachFloatRun(2);
                            }
                        });
                    }
                }
            }
        };

        mHandler.postDelayed(mRunnable, delayMillis);

    }

    //关闭自动浮标
    public void closeAutoFloat() {

        // Does nothing after setAutoFloat(false), matching showAutoFloat.
        if (!mParam.mAutoFloat) {
            return;
        }

        closeFloat();
    }

    //关闭浮标
    public void closeFloat() {

        mParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EasyFloat.dismiss();
                // The dismiss callback sets this too; docking stays off until closeFloatTip clears
                // it.
                mFloatTip = true;
            }
        });
    }

    //显示浮窗的通知信息
    public void showFloatTip() {

        // Acts only when the tip is hidden: it shows the tip and brings a docked button back
        // whole, and with mFloatTip true again no dock check will move it.
        if (!mFloatTip) {
            mFloatTip = true;
            mFloatMain.findViewById(R.id.float_tip).setVisibility(View.VISIBLE);
            attachFloatRun(0);
        }

    }

    //关闭浮窗的通知信息
    public void closeFloatTip() {

        // Acts only when the tip is showing: it hides the tip and schedules a dock check three
        // seconds later, which can now go ahead because mFloatTip is false.
        if (mFloatTip) {
            mFloatTip = false;
            mFloatMain.findViewById(R.id.float_tip).setVisibility(View.INVISIBLE);

            attachFloat(3000);
        }
    }

    //设置浮窗是否显示
    public void setFloatVisibility(final int visibility) {

        // Does nothing without a float, and changes only the inner view rather than the EasyFloat
        // window.
        if (mFloatMain != null) {
            mParam.mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFloatMain.setVisibility(visibility);
                }
            });
        }
    }

    //实名认证方法
    public void authentication() {

        // Opens the authentication screen only when the saved User_age is below 18, so age 17
        // opens it and 18 does not.
        if (SaveManager.getInstance().User_age < 18) {

            Intent intent = new Intent(mParam.mContext, AuthenticationActivity.class);
            startActivity(intent);
        }
    }

    public void autoAuthentication() {

        // Does nothing after setAutoAuthentication(false); authentication can still be called
        // directly.
        if (!mParam.mAutoAuthentication) {
            return;
        }

        authentication();
    }

    //初始化SDK
    public synchronized void doInit(final Callback callback) {

        //如果已经初始化就直接初始化完毕
        if (mInitState == InitState.INITED) {
            // Already initialized: the callback is answered at once with Normal and never queued.
            if (callback != null) {
                callback.onResult(new Resp.Base().Normal());
            }
            return;
        }

        // A run is in progress, so the callback waits for that run's result instead of starting a
        // second one.
        if (mInitState == InitState.INITING) {
            if (callback != null) {
                mInitCallbackSet.add(callback);
            }
        } else if (mInitState == InitState.NONE) {
            if (callback != null) {
                mInitCallbackSet.add(callback);
            }
            // Set before the threads start, so doInit calls arriving meanwhile are queued rather
            // than starting another run.
            mInitState = InitState.INITING;
            // 1.判断线是否为新疆线
            checkXJIP(new Callback() {
                @Override
                public void onResult(Resp.Base value) {

                    // Set before the pns key fetch starts, so a doInit call arriving during that
                    // fetch is answered at once while queued callbacks still wait for
                    // onInitCallback.
                    if (value.OK()) {
                        mInitState = InitState.INITED;
                    }

                    //2.获取App各个渠道的pnsKey和是否认证
                    getAppPnsKey(new Callback() {
                        @Override
                        public void onResult(Resp.Base value) {
                            onInitCallback(value);
                        }
                    });
                }
            });
        }

    }


    /**
     * Raw addiction value from the app info response; getAddiction treats 2 as switched on.
     */
    private int mAddiction;
    /**
     * Key for the phone auth helper; stays null until getAppPnsKey succeeds, and phoneLogin
     * refuses to start without it.
     */
    private String mPnsKey;

    /**
     * Requests URL_APP_INFO with the app id on a new thread; the fields are kept only on an OK
     * response, yet the callback gets Normal either way, so a failed fetch shows up later as
     * phoneLogin's Error(3).
     */
    public void getAppPnsKey(final Callback callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                Map<String, String> param = new HashMap<>();
                param.put("id", mParam.mId + "");

                Resp.PnsKeyResp resp = Http.getJson(ConfigManager.getInstance().getConfigData().URL_APP_INFO,
                        param, null, Resp.PnsKeyResp.class);

                if (resp != null && resp.OK()) {
                    mPnsKey = resp.data.pns_key;
                    mAddiction = resp.data.addiction;
                }
                callback.onResult(new Resp.Base().Normal());
            }
        }).start();
    }

    /**
     * Fetches the line flag on a new thread; only code 1 with data 1 marks the line as XJIP, any
     * other outcome saves false, and the flag is saved in both cases before the callback gets
     * Normal.
     */
    public void checkXJIP(final Callback callback) {
        //获取线路
        new Thread(new Runnable() {
            @Override
            public void run() {

                Resp.XJIPResp resp = Http.getJson(ConfigManager.getInstance().getConfigData().URL_XJIP, Resp.XJIPResp.class);

                if (resp != null && resp.code == 1) {

                    SaveManager.getInstance().SDK_IsXJIP = resp.data == 1;
                    SaveManager.getInstance().save();

                } else {
                    //失败
                    SaveManager.getInstance().SDK_IsXJIP = false;
                    SaveManager.getInstance().save();
                }

                // Only an empty language is replaced, so a value from initParam or an earlier
                // setLanguage is kept.
                if (mParam.mLanguage.equals("")) {
                    mParam.mLanguage = SaveManager.getInstance().SDK_IsXJIP ? "ug" : "cn";
                }

                callback.onResult(new Resp.Base().Normal());

            }
        }).start();

    }

    public Activity getActivity() {
        return mParam.mContext;
    }

    public int getAppID() {

        return mParam.mId;
    }

    public boolean isXJIP() {

        return SaveManager.getInstance().SDK_IsXJIP;

    }

    /**
     * True only when the fetched addiction value is 2 and the saved line flag is also set.
     */
    public boolean getAddiction() {

        return (mAddiction == 2 && isXJIP());
    }


    /**
     * Passes the result through unchanged, telling the web layer about the user change first when
     * it succeeded.
     */
    public void login(final Callback callback) {

        User.getInstance().login(new Callback() {
            @Override
            public void onResult(Resp.Base value) {

                if (value.OK()) {
                    NativeManager.Ins().notice(WEB_NATIVE, "onUserChange");
                }
                callback.onResult(value);
            }
        });

    }

    /**
     * Same flow as login: on success the web layer gets onUserChange before the caller's callback
     * runs.
     */
    public void loginOut(final Callback callback) {

        User.getInstance().loginOut(new Callback() {
            @Override
            public void onResult(Resp.Base value) {

                if (value.OK()) {
                    NativeManager.Ins().notice(WEB_NATIVE, "onUserChange");
                }
                callback.onResult(value);

            }
        });
    }

    /**
     * Hands out a new SaveData filled by cloneBy from SaveManager's current values rather than the
     * SaveManager itself.
     */
    public SaveData getUser() {

        SaveData saveData = new SaveData();

        return saveData.cloneBy(SaveManager.getInstance());
    }

    /**
     * Holds the caller's list as given, so setTaskName and setTaskAvailable change the caller's
     * task objects.
     */
    private List<task> mTask = null;

    /**
     * Replacing the list notifies the web layer and then shows the float tip if it is hidden.
     */
    public void setTask(List<task> listTask) {
        mTask = listTask;
        NativeManager.Ins().notice(WEB_NATIVE, "onTaskChange");


        showFloatTip();
    }

    public List<task> getTask() {
        return mTask;
    }

    public void setTaskName(int index, List<String> listName) {

        // A null list or an out-of-range index is ignored silently; with 3 tasks, index 3 or -1
        // does nothing.
        if (mTask != null && mTask.size() > index && index >= 0) {
            mTask.get(index).name = listName;
            NativeManager.Ins().notice(WEB_NATIVE, "onTaskChange");
        }
    }

    public void setTaskAvailable(int index) {

        // Same bounds rule as setTaskName; on success it also shows the float tip.
        if (mTask != null && mTask.size() > index && index >= 0) {
            mTask.get(index).available = true;
            NativeManager.Ins().notice(WEB_NATIVE, "onTaskChange");

            showFloatTip();
        }
    }


    /**
     * Both advert calls delegate to User with the typed callback unchanged.
     */
    public void getAdvertKey(int type, final Callback<Resp.AdvertUploadResp> callback) {

        User.getInstance().getAdvertKey(type, callback);
    }

    public void uploadAdvertKey(int type, String key, final Callback<Resp.AdvertUploadResp> callback) {
        User.getInstance().uploadAdvertKey(type, key, callback);
    }


    /**
     * Overrides the stored language and passes the new code to the web layer with onLangChange.
     */
    public void setLanguage(String lang) {

        mParam.mLanguage = lang;

        NativeManager.Ins().notice(WEB_NATIVE, "onLangChange", lang);
    }


    public String getLanguage(){
        return mParam.mLanguage;
    }


    //一键登录
    public void phoneLogin(final Callback callback) {

        // Without a fetched pns key the call fails at once with Error(3) and no auth helper is
        // built.
        if (mPnsKey == null || mPnsKey.length() == 0) {
            callback.onResult(new Resp.BagResp().Error(3));
            return;
        }

        phoneSdkInit(mPnsKey, callback);

        // The helper has to exist before BaseUIConfig.init receives it, and oneKeyLogin then uses
        // both.
        mUIConfig = BaseUIConfig.init(mUIType, mParam.mContext, mPhoneNumberAuthHelper);

        oneKeyLogin();
    }

    /**
     * Uses the helper created by phoneLogin, so phoneLogin has to have run first.
     */
    public void quitLoginPage() {
        mPhoneNumberAuthHelper.quitLoginPage();

    }

    //token结果监听器
    private TokenResultListener mTokenResultListener;

    //秒验实例
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;

    /**
     * 初始化
     */
    private void phoneSdkInit(String pnsKey, final Callback callback) {
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(final String ret) {
                hideLoadingDialog();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    // Code 600001 is only logged; the callback fires for code 600000, with the
                    // token placed in the result's msg.
                    if ("600001".equals(tokenRet.getCode())) {
                        Log.i("TAG", "拉起授权页成功：" + ret);
                    }
                    if ("600000".equals(tokenRet.getCode())) {
                        Log.i("TAG", "获取token成功");
                        Resp.Base resp = new Resp.Base().Normal();
                        resp.msg = tokenRet.getToken();

                        callback.onResult(resp);

                        // The listener is detached once a token is delivered, so later events do
                        // not reach this callback.
                        mPhoneNumberAuthHelper.setAuthListener(null);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(final String ret) {
                Log.e("SDK", "获取token失败：" + ret);
                hideLoadingDialog();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    // Failure code 700000 maps to Error(1) and any other code to Error(2); if the
                    // payload cannot be parsed, the exception is printed and the callback is not
                    // called.
                    if ("700000".equals(tokenRet.getCode())) {

                        hideLoadingDialog();

                        callback.onResult(new Resp.BagResp().Error(1));
                    } else {

                        callback.onResult(new Resp.BagResp().Error(2));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Detached after every failure, whether or not the payload parsed.
                mPhoneNumberAuthHelper.setAuthListener(null);

            }
        };

        // The helper is built with the listener, then given the pns key; it is kept for the token
        // request and quitLoginPage.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(mParam.mContext, mTokenResultListener);
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);

        mPhoneNumberAuthHelper.setAuthSDKInfo(pnsKey);
    }


    //等待的提示框
    private ProgressDialog mProgressDialog;

    /**
     * Reuses one ProgressDialog, created on first use, and updates its message each time it is
     * shown.
     */
    private void showLoadingDialog(final String msg) {
        mParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(mParam.mContext);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                }

                mProgressDialog.setMessage(msg);
                mProgressDialog.setCancelable(true);
                mProgressDialog.show();
            }
        });

    }


    /**
     * Does nothing if no dialog has been created yet.
     */
    private void hideLoadingDialog() {

        mParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });

    }

    private int mUIType;
    private BaseUIConfig mUIConfig;

    /**
     * Checks the environment, applies the page configuration, then asks for the token; results
     * arrive through mTokenResultListener.
     */
    private void oneKeyLogin() {

        // Timeout in milliseconds handed to getLoginToken.
        int TIMEOUT = 5000;

        mPhoneNumberAuthHelper.checkEnvAvailable();
        mUIConfig.configAuthPage();
        getLoginToken(TIMEOUT);
    }

    /**
     * 拉起授权页
     */
    private void getLoginToken(int timeOut) {
        // Shown before the request is issued; both token callbacks hide it.
        showLoadingDialog("正在唤起授权页");
        // Request made with the stored Activity and the given timeout.
        mPhoneNumberAuthHelper.getLoginToken(mParam.mContext, timeOut);
    }


}
