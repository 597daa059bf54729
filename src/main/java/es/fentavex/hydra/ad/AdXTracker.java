/*
 * Reports a fixed set of game events through AdXConnect. Each event is an enum constant holding
 * mutable extras (level, revenue, withFB, isNewInstall) that the caller sets before calling
 * trackEvent, and the values persist because the constants are shared. The constructor registers a
 * referral callback that hands the referral string to a native method. Install and launch are
 * reported at most once per tracker; install is delayed on a background thread, then posted to the
 * UI thread, so the context must be an Activity.
 */
package es.fentavex.hydra.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.AdX.tag.AdXConnect;

public class AdXTracker {
    private static final String TAG = "AdXTracker";
    /**
     * Delay in milliseconds before the install call is posted.
     */
    private static final int INSTALL_DELAY = 1000;

    public static enum TrackEventType {
        INSTALL("install"),
        LAUNCH("launch"),
        SIGNUP("signup"),
        LEVELUP("levelup"),
        TUTORIAL("completetutorial"),
        PURCHASE("purchase");

        public final String name;
        /**
         * Per-event extras live on the shared constants, so a value set for one call remains until
         * overwritten.
         */
        protected int level;
        protected float revenue;
        protected boolean withFB;
        protected boolean isNewInstall;

        private TrackEventType(String name) {
            this.name = name;
        }
    }
    
    /**
     * Per-instance guards; a new AdXTracker would report install and launch again.
     */
    private boolean isInstallTracked = false;
    private boolean isLaunchTracked = false;

    private Context _context = null;

    public AdXTracker(Context context) {
        _context = context;

        Log.i(TAG, "AdxTracker init");
        
        AdXConnect.setCallback(new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, "Callback received for referral");
                // A non-null referral string is forwarded to native code; null is only logged.
                String referrals = AdXConnect.getAdXReferral(_context, 1);
                if (referrals != null) {
                    Log.i(TAG, "referralsAcquired [" + referrals + "]");
                    onReferralAcquired(referrals);
                } else {
                    Log.w(TAG, "Failed to get referal information");
                }
            }
        });
    }

    public void trackEvent(TrackEventType event) {
        switch (event) {
            case INSTALL: {
                if (isInstallTracked) return;
                isInstallTracked = true;
                // Copied now, so a later write to the shared field before the thread runs cannot
                // change what is reported.
                final boolean isNewInstall = event.isNewInstall; 
                Log.i(TAG, "Tracking install (first install: " + (event.isNewInstall ? "true" : "false") + ")");

                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(INSTALL_DELAY);
                        } catch (InterruptedException e) {
                        }
                        ((Activity)_context).runOnUiThread(new Runnable() {
                            public void run() {
						// The second argument is true when the install is not new.
						AdXConnect.getAdXConnectInstance(_context, !isNewInstall, 2);
                            }
                        });
                    }
                }.start();
                break;
            }

            case LEVELUP: {
                int level = event.level;
                // Built before the milestone check, e.g. level 7 gives "levelup7".
                String eventName = event.name + event.level;
                // only these milestone levels are reported
                if (level != 3 && level != 7 && level != 10 && level != 20) {
                    break;
                }
                Log.i(TAG, "Tracking level up: " + eventName);
                AdXConnect.getAdXConnectEventInstance(_context, eventName, "", "", "");
                break;
            }

            case SIGNUP: {
                Log.i(TAG, "Tracking sign up: " + event.withFB);
                // Two events go out: plain "signup", then "signupfb" or "signupnotfb".
                AdXConnect.getAdXConnectEventInstance(_context, event.name, "", "", "");

                String eventName = event.name;
                if (event.withFB)
                    eventName += "fb";
                else
                    eventName += "notfb";
                AdXConnect.getAdXConnectEventInstance(_context, eventName, "", "", "");
                break;
            }

            case TUTORIAL: {
                Log.i(TAG, "Tracking  complete tutorial");
                AdXConnect.getAdXConnectEventInstance(_context, event.name, "", "", "");
                break;
            }

            case PURCHASE: {
                Log.i(TAG, "Tracking  buy: " + event.revenue);
                // Revenue is sent as text under the "Sale" event, e.g. 4.99f gives "4.99", in USD.
                AdXConnect.getAdXConnectEventInstance(_context, "Sale", Float.toString(event.revenue), "USD", "");
                break;
            }

            case LAUNCH: {
                if (!isLaunchTracked) {
                    Log.i(TAG, "Tracking launch");
                    AdXConnect.getAdXConnectEventInstance(_context, "Launch", "", "", "");
                    isLaunchTracked = true;
                }
                break;
            }
        }
    }

    /**
     * A native library providing this method must be loaded before the callback fires, or the call
     * throws UnsatisfiedLinkError.
     */
    public static native void onReferralAcquired(String referral);
}
