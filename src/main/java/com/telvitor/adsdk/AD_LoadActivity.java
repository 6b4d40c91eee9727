/*
 * Shows the loading layout and registers itself with SDK.getManger() so the manager can finish it
 * later. It is landscape for Horizontal and portrait for any other orientation.
 */
package com.telvitor.adsdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.telvitor.sdk.R;

/**
 * The loading screen: a spinner until SDK.closeLoad finishes it.
 */
public class AD_LoadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDK sdk = SDK.getManger();
        sdk.setLoadActivity(this);
        setRequestedOrientation(sdk.getOrientation() == SDK.Orientation.Horizontal
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.ad_load);
    }
}
