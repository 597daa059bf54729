/*
 * Stand-in for the Facebook Android SDK 3's UiLifecycleHelper: makes a new session the active one
 * when there is none, and hands activity results to the active session.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Activity activity;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(activity));
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
