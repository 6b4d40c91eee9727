/*
 * Checks how Resp classes read server JSON with cloneByString, how Error maps codes to names and
 * messages, how Http.getJson reports failures, and that SaveData goes to JSON and back.
 */
package com.telvitor.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvitor.sdk.Error;
import com.telvitor.sdk.SdkTestBase;
import com.telvitor.sdk.save.SaveData;

import org.junit.Test;

public class RespTest extends SdkTestBase {

    @Test
    public void thePayloadIsReadOnlyForCodeZeroAndStopsAtAMissingKey() {
        // With a nonzero code the data object is not read, so user_id keeps 0 although the JSON
        // holds 5.
        Resp.PhoneLoginResp failed = (Resp.PhoneLoginResp) new Resp.PhoneLoginResp()
                .cloneByString("{\"code\":4023,\"msg\":\"wrong\",\"data\":{\"user_id\":5}}");
        assertEquals(4023, failed.code);
        assertEquals(0, failed.data.user_id);

        Resp.PhoneLoginResp partial = (Resp.PhoneLoginResp) new Resp.PhoneLoginResp()
                .cloneByString("{\"code\":0,\"msg\":\"ok\",\"data\":{\"user_id\":5,\"portrait\":\"p\"}}");
        // Code 0 lets data be read: user_id comes through, but portrait stays null though present,
        // because reading stops at a key the JSON lacks, as the test name says.
        assertEquals(5, partial.data.user_id);
        assertNull(partial.data.portrait);

        // XJIPResp's data is a plain number, read here with code 1.
        Resp.XJIPResp region = (Resp.XJIPResp) new Resp.XJIPResp().cloneByString("{\"code\":1,\"msg\":\"ok\",\"data\":1}");
        assertEquals(1, region.data);

        // Unparseable text leaves the UNKNOWN_ERROR code that Unknown_Error set before.
        Resp.Base broken = new Resp.Base().Unknown_Error().cloneByString("not json");
        assertEquals(Error.UNKNOWN_ERROR.getIndex(), broken.code);
        // An index with no error gives "unknown_error", and code -4 gives the message "token is
        // invalid".
        assertEquals("unknown_error", Error.getName(42));
        assertEquals("token is invalid", new Resp.Base().Error(-4).msg);
    }

    @Test
    public void aFailedRequestOrABadStatusGivesNetworkError() {
        // A missing page and an unknown host both give NETWORK_ERROR, while the region endpoint
        // answers with code 1.
        assertEquals(Error.NETWORK_ERROR.getIndex(),
                Http.getJson("https://sdk-gateway.example/no/such/page", Resp.BagResp.class).code);
        assertEquals(Error.NETWORK_ERROR.getIndex(),
                Http.getJson("https://unknown-host.example/", Resp.BagResp.class).code);
        assertTrue(Http.getJson("https://ip-check.example/api/xjIp", Resp.XJIPResp.class).code == 1);
    }

    @Test
    public void savedDataGoesToJsonAndBack() {
        SaveData data = new SaveData();
        data.User_phone = "13800138000";
        data.User_age = 20;
        data.SDK_IsXJIP = true;
        SaveData back = new SaveData().cloneBy(data.toJson());
        assertEquals("13800138000", back.User_phone);
        assertEquals(20, back.User_age);
        assertTrue(back.SDK_IsXJIP);
        // A name never set comes back as an empty string, not null, and an empty object leaves
        // User_age at 0.
        assertEquals("", back.User_name);
        assertEquals(0, new SaveData().cloneBy("{}").User_age);
    }
}
