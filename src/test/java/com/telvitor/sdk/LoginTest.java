package com.telvitor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.CheckBox;

import com.telvitor.sdk.activity.LoginActivity;
import com.telvitor.sdk.utils.Resp;

import org.junit.Test;

import stub.StubServer;

public class LoginTest extends SdkTestBase {

    @Test
    public void playerLogsInWithTheCodeSentToThePhone() {
        assertTrue(init(new SDK.initParam()).value.OK());
        Resp0<Resp.Base> login = new Resp0<>();
        SDK.getInstance().login(login);
        await(() -> org.robolectric.Shadows.shadowOf(game).peekNextStartedActivity() != null);
        LoginActivity screen = started(game, LoginActivity.class);

        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
        ((EditText) screen.findViewById(R.id.textPhoneID)).setText("13800138000");
        screen.findViewById(R.id.buttonSendCode).performClick();
        await(() -> StubServer.sentCodes.containsKey("13800138000"));
        ((EditText) screen.findViewById(R.id.textVerifyCode)).setText(StubServer.sentCodes.get("13800138000"));
        screen.findViewById(R.id.buttonLogin).performClick();
        await(() -> login.value != null);

        assertTrue(login.value.OK());
        assertEquals("13800138000", SDK.getInstance().getUser().User_phone);
    }
}
