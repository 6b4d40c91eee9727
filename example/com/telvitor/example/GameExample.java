/*
 * Drives a full game session under Robolectric. StubServer is started, and GameActivity
 * initializes the SDK; only when init succeeds does it ask to log in, which opens LoginActivity.
 * The test fills that screen, reads back the code StubServer recorded, and waits for the login
 * callback. It then prints the saved user, sets up TaskManager with that user's id and triggers a
 * task. Finally it shows a rewarded advert through SDKManager, playing AD_PlayActivity if one
 * starts, and prints the callback's outcome. Every wait goes through waitFor, because callbacks
 * and started activities appear only when queued main-looper work runs.
 */
package com.telvitor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telvitor.adsdk.AD_PlayActivity;
import com.telvitor.sdk.Callback;
import com.telvitor.sdk.R;
import com.telvitor.sdk.SDK;
import com.telvitor.sdk.activity.LoginActivity;
import com.telvitor.sdk.save.SaveData;
import com.telvitor.sdk.utils.Resp;
import com.vallera.cosin.task.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import rewardad.SDKManager;
import stub.StubServer;

/**
 * A game that embeds the SDK, run under Robolectric as the Android host against the server stand-in:
 * mvn test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** The game's own activity: it starts the SDK and logs the player in. */
    public static class GameActivity extends Activity {
        /**
         * Set by the login callback whatever its code, and polled by the test as the sign that
         * login has finished.
         */
        Resp.Base loginResult;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Login is requested only from inside init's callback and only when init reports OK. A
            // failed init therefore leaves loginResult null, and the later waitFor runs out its
            // full limit.
            SDK.getInstance().init(new SDK.initParam().setContext(this).setID(1024).setCallback(new Callback() {
                @Override
                public void onResult(Resp.Base init) {
                    System.out.println("init: code " + init.code + " " + init.msg);
                    if (init.OK()) {
                        SDK.getInstance().login(new Callback() {
                            @Override
                            public void onResult(Resp.Base login) {
                                System.out.println("login: code " + login.code + " " + login.msg);
                                loginResult = login;
                            }
                        });
                    }
                }
            }));
        }
    }

    /**
     * Polls up to 1500 times with 10 ms sleeps, about 15 s plus looper time. Each round runs the
     * main looper's queued tasks so that work posted from worker threads is delivered. On timeout
     * it returns silently, so the caller's next step is the one that fails.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void play() throws Exception {
        StubServer.start();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        // The player fills in the login screen that opens, with the code the stand-in printed.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        // getNextStartedActivity also removes the intent from the queue, so later peeks see only
        // activities started after this point.
        Intent intent = shadowOf(game).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        ((EditText) login.findViewById(R.id.textPhoneID)).setText("13912345678");
        login.findViewById(R.id.buttonSendCode).performClick();
        // The send-code click completes asynchronously, and the code shows up in sentCodes under
        // the phone number only once StubServer has handled the request.
        waitFor(() -> StubServer.sentCodes.containsKey("13912345678"));
        ((EditText) login.findViewById(R.id.textVerifyCode)).setText(StubServer.sentCodes.get("13912345678"));
        login.findViewById(R.id.buttonLogin).performClick();
        // Any login answer ends this wait, including a failure, because only non-null is checked.
        waitFor(() -> game.loginResult != null);

        SaveData user = SDK.getInstance().getUser();
        System.out.println("user: id " + user.User_userID + ", " + user.User_name + ", " + user.User_phone + ", age " + user.User_age);

        TaskManager.getInstance().init(game, String.valueOf(user.User_userID), false);
        TaskManager.getInstance().triggerTask("watch_ad");
        // get(1) needs at least two tasks in the SDK's list; with fewer it throws
        // IndexOutOfBoundsException.
        System.out.println("tasks: " + SDK.getInstance().getTask().size() + ", second available: "
                + SDK.getInstance().getTask().get(1).available);

        SDKManager.getManger().init(game, new SDKManager.SDKConfig().setAppId("game1024").setVertical(true));
        // Gives work started by init a second on other threads, then runs whatever it queued on
        // the main looper.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the anonymous callback store its outcome, since a captured
        // local variable has to stay effectively final.
        String[] advert = new String[1];
        // Drops earlier started intents, so the peek below sees only what showAdvert starts.
        shadowOf(game).clearNextStartedActivities();
        SDKManager.getManger().showAdvert(new SDKManager.GameCallBack() {
            @Override
            public void success(int advertType) {
                advert[0] = "advert: watched, type " + advertType;
            }

            @Override
            public void fail(int advertType, int code, String msg) {
                advert[0] = "advert: failed, type " + advertType + ", code " + code + " " + msg;
            }
        });
        // Ends when the callback has already answered, such as a fail with no advert, or when an
        // activity has been started.
        waitFor(() -> advert[0] != null || shadowOf(game).peekNextStartedActivity() != null);
        Intent next = shadowOf(game).getNextStartedActivity();
        // Only a play screen is driven here. Any other started activity, or none, leaves the
        // callback to answer on its own.
        if (next != null && next.getComponent().getClassName().equals(AD_PlayActivity.class.getName())) {
            // The player watches the advert for six seconds, then closes it.
            AD_PlayActivity play = Robolectric.buildActivity(AD_PlayActivity.class, next).setup().get();
            // Advances the main looper clock by six seconds, so the time watched that the play
            // screen reports on close is about 6000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            play.onBackPressed();
        }
        waitFor(() -> advert[0] != null);
        System.out.println(advert[0]);
    }
}
