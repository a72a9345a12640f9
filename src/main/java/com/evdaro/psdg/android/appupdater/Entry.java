/*
 * Holds one entry parsed from a JSON object in the update-check response. The package and url
 * fields are required, and JSONException is thrown when either is missing. If absent, force
 * becomes false, the version code 0 and the version name empty.
 */
package com.evdaro.psdg.android.appupdater;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry object, a member of the response list.
 */
public class Entry {
    String packageName;
    String url;
    String versionName;
    Date validUntil;
    int versionCode;
    boolean force;
    
    public Entry() {
    }
    
	public Entry(JSONObject json) throws JSONException {
	    this.packageName = json.getString("package");
	    this.url = json.getString("url");
	    this.force = json.optBoolean("force", false);
	    this.versionCode = json.optInt("version-code");
	    this.versionName = json.optString("version-name");
	    // validUntil stays null when no date format matches, and that includes a missing key.
	    String validUntilString = json.optString("valid-until");
	    if (validUntilString != null) {
	    	this.validUntil = DownloadUtil.parseInternetDate(validUntilString);
	    }
    }
    
    public String getPackageName() {
    	return packageName;
    }
    
    public int getVersionCode() {
    	return versionCode;
    }
    
    public String getVersionName() {
    	return versionName;
    }
    
    public String getUrl() {
    	return url;
    }

    public Date getValidUntil() {
    	return validUntil;
    }
}
