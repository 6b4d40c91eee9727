package com.telvitor.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.widget.CheckBox;
import android.widget.EditText;

import com.telvitor.sdk.activity.LoginActivity;
import com.telvitor.sdk.utils.Resp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/**
 * Starts the server stand-in, forgets the SDK's process-wide singletons, and opens a plain game
 * activity, as a fresh start of the game.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected Activity game;

    @Before
    public void startGame() throws Exception {
        StubServer.start();
        StubServer.region = 0;
        StubServer.mediaHold = null;
        StubServer.sentCodes.clear();
        for (String name : new String[]{"com.telvitor.sdk.SDK:sInstance", "com.telvitor.sdk.User:sInstance",
                "com.telvitor.sdk.save.SaveManager:mInstance", "com.telvitor.sdk.config.ConfigManager:mInstance",
                "com.telvitor.sdk.webNative.NativeManager:sInstance", "com.vallera.cosin.task.TaskData:sInstance",
                "com.vallera.cosin.task.TaskManager:sInstance", "rewardad.SDKManager:_ins", "rewardad.XGXY:_ins",
                "rewardad.CSJ:_ins", "com.telvitor.adsdk.SDK:instance", "com.telvitor.sdk.download.DownloadManager:_instance"}) {
            String[] parts = name.split(":");
            Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, while worker threads answer. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets the time go by on the main looper. */
    public static void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** SDK.init as a game calls it, waiting for its result. */
    protected Resp0 init(SDK.initParam param) {
        Resp0 result = new Resp0();
        SDK.getInstance().init(param.setContext(game).setID(7).setCallback(result));
        await(() -> result.value != null);
        return result;
    }

    /** The activity that the game's activity was last asked to start, created and shown. */
    protected <T extends Activity> T started(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + cls.getSimpleName() + " started", intent != null
                && intent.getComponent().getClassName().equals(cls.getName()));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static final String PHONE = "13800138000";

    /** SDK.login up to the login screen that opens when one-key login can't be had. */
    protected LoginActivity openLoginScreen(Resp0<Resp.Base> login) {
        assertTrue(init(new SDK.initParam()).value.OK());
        SDK.getInstance().login(login);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        return started(game, LoginActivity.class);
    }

    static void type(LoginActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The code login as a player does it, returning the result that the game gets. */
    protected Resp0<Resp.Base> logIn() {
        Resp0<Resp.Base> login = new Resp0<>();
        LoginActivity screen = openLoginScreen(login);
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
        type(screen, R.id.textPhoneID, PHONE);
        screen.findViewById(R.id.buttonSendCode).performClick();
        await(() -> StubServer.sentCodes.containsKey(PHONE));
        type(screen, R.id.textVerifyCode, StubServer.sentCodes.get(PHONE));
        screen.findViewById(R.id.buttonLogin).performClick();
        await(() -> login.value != null);
        return login;
    }

    /** A callback that keeps what it gets. */
    public static class Resp0<T extends com.telvitor.sdk.utils.Resp.Base> implements Callback<T> {
        public volatile T value;
        public volatile int calls;

        @Override
        public void onResult(T t) {
            calls++;
            value = t;
        }
    }
}
