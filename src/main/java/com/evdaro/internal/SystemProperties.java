/*
 * Keeps string properties keyed by integer id in one static map that every instance shares, so a
 * value set through one instance can be read through any other. Reads and writes lock that map.
 */
package com.evdaro.internal;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class SystemProperties {

    private Context mContext;
    private static final String TAG = "SystemProperties" ;
    
    private static HashMap<Integer, String> sSystemProperties = new HashMap<Integer, String>();
    
	public SystemProperties(Context ctx) {
		Log.v("SystemProperties", "Constructor");
	    mContext = ctx;
	}
	
	public String getString (int id) throws SystemPropertiesException {
	    // An id that was never set, or was set to null, reads back as the empty string rather than
	    // null.
	    String prop = "";
	    
	    synchronized ( sSystemProperties ) {
	        String retrieved = sSystemProperties.get(id);
	        if ( retrieved != null ) {
	            prop = retrieved;
	        }
	    }

        Log.d(TAG, "getString(" + id + "): " + prop );
	    
		return prop;
	}
	
	public void setString(int id, String s) throws SystemPropertiesException {
	    synchronized ( sSystemProperties ) {
	        sSystemProperties.put(id, s);
	    }
	    
        Log.d(TAG, "setString(" + id + ", " + s + "): " );
	}
}
