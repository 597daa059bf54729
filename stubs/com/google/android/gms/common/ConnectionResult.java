/*
 * Stand-in for Google Play services' ConnectionResult (sign-in service): an error code and, for
 * SIGN_IN_REQUIRED, the account picker that resolves it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int INVALID_ACCOUNT = 5;

    private final int errorCode;
    private final Intent resolution;

    public ConnectionResult(int errorCode, Intent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    /**
     * Starts the resolution Intent with startActivityForResult, whereas Play services sends a
     * PendingIntent's IntentSender with startIntentSenderForResult.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(resolution, requestCode);
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + ", resolution=" + resolution + "}";
    }
}
