package com.evdaro.internal;

import android.content.Context;
import android.util.Log;

/**
 * Every method in this class only writes a log line. No data path or proxy changes, and none of
 * the declared exceptions is thrown here.
 */
public class ConnectionManager {

    // clasification of potential data connections.
    public static final int DEFAULT = 0;        // The default data connection.
    public static final int CDMA_SLOT0 = 100;   // CDMA data connection on slot 0.
    public static final int CDMA_SLOT1 = 1;     // CDMA data connection on slot 1.
    public static final int WIFI = 2;           // Default WiFi interface.
    public static final int WIMAX = 3;          // Default WiMAX interface.

    // classification of potential error codes (exception throwing scenarios)
    public final static int DATA_UNAVAILABLE = 1000;    // We are in a condition where we can not switch data profiles
    public final static int DATA_NOT_ALLOWED = 1001;    // A lock has been requested on a profile, which might
                                                                    // be regardless of what the OS wants us to have.

	private Context myctxt;
	
	/**
	 * Constructor for the manager class
	 *
	 * @param ctxt
	 *            Android context.
	 */
    public ConnectionManager(Context ctxt){
    	Log.v("ConnectionManager", "ConnectionManager()");
		myctxt = ctxt;
    }
	
    /**
     * Returns the path currently set on the device for data connections.
     * This implementation always reports 0.
     *
     * @return classification representing the data path
     */
    public int getDataProfile() throws ConnectionManagerException {
    	// 0 equals DEFAULT, so callers always see the default data connection whatever was
    	// requested.
    	int ret = 0;
    	Log.v("ConnectionManager", "getDataProfile()");
    	return ret;
    }

    /**
     * Requests the given data profile. This implementation only logs the request.
     *
     * @param dataconnection
     *            path
     */
    public void requestDataProfile(int dataconnection) throws ConnectionManagerException {
        // Any int is accepted and logged as is, including values that match none of the constants
        // above.
        String arg1 = (new Integer(dataconnection)).toString();
    	Log.v("ConnectionManager", "requestDataProfile(" + arg1 + ")");
    }

    /**
     * Releases a requested data profile. This implementation only logs the call.
     */
    public void release() {
    	Log.v("ConnectionManager", "release()");
	}

    /**
     * Sets the DSA proxy. This implementation only logs the call.
     *
     * @param strIP
     *            IP Address of the proxy service
     * @param iPort
     *            Port which the client must connect to
     */
    public void setDSAProxy(String strIP, int iPort) {
    	// strIP is logged as given; a null address prints as the text null.
    	Log.v("ConnectionManager", "setDSAProxy(" + strIP + ", " + iPort + ")");

	}
    
    /**
     * Removes DSA proxy settings. This implementation only logs the call.
     */
    public void releaseDSAProxy() {
		Log.v("ConnectionManager", "releaseDSAProxy()");
	}

}
