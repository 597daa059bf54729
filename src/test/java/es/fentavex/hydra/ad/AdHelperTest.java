/*
 * Tests AdHelper.instance, which forwards install, session and game events to several tracking
 * SDKs, against fakes that record what each SDK was sent. The @Before step clears those records
 * and the singleton's flags, installs a Play Services package, and sets the Android id and device
 * id before starting the engine. Tests cover what init sends to MobileAppTracker and how the
 * install referrer is stored, which services an install or visit reaches, the event strings each
 * game action produces, and the URL and kept hash of a Nanigans event.
 */
package es.fentavex.hydra.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.AdX.tag.AdXConnect;
import com.chartboost.sdk.Chartboost;
import com.mobileapptracker.MobileAppTracker;
import com.nanigans.NanigansEndpoint;

import es.fentavex.Engine;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AdHelper ads = AdHelper.instance;
    private ActivityController<?> controller;

    @Before
    public void start() throws Exception {
        // Installs a local endpoint that records the URL of each Nanigans request.
        NanigansEndpoint.install();
        NanigansEndpoint.requests.clear();
        MobileAppTracker.sent.clear();
        Chartboost.sent.clear();
        AdXConnect.sent.clear();
        AdXConnect.referral = null;
        // The singleton keeps its flags and user id across tests, so they are reset here before
        // the engine starts.
        ads._nanigansEnabled = ads._chartboostEnabled = ads._adxEnabled = false;
        ads.user_id = null;
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("35790");
        controller = Engine.start();
    }

    /** The engine switches every service on, as it does from the game's settings. */
    private void enableAll() {
        ads._nanigansEnabled = true;
        ads._chartboostEnabled = true;
        ads.setNanigansInfo("fb1");
        ads.setChartboostInfo("cb1", "sig1");
        ads.enableADX();
    }

    /**
     * Waits until at least count requests have arrived and returns the count-th, so callers pass
     * 1-based positions.
     */
    private String nanigans(int count) throws Exception {
        Engine.await(() -> NanigansEndpoint.requests.size() >= count);
        return NanigansEndpoint.requests.get(count - 1);
    }

    @Test
    public void initSetsUpMatAndReadsTheStoredReferrer() throws Exception {
        // init runs at engine start; once the advertising id entry appears, the ids have been
        // sent, the second entry is the referral sources, and no referrer is stored yet.
        Engine.await(() -> MobileAppTracker.sent.stream().anyMatch(s -> s.startsWith("googleAdvertisingId")));
        assertTrue(MobileAppTracker.sent.containsAll(Arrays.asList("androidId a1b2c3", "deviceId 35790", "macAddress 02:00:00:00:00:00")));
        assertTrue(MobileAppTracker.sent.get(1).startsWith("referralSources"));
        assertEquals("", AdHelper.getReferrer());

        // An INSTALL_REFERRER broadcast stores the referrer, and calling init again reads it back.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad1"));
        Engine.await(() -> true);
        ads.init(controller.get());
        assertEquals("utm_source=ad1", AdHelper.getReferrer());

        // Without READ_PHONE_STATE the device id is sent as null.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        MobileAppTracker.sent.clear();
        ads.init(controller.get());
        assertTrue(MobileAppTracker.sent.contains("deviceId null"));
    }

    @Test
    public void installFansOutToEveryEnabledService() throws Exception {
        // The fake AdX referral is passed back to the engine as onReferralAcquired.
        AdXConnect.referral = "adx-ref-1";
        enableAll();
        // Type 0 counts as an install: AdX gets a Launch event and install, Nanigans an install
        // request, MAT the user id and a session, and Chartboost create and session.
        ads.trackInstall("u1", 0, "p1", "");
        Engine.awaitCall("onReferralAcquired");
        assertEquals(Arrays.asList("onReferralAcquired adx-ref-1"), Engine.calls);
        assertEquals(Arrays.asList("event Launch   ", "install"), AdXConnect.sent);
        assertTrue(nanigans(1).contains("&type=install&"));
        assertTrue(MobileAppTracker.sent.containsAll(Arrays.asList("userId u1", "session")));
        assertEquals(Arrays.asList("create cb1 sig1", "session"), Chartboost.sent);

        // onResume adds a second MAT session, and destroying the activity sends stop and destroy
        // to Chartboost.
        ads.onResume();
        controller.pause().stop().destroy();
        assertEquals(2, MobileAppTracker.sent.stream().filter("session"::equals).count());
        assertEquals(Arrays.asList("create cb1 sig1", "session", "stop", "destroy"), Chartboost.sent);

        ads.enableADX();
        // Type 1 sends a visit; the call with an empty third argument adds no Nanigans request, so
        // only two exist, while AdX still receives update.
        ads.trackInstall("u1", 1, "p1", "");
        ads.trackInstall("u1", 1, "", "");
        assertTrue(nanigans(2).contains("&type=visit&"));
        Engine.await(() -> AdXConnect.sent.contains("update"));
        assertEquals(2, NanigansEndpoint.requests.size());
    }

    @Test
    public void gameEventsReachEachService() throws Exception {
        enableAll();
        ads.trackInstall("u1", 0, "p1", "");
        nanigans(1);
        AdXConnect.sent.clear();
        // AdX records a levelup event for level 7 but none for 5, and each login sends signup
        // followed by signupfb or signupnotfb depending on the flag.
        ads.trackLevelUp(7);
        ads.trackLevelUp(5);
        ads.trackLogin(true);
        ads.trackLogin(false);
        ads.trackEndTutorial();
        ads.trackPurchase(4.99f);
        assertEquals(Arrays.asList("event levelup7   ", "event signup   ", "event signupfb   ", "event signup   ",
                "event signupnotfb   ", "event completetutorial   ", "event Sale 4.99 USD "), AdXConnect.sent);
        assertTrue(MobileAppTracker.sent.contains("action Tutorial"));
        assertTrue(MobileAppTracker.sent.get(MobileAppTracker.sent.size() - 1).startsWith("action purchase gems x1 @4.98"));
        // Five Nanigans requests are expected: the install, two level15 user events, the tutorial
        // event and the purchase.
        nanigans(5);
        String all = String.join("\n", NanigansEndpoint.requests);
        assertEquals(2, all.split("type=user&fb_app_id=fb1&user_id=p1&name=level15").length - 1);
        assertTrue(all.contains("type=user&fb_app_id=fb1&user_id=p1&name=tutorial"));
        assertTrue(all.contains("value=4.99&") && all.contains("type=purchase"));
    }

    @Test
    public void nanigansSendsTheEventWithTheDevicesKeptHash() throws Exception {
        // A tracker built directly with app id fb9; get() on the returned future gives the sent
        // URL, or null when nothing is sent.
        AdNanigans nan = new AdNanigans(controller.get(), "fb9");
        String url = nan.trackNanigansEvent("p7", "user", "boss", "12").get();
        // The hash is kept in nanTrackingPrefs, so the second event must reuse the same value.
        String hash = app.getSharedPreferences("nanTrackingPrefs", Context.MODE_PRIVATE).getString("nan_hash", null);
        assertTrue(url.startsWith("https://api.nanigans.com/mobile.php?value=12&unique="));
        assertTrue(url.contains("&type=user&fb_app_id=fb9&user_id=p7&name=boss&nan_hash=" + hash + "&"));
        assertEquals(Arrays.asList(url), NanigansEndpoint.requests);
        assertTrue(nan.trackNanigansEvent("p7", "user", "boss", "1").get().contains("nan_hash=" + hash));

        // An empty type or a blank name sends nothing, which leaves the endpoint with two
        // requests.
        assertNull(nan.trackNanigansEvent("p7", "", "boss", "12").get());
        assertNull(nan.trackNanigansEvent("p7", "user", " ", "12").get());
        assertEquals(2, NanigansEndpoint.requests.size());
        assertFalse(hash.isEmpty());
    }
}
