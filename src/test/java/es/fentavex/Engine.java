/*
 * Stands in for the native engine in Robolectric tests. Each shadow class below replaces a
 * bridge's native callbacks with a call to record, which flattens the arguments into one string in
 * calls; tests then compare that list with the strings they expect. start resets the list and
 * brings the app up as on a device. await runs the main looper so that results posted back by
 * background threads reach the shadows before a test asserts.
 */
package es.fentavex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import es.fentavex.Shichiro.ShichiroActivity;
import es.fentavex.hydra.GooglePlayServicesController;
import es.fentavex.hydra.SPAlertDialog;
import es.fentavex.hydra.ad.AdXTracker;
import es.fentavex.hydra.contacts.AndroidContacts;
import es.fentavex.hydra.iap.AndroidIAP;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/** Plays the native engine: each shadow receives a bridge's native call and records it. */
public class Engine {
    /**
     * Shadows may record from other threads while a test iterates the list; the copy-on-write list
     * keeps such an iteration from failing.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    static void record(Object... call) {
        StringBuilder b = new StringBuilder();
        for (Object o : call) {
            // Arguments are joined by single spaces, and object arrays are shown through
            // Arrays.toString: record("onConsumeMultiItemsSuccess", new String[] {"a", "b"}, 7L)
            // gives "onConsumeMultiItemsSuccess [a, b] 7".
            b.append(b.length() == 0 ? "" : " ").append(o instanceof Object[] ? Arrays.toString((Object[]) o) : o);
        }
        calls.add(b.toString());
    }

    /** Installs the app as the device would, granting its permissions, and starts its activity with storage mounted. */
    public static ActivityController<ShichiroActivity> start() throws Exception {
        // Starting clears calls, so a test that starts twice only sees what the second start and
        // later steps record.
        calls.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // Every permission the manifest requests is granted before the activity is built, so code
        // that checks them finds them granted.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // setup drives the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(ShichiroActivity.class).setup();
    }

    /** Runs the main thread until cond holds, as background work reports back. */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        // Up to 500 rounds of idle plus a 10 ms sleep, about five seconds of sleeping, before
        // failing. The condition is checked after each idle, so await(() -> true) idles the main
        // looper once and returns.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        // The failure message lists everything recorded so far.
        fail("timed out; engine got " + calls);
    }

    public static void awaitCall(String prefix) throws InterruptedException {
        // True as soon as any recorded call starts with prefix, wherever it sits in the list.
        await(() -> calls.stream().anyMatch(c -> c.startsWith(prefix)));
    }

    @Implements(AndroidIAP.class)
    public static class IAP {
        /**
         * The native pointer arguments are recorded too, so expected strings must include them.
         */
        @Implementation protected void onStartSetupFail(long p) { record("onStartSetupFail", p); }
        @Implementation protected void onUpdateID(String id, String name, String price, int multiplier, long p) { record("onUpdateID", id, name, price, multiplier, p); }
        @Implementation protected void onGetItemsSuccess(long p) { record("onGetItemsSuccess", p); }
        @Implementation protected void onGetItemsFail(long p) { record("onGetItemsFail", p); }
        @Implementation protected void onPurchaseItemsFail(long p) { record("onPurchaseItemsFail", p); }
        @Implementation protected void onConsumeMultiItemsSuccess(String[] skus, long p) { record("onConsumeMultiItemsSuccess", skus, p); }
        @Implementation protected void onConsumeMultiItemsFail(long p) { record("onConsumeMultiItemsFail", p); }
    }

    @Implements(className = "es.fentavex.hydra.FacebookController")
    public static class Facebook {
        /**
         * These keep only the message or value and drop the pointer arguments, so expected strings
         * such as "onCompletionLogin CANCELLED" hold no numbers.
         */
        @Implementation protected void onCompletionLogin(String m, long c, long p) { record("onCompletionLogin", m); }
        @Implementation protected void onCompletionLogout(String m, long c, long p) { record("onCompletionLogout", m); }
        @Implementation protected void setUserName(String n, long c) { record("setUserName", n); }
        @Implementation protected void setUserId(String n, long c) { record("setUserId", n); }
        @Implementation protected void setAccessToken(String n, long c) { record("setAccessToken", n); }
        /**
         * Unlike its neighbours this one keeps both pointer arguments, which lets a test see which
         * caller's pair an answer came back with.
         */
        @Implementation protected void onRequestFriendList(String r, long c, long p) { record("onRequestFriendList", r, c, p); }
        @Implementation protected void onMessagesRequested(boolean e, String r, long c, long p, long q) { record("onMessagesRequested", e, r); }
        @Implementation protected void onSendNewMessage(String e, String id, long c, long p, long q) { record("onSendNewMessage", e, id); }
        @Implementation protected void onSendNewWallPublish(long c, long u, long p) { record("onSendNewWallPublish", c); }
        @Implementation protected void onPermissionGranted(long c, String perm) { record("onPermissionGranted", perm); }
    }

    @Implements(GooglePlayServicesController.class)
    public static class GooglePlay {
        /**
         * The controller's callbacks are static, so these shadows are static too.
         */
        @Implementation protected static void addAchievement(String id, String title, String desc, String icon, int cur, int max, long p) { record("addAchievement", id, title, desc, icon, cur, max); }
        @Implementation protected static void setUserData(String name, String id, String token, String lang, long p) { record("setUserData", name, id, token, lang); }
        @Implementation protected static void onAchievementsLoaded(String error, long p) { record("onAchievementsLoaded", error); }
        @Implementation protected static void onLoginFinished(String error, long p) { record("onLoginFinished", error); }
        @Implementation protected static void onLogoutFinished(String error, long p) { record("onLogoutFinished", error); }
    }

    @Implements(AdXTracker.class)
    public static class AdX {
        @Implementation protected static void onReferralAcquired(String referral) { record("onReferralAcquired", referral); }
    }

    @Implements(SPAlertDialog.class)
    public static class Alert {
        @Implementation protected void sendCrash() { record("sendCrash"); }
        @Implementation protected void deleteCrash() { record("deleteCrash"); }
    }

    @Implements(AndroidContacts.class)
    public static class Contacts {
        @Implementation protected void sendSMSContactList(String[] list, long p) { record("sendSMSContactList", list); }
        @Implementation protected void sendMailContactList(String[] list, long p) { record("sendMailContactList", list); }
    }
}
