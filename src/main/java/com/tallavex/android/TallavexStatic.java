/*
 * Static helpers supply a time value shifted by the default zone's offset, along with text labels
 * for Android connection type codes and mobile network type codes.
 */
package com.tallavex.android;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.util.Date;
import java.util.TimeZone;

public class TallavexStatic 
{
	// Returns the date in UTC
	public static Date GetUTCDate()
	{
		Date nowDate = new Date();
		
		// Convert to UTC, by getting the offset for the current timezone
		TimeZone tz = TimeZone.getDefault();
		// This subtracts the zone's offset at this instant, so in UTC+2 the epoch value drops by
		// 7,200,000 ms and formatting in the local zone shows UTC wall-clock time.
		nowDate = new Date(nowDate.getTime() + (tz.getOffset(nowDate.getTime()) * -1));
		
		return nowDate;
	}
	
	
	public static String ConnectionType(int type)
	{
		// Any code other than mobile or Wi-Fi keeps this default.
		String returnValue = "OTHER";
		
		switch(type)
		{
		case ConnectivityManager.TYPE_MOBILE: 
			returnValue = "OPERATOR";
			break;
		case ConnectivityManager.TYPE_WIFI:
			returnValue = "WIFI";
			break;
		}
		
		return returnValue;
	}
	
	public static String OperatorConnectionType(int type)
	{
		// Only GPRS, EDGE and UMTS get names, and every other network type code returns OTHER.
		String returnValue = "OTHER";
		
		switch(type)
		{
		case TelephonyManager.NETWORK_TYPE_GPRS: 
			returnValue = "GPRS";
			break;
			
		case TelephonyManager.NETWORK_TYPE_EDGE: 
			returnValue = "EDGE";
			break;
			
		case TelephonyManager.NETWORK_TYPE_UMTS:
			returnValue = "UMTS";
			break;
		}
		
		return returnValue;
	}
}
