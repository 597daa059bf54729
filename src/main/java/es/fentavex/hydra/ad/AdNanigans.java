package es.fentavex.hydra.ad;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Sends Nanigans tracking events as HTTPS GET requests on a shared thread pool. Calls never block
 * the caller.
 */
public class AdNanigans {

	/**
	 * Static, so every constructor call replaces it for all instances. The last app id passed to a
	 * constructor is used by all later requests.
	 */
	private static String FB_APP_ID; 
	private static final ExecutorService executorService = Executors.newCachedThreadPool();
	private static final double CLIENT_VERSION = 1.0;
	
	Context mContext;
	
	public AdNanigans(Context context, String fappid) {
		
		FB_APP_ID = fappid;
		mContext = context;
    }
	
	/**
	 * Represents a name-value pair Nanigans Event Parameter
	 * @see #trackNanigansEvent(String, String, String, NanigansEventParameter...)
	 */
	public class NanigansEventParameter {
		private final String name, value[];

		public NanigansEventParameter(String name, String... value) {
			this.name = name; this.value = value;
		}
	}
	
	/**
	 * Tracks a Nanigan register event
	 * 
	 * @param type The Nanigans registered type of the event.
	 * @param name The name of the event. This is usually given ingame, like the name of a level, an item, etc. This can be passed as 'main' or any arbitrary value.
	 * @param value The currency value of the event. In the case of a purchase it would be the price paid, 
	 * in the case of an in-game currency sink, it would be the amount of in-game currency spent 
	 * @return A Future with the request URL, or null if the request failed. The returned string is calculated after the request is completed
	 */
	public Future<String> trackNanigansEvent(String uid, String type, String name, String value) {
		Log.e("NANIGANS", "track event " + uid + " " + type + " " + name + " " + value);
		// The value is wrapped as a single "value" parameter. A null value makes URL encoding
		// throw later, so the Future yields null.
		return trackNanigansEvent(uid, type, name, new NanigansEventParameter("value", value));
	}
	
	/**
	 * Tracks a Nanigan register event
	 * 
	 * @param type The Nanigans registered type of the event.
	 * @param name The name of the event. This is usually given ingame, like the name of a level, an item, etc.
	 * This can be passed as 'main' or any arbitrary value.
	 * @param eventParameter More parameters to be added in the hash. Must be i the form <key: value>
	 * @see NanigansEventParameter
	 * @return A Future with the request URL, or null if the request failed. The returned string is calculated after the request is completed
	 */
	public Future<String> trackNanigansEvent(String uid, String type, String name, NanigansEventParameter... eventParameter) {
		// Validation, device lookups and the network call all happen inside this task. Errors
		// therefore show up as a null Future result rather than as exceptions to the caller.
		class RequestCallable implements Callable<String> {
			private final Context context;

			RequestCallable(Context context) {
				this.context = context;
			}

			@Override
			public String call() throws Exception {

				Log.e("NANIGANS", "call");

				// Load any parameters unique to the device
				InputStream is = null;
				ByteArrayOutputStream baos = null;

				// attempt to get the android id
				String anid = null;
				try {
					anid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				} catch (Exception e) { e.printStackTrace(); }

				// attempt to get device id. This is ONLY permitted IF the app has read phone state permission!
				String deviceId = null;
				try {
					int checkResult = context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
					if (checkResult == PackageManager.PERMISSION_GRANTED) {
						deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
					}
				} catch (Exception e) {	}

				String timeZone = null;
				try {
					TimeZone timeZoneObj = Calendar.getInstance().getTimeZone();
					// The zone name is taken without daylight time, e.g. "CET" even in summer.
					timeZone = timeZoneObj.getDisplayName(false, TimeZone.SHORT);
				} catch (Exception e) { }

				// Check to see if we have a nanigan hash.  This should be unique on the device and never change.
				SharedPreferences settings = context.getSharedPreferences("nanTrackingPrefs", 0);
				String nan_hash = settings.getString("nan_hash", null);
				if (nan_hash == null) {
					// A random UUID without dashes gives 32 hex characters. It is stored once and
					// reused for every later event on this device.
					nan_hash = UUID.randomUUID().toString().replaceAll("-", "");
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("nan_hash", nan_hash);
					editor.commit();
				}

				// Error check the event type
				if (type == null || type.trim().length() == 0) {
					// Checked after the hash is stored, so even rejected events create the
					// persistent hash.
					Log.e("NANIGANS", "TRACK EVENT ERROR: type required");
					return null;
				}

				// Error check the event name
				if (name == null || name.trim().length() == 0) {
					Log.e("NANIGANS", "TRACK EVENT ERROR: name required");
					return null;
				}

				// Only install and "visit" events ask the Facebook attribution provider. Other
				// types never send fb_attr_id.
				String fb_attribution_id = null;
				// if this is an install or DAU, get the FB Attribution ID
				if (type.equalsIgnoreCase(NanigansEventTypeInstall) 
						||type.equalsIgnoreCase(NanigansEventTypeDAU)) {
					try {
						Uri mAttributionUri = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
						String [] mColumns = {"aid"};

						ContentResolver cr = mContext.getContentResolver();
						Cursor c = cr.query(mAttributionUri, mColumns, null, null,null);

						if (c != null && c.moveToFirst()) {
							int columnIndex = c.getColumnIndex("aid");
							fb_attribution_id = c.getString(columnIndex);
							if (fb_attribution_id == null || fb_attribution_id.trim().length() == 0) {
								Log.e("NANIGANS","TRACK EVENT : attribution is null/empty?!");
							}
						} else {
							Log.e("NANIGANS","TRACK EVENT ERROR: attribution id could not be found?!");
						}
						if (c != null) c.close();
					} catch (Exception e) {
						Log.e("NANIGANS","Error getting FB attribution id!");
						e.printStackTrace();
					}
				}

				try {
					// Create a list of all the event parameters passed into the method
					List<NanigansEventParameter> parameters = new ArrayList<NanigansEventParameter>((eventParameter == null ? 0 : eventParameter.length) + 6);
					boolean uniqueExists = false;
					if (eventParameter != null) {
						for (NanigansEventParameter currParam: eventParameter) {
							// Entries with a null name or value are dropped here and never reach
							// the URL.
							if (currParam == null || currParam.name == null || currParam.value == null) continue;
							parameters.add(currParam);
							// Detect if the unique parameter exists
							if (!uniqueExists) {
								uniqueExists = currParam.name.equals("unique");
							}
						}
					}
					if (!uniqueExists) parameters.add(new NanigansEventParameter("unique", UUID.randomUUID().toString().replaceAll("-", "")));

					// Add various device specific parameters
					if (anid != null) parameters.add(new NanigansEventParameter("nan_aid", anid));
					if (deviceId != null) parameters.add(new NanigansEventParameter("nan_did", deviceId));
					if (timeZone != null) parameters.add(new NanigansEventParameter("nan_tz", timeZone));
					// nan_os and the later unconditional parameters are always present, so
					// requestBuilder is non-null by the time the URL is built.
					parameters.add(new NanigansEventParameter("nan_os", Integer.toString(android.os.Build.VERSION.SDK_INT)));
					parameters.add(new NanigansEventParameter("nan_dt", "and"));
					parameters.add(new NanigansEventParameter("type", type));
					parameters.add(new NanigansEventParameter("fb_app_id", FB_APP_ID));
					// add the fb_id if we have it
					if (fb_attribution_id != null) parameters.add(new NanigansEventParameter("fb_attr_id", fb_attribution_id));
					if (uid != null) parameters.add(new NanigansEventParameter("user_id", uid)); 
					parameters.add(new NanigansEventParameter("name", name));
					parameters.add(new NanigansEventParameter("nan_hash", nan_hash));
					parameters.add(new NanigansEventParameter("avers", Double.toString(CLIENT_VERSION)));

					// Build the request
					StringBuilder requestBuilder = null;
					// The first parameter opens the base URL with "?", and later ones are joined
					// with "&".
					for (NanigansEventParameter currParam: parameters) {
						if (currParam == null || currParam.name == null || currParam.value == null) continue;
						if (requestBuilder == null) {
							requestBuilder = new StringBuilder("https://api.nanigans.com/mobile.php?");
						} else {
							requestBuilder.append("&");
						}
						// A single value is sent as name=v. Multiple values are sent as
						// name[0]=a&name[1]=b. Every value is encoded as UTF-8.
						if (currParam.value.length == 1) {
							requestBuilder.append(currParam.name).append("=").append(URLEncoder.encode(currParam.value[0], "UTF-8"));
						} else {
							for (int i=0; i < currParam.value.length; i++) {
								if (i != 0) requestBuilder.append("&");
								requestBuilder.append(currParam.name).append("[").append(i).append("]=").append(URLEncoder.encode(currParam.value[i], "UTF-8"));
							}
						}
					}

					// The response body is read only for logging. Any exception here or during
					// reading returns null after the streams are closed.
					URL url = new URL(requestBuilder.toString());
					is = url.openStream();
					baos = new ByteArrayOutputStream();
					byte [] buffer = new byte[1024];
					int read;
					while ((read = is.read(buffer)) != -1) {
						baos.write(buffer, 0, read);
					}
					
					Log.e("NANIGANS", "TRACK EVENT REQUEST " + requestBuilder.toString()+",RESPONSE: "+baos.toString("UTF-8"));

					return requestBuilder.toString();

				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} finally {
					// close the input stream
					if (is != null) {
						try {
							is.close();
						} catch (Exception e) { }
					}
					// close the output stream
					if (baos != null) {
						try {
							baos.close();
						} catch (Exception e) { }
					}
				}
			}
		}
		// Each call submits its own task, so events may reach the server in a different order than
		// they were sent.
		return executorService.submit(new RequestCallable(mContext));
	}
	
	public static final String NanigansEventTypeInstall = "install"; 
    public static final String NanigansEventTypePurchase = "purchase"; 
    /**
     * The daily-active event is sent with the type "visit".
     */
    public static final String NanigansEventTypeDAU = "visit"; 
    /**
     * Tutorial completion and level events share the type "user". They differ only by name.
     */
    public static final String NanigansEventTypeEndTutorial = "user"; 
    
    public static final String NanigansEventTypeLevel15 = "user";
    
    public static final String NanigansNameDefault = "main";
    public static final String NanigansNameTutorial = "tutorial";
    public static final String NanigansNameLevel15 = "level15";
}
