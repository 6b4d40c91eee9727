/*
 * Checks SDK.init as a game calls it: started through SdkTestBase's init helper or called directly
 * without it. The tests cover the download service it starts, how it picks the language, the error
 * for a missing context, and how callbacks behave when init is called again while one is still
 * running. StubServer.region is reset to 0 before each test, so the defaults seen here come from
 * region 0.
 */
package com.telvitor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telvitor.sdk.download.DownloadManager;
import com.telvitor.sdk.save.SaveManager;
import com.telvitor.sdk.utils.Resp;

import org.junit.Test;

import stub.StubServer;

public class InitTest extends SdkTestBase {

    @Test
    public void initStartsTheDownloadServiceAndCallsBackNormal() {
        Resp0<Resp.Base> result = init(new SDK.initParam());

        assertTrue(result.value.OK());
        // The started download service is popped from the game activity's queue of started
        // services.
        Intent service = shadowOf(game).getNextStartedService();
        assertEquals(DownloadManager.class.getName(), service.getComponent().getClassName());
        // With region 0, the language falls back to "cn" and the XJIP flag stays off.
        assertEquals("cn", SDK.getInstance().getLanguage());
        assertFalse(SDK.getInstance().isXJIP());
    }

    @Test
    public void theRegionFlagIsSavedAndPicksTheLanguageOnlyWhenNoneWasGiven() {
        // Region 1 makes init choose "ug" and store SDK_IsXJIP in SaveManager.
        StubServer.region = 1;
        init(new SDK.initParam());
        assertEquals("ug", SDK.getInstance().getLanguage());
        assertTrue(SaveManager.getInstance().SDK_IsXJIP);

        // Read with no await after the call, so a language given in the params is applied inside
        // the init call and wins over the region's choice.
        SDK.getInstance().init(new SDK.initParam().setContext(game).setLanguage("cn"));
        assertEquals("cn", SDK.getInstance().getLanguage());
    }

    @Test
    public void aNullContextGivesParamsError() {
        Resp0<Resp.Base> result = new Resp0<>();
        // No context is set, and the error reaches the callback before init returns, since nothing
        // waits here.
        SDK.getInstance().init(new SDK.initParam().setCallback(result));

        assertEquals(Error.PARAMS_ERROR.getIndex(), result.value.code);
    }

    @Test
    public void callbacksOfASecondInitWhileOneRunsAreEachCalledOnce() {
        Resp0<Resp.Base> first = new Resp0<>();
        Resp0<Resp.Base> second = new Resp0<>();
        SDK.getInstance().init(new SDK.initParam().setContext(game).setCallback(first));
        // The second init arrives while the first is still running; the test name and the call
        // counts below show each callback answered once.
        SDK.getInstance().init(new SDK.initParam().setContext(game).setCallback(second));
        SDK.getInstance().doInit(second);
        await(() -> first.value != null && second.value != null);
        Resp0<Resp.Base> later = new Resp0<>();
        // No await follows, so a doInit after init has finished answers OK at once.
        SDK.getInstance().doInit(later);

        assertEquals(1, first.calls);
        assertEquals(1, second.calls);
        assertTrue(later.value.OK());
    }
}
