/*
 * Stand-in for the Chartboost ad SDK. It shows no ads: it keeps and logs, under the tag
 * "Chartboost", what it is given, in `sent`.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public class Chartboost {
    public static final List<String> sent = new CopyOnWriteArrayList<String>();
    private static final Chartboost shared = new Chartboost();

    private static void report(String what) {
        Log.i("Chartboost", what);
        sent.add(what);
    }

    public static Chartboost sharedChartboost() {
        return shared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
        report("create " + appId + " " + appSignature);
    }

    public void startSession() {
        report("session");
    }

    public void onStart(Activity activity) {
        report("start");
    }

    public void onStop(Activity activity) {
        report("stop");
    }

    public void onDestroy(Activity activity) {
        report("destroy");
    }
}
