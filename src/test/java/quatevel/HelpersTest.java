/*
 * Exercises small helpers: a two-button confirm dialog whose buttons reach their own listeners, an
 * HTTP GET that returns the body as text or "" on failure, MD5 hex strings, and dp/px conversion
 * by the display density.
 */
package quatevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;

import com.telvitor.sdk.SdkTestBase;
import com.telvitor.sdk.utils.AppUtils;
import com.telvitor.sdk.utils.Md5;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class HelpersTest extends SdkTestBase {

    @Test
    public void confirmShowsTwoButtonsThatReachTheirListeners() {
        List<String> clicked = new ArrayList<>();
        // Yes is wired to the positive button and No to the negative one, so clicking the negative
        // button must record only "no".
        DialogHelper.Confirm(game, "Title", "Leave?", "Yes", (d, w) -> clicked.add("yes"), "No", (d, w) -> clicked.add("no"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();

        assertTrue(dialog.isShowing());
        assertEquals("Leave?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // AlertDialog delivers a button click through a Handler message, so pending main-looper
        // work is run before the check.
        passTime(0);
        assertEquals("[no]", clicked.toString());
    }

    @Test
    public void httpStringGetGivesTheTextOrNothing() throws Exception {
        assertEquals("{\"code\":1,\"msg\":\"ok\"}", NetHelper.httpStringGet("https://api.adservice.example/api/advert_play_report"));
        // The text is read in the charset that the caller asks for.
        assertEquals(new String("{\"code\":1,\"msg\":\"ok\"}".getBytes("UTF-8"), "UTF-16LE"),
                NetHelper.httpStringGet("https://api.adservice.example/api/advert_play_report", "UTF-16LE"));
        // Both a missing page and an unknown host give "" rather than null or an exception.
        assertEquals("", NetHelper.httpStringGet("https://api.adservice.example/no/such/page"));
        assertEquals("", NetHelper.httpStringGet("https://unknown-host.example/"));
    }

    @Test
    public void md5AndScreenSizes() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5.string("abc"));
        assertEquals("", Md5.string(null));

        float density = game.getResources().getDisplayMetrics().density;
        // Both conversions round to nearest by adding 0.5 before the int cast; at density 1.5, 10
        // dp gives (int) 15.5 = 15.
        assertEquals((int) (10 * density + 0.5f), AppUtils.dp2px(game, 10));
        assertEquals((int) (100 / density + 0.5f), AppUtils.px2dp(game, 100));
        // With a null context, 10.7 gives 10, so the value is truncated rather than rounded to 11.
        assertEquals(10, AppUtils.dp2px(null, 10.7f));
        DisplayMetrics metrics = game.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, AppUtils.getPhoneWidthPixels(game));
        assertEquals(metrics.heightPixels, AppUtils.getPhoneHeightPixels(game));
    }
}
