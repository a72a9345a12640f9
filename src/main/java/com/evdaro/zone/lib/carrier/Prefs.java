/*
 * Adds carrier-specific keys to the shared preferences from the core Prefs: the care-call
 * interception flag, the last seen reseller ID and the last version code.
 */
package com.evdaro.zone.lib.carrier;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs extends com.evdaro.zone.lib.core.Prefs {

	private static final String PREF_LAST_RESELLER_ID = "lastResellerId";
	private static final String PREF_INTERCEPT_CARE_CALLS = "interceptCareCalls";
	private static final String PREF_LAST_VERSION_CODE = "lastVersionCode";

	public Prefs(Context ctx, String name) {
		super(ctx, name);
	}
	
	public Prefs(Context ctx){
		super(ctx);
	}
	
	public boolean getInterceptCareCall() {
		// Defaults to true, so interception stays on until it is set otherwise.
		return getShared().getBoolean(PREF_INTERCEPT_CARE_CALLS, true);
	}

	@Override
	public void setInterceptCareCall(boolean interceptCareCall) {
		// commit writes synchronously, so the value is stored before the method returns.
		getShared().edit().putBoolean(PREF_INTERCEPT_CARE_CALLS, interceptCareCall).commit();
	}
	
	public String getLastResellerId(){
		// The empty default is what CarrierZone.onCreate treats as first run.
		return getShared().getString(PREF_LAST_RESELLER_ID, "");
	}
	
	public void setLastResellerId(String rid){
		SharedPreferences.Editor e = getShared().edit();
		e.putString(PREF_LAST_RESELLER_ID, rid);
		e.commit();
	}
	
	public int getLastVersionCode(){
		// Returns -1 when no version code has been stored.
		return getShared().getInt(PREF_LAST_VERSION_CODE, -1);
	}
	
	public void setLastVersionCode(int versionCode){
		getShared().edit().putInt(PREF_LAST_VERSION_CODE, versionCode).commit();
	}
}
