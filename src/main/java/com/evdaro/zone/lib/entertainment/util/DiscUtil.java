/*
 * Looks up installed apps by package name among activities that answer ACTION_MAIN, and keeps a
 * search session id in shared preferences that expires five minutes after its last save. The save
 * and get methods share one preference file and its keys, and reading an expired session deletes
 * both keys.
 */
package com.evdaro.zone.lib.entertainment.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Date;
import java.util.List;

public class DiscUtil {

	public static String PREFERENCE_FILE_NAME_SEARCH = "quxiey_search";
	public static String PREFERENCE_SESSION_ID = "quxiey_session_id";
	public static String PREFERENCE_SESSION_TIME = "quxiey_session_time";

	/**
	 * Returns true on the first resolved activity whose package equals queryPackageName; the
	 * intent has no category, so any activity declaring ACTION_MAIN counts.
	 */
	public static boolean hasInstall(String queryPackageName, Context context) {
		Intent mainIntent = new Intent();
		mainIntent.setAction(Intent.ACTION_MAIN);
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> resolvList = packageManager.queryIntentActivities(mainIntent, 0);
		if(resolvList == null) return false;
		for (int i = 0; i < resolvList.size(); i++) {
			String packageName;
			String activityName;
			ResolveInfo resolveInfo = resolvList.get(i);
			CharSequence labelSeq = resolveInfo.loadLabel(packageManager);
			if (labelSeq != null) {
				activityName = labelSeq.toString();
			} else {
				activityName = resolveInfo.activityInfo.name;
			}
			packageName = resolveInfo.activityInfo.packageName;
			if (packageName.equals(queryPackageName) == true) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the class name, not the label, of the first matching activity, or null when none
	 * matches.
	 */
	public static String getActivityName(String queryPackageName, Context context) {
		Intent mainIntent = new Intent();
		mainIntent.setAction(Intent.ACTION_MAIN);
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> resolvList = packageManager.queryIntentActivities(mainIntent, 0);
		if(resolvList == null) return null;
		for (int i = 0; i < resolvList.size(); i++) {
			String packageName;
			String activityName;
			ResolveInfo resolveInfo = resolvList.get(i);
			CharSequence labelSeq = resolveInfo.loadLabel(packageManager);
			if (labelSeq != null) {
				activityName = labelSeq.toString();
			} else {
				activityName = resolveInfo.activityInfo.name;
			}
			packageName = resolveInfo.activityInfo.packageName;
			if (packageName.equals(queryPackageName) == true) {
				return resolveInfo.activityInfo.name;
			}
		}
		return null;
	}

	public static void saveQuixeySessionId(Context context, String newSessionId) {
		SharedPreferences mPrefs = context.getSharedPreferences(PREFERENCE_FILE_NAME_SEARCH, 0);
		// This read also clears an expired session, so a new id is stored only when none is live;
		// a live session keeps its id and only gets a fresh time. Example: saving "a" then "b" two
		// minutes later leaves "a" with the newer time.
		String sessionId = getQuixeySessionId(context);
		if (sessionId == null) {
			mPrefs.edit().putLong(PREFERENCE_SESSION_TIME, new Date().getTime()).commit();
			mPrefs.edit().putString(PREFERENCE_SESSION_ID, newSessionId).commit();
		} else {
			mPrefs.edit().putLong(PREFERENCE_SESSION_TIME, new Date().getTime()).commit();
		}
	}

	public static String getQuixeySessionId(Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences(PREFERENCE_FILE_NAME_SEARCH, 0);
		Long sessionTime = mPrefs.getLong(PREFERENCE_SESSION_TIME, 0);
		// A stored time of 0 means no session has been saved.
		if (sessionTime == 0) return null;

		long currentTime = new Date().getTime();
		// 5 * 60 * 1000 = 300000 ms; a session last saved longer ago than that is deleted.
		if (currentTime - sessionTime > 5 * 60 * 1000){ // session timeout
			mPrefs.edit().remove(PREFERENCE_SESSION_ID).commit();
			mPrefs.edit().remove(PREFERENCE_SESSION_TIME).commit();
			return null;
		}

		String sessionId = mPrefs.getString(PREFERENCE_SESSION_ID, "");
		// Empty and one-character ids are treated as missing.
		if (sessionId.length() <= 1)
			sessionId = null;
		return sessionId;
	}
	
	
}
