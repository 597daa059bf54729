/*
 * Offers analytics calls as static methods with empty bodies, so tracker setup, tracking and
 * release do nothing.
 */
package es.fentavex.hydra;

public class GoogleAnalytics
{
	public static void initTracker( String pTrackingId, int pDebug, int pInterval )
	{
	}
	
	public static void trackValue( String pValue, String pName )
	{
	}
	
	public static void trackEvent( String pName, String pDescription, String pLabel, int pID )
	{
	}
	
	public static void releaseTracker()
	{
	}
}
