package com.evdaro.zone.lib.core.tpi;

import org.json.JSONObject;

/**
 * Read-only data of a dashboard response: the package name, the JSON data
 * and the timestamp.
 */
public class DashboardResponse {

    /**
     * Fields are set only in the constructor and have no setters. mData refers to the JSONObject
     * passed in, so changes made through getData() remain visible.
     */
    private String mPackageName;
	private JSONObject mData;
	private long mTimestamp;
	
	/**
	 * Constructor to create a new instance of {@link DashboardResponse}.
	 * @param packageName the package name of the response
	 * @param data the response data
	 * @param timestamp the time of the response
	 */
    public DashboardResponse(String packageName, JSONObject data, long timestamp) {
    	mPackageName = packageName;
        mData = data;
        mTimestamp = timestamp;
    }
    
    /**
     * @return the package name of this response
     */
    public String getPackageName() {
    	return mPackageName;
    }
    
    /**
     * Return the JSON data associated with this instance.
     * @return A JSONObject that can be unpackaged to extract values.
     */
    public JSONObject getData() {
        return mData;
    }

    /**
     * @return the timestamp of this response
     */
    public long getTimestamp() {
    	return mTimestamp;
    }
}
