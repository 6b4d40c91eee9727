/*
 * Full-screen player for the advert held by SDK.getManger(). It registers itself with the manager,
 * sets the orientation, starts the video and routes a tap on the video or on the action button to
 * onADClick. The close button and Back both go through close, which reports the milliseconds since
 * onCreate to onPlayResult once and then finishes.
 */
package com.telvitor.adsdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.telvitor.sdk.R;

/**
 * Plays the ad that SDK.showAdvert set, full screen. A tap on the ad's button or on the video runs the
 * ad's click; closing reports the time watched in milliseconds.
 */
public class AD_PlayActivity extends Activity {

    private long mStartTime;
    /**
     * Guards onPlayResult, so that a close click followed by Back reports only one time.
     */
    private boolean mReported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SDK sdk = SDK.getManger();
        sdk.setPlayActivity(this);
        setRequestedOrientation(sdk.getOrientation() == SDK.Orientation.Horizontal
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.ad_play);

        SDK.ADInfo info = sdk.getAdInfo();
        VideoView video = findViewById(R.id.ad_video);
        video.setVideoURI(Uri.parse(info.getVideo()));
        video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    sdk.onADClick();
                }
                // Returning true consumes every touch event. Only ACTION_UP counts as a click, so
                // one tap calls onADClick once.
                return true;
            }
        });
        video.start();

        Button action = findViewById(R.id.ad_action);
        action.setText(info.getName() + "  " + info.getCharacteristic());
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sdk.onADClick();
            }
        });
        findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Taken after setup, so the watch time counts from here. elapsedRealtime keeps counting
        // through deep sleep and ignores wall-clock changes.
        mStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        if (!mReported) {
            mReported = true;
            // The difference is cast to int, so a 4900 ms watch reports 4900.
            SDK.getManger().onPlayResult((int) (SystemClock.elapsedRealtime() - mStartTime));
        }
        finish();
    }
}
