/*
 * Groups static helpers for device identity, report items, date formatting and map navigation. The
 * identity helpers read stored preferences first and fall back to the brand or the telephony
 * service. The date helpers build a new SimpleDateFormat on every call. openNavigation fills the
 * navigation template and launches the maps app.
 */
package com.evdaro.zone.lib.selfcare.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.evdaro.psdg.android.commons.Prefs;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.data.BrandData;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class Utils {

	public static final String TAG = "Zone-Care";

	private static final String GOOGLE_MAP_PACKAGE_NAME = "com.google.android.apps.maps";
	public static final String TIME_PATTERN = "h:mm a";
	public static final String DATE_PATTERN = "MM:dd";
	public static final String DATETIME_PATTERN = "MM/dd h:mm";
	/**
	 * 24*60*60*1000 gives 86,400,000 ms, and the product fits in int before it is widened to long.
	 */
	public static final long TWENTY_FOUR_HOURS = 24 * 60 * 60 * 1000;
	/**
	 * 60*60*1000 gives 3,600,000 ms.
	 */
	public static final long ONE_HOUR = 60 * 60 * 1000;


	private static Logger log = Logger.getLogger(Utils.class);

	public static String getDeviceMake() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * Prefers the stored reseller id and falls back to the brand when it is empty.
	 */
	public static String getContentID(Context context){
		String resellerID = new Prefs(context).getResellerId();
		if(Util.isEmptyString(resellerID)){
			resellerID = BrandData.instance().getBrand();
		}
		log.debug("SelfCareUtils getContentID() :  "+resellerID);
		return resellerID;
	}

	public static String getHashedMdn(Context context) {
		String md5Num = "";
		Prefs prefs = new Prefs(context);
		String ptn = prefs.getMdn();
		// Uses the stored MDN first and asks the telephony service only when none is stored.
		if (Util.isEmptyString(ptn)) {
			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				ptn = tm.getLine1Number();
			} catch (Exception e) {
				ptn = "";
				log.error("Failed to get MDN of device", e);
			}
		}
		// Returns "" when no number is available, and otherwise returns the MD5 of the number.
		if (Util.isNonEmptyString(ptn)) {
			md5Num = Util.md5(ptn);
		}
		return md5Num;
	}
	
	public static ReportItem getWDSArticleReportItem(String articleName, String sessionId){
		// Type code 10 with a timestamp one millisecond after now; the session id goes in the
		// fourth argument and the article name in the fifth.
		ReportItem item = new ReportItem(10, "click", System.currentTimeMillis()+1, sessionId, articleName, null);
		return item;
	}

	public static void setStoreReporting(Context context, String type, String id) {
		ReportItem item = getStoreReportItem(type, id);
		// Inserts through the application context instead of the caller's context.
		ReportingDB.insert(context.getApplicationContext(), item);
	}

	private static ReportItem getStoreReportItem(String id, String data) {
		return new ReportItem(ReportItem.TYPE_ITEM, "click", System.currentTimeMillis(), id, data,
				null);
	}
	public static String getSessionID(String urlString){
		String mID;
		 // The input must contain "wdsSessionId="; otherwise the split has one element and s[1]
		 // throws ArrayIndexOutOfBoundsException.
		 String s[] = urlString.split("wdsSessionId=");
			// For "x?wdsSessionId=abc:9" the split gives "abc:9", and the text before the first
			// colon, "abc", is returned.
			mID = s[1].split(":")[0];
	 return mID;
	}
	public static String promotedDateString(long timestamp, long thresholdMillis, String thresholdPattern, String pastPattern){
		String dateStr;
		// Example: a timestamp 30 minutes old with threshold ONE_HOUR gives an interval of
		// 1,800,000, below 3,600,000, so the threshold pattern is used.
		if (timestamp > 0 && thresholdMillis > 0){
			long interval = System.currentTimeMillis() - timestamp;
			if (interval < thresholdMillis){
				dateStr = dateString(timestamp, thresholdPattern);
			}
			else{
				dateStr = dateString(timestamp, pastPattern);
			}
		}
		else{
			// A nonpositive timestamp or threshold skips the age check and always uses the
			// threshold pattern.
			dateStr = dateString(timestamp, thresholdPattern);
		}
		return dateStr;
	}
	
	public static String dateString(long timestamp, String pattern){
		String dateStr;
		if (Util.isNonEmptyString(pattern)){
			// Formats in the default locale and time zone.
			dateStr = new SimpleDateFormat(pattern).format(new Date(timestamp));
		}
		else{
			// An empty or null pattern falls back to a fixed full day, date and time pattern.
			dateStr = new SimpleDateFormat("EE dd-MM-yyyy HH:mm:ss a").format(new Date(timestamp));
		}
		return dateStr;
	}
	
	public static String getCalendarString(Calendar date, String pattern, TimeZone timeZone){
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// A null time zone keeps the default zone of the format.
		if(timeZone !=null){
			format.setTimeZone(timeZone);
		}
		return format.format(date.getTime());
	}


	public static void openNavigation(Activity activity, double userLat, double userLng, double storeLat, double storeLng){
		String uLat = "", uLng = "";
		// -1 in either user coordinate means unknown and triggers a lookup of the last passive
		// location.
		if (userLat == -1 || userLng == -1){
			LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			// With no known location, the user coordinates stay empty and the start address
			// becomes just ",".
			if (location != null){
				uLat = Double.toString(location.getLatitude());
				uLng = Double.toString(location.getLongitude());
			}
		}
		else{
			uLat = Double.toString(userLat);
			uLng = Double.toString(userLng);
		}

		String urlString = Constants.NAVIGATION_URL_TEMPLATE.replace("{userLat}", uLat);
		urlString = urlString.replace("{userLng}", uLng);
		urlString = urlString.replace("{storeLat}", Double.toString(storeLat));
		urlString = urlString.replace("{storeLng}", Double.toString(storeLng));
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
		// Restricting the intent to the maps package makes startActivity throw
		// ActivityNotFoundException when that app is missing.
		intent.setPackage(GOOGLE_MAP_PACKAGE_NAME);
		activity.startActivity(intent);
	}
 

}
