/*
 * Robolectric tests of the advert screens on top of SdkTestBase's game activity and its helpers
 * started, passTime and await. Each test initializes SDK.getManger() on the game and shows an
 * advert or the loading screen. It then drives the started activity and checks the intents it
 * fires or the SDKPlayCallback outcomes gathered in results. advert fixes every detail except
 * operate and its value, with a five-second effective time, so watch times around five seconds
 * decide between fail and success.
 */
package com.telvitor.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.VideoView;

import com.telvitor.sdk.R;
import com.telvitor.sdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdSdkTest extends SdkTestBase {

    /**
     * Outcomes are kept in arrival order, so the indexes in the assertions follow the order of the
     * plays.
     */
    final List<String> results = new ArrayList<>();

    final SDK.SDKPlayCallback callback = new SDK.SDKPlayCallback() {
        @Override
        public void success() {
            results.add("success");
        }

        @Override
        public void fail(int time) {
            results.add("fail " + time);
        }
    };

    /**
     * ADInfo is an inner class of SDK, so it is created through the manager instance. The operate
     * values used are link, open_app and download, each with the value a click acts on.
     */
    SDK.ADInfo advert(String operate, String value) {
        SDK.ADInfo info = SDK.getManger().new ADInfo();
        info.setName("Puzzle");
        info.setCharacteristic("Free");
        info.setVideo("https://api.adservice.example/media/ad101.mp4");
        info.setEffective_time(5);
        info.setOperate(operate);
        info.setOperate_value(value);
        info.setPackage_name("com.example.puzzle");
        info.setVersion("1.0");
        return info;
    }

    /**
     * init runs before every showAdvert so that each play is set up on the game activity. The
     * screen returned is the AD_PlayActivity the game started.
     */
    AD_PlayActivity play(SDK.ADInfo info, SDK.Orientation orientation) {
        SDK.getManger().init(game);
        SDK.getManger().showAdvert(info, orientation, callback);
        return started(game, AD_PlayActivity.class);
    }

    @Test
    public void closingTheVideoReportsTheTimeWatchedAgainstTheEffectiveTime() {
        AD_PlayActivity screen = play(advert("link", "https://shop.example/"), SDK.Orientation.Horizontal);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        VideoView video = screen.findViewById(R.id.ad_video);
        assertEquals("https://api.adservice.example/media/ad101.mp4", shadowOf(video).getVideoURIString());
        assertEquals("Puzzle  Free", ((Button) screen.findViewById(R.id.ad_action)).getText().toString());
        // 4900 ms is below the five-second effective time, so this close should record a fail. The
        // regex on the first result accepts 49xx, allowing for a few extra milliseconds of run
        // time.
        passTime(4900);
        screen.findViewById(R.id.ad_close).performClick();
        assertTrue(screen.isFinishing());

        AD_PlayActivity again = play(advert("link", "https://shop.example/"), SDK.Orientation.Vertical);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, again.getRequestedOrientation());
        // Exactly 5000 ms is expected to give success, so reaching the effective time exactly
        // counts as watched.
        passTime(5000);
        again.onBackPressed();
        assertTrue(results.get(0).matches("fail 49\\d\\d"));
        assertEquals("success", results.get(1));
    }

    @Test
    public void theLoadingScreenStaysUntilClosed() {
        SDK.getManger().init(game);
        SDK.getManger().showLoad(SDK.Orientation.Horizontal);
        AD_LoadActivity load = started(game, AD_LoadActivity.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, load.getRequestedOrientation());
        // closeLoad finishes the screen that registered itself with the manager in onCreate.
        SDK.getManger().closeLoad();
        assertTrue(load.isFinishing());
    }

    @Test
    public void aClickOpensTheLinkOrTheInstalledApp() {
        AD_PlayActivity screen = play(advert("link", "https://shop.example/item"), SDK.Orientation.Vertical);
        screen.findViewById(R.id.ad_action).performClick();
        Intent link = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://shop.example/item", link.getDataString());

        play(advert("open_app", "com.example.other"), SDK.Orientation.Vertical).findViewById(R.id.ad_action).performClick();
        // With the package not yet installed, an open_app click starts nothing.
        assertNull(shadowOf(game).getNextStartedActivity());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.other";
        // The package is installed and a launcher resolve entry is added for it, so that its
        // launch intent can resolve to an activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.other");
        android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
        resolve.activityInfo = new android.content.pm.ActivityInfo();
        resolve.activityInfo.packageName = "com.example.other";
        resolve.activityInfo.name = "com.example.other.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, resolve);
        // A raw ACTION_UP dispatched on the video triggers the same click path as the button.
        play(advert("open_app", "com.example.other"), SDK.Orientation.Vertical).findViewById(R.id.ad_video)
                .dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("com.example.other", shadowOf(game).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aDownloadClickSavesTheApkAndHandsItToTheInstaller() {
        // setDownloadDialog(true) is set before the play. The click's work completes later, so the
        // test awaits the installer intent.
        SDK.getManger().setDownloadDialog(true);
        AD_PlayActivity screen = play(advert("download", "https://api.adservice.example/media/com.example.puzzle_1.0.apk"),
                SDK.Orientation.Vertical);
        screen.findViewById(R.id.ad_action).performClick();
        await(() -> shadowOf(game).peekNextStartedActivity() != null);

        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is handed over as a content URI from the SDK's FileProvider, under
        // files/ad_sdk/apk.
        assertEquals("content://com.telvitor.sdk.FileProvider/files/ad_sdk/apk/com.example.puzzle_1.0.apk", install.getDataString());
        // The saved file must be 256 × 1024 = 262144 bytes, so a partial write fails the test.
        assertEquals(256 * 1024, new File(game.getFilesDir(), "ad_sdk/apk/com.example.puzzle_1.0.apk").length());
    }
}
