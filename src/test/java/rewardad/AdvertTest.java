/*
 * Drives the ad manager end to end: init with an app id, pick the next advert from the config,
 * play it through a self-ad activity or an ad network, and report one success or fail to the
 * game's callback. Helpers reset the SDKManager and XGXY singletons and swap in an advert list
 * through reflection, so each test starts from init. Forced ("compel") adverts come first, in
 * ascending compel_value and once each, with their progress stored in the "xgxy" preferences.
 * After them, adverts are drawn by weight and installed packages are skipped.
 */
package rewardad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.telvitor.adsdk.AD_LoadActivity;
import com.telvitor.adsdk.AD_PlayActivity;
import com.telvitor.sdk.SdkTestBase;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

public class AdvertTest extends SdkTestBase {

    /** Keeps each result a game hears. */
    static class Heard implements SDKManager.GameCallBack, SDKManager.PlayCallBack {
        /**
         * Each callback appends one entry, such as "success 1" or "fail 1 5004" for typed results
         * and "success" or "fail 3001" for play results; messages are dropped.
         */
        final List<String> results = new ArrayList<>();

        @Override
        public synchronized void success(int type) {
            results.add("success " + type);
        }

        @Override
        public synchronized void fail(int type, int code, String msg) {
            results.add("fail " + type + " " + code);
        }

        @Override
        public synchronized void success() {
            results.add("success");
        }

        @Override
        public synchronized void fail(int code, String msg) {
            results.add("fail " + code);
        }

        synchronized String last() {
            // Gives null while nothing has been heard, which the await conditions below test for.
            return results.isEmpty() ? null : results.get(results.size() - 1);
        }
    }

    static boolean initialised() {
        try {
            // Reads the private _init flag. Reflection errors become an unchecked exception so
            // this can run inside an await lambda.
            Field field = SDKManager.class.getDeclaredField("_init");
            field.setAccessible(true);
            return field.getBoolean(SDKManager.getManger());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    SharedPreferences prefs() {
        // These preferences hold the compel progress plus the update_time and server_update_time
        // values set and checked in the tests below.
        return game.getSharedPreferences("xgxy", Context.MODE_PRIVATE);
    }

    void initAds(String appId) throws Exception {
        // Clearing _ins on both singletons makes init run from scratch, with a fresh config and
        // fresh compel progress.
        for (Class<?> cls : new Class<?>[]{SDKManager.class, XGXY.class}) {
            Field field = cls.getDeclaredField("_ins");
            field.setAccessible(true);
            field.set(null, null);
        }
        SDKManager.getManger().init(game, new SDKManager.SDKConfig().setAppId(appId).setVertical(true));
        // An empty app id never initialises (see the config test), so waiting would never end.
        if (!appId.isEmpty()) {
            await(() -> initialised() && XGXYReady());
        }
    }

    static boolean XGXYReady() {
        try {
            // get() throws while XGXY is not set up, so an exception counts as not ready.
            XGXY.get();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    static int nextAdvertId() throws Exception {
        // Calls the private selection method directly; its null, meaning no advert is eligible, is
        // returned as -1.
        Method next = SDKManager.class.getDeclaredMethod("getNextAdinfo");
        next.setAccessible(true);
        SDKManager.AdvertConfig.advert advert = (SDKManager.AdvertConfig.advert) next.invoke(SDKManager.getManger());
        return advert == null ? -1 : advert.getAdvert_id();
    }

    /** Replaces the served advert list: each item is type, id, compel, compel value, weight, package. */
    static void adverts(Object[]... items) throws Exception {
        // Each tuple fills the format in order, so {1, 11, 1, 1, 0, "b"} becomes advert_type 1,
        // advert_id 11, compel 1, compel_value 1, weight 0 and package_name "b". Every item after
        // the first is preceded by a comma.
        StringBuilder list = new StringBuilder();
        for (Object[] a : items) {
            list.append(list.length() == 0 ? "" : ",").append(String.format(
                    "{\"advert_type\":%s,\"advert_id\":%s,\"compel\":%s,\"compel_value\":%s,\"weight\":%s,\"package_name\":\"%s\"}", a));
        }
        SDKManager.AdvertConfig config = SDKManager.getManger().new AdvertConfig();
        // All the surrounding fields must be present, or CreateByJson returns false; the parsed
        // config then replaces _adcfg.
        assertTrue(config.CreateByJson("{\"code\":1,\"msg\":\"ok\",\"data\":{\"name\":\"n\",\"csj_appid\":\"a\",\"csj_posid\":\"p\","
                + "\"kslm_appid\":\"\",\"kslm_posid\":\"\",\"ylh_appid\":\"\",\"ylh_posid\":\"\",\"oppo_appid\":\"\",\"oppo_posid\":\"\","
                + "\"update_time\":1,\"advert\":[" + list + "]}}"));
        Field field = SDKManager.class.getDeclaredField("_adcfg");
        field.setAccessible(true);
        field.set(SDKManager.getManger(), config);
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with Robolectric's package manager, so adverts naming it count as
        // installed.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void theGamePlaysTheCompelSelfAdThenAnAdByWeight() throws Exception {
        Heard heard = new Heard();
        // Before init, showAdvert fails at once with type -1 and code 1001.
        SDKManager.getManger().showAdvert(heard);
        assertEquals("fail -1 1001", heard.last());
        heard.results.clear();
        initAds("game1");
        install("com.example.racing");

        // The first advert after init is the compel self ad in AD_PlayActivity. Backing out after
        // 5000 ms gives a success of type 1 and a play report with type=1.
        SDKManager.getManger().showAdvert(heard);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        AD_PlayActivity play = started(game, AD_PlayActivity.class);
        passTime(5000);
        play.onBackPressed();
        await(() -> heard.last() != null);
        assertEquals("success 1", heard.last());
        await(() -> StubServer.playReports.stream().anyMatch(r -> r.contains("type=1")));

        // The next advert goes through AD_LoadActivity, which finishes once the type 2 success
        // arrives.
        SDKManager.getManger().showAdvert(heard);
        AD_LoadActivity load = started(game, AD_LoadActivity.class);
        await(() -> "success 2".equals(heard.last()));
        assertTrue(load.isFinishing());
    }

    @Test
    public void compelAdvertsComeInAscendingOrderOnceEachAndNothingEligibleFails() throws Exception {
        initAds("game1");
        install("com.example.installed");
        // Ids 11, 12 and 13 are compel adverts with values 1, 2 and 3. Id 12 names an installed
        // package, so the order is 11, then 13. After that only weight counts: 21 has weight 0 and
        // 22 has weight 1, so 22 comes every time, and the stored progress is "3".
        adverts(new Object[]{1, 13, 1, 3, 0, "a"}, new Object[]{1, 11, 1, 1, 0, "b"}, new Object[]{1, 12, 1, 2, 0, "com.example.installed"},
                new Object[]{1, 21, 0, 0, 0, "c"}, new Object[]{1, 22, 0, 0, 1, "d"});
        assertEquals(11, nextAdvertId());
        assertEquals(13, nextAdvertId());
        for (int i = 0; i < 20; i++) {
            assertEquals(22, nextAdvertId());
        }
        assertEquals("3", prefs().getString("compel", null));

        // An advert of weight 0 is never picked, so nothing is eligible.
        adverts(new Object[]{1, 31, 0, 0, 0, "e"});
        assertEquals(-1, nextAdvertId());
        // This advert has weight 1, but its package is installed, so showAdvert finds nothing and
        // fails with 1002.
        adverts(new Object[]{1, 41, 0, 0, 1, "com.example.installed"});
        Heard heard = new Heard();
        SDKManager.getManger().showAdvert(heard);
        assertEquals("fail -1 1002", heard.last());
        adverts(new Object[]{3, 61, 0, 0, 1, "g"}, new Object[]{5, 62, 0, 0, 2, "h"});
        SDKManager.getManger().showAdvert(heard);
        assertEquals("fail -1 1002", heard.last());
        // A compel advert of type 9 is picked, but it fails with its own type and code 1003.
        adverts(new Object[]{9, 51, 1, 9, 0, "f"});
        SDKManager.getManger().showAdvert(heard);
        assertEquals("fail 9 1003", heard.last());
    }

    @Test
    public void compelProgressIsKeptOnlyForTheSameDayAndServerVersion() throws Exception {
        // With update_time set to now and this server_update_time, the saved compel progress "1"
        // survives init, so advert 101 is not chosen.
        long now = System.currentTimeMillis();
        prefs().edit().putString("update_time", String.valueOf(now)).putString("server_update_time", "1765900000")
                .putString("compel", "1").commit();
        initAds("game1");
        assertFalse(nextAdvertId() == 101);

        // A different server_update_time drops the saved progress, so 101 comes first again.
        prefs().edit().putString("server_update_time", "5").putString("compel", "1").commit();
        initAds("game1");
        assertEquals(101, nextAdvertId());

        // 2 * 86400000 ms puts update_time two days back, which also resets the progress.
        prefs().edit().putString("update_time", String.valueOf(now - 2 * 86400000L)).putString("compel", "1").commit();
        initAds("game1");
        assertEquals(101, nextAdvertId());
    }

    @Test
    public void aConfigThatIsNotUsableLeavesTheSdkUninitialised() {
        // With an empty app id, init never completes, and csjAD and selfAD fail at once with types
        // 2 and 1 and code 1001.
        SDKManager.getManger().init(game, new SDKManager.SDKConfig().setAppId(""));
        passTime(0);
        Heard heard = new Heard();
        SDKManager.getManger().csjAD(heard);
        SDKManager.getManger().selfAD(101, heard);
        assertEquals("[fail 2 1001, fail 1 1001]", heard.results.toString());

        SDKManager.AdvertConfig config = SDKManager.getManger().new AdvertConfig();
        // A config without the advert fields, or text that is not JSON, is refused.
        assertFalse(config.CreateByJson("{\"code\":1,\"msg\":\"ok\",\"data\":{\"name\":\"n\"}}"));
        assertFalse(config.CreateByJson("not json"));
    }

    @Test
    public void theSelfAdReportsAnAdvertItCannotReadAndParsesOnlyWholeData() throws Exception {
        initAds("game1");
        Heard heard = new Heard();
        // An advert id the self ad cannot read fails with 5005.
        SDKManager.getManger().selfAD(999, heard);
        await(() -> heard.last() != null);
        assertEquals("fail 1 5005", heard.last());
        SDKManager.getManger().selfAD(101, heard);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        // Closing the play activity before the reward fails with 5004.
        started(game, AD_PlayActivity.class).findViewById(com.telvitor.sdk.R.id.ad_close).performClick();
        await(() -> heard.results.size() == 2);
        assertEquals("fail 1 5004", heard.last());
        assertFalse(XGXY.get().new Advert().CreateByJson("{\"code\":1,\"msg\":\"ok\",\"data\":{\"name\":\"n\"}}"));
    }

    @Test
    public void theAdNetworksPlayThroughToTheRewardAndRefuseAnEmptySlot() throws Exception {
        initAds("game1");
        // requestPermission leaves a permission request on the activity.
        SDKManager.requestPermission(game);
        assertNotNull(shadowOf(game).getLastRequestedPermission());

        Heard heard = new Heard();
        CSJ.get().playVideoAd("", true, heard);
        com.bytedance.sdk.openadsdk.TTRewardVideoAd.rejectNextVerify();
        CSJ.get().playVideoAd("slot", true, heard);
        CSJ.get().playVideoAd("slot", true, heard);
        KS.init(game, "ks");
        KS.get().playVideoAd(0, true, heard);
        KS.get().playVideoAd(90001, false, heard);
        ad.YLH.init(game, "ylh");
        ad.YLH.get().playVideoAd("", true, heard);
        ad.YLH.get().playVideoAd("place", true, heard);
        // A second request before the first ad is cached: each ad still checks and shows itself.
        ad.YLH.get().playVideoAd("place", true, heard);
        passTime(0);
        // Results arrive in call order. An empty CSJ slot gives 3001, a rejected verify gives
        // 3005, and the next play succeeds. KS with placement 0 gives 2001 and with 90001
        // succeeds. An empty YLH slot gives 4001, and both "place" requests succeed. passTime(0)
        // first runs the loads posted to the main looper.
        assertEquals("[fail 3001, fail 3005, success, fail 2001, success, fail 4001, success, success]", heard.results.toString());
    }
}
