/*
 * Hosts a UIWeb page in a full-screen activity, tied to a Native bridge that NativeManager creates
 * in onCreate and that onDestroy tears down. The starting intent supplies the page URL, whether
 * the on-screen back button is shown, and the screen orientation. Package install, replace and
 * remove broadcasts and every key press are forwarded to the page through NativeManager.notice. A
 * volume-key sequence also enables debugging on the bridge. The system back key is consumed, so
 * only the on-screen button, when visible, closes the activity.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.telvitor.sdk.R;
import com.telvitor.sdk.webNative.Native;
import com.telvitor.sdk.webNative.NativeManager;
import com.telvitor.sdk.webNative.UIWeb;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebViewActivity extends Activity {

    private Button mWebBack;
    private UIWeb mWebView;
    private Native mNative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Unlike the authentication screen, this also sets SYSTEM_UI_FLAG_FULLSCREEN to hide the
        // status bar, and colours the bar white where API 21 allows.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.WHITE);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_web);

        // With the extras missing, url is null, close defaults to true and orientation defaults to
        // 1, which is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
        final String url = getIntent().getStringExtra("url");
        final boolean closeable = getIntent().getBooleanExtra("close", true);
        setRequestedOrientation(getIntent().getIntExtra("orientation", 1));

        mWebView = findViewById(R.id.webView);
        // The id is the current time in milliseconds followed by the URL. For example, time 1000
        // and url "page" give "1000page", and a null url gives "1000null".
        mNative = NativeManager.Ins().newNative(this, mWebView, System.currentTimeMillis() + url, url);
        mWebBack = this.findViewById(R.id.webback);
        mWebBack.setVisibility(closeable ? View.VISIBLE : View.INVISIBLE);
        mWebBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        registerInstallAppBroadcastReceiver();

    }

    /**
     * Fires for each matching package broadcast while registered, but does nothing until mNative
     * has been created.
     */
    private BroadcastReceiver mInstallAppBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && mNative != null) {
                // For a "package:" URI, the scheme-specific part is the package name, and the
                // filter admits only that scheme; the page receives it with the action under
                // "onAppChange".
                String packageName = intent.getData().getSchemeSpecificPart();
                String action = intent.getAction();
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("action", action);
                    obj.put("packageName", packageName);
                    NativeManager.Ins().notice(mNative, "onAppChange", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void registerInstallAppBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // This must stay paired with the unregisterReceiver call in onDestroy, or the receiver
        // outlives the activity.
        this.registerReceiver(mInstallAppBroadcastReceiver, filter);
    }


    @Override
    protected void onDestroy() {
        // Releases what onCreate registered, once, however the activity ends. The bridge is
        // removed from the manager before it is finished.
        unregisterReceiver(mInstallAppBroadcastReceiver);
        NativeManager.Ins().removeNative(mNative);
        mNative.finish();
        super.onDestroy();
    }

    /**
     * Start of the current 2-second window, and progress through the debug key sequence, counted
     * from 0 to 4.
     */
    private long _debug_time;
    private int _debug_count;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume up twice, then volume down twice within 2 seconds enables debugging
        long now = System.currentTimeMillis();
        // The window is fixed from the first key after it expires, not sliding. Any key pressed
        // more than 2000 ms after the window start resets the count to 0.
        if (_debug_time < now - 2000) {
            _debug_time = now;
            _debug_count = 0;
        }
        // Up counts only while the count is below 2, and down counts only once it has reached 2.
        // Up, up, down, down gives 1, 2, 3, 4; extra ups stay at 2 and early downs are ignored.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (_debug_count < 2) {
                _debug_count++;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (_debug_count >= 2) {
                _debug_count++;
            }
        }

        // Clearing both values means four fresh presses are needed before debugging is enabled
        // again.
        if (_debug_count >= 4) {
            _debug_time = 0;
            _debug_count = 0;
            NativeManager.Ins().enableDebug(mNative);
        }
        // Every key code is forwarded after the debug check, including volume keys and back, even
        // though back is then consumed.
        NativeManager.Ins().notice(mNative, "onKeyDown", keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
