/*
 * Drives the login flows through LoginActivity: code login by phone, auto-login with a stored
 * token, field checks, back and cancel, one-key carrier login scripted with
 * PhoneNumberAuthHelper.setNextResult, and logout. Helpers from SdkTestBase open the login screen
 * and log in. StubServer.sentCodes supplies the code that the stub sent to each phone.
 */
package com.telvitor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.telvitor.sdk.activity.AuthenticationActivity;
import com.telvitor.sdk.activity.CustomWebViewActivity;
import com.telvitor.sdk.activity.LoginActivity;
import com.telvitor.sdk.config.ConfigManager;
import com.telvitor.sdk.save.SaveManager;
import com.telvitor.sdk.utils.Resp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

public class LoginTest extends SdkTestBase {

    @Test
    public void playerLogsInWithTheCodeSentToThePhone() {
        // logIn ticks the agreement, types PHONE, sends the code, types the code taken from
        // StubServer.sentCodes and taps login.
        Resp0<Resp.Base> login = logIn();

        assertTrue(login.value.OK());
        assertEquals(PHONE, SDK.getInstance().getUser().User_phone);
        // The real-name check runs for a player of unknown age.
        assertEquals(AuthenticationActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logs in, logs out keeping the token, and logs in again: the auto-login panel. */
    private LoginActivity openAutoLoginScreen(Resp0<Resp.Base> auto) {
        // Logout clears the token, as the last test shows, so the token is read first and put back
        // so that the next login finds one stored.
        logIn();
        String token = SaveManager.getInstance().User_token;
        SDK.getInstance().loginOut(new Resp0<>());
        SaveManager.getInstance().User_token = token;
        // Clearing the queue makes the await below wait for the activity that this login starts.
        shadowOf(game).clearNextStartedActivities();
        SDK.getInstance().login(auto);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        return started(game, LoginActivity.class);
    }

    @Test
    public void aStoredValidTokenLogsInAutomaticallyUnlessCancelled() {
        Resp0<Resp.Base> auto = new Resp0<>();
        LoginActivity screen = openAutoLoginScreen(auto);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.windowAutoLogin).getVisibility());
        // Letting AUTO_LOGIN_TIME pass ends the countdown: the game gets OK and the screen
        // finishes.
        passTime(ConfigManager.getInstance().getConfigData().AUTO_LOGIN_TIME);
        assertTrue(auto.value.OK());
        assertTrue(screen.isFinishing());

        shadowOf(game).clearNextStartedActivities();
        SDK.getInstance().login(new Resp0<>());
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        LoginActivity second = started(game, LoginActivity.class);
        // Cancel shows the code-login window and drops the stored token; the 2000 ms that follow
        // leave the screen open, so the auto-login does not go on.
        second.findViewById(R.id.buttonCancelLogin).performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.windowLogin).getVisibility());
        assertNull(SaveManager.getInstance().User_token);
        passTime(2000);
        assertFalse(second.isFinishing());
    }

    @Test
    public void theLoginScreenChecksItsFieldsAndTheServersAnswers() {
        Resp0<Resp.Base> login = new Resp0<>();
        LoginActivity screen = openLoginScreen(login);
        Button send = screen.findViewById(R.id.buttonSendCode);
        Button loginButton = screen.findViewById(R.id.buttonLogin);

        // The checks run in order: agreement first, then an empty phone on send, then a missing
        // code on login, before the phone number itself is checked.
        send.performClick();
        assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
        type(screen, R.id.textPhoneID, "");
        send.performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.textPhoneID, "1380013");
        loginButton.performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // With a 7-digit phone and a code typed in, the wrong-number toast only appears after the
        // looper runs, so it is awaited rather than asserted at the click.
        type(screen, R.id.textVerifyCode, "000000");
        loginButton.performClick();
        await(() -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()));

        type(screen, R.id.textPhoneID, PHONE);
        send.performClick();
        // A successful send disables the button and starts a countdown shown as "60s"; tapping it
        // again gives the send-too-often toast.
        await(() -> !send.isEnabled() && send.getText().toString().equals("60s"));
        send.performClick();
        assertEquals("请不要频繁发送验证码", ShadowToast.getTextOfLatestToast());
        // Putting "x" in front of the real code makes it wrong, and the answer is the code-error
        // toast.
        type(screen, R.id.textVerifyCode, "x" + StubServer.sentCodes.get(PHONE));
        loginButton.performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // 61000 ms outlasts the 60 s countdown, so the button comes back with its original text.
        passTime(61000);
        assertTrue(send.isEnabled());
        assertEquals(screen.getString(R.string.send_verify_code), send.getText().toString());
        // None of the failed attempts above reached the game's callback.
        assertNull(login.value);
    }

    @Test
    public void backOnTheAutoLoginPanelGivesUpTheAutoLogin() {
        Resp0<Resp.Base> auto = new Resp0<>();
        LoginActivity screen = openAutoLoginScreen(auto);
        // Back on the auto-login panel ends the wait: after AUTO_LOGIN_TIME the game gets code 1,
        // and no player is logged in.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        passTime(ConfigManager.getInstance().getConfigData().AUTO_LOGIN_TIME);

        assertEquals(1, auto.value.code);
        Resp0<Resp.Base> out = new Resp0<>();
        SDK.getInstance().loginOut(out);
        assertEquals(Error.NOT_LOGGED_IN.getIndex(), out.value.code);
    }

    @Test
    public void aRejectedStoredTokenFallsBackToTheLoginScreenWithNoDialogLeft() {
        assertTrue(init(new SDK.initParam()).value.OK());
        // The stub refuses this token, so login shows a dialog while it checks, then opens the
        // login screen.
        SaveManager.getInstance().User_token = "rejected";
        SDK.getInstance().login(new Resp0<>());
        await(() -> shadowOf(game).peekNextStartedActivity() != null && ShadowDialog.getLatestDialog() != null);
        // passTime(0) runs the main-looper tasks already posted, which is where the dialog gets
        // closed.
        passTime(0);

        started(game, LoginActivity.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void agreementLinksOpenTheirPagesAndBackGivesUp() {
        Resp0<Resp.Base> login = new Resp0<>();
        LoginActivity screen = openLoginScreen(login);

        // The second agreement link opens a CustomWebViewActivity on a page ending "privacy.html".
        screen.findViewById(R.id.agreement2).performClick();
        CustomWebViewActivity page = started(screen, CustomWebViewActivity.class);
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("privacy.html"));

        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back on the login screen hands code 1 to the game.
        assertEquals(1, login.value.code);
    }

    @Test
    public void oneKeyLoginUsesTheCarrierTokenWhenItCanBeHad() {
        assertTrue(init(new SDK.initParam()).value.OK());
        // Result code 600000 with an empty token fails the login and shows the one-key-failed
        // toast; the same code with a token logs in.
        PhoneNumberAuthHelper.setNextResult("600000", "");
        Resp0<Resp.Base> rejected = new Resp0<>();
        SDK.getInstance().login(rejected);
        await(() -> rejected.value != null && ShadowToast.getTextOfLatestToast() != null);
        assertFalse(rejected.value.OK());
        assertEquals("一键登录失败", ShadowToast.getTextOfLatestToast());

        PhoneNumberAuthHelper.setNextResult("600000", "carrier-token");
        Resp0<Resp.Base> login = new Resp0<>();
        SDK.getInstance().login(login);
        await(() -> login.value != null);

        assertTrue(login.value.OK());
        // The phone comes back with 11 characters after the carrier token is used.
        assertEquals(11, SDK.getInstance().getUser().User_phone.length());
    }

    @Test
    public void oneKeyLoginReportsItsFailures() {
        Resp0<Resp.Base> noKey = new Resp0<>();
        // init is called without the helper's ID 7 and without waiting; phoneLogin then answers 3
        // before returning.
        SDK.getInstance().init(new SDK.initParam().setContext(game));
        SDK.getInstance().phoneLogin(noKey);
        assertEquals(3, noKey.value.code);

        init(new SDK.initParam());
        Resp0<Resp.Base> cancelled = new Resp0<>();
        // Result 700000 gives code 1.
        PhoneNumberAuthHelper.setNextResult("700000", "");
        SDK.getInstance().phoneLogin(cancelled);
        await(() -> cancelled.value != null);
        assertEquals(1, cancelled.value.code);

        Resp0<Resp.Base> unavailable = new Resp0<>();
        // No result is queued for this call, and the game gets 2.
        SDK.getInstance().phoneLogin(unavailable);
        await(() -> unavailable.value != null);
        assertEquals(2, unavailable.value.code);
    }

    @Test
    public void logoutNeedsALoggedInPlayerAndClearsTheSavedUser() {
        Resp0<Resp.Base> before = new Resp0<>();
        init(new SDK.initParam());
        SDK.getInstance().loginOut(before);
        // Logging out with no player gives NOT_LOGGED_IN; after logIn it succeeds and the user's
        // token is cleared.
        assertEquals(Error.NOT_LOGGED_IN.getIndex(), before.value.code);

        logIn();
        Resp0<Resp.Base> after = new Resp0<>();
        SDK.getInstance().loginOut(after);
        assertTrue(after.value.OK());
        assertNull(SDK.getInstance().getUser().User_token);
    }
}
