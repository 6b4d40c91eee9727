/*
 * Robolectric tests of the account features against StubServer. They cover the User and SDK
 * requests before and after logIn, keeping the saved user across a fresh SDK and SaveManager, and
 * the real-name check screen in its default and ug forms. call turns each callback-based request
 * into a blocking one by passing a Resp0 and awaiting its value, so every assertion reads a
 * finished answer. authScreen logs in, sets the saved age to 0 and asks the SDK for the check,
 * returning the AuthenticationActivity that was started.
 */
package com.telvitor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.telvitor.sdk.activity.AuthenticationActivity;
import com.telvitor.sdk.activity.LoginActivity;
import com.telvitor.sdk.save.SaveManager;
import com.telvitor.sdk.utils.Resp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import stub.StubServer;

public class AccountTest extends SdkTestBase {

    /**
     * A Resp0 serves as the callback, and await returns once its value has been set by the answer.
     */
    static <T extends Resp.Base> T call(Consumer<Callback<T>> request) {
        Resp0<T> result = new Resp0<>();
        request.accept(result);
        await(() -> result.value != null);
        return result.value;
    }

    @Test
    public void everyAccountRequestRefusesBeforeLogin() {
        // Initialized without a login, so each request's answer must carry NOT_LOGGED_IN's index
        // as its code.
        init(new SDK.initParam());
        User user = User.getInstance();
        List<Resp.Base> answers = new ArrayList<>();
        answers.add(call(user::getBagInfo));
        answers.add(call(user::getReceived));
        answers.add(call((Callback<Resp.PrizesResp> cb) -> user.getPrizes(1, cb)));
        answers.add(call(user::getCashOutConfig));
        answers.add(call((Callback<Resp.DrawResp> cb) -> user.getDraw(1, cb)));
        answers.add(call((Callback<Resp.CashOutResp> cb) -> user.getCashOut(1, "a", "b", cb)));
        answers.add(call((Callback<Resp.AdvertUploadResp> cb) -> SDK.getInstance().getAdvertKey(1, cb)));
        answers.add(call((Callback<Resp.AdvertUploadResp> cb) -> SDK.getInstance().uploadAdvertKey(1, "k", cb)));
        answers.add(call((Callback<Resp.IdentityResp> cb) -> user.getIdentity("n", "c", cb)));
        for (Resp.Base answer : answers) {
            assertEquals(Error.NOT_LOGGED_IN.getIndex(), answer.code);
        }
    }

    @Test
    public void aLoggedInPlayerGetsTheAccountAnswers() {
        logIn();
        User user = User.getInstance();

        // A fresh player's bag is expected to hold 0 money. The delta of 0 makes the double
        // comparison exact.
        assertEquals(0, call(user::getBagInfo).data.money, 0);
        Resp.PrizesResp prizes = call((Callback<Resp.PrizesResp> cb) -> user.getPrizes(2, cb));
        assertEquals(3, prizes.data.size());
        Resp.CashOutConfigResp config = call(user::getCashOutConfig);
        assertEquals(1, config.data.is_show);
        assertEquals(3, config.data.levels.size());
        Resp.DrawResp draw = call((Callback<Resp.DrawResp> cb) -> user.getDraw(2, cb));
        assertTrue(draw.OK());
        // After drawing with 2, the received list must print as [2].
        assertEquals("[2]", call(user::getReceived).data.toString());
        Resp.BagResp bag = call(user::getBagInfo);
        // The prize amount is compared, within 0.001, with integral when prize_type is 1 and with
        // money otherwise.
        assertEquals(draw.data.prize_num, draw.data.prize_type == 1 ? bag.data.integral : bag.data.money, 0.001);
        // A cash-out with an empty second argument must not come back OK.
        assertFalse(call((Callback<Resp.CashOutResp> cb) -> user.getCashOut(1, "", "Li", cb)).OK());
        String key = call((Callback<Resp.AdvertUploadResp> cb) -> SDK.getInstance().getAdvertKey(1, cb)).data.key;
        assertNotNull(key);
        // Uploading the key just fetched must return that same key.
        assertEquals(key, call((Callback<Resp.AdvertUploadResp> cb) -> SDK.getInstance().uploadAdvertKey(1, key, cb)).data.key);
    }

    @Test
    public void theSavedUserSurvivesARestartAndIsClearedOnDemand() throws Exception {
        logIn();
        String token = SaveManager.getInstance().User_token;
        // Each entry is class:field. Setting both static fields to null by reflection makes the
        // next init build new instances, which must reload the phone and token saved earlier.
        for (String name : new String[]{"com.telvitor.sdk.SDK:sInstance", "com.telvitor.sdk.save.SaveManager:mInstance"}) {
            Field field = Class.forName(name.split(":")[0]).getDeclaredField(name.split(":")[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        init(new SDK.initParam());
        assertEquals(PHONE, SDK.getInstance().getUser().User_phone);
        assertEquals(token, SDK.getInstance().getUser().User_token);

        // After clear, load overwrites the field just set to changed with the defaults: an empty
        // phone and an age of -1.
        SaveManager.getInstance().clear();
        SaveManager.getInstance().User_phone = "changed";
        SaveManager.getInstance().load();
        assertEquals("", SDK.getInstance().getUser().User_phone);
        assertEquals(-1, SDK.getInstance().getUser().User_age);
    }

    AuthenticationActivity authScreen() {
        logIn();
        shadowOf(game).clearNextStartedActivities();
        // The saved age is set to 0 before authentication, and passTime(0) runs the queued work
        // that starts the screen.
        SaveManager.getInstance().User_age = 0;
        SDK.getInstance().authentication();
        passTime(0);
        return started(game, AuthenticationActivity.class);
    }

    static void fill(AuthenticationActivity screen, String name, String card) {
        ((EditText) screen.findViewById(R.id.name_input)).setText(name);
        ((EditText) screen.findViewById(R.id.card_input)).setText(card);
        screen.findViewById(R.id.authentication).performClick();
    }

    @Test
    public void theRealNameCheckLetsAnAdultPlayAndStopsAMinor() {
        AuthenticationActivity screen = authScreen();
        // In the default region the close button is invisible, so the player cannot skip the
        // check.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.close_authentication).getVisibility());
        // An eight-digit card number gets the toast shown.
        fill(screen, "张三", "11010120");
        assertEquals("请输入正确的姓名或身份证号", ShadowToast.getTextOfLatestToast());
        fill(screen, "张三", "11010120150101123X");
        // This card's answer brings up the exit button and tip and hides the submit button. Exit
        // then finishes the game activity itself.
        await(() -> screen.findViewById(R.id.exit).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.texttip).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.authentication).getVisibility());
        screen.findViewById(R.id.exit).performClick();
        assertTrue(game.isFinishing());

        // A second screen with another card closes itself once the answer arrives, instead of
        // showing exit.
        AuthenticationActivity again = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        fill(again, "张三", "110101199001011234");
        await(again::isFinishing);
    }

    @Test
    public void theUgScreensJoinTwoNamesAndShowTheCloseButtonWithAddiction() {
        // StubServer's fields are static, and addiction is reset to 1 in finally.
        StubServer.region = 1;
        StubServer.addiction = 2;
        try {
            AuthenticationActivity screen = authScreen();
            // With region 1 the SDK's language is ug.
            assertEquals("ug", SDK.getInstance().getLanguage());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.close_authentication).getVisibility());
            ((EditText) screen.findViewById(R.id.name_input2)).setText("Ali");
            fill(screen, "Hasan", "110101199001011234");
            await(screen::isFinishing);
            // The second name field comes first in the name StubServer last received, joined to
            // the first by a middle dot.
            assertEquals("Ali·Hasan", StubServer.identityNames.get(StubServer.identityNames.size() - 1));

            AuthenticationActivity closable = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
            closable.findViewById(R.id.close_authentication).performClick();
            assertTrue(closable.isFinishing());

            // login is called and the saved token cleared before LoginActivity is built. Its
            // send-code button must then show the ug string.
            SDK.getInstance().login(new Resp0<>());
            SaveManager.getInstance().User_token = null;
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            assertEquals(login.getString(R.string.ug_send_verify_code),
                    ((android.widget.Button) login.findViewById(R.id.buttonSendCode)).getText().toString());
        } finally {
            StubServer.addiction = 1;
        }
    }

    @Test
    public void theGameDecidesWhenTheRealNameCheckRunsAndCanExit() {
        // With automatic checking off, autoAuthentication starts nothing even at age 10.
        // authentication starts the screen at age 10 and starts nothing at age 18.
        init(new SDK.initParam().setAutoAuthentication(false));
        SaveManager.getInstance().User_age = 10;
        SDK.getInstance().autoAuthentication();
        passTime(0);
        assertTrue(shadowOf(game).peekNextStartedActivity() == null);
        SDK.getInstance().authentication();
        passTime(0);
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        SaveManager.getInstance().User_age = 18;
        SDK.getInstance().authentication();
        passTime(0);
        assertTrue(shadowOf(game).peekNextStartedActivity() == null);

        // Exit finishes the game activity.
        SDK.getInstance().Exit();
        assertTrue(game.isFinishing());
    }
}
