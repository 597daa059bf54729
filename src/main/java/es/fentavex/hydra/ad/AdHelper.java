/*
 * Singleton that sends app lifecycle and game events to up to four attribution trackers, each
 * guarded by its own flag. init must run first with an Activity context: it stores the context,
 * loads the saved referrer and sets up MobileAppTracker with device identifiers.
 * setChartboostInfo, setNanigansInfo and enableADX create the other trackers later. trackInstall
 * stores the player and user ids that later track calls and onResume reuse. Of the flags, only
 * _hasoffersEnabled starts true, and enableADX is the only method here that sets a flag.
 */
package es.fentavex.hydra.ad;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.io.IOException;

public enum AdHelper {
    /**
     * The single constant gives one process-wide instance, reached as AdHelper.instance.
     */
    instance;

    /**
     * Static so getReferrer works without the instance; it stays empty until init reads the saved
     * value.
     */
    static String referrer = "";
    Context mContext;
    
    /**
     * Player id given to trackInstall; it is the uid passed with every Nanigans event.
     */
    String uid = null;
    /**
     * Stays null until trackInstall runs, so onResume skips session measurement before then.
     */
    String user_id = null;
    
    private MobileAppTracker mobileAppTracker = null;
    private AdNanigans adNanigans = null;
    private Chartboost chartboost = null;
    private AdXTracker adxTracker = null;
	
	/**
	 * Each track method calls only the trackers whose flag is true, so an unused tracker object
	 * may stay null.
	 */
	boolean _hasoffersEnabled = true;
    boolean _nanigansEnabled = false;
    boolean _chartboostEnabled = false;
    boolean _adxEnabled = false;
    
    
    public void init(Context context) {
    			
        mContext = context;
        // Falls back to an empty string when nothing was stored under "referrer".
        referrer = mContext.getSharedPreferences("referrer", 0).getString("referrer", "");
        
        MobileAppTracker.init(mContext, "YOUR_MAT_ADVERTISER_ID", "YOUR_MAT_CONVERSION_KEY");
        mobileAppTracker = MobileAppTracker.getInstance();
        // Casting here means init needs an Activity context; Chartboost callbacks cast the same
        // context later.
        mobileAppTracker.setReferralSources((Activity)mContext);
        
        // Fetch the Google Advertising Id off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                    // This runs on the background thread, so the advertising id may be set after
                    // init has returned.
                    mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    // Unrecoverable error connecting to Google Play services.
                }
            }
            }).start(); 
        mobileAppTracker.setAndroidId(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
	        // getDeviceId requires READ_PHONE_STATE permission
	        TelephonyManager tManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	        // This local shadows the uid field. The field is set only by trackInstall. Without the
	        // permission it stays null.
	        String uid = mContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ? tManager.getDeviceId() : null;
	
	        mobileAppTracker.setDeviceId(uid);
        
	        // getConnectionInfo requires ACCESS_WIFI_STATE permission
	        try
	        {
		        // A null WifiManager or connection info throws NullPointerException, which the
		        // empty catch swallows, leaving the MAC unset.
		        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		        String mac = wm.getConnectionInfo().getMacAddress();
		        mobileAppTracker.setMacAddress(mac);
	        }catch(NullPointerException npe)
	        {
	        	
	        }
        
        Log.e("REF",referrer);
        
    }
    
    /**
     * Does nothing unless _chartboostEnabled is already true, so the flag must be set before this
     * call.
     */
    public void setChartboostInfo(String appId, String appSignature) {
		if (_chartboostEnabled) {
	        chartboost = Chartboost.sharedChartboost();
	        chartboost.onCreate((Activity)mContext, appId, appSignature, null);
	    }
	}
    
    /**
     * Builds the tracker whatever the flag says; events reach it only when _nanigansEnabled is
     * true.
     */
    public void setNanigansInfo(String fappid) {
        adNanigans = new AdNanigans(mContext, fappid);
    }

    public void enableADX() {
        Log.i("ADX", "ADX enabled!");
        _adxEnabled = true;
        
        adxTracker = new AdXTracker(mContext);
    }
    
    /**
     * mat_installed == 0 marks a first install: Nanigans gets an install event instead of a visit,
     * and AdX gets isNewInstall true.
     */
    public void trackInstall(String user_id,int mat_installed,String playerid,String AIDonly) {
        this.uid = playerid;
        this.user_id = user_id;
        
        if (_hasoffersEnabled) {
        	mobileAppTracker.setUserId(user_id);
        	// Call app session measurement api.
        	mobileAppTracker.measureSession();
        }
        // Skips Nanigans when the player id is an empty string.
        if (_nanigansEnabled && uid.isEmpty()==false) {
        	if (mat_installed == 0) {
        		adNanigans.trackNanigansEvent(uid, AdNanigans.NanigansEventTypeInstall, AdNanigans.NanigansNameDefault, "");
        	} else {
        		adNanigans.trackNanigansEvent(uid, AdNanigans.NanigansEventTypeDAU, AdNanigans.NanigansNameDefault, "");
        	}
        }
        
        if (_chartboostEnabled) {
            chartboost.startSession();
        }
       
        
        if (_adxEnabled) {
            AdXTracker.TrackEventType event= AdXTracker.TrackEventType.INSTALL;
            // The value is written onto the shared enum constant, so it stays set for later
            // INSTALL events.
            event.isNewInstall = mat_installed == 0;
            adxTracker.trackEvent(event);
            
            // Sent right after INSTALL; AdXTracker reports launch only once per tracker.
            event = AdXTracker.TrackEventType.LAUNCH;
            adxTracker.trackEvent(event);
        }
    }
    
    public void onStart() {
    	if (_chartboostEnabled) {
            chartboost.onStart((Activity)mContext);
        }
    }
    
    public void onStop() {
    	if (_chartboostEnabled) {
            chartboost.onStop((Activity)mContext);
        }
    }
    
    public void onDestroy() {
    	if (_chartboostEnabled) {
            chartboost.onDestroy((Activity)mContext);
        }
    }
    
    /**
     * Measures a new session on every resume once trackInstall has set user_id.
     */
    public void onResume() {
        if (_hasoffersEnabled && user_id != null)
        	mobileAppTracker.measureSession();
    }
    
    public void trackLevelUp(int level) {
        // The level argument is not passed on; Nanigans receives the same level15 event on every
        // call.
        if (_nanigansEnabled)
            adNanigans.trackNanigansEvent(uid, AdNanigans.NanigansEventTypeLevel15, AdNanigans.NanigansNameLevel15, "");
        
        if (_adxEnabled) {
            AdXTracker.TrackEventType event = AdXTracker.TrackEventType.LEVELUP;
            event.level = level;
            adxTracker.trackEvent(event);
        }
    }
        
    public void trackLogin(boolean withFacebook) {
        if (_adxEnabled) {
            AdXTracker.TrackEventType event = AdXTracker.TrackEventType.SIGNUP;
            event.withFB = withFacebook;
            adxTracker.trackEvent(event);        
        }
    }
    
    public void trackEndTutorial() {
        if (_hasoffersEnabled)
            mobileAppTracker.measureAction("Tutorial");
        
        if (_nanigansEnabled)
            adNanigans.trackNanigansEvent(uid, AdNanigans.NanigansEventTypeEndTutorial, AdNanigans.NanigansNameTutorial, "");
        
        if (_adxEnabled) {
            AdXTracker.TrackEventType event = AdXTracker.TrackEventType.TUTORIAL;
            adxTracker.trackEvent(event);            
        }
    }
    
    /**
     * MobileAppTracker gets one "gems" item with the revenue as both unit price and total, in USD;
     * Nanigans gets Float.toString, e.g. 4.99f becomes "4.99".
     */
    public void trackPurchase(float revenue) {
    	if (_hasoffersEnabled)
    	{
    		MATEventItem eventItem = new MATEventItem("gems",
	    		1, // quantity
	    		revenue, // unit price
	    		revenue); // revenue

    		mobileAppTracker.measureAction("purchase", eventItem, revenue, "USD", null);
    	}
    	
        if (_nanigansEnabled) {
            String revString = Float.toString(revenue);
            adNanigans.trackNanigansEvent(uid, AdNanigans.NanigansEventTypePurchase, AdNanigans.NanigansNameDefault, revString);
        }
        
        if (_adxEnabled) {
            AdXTracker.TrackEventType event = AdXTracker.TrackEventType.PURCHASE;
            event.revenue = revenue;
            adxTracker.trackEvent(event);
        }
    }
    
    public static String getReferrer() {
    	return referrer;
    }
}
