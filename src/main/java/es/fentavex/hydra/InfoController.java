package es.fentavex.hydra;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;
import java.util.Locale;

public enum InfoController {
	
	instance;

	/**
	 * Set by onCreate. Every getter that reads it, except getLocale, needs onCreate to have run
	 * first.
	 */
	private Activity mActivity;
		
	public void onCreate(Activity activity, Bundle savedInstanceState)
	{	
		mActivity = activity;	
                // The advertising id lookup blocks, so it runs on its own thread. Until it
                // finishes, getDeviceIFDA returns null and getDeviceAdTrackingEnabled returns
                // false. If any of the three caught failures happens, those defaults stay.
                new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
        	            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
        	            AID = adInfo.getId();
        	            AIDoptout = adInfo.isLimitAdTrackingEnabled();
                    } catch (IOException e) {
                    } catch (GooglePlayServicesNotAvailableException e) {
                    } catch (GooglePlayServicesRepairableException e) {
                    }
                }
             }).start();
	}
	
	public String getDeviceString()
	{
		// Full human-readable text string for the device (manufacturer and model).
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// This avoids repeating the brand. Manufacturer "Acme" with model "Acme X1" gives "Acme
		// X1", while model "X1" gives "Acme X1". The match is case-sensitive.
		if(model.startsWith(manufacturer))
			return model;
		return manufacturer+" "+model;
	}
	
	public String getDevicePlatformVersion()
	{
		// Text string for the platform version currently running on this device.
		return Build.VERSION.RELEASE;
	}

	public String getDeviceModel()
	{
		// Text string for the brief model of the device.
		return Build.MODEL;
	}
	
	private boolean hasPermission(String permission)
	{
		int res = mActivity.checkCallingOrSelfPermission(permission);
		return (res == PackageManager.PERMISSION_GRANTED);		
	}

	/**
	 * Types other than 1, 2, 3 and 5 return "". Types 1, 2 and 5 also return "" when the checked
	 * permission is not granted.
	 */
	public String getDeviceUid(int type)
	{
		// Text string for desired device unique id - Optional.
		// type: 1 = android id, 2 = wifi mac address, 3 = serial, 5 = telephony device id
		
		String ret = "";
		if(type == 1 && hasPermission(Manifest.permission.READ_PHONE_STATE))
		{
			ret = getDeviceAndroidId();
		}
		else if(type == 2 && hasPermission(Manifest.permission.ACCESS_WIFI_STATE))
		{
			WifiManager wm = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
			ret = wm.getConnectionInfo().getMacAddress();
		}
		else if(type == 3)
		{
			ret = getDeviceSerial();
		}
		else if(type == 5 && hasPermission(Manifest.permission.READ_PHONE_STATE))
		{
			TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			ret = telephonyManager.getDeviceId();
		}
		return ret;
	}

	public String getDeviceAndroidId()
	{
		return Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getDeviceSerial()
	{
		String ret = "";
		try
		{
			// Any exception while reading the serial yields "".
			ret = Build.SERIAL;
		}
		catch(Exception e)
		{
			ret = "";
		}		
		return ret;
	}

	/**
	 * Written only by the background lookup started in onCreate. Callers must accept null at any
	 * time.
	 */
	static volatile String AID = null;
	static volatile boolean AIDoptout = false;	
	public String getDeviceIFDA()
	{
		return AID;
	}
	/**
	 * This returns the limit-ad-tracking flag, so true means the user asked to limit ad tracking.
	 */
	public boolean getDeviceAdTrackingEnabled()
	{
		return AIDoptout;
	}
		
	
	
	public String getDeviceCustom(String name)
	{
		String ret = "";
		
		// Names match case-insensitively. An unknown name returns "".
		if(name.equalsIgnoreCase("android_id"))
		{
			ret = getDeviceAndroidId();
		}
		else if(name.equalsIgnoreCase("android_serial"))
		{
			ret = getDeviceSerial();
		}
		else if(name.equalsIgnoreCase("android_device"))
		{
			ret = Build.DEVICE;
		}
		else if(name.equalsIgnoreCase("android_hardware"))
		{
			ret = Build.HARDWARE;
		}
		else if(name.equalsIgnoreCase("android_board"))
		{
			ret = Build.BOARD;
		}
		else if(name.equalsIgnoreCase("android_bootloader"))
		{
			ret = Build.BOOTLOADER;
		}
		else if(name.equalsIgnoreCase("android_brand"))
		{
			ret = Build.BRAND;
		}
		else if(name.equalsIgnoreCase("android_cpu_abi"))
		{
			ret = Build.CPU_ABI;
		}
		else if(name.equalsIgnoreCase("android_cpu_abi2"))
		{
			ret = Build.CPU_ABI2;
		}
		else if(name.equalsIgnoreCase("android_display"))
		{
			ret = Build.DISPLAY;
		}
		else if(name.equalsIgnoreCase("android_fingerprint"))
		{
			ret = Build.FINGERPRINT;
		}
		else if(name.equalsIgnoreCase("android_host"))
		{
			ret = Build.HOST;
		}
		else if(name.equalsIgnoreCase("android_build_id"))
		{
			ret = Build.ID;
		}
		else if(name.equalsIgnoreCase("android_manufacturer"))
		{
			ret = Build.MANUFACTURER;
		}
		else if(name.equalsIgnoreCase("android_model"))
		{
			ret = Build.MODEL;
		}
		else if(name.equalsIgnoreCase("android_product"))
		{
			ret = Build.PRODUCT;
		}
		else if(name.equalsIgnoreCase("android_radio"))
		{
			ret = Build.RADIO;
		}
		else if(name.equalsIgnoreCase("android_tags"))
		{
			ret = Build.TAGS;
		}
		else if(name.equalsIgnoreCase("android_build_type"))
		{
			ret = Build.TYPE;
		}
		else if(name.equalsIgnoreCase("android_build_user"))
		{
			ret = Build.USER;
		}
		else if(name.equalsIgnoreCase("android_old_devicename"))
		{
			// Same rule as getDeviceString, kept here so the name can be requested through
			// getDeviceCustom.
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			if(model.startsWith(manufacturer))
				return model;
			return manufacturer+" "+model;			
		}
		return ret;		
	}


	//
	// Application platform version
	//
	public String getAppVersion()
	{
		// Text string for the version code of the current app.
		String ret = "";
		try
		{
			PackageInfo pinfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			// The version code is returned as a decimal string, so 42 becomes "42". Any failure
			// gives "".
			int versionNumber = pinfo.versionCode;
			ret = String.valueOf(versionNumber);
		}
		catch(Exception e)
		{
			ret = "";
		}
		return ret;		
	}

	public String getAppShortVersion()
	{
		// Text string for the version name of the current app.
		String ret = "";
		try
		{
			PackageInfo pinfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			ret = pinfo.versionName;
		}
		catch(Exception e)
		{
			ret = "";
		}
		return ret;		
	}

	//
	// Application id
	//
	public String getAppSeedId()
	{
		// Application package name.
		return getAppId();
	}

	public String getAppId()
	{
		// Application package name.
		return mActivity.getPackageName();
	}

	private Locale getLocale()
	{
		// Before onCreate, mActivity is null, so the locale falls back to the JVM default.
		if (mActivity != null)
			return mActivity.getResources().getConfiguration().locale;

		return Locale.getDefault();
	}

	public String getAppLanguage()
	{
		// Language of the application or the system as ISO 639-1 language code. (e.g. "en",  "es")
		return getLocale().getLanguage();
	}

	public String getAppCountry()
	{
		// Country of the application or the system as ISO 3166-1 alpha-2 country code. (e.g. "US",  "ES")
		return getLocale().getCountry();
	}

	public String getAppStoreId()
	{
		// Application package name.
		return getAppId();
	}


	//
	// Device memory info
	//
	public long getTotalMemory()
	{
		// Total RAM of the device, expressed in bytes.
		// Read /proc/meminfo for total ram memory on Android
		long initial_memory = 0;
		try {
			final String filename="/proc/meminfo";
			FileReader localFileReader = new FileReader(filename);
			BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);

			final String line = localBufferedReader.readLine();
			String ramtext = line.split("\\s+")[1];
			// The first line of meminfo gives the total in kB, for example "MemTotal: 2048000 kB".
			// Token 1 is "2048000", and multiplying by 1024 gives 2097152000 bytes. The 1024L
			// keeps the product in long, so totals above 2 GiB do not wrap.
			initial_memory = Integer.valueOf(ramtext).intValue() * 1024L;

			localBufferedReader.close();

		} catch (IOException e) {
			initial_memory = 0;
		}
		return initial_memory;
	}

	public long getFreeMemory()
	{
		// Free native heap memory of this app.
		// @return		Memory expressed in bytes.
		return Debug.getNativeHeapFreeSize();
	}

	public long getUsedMemory()
	{
		// Native heap memory currently allocated by this app.
		// @return		Memory expressed in bytes.
		return Debug.getNativeHeapAllocatedSize();
	}

	//
	// Network info
	//
	public int getNetworkConnectivity()
	{
		// 0 = unknown, 1 = not connected, 2 = mobile, 3 = wifi
		int ret = 0;
		
		// The result stays 0 when the permission is missing, when there is no active network, or
		// when a connected network is neither wifi nor mobile.
		if(hasPermission(Manifest.permission.ACCESS_NETWORK_STATE))
		{
			ConnectivityManager cm = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm != null)
			{
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				if (activeNetwork != null)
				{
					if (!activeNetwork.isConnected())
					{
						ret = 1;
						
					}
					else
					{
						if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
						{
							ret = 3;					
						}
						else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
						{
							ret = 2;				
						}
					}
				}
			}			
		}
		return ret;
	}


    private InetSocketAddress getSocketAddress()
    {
        InetSocketAddress ret = null;
        
        try
        {
            URI url = new URI("http://www.proxycheck.example");
            ProxySelector ps = ProxySelector.getDefault();
            List<Proxy> l = ps.select(url);
            // Only the first proxy chosen for the probe URI is used. A direct connection has no
            // address, so the cast yields null, and the host becomes "" and the port 0. Any
            // exception also yields null.
            ret = l.size() == 0 ? null : (InetSocketAddress) l.get(0).address();
        }
        catch(Exception e)
        {
        }
        
        return ret;
    }
	
	public String getNetworkProxyHost()
	{
        String ret = "";
        
        InetSocketAddress addr = getSocketAddress();
        if(addr != null)
        {
            ret = addr.getHostName();
        }
		return ret;
	}
	
	public int getNetworkProxyPort()
	{
        int ret = 0;
        
        InetSocketAddress addr = getSocketAddress();
        if(addr != null)
        {
            ret = addr.getPort();
        }
		return ret;
	}


	//
	// Disk info
	//
	public long getTotalStorage()
	{
		// Total size of the system root partition.
		// @return		Storage expressed in bytes.	
		StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		// Both factors are widened before multiplying, so large partitions do not overflow int.
		// For example, 1000000 blocks of 4096 bytes give 4096000000 bytes.
		return ((long)statFs.getBlockCount()) * ((long)statFs.getBlockSize());
	}

	public long getFreeStorage()
	{
		// Available size on the system root partition.
		// @return		Storage expressed in bytes.
		StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		return ((long)statFs.getAvailableBlocks()) * ((long)statFs.getBlockSize());
	}

	/**
	 * Free here means available blocks, so blocks reserved from the app count as used.
	 */
	public long getUsedStorage()
	{
		// Used size on the system root partition.
		// @return		Storage expressed in bytes.
		return getTotalStorage() - getFreeStorage();
	}
}
