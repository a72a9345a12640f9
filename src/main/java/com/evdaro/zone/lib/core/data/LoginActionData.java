/*
 * Keeps one process-wide JSON object, set either directly or by parsing text, and checks a
 * supplied login, password or PIN against its userName, password and pin fields. setJson must run
 * before either check, because both read the stored object without a null test.
 */
package com.evdaro.zone.lib.core.data;

import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActionData {
	
	private static final LoginActionData instance = new LoginActionData();

    private JSONObject mJson;
	
	private Logger log = Logger.getLogger(LoginActionData.class);
	
	/**
	 * Private constructor. Prevents instantiation from other classes.
	 */
	private LoginActionData() {
	}
	
	public static LoginActionData getInstance() {
        return instance;
    }
    
	public JSONObject getJson(){
        return mJson;
    }
    
    public void setJson(JSONObject json) {
    	mJson = json;
    }
	
    public void setJson(String json) {
    	JSONTokener tokener = new JSONTokener(json);
		try {
			// If parsing fails or the top-level value is not an object, the exception is caught
			// and the previously stored object stays in place.
			mJson = (JSONObject) tokener.nextValue();
			
			// An object carrying the @xmlns:err key is only logged; it is still kept and used by
			// later checks.
			if (mJson.has("@xmlns:err") == true) {
				log.error("JSON error");
			}
						
		} catch (Throwable t) {
			log.error("Error parsing JSON from ZGS", t);
			
			log.debug("Parsing JSON failed", t);

		}
    }
    
    public boolean vaildateLogin(String userLogin, String userPassword) {
    	
    	boolean success = false;
    	
    	String uname = mJson.optString("userName", "");
    	String upassword = mJson.optString("password", "");
    	
    	// The has checks stop a missing key, whose optString default is empty, from matching an
    	// empty login or password.
    	if (mJson.has("userName") && mJson.has("password") && uname.equals(userLogin) && upassword.equals(userPassword)) {
    		success = true;
    	}
    	
    	return success;
    }
    
    public boolean validateUserPin(String userPin) {
    	
    	boolean success = false;
    	
    	String upin = mJson.optString("pin", "");
    	
    	if (mJson.has("pin") && upin.equals(userPin)) {
    		success = true;
    	}
    	
    	return success;
    }
    
    
}
