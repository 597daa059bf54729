/*
 * Stand-in for the MobileAppTracker (MAT) ad tracking SDK. It reports nothing to a server: it
 * keeps and logs, under the tag "MAT", each setting and measurement it is given, in `sent`.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public class MobileAppTracker {
    public static final List<String> sent = new CopyOnWriteArrayList<String>();
    private static MobileAppTracker instance;

    private MobileAppTracker() {
    }

    private static void report(String what) {
        Log.i("MAT", what);
        sent.add(what);
    }

    /**
     * This stub's init returns nothing, while the real SDK's init returns the tracker; here the
     * tracker comes only from getInstance, which is null before init runs.
     */
    public static void init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker();
        report("init " + context.getPackageName() + " " + advertiserId + " " + conversionKey);
    }

    public static MobileAppTracker getInstance() {
        return instance;
    }

    public void setReferralSources(Activity activity) {
        report("referralSources " + activity.getCallingPackage() + " " + activity.getIntent().getDataString());
    }

    public void setGoogleAdvertisingId(String id, boolean limitAdTracking) {
        report("googleAdvertisingId " + id + " " + limitAdTracking);
    }

    public void setAndroidId(String id) {
        report("androidId " + id);
    }

    public void setDeviceId(String id) {
        report("deviceId " + id);
    }

    public void setMacAddress(String mac) {
        report("macAddress " + mac);
    }

    public void setUserId(String id) {
        report("userId " + id);
    }

    public void measureSession() {
        report("session");
    }

    public void measureAction(String event) {
        report("action " + event);
    }

    public void measureAction(String event, MATEventItem item, double revenue, String currency, String refId) {
        report("action " + event + " " + item + " " + revenue + " " + currency + " " + refId);
    }
}
