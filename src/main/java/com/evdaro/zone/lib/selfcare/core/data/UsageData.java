/*
 * Holds one usage figure, made of amount available, amount used, percentage and unit, under a type
 * name that defaults to "usage". toJson nests the four values inside an object keyed by that type,
 * so type "voice" gives an object with a single "voice" key whose value holds available, used,
 * percent and unit. The string forms serialise that object. Equality looks only at the type name.
 */
package com.evdaro.zone.lib.selfcare.core.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UsageData {

	private String mType = "usage";
	private double mAvailable = 0.00D;
	private double mUsed = 0.00D;
	private double mPercent = 0.00D;
	private String mUnit = "";
	
	
	public UsageData(){}
	
	
	public UsageData(String type){
		
		mType = type;
		
	}
	
	
	public UsageData(String type, double available, double used, double percent, String unit){
		
		this.mType = type;
		this.mAvailable = available;
		this.mUsed = used;
		this.mPercent = percent;
		this.mUnit = unit;
		
	}
	
	
	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public double getAvailable() {
		return mAvailable;
	}

	public void setAvailable(double available) {
		this.mAvailable = available;
	}

	public double getUsed() {
		return mUsed;
	}

	public void setUsed(double used) {
		this.mUsed = used;
	}

	public double getPercent() {
		return mPercent;
	}

	public void setPercent(double percent) {
		this.mPercent = percent;
	}

	public String getUnit() {
		return mUnit;
	}

	public void setUnit(String unit) {
		this.mUnit = unit;
	}
	
	
	public JSONObject toJson(){
		
		JSONObject ret = new JSONObject();
		
		// With a null type the result is an empty object.
		if(mType != null){
		
			try {
				
				JSONObject usage = new JSONObject();
				// The inner object is attached before it is filled, so if a put throws, for
				// instance on a NaN or infinite double, the result keeps whatever fields were
				// added before it.
				ret.put(mType, usage);
				
				usage.put("available", mAvailable);
				usage.put("used", mUsed);
				usage.put("percent", mPercent);
				usage.put("unit", mUnit);
				
			} catch (JSONException e) { }
		}
		
		return ret;
		
	}
	
	
	public String toJsonString(){
		
		return this.toJson().toString();
		
	}
	
	
	public String toJsonString(int indentFace){
		
		String result;
		
		try{
			result = this.toJson().toString(indentFace);
		} catch(JSONException jex){
			// If indented output throws, the compact form is returned instead.
			result = this.toJson().toString();
		}
		
		return result;
		
	}
	
	
	public boolean equals(Object anotherUsageData){
		
		boolean result = false;
		
		if(anotherUsageData != null && anotherUsageData instanceof UsageData){
			
			UsageData another = (UsageData)anotherUsageData;
			String anotherType = another.getType();
			
			// Only the type counts, so two entries of the same type with different amounts are
			// equal, and a null type never equals anything.
			if( (anotherType != null && mType != null) && anotherType.equals(mType) ){
				result = true;
			}
			
		}
		
		return result;
	}
	
}
