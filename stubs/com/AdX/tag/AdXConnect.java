/*
 * Stand-in for the AdX tracking SDK. It keeps and logs, under the tag "AdX", the installs and
 * events it is given, in `sent`. The referral is the attribution AdX's server would answer: none
 * unless a test or run sets `referral`. An install report answers by running the callback set
 * with setCallback on the main thread.
 */
package com.AdX.tag;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public class AdXConnect {
    public static final List<String> sent = new CopyOnWriteArrayList<String>();
    public static String referral = null;
    private static Runnable callback;

    private static void report(String what) {
        Log.i("AdX", what);
        sent.add(what);
    }

    public static void setCallback(Runnable r) {
        callback = r;
    }

    public static String getAdXReferral(Context context, int type) {
        return referral;
    }

    public static void getAdXConnectInstance(Context context, boolean update, int logLevel) {
        report(update ? "update" : "install");
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback);
        }
    }

    public static void getAdXConnectEventInstance(Context context, String event, String data, String currency, String custom) {
        report("event " + event + " " + data + " " + currency + " " + custom);
    }
}
