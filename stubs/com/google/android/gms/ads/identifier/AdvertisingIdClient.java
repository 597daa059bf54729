/*
 * Stand-in for Google Play services' advertising id: without Play services on the device it
 * throws; else it answers an id kept for the device (a random UUID made once) and the device's
 * limit-ad-tracking setting (Settings.Secure "limit_ad_tracking").
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() { return id; }
        public boolean isLimitAdTrackingEnabled() { return limitAdTracking; }
    }

    public static synchronized Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (code != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesNotAvailableException(code);
        }
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.ads.identifier", 0);
        String id = prefs.getString("adid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("adid", id).commit();
        }
        return new Info(id, Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) == 1);
    }
}
