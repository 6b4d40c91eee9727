/*
 * Hosts a UIWeb page driven by a Native from NativeManager and forwards app events to it: package
 * add, replace and remove broadcasts as "onAppChange", the close button as "onAppHide", a restart
 * as "onAppShow", and each key press as "onKeyDown". The Native and the package receiver are both
 * set up in onCreate and released together in onDestroy. A volume key sequence switches on
 * debugging for the Native.
 */
package com.telvitor.sdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.telvitor.sdk.R;
import com.telvitor.sdk.SDK;
import com.telvitor.sdk.config.ConfigManager;
import com.telvitor.sdk.webNative.Native;
import com.telvitor.sdk.webNative.NativeManager;
import com.telvitor.sdk.webNative.UIWeb;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewActivity extends Activity {
    public static final String TAG = "ViewActivity";

    private Native _native;
    /**
     * Start, in milliseconds, of the current two-second window for the debug key sequence.
     */
    private long _debug_time;
    /**
     * Progress through the sequence, from 0 up to 4.
     */
    private int _debug_count;
    /**
     * Sends the broadcast action and the package name to the page; for data
     * "package:com.example.app" the scheme-specific part is "com.example.app". Nothing is sent
     * while _native is null.
     */
    private BroadcastReceiver _installAppBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && _native != null){
                String packageName = intent.getData().getSchemeSpecificPart();
                String action = intent.getAction();
                try {
                    JSONObject jso = new JSONObject();
                    jso.put("action", action);
                    jso.put("packageName", packageName);
                    NativeManager.Ins().notice(_native, "onAppChange", jso);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        UIWeb web = findViewById(R.id.web);
        Button close = findViewById(R.id.close);
        // The Native ties this activity and the web view to the SDK.WEB_NATIVE name and the
        // configured H5 launch value.
        _native = NativeManager.Ins().newNative(this, web, SDK.WEB_NATIVE, ConfigManager.getInstance().getConfigData().H5_LAUNCH);

        // Registered after _native is assigned, so package broadcasts have a Native to reach.
        registerInstallAppBroadcastReceiver();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is told first; the activity is only moved to the back, not finished, so
                // returning to it triggers onRestart and "onAppShow".
                NativeManager.Ins().notice(_native, "onAppHide");
                moveTaskToBack(true);
            }
        });
    }

    private void registerInstallAppBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, and a filter with no data scheme matches
        // only intents without data, so this scheme is needed for any of the three actions to
        // arrive.
        filter.addDataScheme("package");
        registerReceiver(_installAppBroadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Teardown happens here, so a page that the system destroys or recreates is released too:
        // the receiver is unregistered, then the Native is removed from the manager before it is
        // finished.
        unregisterReceiver(_installAppBroadcastReceiver);
        NativeManager.Ins().removeNative(_native);
        _native.finish();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NativeManager.Ins().notice(_native, "onAppShow");
        Log.d(TAG, "onRestart: ");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up twice then volume down twice within two seconds enables debugging
        long time = System.currentTimeMillis();
        // More than 2000 ms after the window began, a new window starts at this key and progress
        // resets.
        if (_debug_time < time - 2000) {
            _debug_time = time;
            _debug_count = 0;
        }

        // Volume up counts only for the first two steps and volume down only after them: up, up,
        // down, down reaches 4, while a down before two ups, or a third up, is ignored.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (_debug_count < 2) {
                _debug_count ++;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (_debug_count >= 2) {
                _debug_count ++;
            }
        }

        // Resetting the time to 0 makes the next key press open a fresh window.
        if (_debug_count >= 4){
            _debug_time = 0;
            _debug_count = 0;
            NativeManager.Ins().enableDebug(_native);
        }

        // Every key, including Back and the volume keys used for debugging, is passed to the page
        // before the default handling runs.
        NativeManager.Ins().notice(_native, "onKeyDown", keyCode);
        return  super.onKeyDown(keyCode, event);
    }
}
