/*
 * Checks the floating button that appears after login, the user-centre page ViewActivity and the
 * web page CustomWebViewActivity. It reads what the SDK sends to their web views through the last
 * JavaScript they ran, and what it exposes through the Native bridge. The DebugWebView shadow
 * records whether web debugging was turned on. packageReceivers counts package-added receivers,
 * which shows that pages register once and unregister when they go away. Tasks are followed from
 * SDK.setTask to the page and to the float's tip.
 */
package com.telvitor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.telvitor.sdk.activity.CustomWebViewActivity;
import com.telvitor.sdk.activity.ViewActivity;
import com.telvitor.sdk.config.ConfigManager;
import com.telvitor.sdk.task.task;
import com.telvitor.sdk.webNative.Native;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Installs DebugWebView for every test in this class, so setWebContentsDebuggingEnabled lands in
 * the static flag.
 */
@Config(shadows = UserCentreTest.DebugWebView.class)
public class UserCentreTest extends SdkTestBase {

    /** Keeps whether web debugging was turned on. */
    @Implements(WebView.class)
    public static class DebugWebView extends ShadowWebView {
        /**
         * Static, so it carries over between pages; the debugging test resets it before each page.
         */
        static boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    /**
     * Looks the view up in the game activity, and returns null once the float has been closed.
     */
    View floatView(int id) {
        return game.findViewById(id);
    }

    static String lastScript(Activity page, int web) {
        // The script that the page's web view with this id ran last, which is where the SDK's
        // events to the page show up.
        return shadowOf((WebView) page.findViewById(web)).getLastEvaluatedJavascript();
    }

    void drag(float toX) {
        // The touch events go to the float's parent container, which handles the drag.
        View main = (View) floatView(R.id.float_main).getParent();
        int[] at = new int[2];
        main.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // Press 5 px inside its top-left corner, move to toX and 50 px lower, and release there;
        // all three events share one timestamp.
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, at[1] + 50, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, at[1] + 50, 0));
    }

    @Test
    public void theFloatShowsAfterLoginDocksAtTheEdgesAndOpensTheUserCentre() {
        logIn();
        shadowOf(game).clearNextStartedActivities();
        View bg = floatView(R.id.float_bg);
        assertEquals(View.VISIBLE, floatView(R.id.float_main).getVisibility());

        floatView(R.id.float_button).performClick();
        assertEquals(ViewActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // Opening the user centre hides the tip, and after 3000 ms idle the background fades to
        // alpha 0.3.
        assertEquals(View.INVISIBLE, floatView(R.id.float_tip).getVisibility());
        passTime(3000);
        assertEquals(0.3f, bg.getAlpha(), 0.01f);

        // A tap on the faded float brings alpha back to 1 and opens nothing.
        floatView(R.id.float_button).performClick();
        assertEquals(1f, bg.getAlpha(), 0.01f);
        assertNull(shadowOf(game).getNextStartedActivity());

        // Released 10 px from the right edge, the float docks so its right side meets the screen
        // width, then fades again after 3000 ms.
        drag(game.getResources().getDisplayMetrics().widthPixels - 10);
        assertEquals(1f, bg.getAlpha(), 0.01f);
        int[] at = new int[2];
        floatView(R.id.float_main).getLocationOnScreen(at);
        assertEquals(game.getResources().getDisplayMetrics().widthPixels, at[0] + floatView(R.id.float_main).getWidth());
        passTime(3000);
        assertEquals(0.3f, bg.getAlpha(), 0.01f);

        SDK.getInstance().setFloatVisibility(View.GONE);
        // Visibility changes and closing are posted to the main looper, so passTime(0) runs them
        // before the checks.
        passTime(0);
        assertEquals(View.GONE, floatView(R.id.float_main).getVisibility());
        SDK.getInstance().closeFloat();
        passTime(0);
        assertNull(floatView(R.id.float_main));
    }

    @Test
    public void withoutAutoFloatOnlyTheGameShowsIt() {
        // With autoFloat off, showAutoFloat shows nothing, while an explicit showFloat does.
        init(new SDK.initParam().setAutoFloat(false));
        SDK.getInstance().showAutoFloat();
        passTime(0);
        assertNull(floatView(R.id.float_main));
        SDK.getInstance().showFloat();
        passTime(0);
        assertNotNull(floatView(R.id.float_main));
    }

    /**
     * Counts the application's registered receivers whose filter has ACTION_PACKAGE_ADDED.
     */
    static long packageReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction(Intent.ACTION_PACKAGE_ADDED)).count();
    }

    @Test
    public void theUserCentrePageHearsTheSdkAndComesBackAsItWas() throws Exception {
        logIn();
        ActivityController<ViewActivity> controller = Robolectric.buildActivity(ViewActivity.class).setup();
        ViewActivity page = controller.get();
        WebView web = page.findViewById(R.id.web);
        // The page loads H5_LAUNCH, and the bridge registered under SDK.WEB_NATIVE reports the
        // logged-in phone.
        assertEquals(ConfigManager.getInstance().getConfigData().H5_LAUNCH, shadowOf(web).getLastLoadedUrl());
        Native bridge = (Native) shadowOf(web).getJavascriptInterface(SDK.WEB_NATIVE);
        assertEquals(PHONE, new JSONObject(bridge.getUser()).getString("phone"));

        // A language change reaches the page as onLangChange with the quoted code, and the bridge
        // reports the new value.
        SDK.getInstance().setLanguage("ug");
        passTime(0);
        assertEquals("window.onLangChange && window.onLangChange(\"ug\")", lastScript(page, R.id.web));
        assertEquals("ug", bridge.getLanguage());
        SDK.getInstance().loginOut(new Resp0<>());
        passTime(0);
        assertTrue(lastScript(page, R.id.web).startsWith("window.onUserChange"));

        // Closing the page sends onAppHide, and coming back after stop and restart sends
        // onAppShow.
        page.findViewById(R.id.close).performClick();
        passTime(0);
        assertTrue(lastScript(page, R.id.web).startsWith("window.onAppHide"));
        controller.stop().restart();
        passTime(0);
        assertTrue(lastScript(page, R.id.web).startsWith("window.onAppShow"));

        assertEquals(1, packageReceivers());
        // A package broadcast is passed on as onAppChange with a JSON of the action and the
        // package name taken from the URI.
        page.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app")));
        passTime(0);
        assertEquals("window.onAppChange && window.onAppChange({\"action\":\"android.intent.action.PACKAGE_ADDED\",\"packageName\":\"com.example.app\"})",
                lastScript(page, R.id.web));

        // The system recreates the page: the old one lets its receiver and web view go.
        controller.recreate();
        // After recreate the count is still 1, so the old page's receiver went away as the new one
        // came in, and the old web view was destroyed.
        assertEquals(1, packageReceivers());
        assertTrue(shadowOf(web).wasDestroyCalled());
        SDK.getInstance().setLanguage("cn");
    }

    @Test
    public void volumeUpUpDownDownTurnsOnWebDebuggingOnBothPages() {
        init(new SDK.initParam());
        // The same key check runs on both page types.
        Intent custom = new Intent(game, CustomWebViewActivity.class).putExtra("url", "https://cdn1.gameportal.example/a.html");
        for (Activity page : new Activity[]{Robolectric.buildActivity(ViewActivity.class).setup().get(),
                Robolectric.buildActivity(CustomWebViewActivity.class, custom).setup().get()}) {
            DebugWebView.debugging = false;
            // Down, up, up, up, down leaves debugging off; one more down makes the last four
            // presses up, up, down, down, which turns it on.
            for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP,
                    KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
                page.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            }
            assertFalse(DebugWebView.debugging);
            page.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            assertTrue(DebugWebView.debugging);
        }
    }

    @Test
    public void aWebPageOpensItsUrlWithTheGivenCloseAndOrientation() {
        init(new SDK.initParam());
        // close=false hides the webback button, and orientation 0 is requested for the page.
        Intent intent = new Intent(game, CustomWebViewActivity.class)
                .putExtra("url", "https://cdn1.gameportal.example/b.html").putExtra("close", false).putExtra("orientation", 0);
        ActivityController<CustomWebViewActivity> controller = Robolectric.buildActivity(CustomWebViewActivity.class, intent).setup();
        CustomWebViewActivity page = controller.get();
        WebView web = page.findViewById(R.id.webView);

        assertEquals("https://cdn1.gameportal.example/b.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.webback).getVisibility());
        assertEquals(0, page.getRequestedOrientation());
        // Back is consumed and forwarded to the page as onKeyDown(4), 4 being KEYCODE_BACK.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        passTime(0);
        assertEquals("window.onKeyDown && window.onKeyDown(4)", lastScript(page, R.id.webView));
        // Removals are forwarded too, not only additions.
        page.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.app")));
        passTime(0);
        assertTrue(lastScript(page, R.id.webView).contains("PACKAGE_REMOVED"));

        // Back tapped twice quickly: the page ends, and lets go of what it holds once.
        page.findViewById(R.id.webback).performClick();
        page.findViewById(R.id.webback).performClick();
        assertTrue(page.isFinishing());
        // Destroy frees the web view and unregisters the receiver, leaving the count at 0.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertEquals(0, packageReceivers());
    }

    @Test
    public void tasksAreHandedToThePageAndTheFloatTip() throws Exception {
        logIn();
        // The float is tapped before any tasks are set, then the user-centre page is built by
        // hand.
        floatView(R.id.float_button).performClick();
        ViewActivity page = Robolectric.buildActivity(ViewActivity.class).setup().get();
        List<task> tasks = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            tasks.add(new task());
        }

        // getTask returns the very list that was given, and giving tasks shows the float's tip.
        SDK.getInstance().setTask(tasks);
        assertSame(tasks, SDK.getInstance().getTask());
        assertEquals(View.VISIBLE, floatView(R.id.float_tip).getVisibility());
        // Index 1 is the second task. Indexes 2 and -1 fall outside the two-task list, and the
        // calls return without throwing.
        SDK.getInstance().setTaskName(1, Arrays.asList("Win", "once"));
        SDK.getInstance().setTaskAvailable(1);
        SDK.getInstance().setTaskAvailable(2);
        SDK.getInstance().setTaskName(-1, Arrays.asList("ignored"));
        passTime(0);

        // The page gets onTaskChange, and the bridge's task JSON shows only the second task
        // available, with its name.
        assertEquals("window.onTaskChange && window.onTaskChange()", lastScript(page, R.id.web));
        Native bridge = (Native) shadowOf((WebView) page.findViewById(R.id.web)).getJavascriptInterface(SDK.WEB_NATIVE);
        JSONArray seen = new JSONArray(bridge.getTask());
        assertFalse(seen.getJSONObject(0).getBoolean("available"));
        assertTrue(seen.getJSONObject(1).getBoolean("available"));
        assertEquals("Win", seen.getJSONObject(1).getJSONArray("name").getString(0));
    }
}
