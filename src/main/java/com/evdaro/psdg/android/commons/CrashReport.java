/*
 * Wraps the Crittercism crash-reporting library behind a static on/off switch driven by two stored
 * preferences. storeValueInSharedPrefs writes one flag and calls enableCrashReporting, which reads
 * both through getCRValueFromSharedPrefs. If either flag is true and reporting is off, it sets the
 * switch, initializes the library and opts the user in; if both are false, it clears the switch
 * and opts out. Several helpers do nothing while the switch is off, but the username, last-crash
 * and opt-out calls reach the library directly.
 */
package com.evdaro.psdg.android.commons;

import android.content.Context;

import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashReport {
	
	private static Logger log = Logger.getLogger(CrashReport.class);
	private static String sCrittercismkey = "YOUR_CRITTERCISM_APP_ID";
	/**
	 * enableCrashReporting sets this before calling initializeCrashReporting so that the check
	 * inside it passes.
	 */
	public static boolean sEnableCrittercism = false;
	private static boolean sEnablelogcat = true;
	
	
	public static void initializeCrashReporting(Context appContext) {
		
		// With logcat enabled, initialize receives the config from enableLogCatSupport.
		if (sEnableCrittercism){
			log.info("Inside initializeCrashReporting so enabling it for the applications ");
			if(sEnablelogcat){
				Crittercism.initialize(appContext, sCrittercismkey, new CrittercismConfig(enableLogCatSupport()));	
			}else{
				Crittercism.initialize(appContext, sCrittercismkey);
			}
		}
	}
	
	public static void setMetaData(HashMap<String, String> metaData){
		
		if (sEnableCrittercism){
			Crittercism.setMetadata(createJasonObject(metaData));
		}
	}
	
	public static void setUserNameForCrash(String userName){
		Crittercism.setUsername(userName);
	}
	
	//Crittercism config that turns on logcat collection
	public static JSONObject enableLogCatSupport() {	
		JSONObject crittercismConfig = new JSONObject();
		try {
			crittercismConfig.put("shouldCollectLogcat", true);
		} catch (JSONException e) {
		}
		return crittercismConfig;
	}
	
	//log handled exception
	public static void sendHandledException(Exception handledexc) {
		if (sEnableCrittercism){
			Crittercism.logHandledException(handledexc);
		}
	}
	
	public static boolean didAppCrashLastTime() {
		return Crittercism.didCrashOnLastLoad();
	}
	
	//Helps to diagonse crash
	public static void addBreadCrumb(String breadcrumb) {
		if (sEnableCrittercism){
			Crittercism.leaveBreadcrumb(breadcrumb);
		}
	}
	
	//opts the user in and tags crashes with a hash of the NAI
	public static void enableUserForCrashReporting(Context context) {
		Crittercism.setOptOutStatus(false);
		HashMap<String,String> metaData = new HashMap<String,String>();
		Prefs prefs = new Prefs(context);
		if (prefs.getNai() != null && prefs.getNai().length() > 0){
			Crittercism.setUsername(Util.md5(prefs.getNai()));
		}
	}
	
	public static void disableUserForCrashReporting() {
		Crittercism.setOptOutStatus(true);
	}
	
	public static JSONObject createJasonObject(HashMap<String,String> map){ 
		JSONObject lObj = new JSONObject(map);
		return lObj;
	}	
	
	
	public static void enableCrashReporting(Context context) {
		if (getCRValueFromSharedPrefs(context)) {
			log.info("CRASH REPORTING IS GETTING ENABLED");
			// Repeated enables with reporting already on skip initialization; only the disable
			// branch resets the switch.
			if (!sEnableCrittercism) {
				sEnableCrittercism = true;
				initializeCrashReporting(context);
				enableUserForCrashReporting(context);
			}
		} else {
			log.info("CRASH REPORTING IS DISABLED");
			sEnableCrittercism = false;
			disableUserForCrashReporting();
		}
	}
	
	public static Boolean getCRValueFromSharedPrefs(Context context){
		boolean zmsBoolValue = false;
		boolean localBoolValue= false;
		try{
			Prefs prefs = new Prefs(context);
			zmsBoolValue = prefs.isZMSCrashReport();
			localBoolValue = prefs.isLocalCrashReport();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		// Either source turning reporting on is enough; an exception while reading leaves both
		// false, so reporting stays off.
		return zmsBoolValue ||  localBoolValue;
	}
	   
	public static void storeValueInSharedPrefs(Context context, boolean value){
		// Without the extra flag, the value is stored as the ZMS setting, not the local one.
		storeValueInSharedPrefs(context, value, false);
	}
	   
	public static void storeValueInSharedPrefs(Context context, boolean value,boolean isLocal){
		try{
			Prefs prefs = new Prefs(context);
			if (isLocal) {
				prefs.setLocalCrashReport(value);
			} else {
				prefs.setZMSCrashReport(value);
			}
			// Applies the new value at once, passing the application context on to initialization.
			enableCrashReporting(context.getApplicationContext());
			
		}catch(Exception e){
			e.printStackTrace();
		}   
	}  
}
