package es.fentavex.hydra;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Gives the bridges the package name and shared preferences of the context the activity set.
 */
public class NativeUtils
{
	private static Context sContext;

	public static void setContext( Context context )
	{
		sContext = context;
	}

	public static String getPackageName()
	{
		return sContext.getPackageName();
	}

	public static SharedPreferences getSharedPreferences( String name, int mode )
	{
		return sContext.getSharedPreferences( name, mode );
	}
}
