/*
 * Holds one usage category with included units, used units and unit of measure as strings, filled
 * from arguments or a JSON object, plus an enabled flag that starts true. Equality looks at the
 * category alone.
 */
package com.evdaro.zone.lib.core.data;

import org.json.JSONObject;

public class SubscriberUsageData {

	private String mCategory = "";
	private String mIncludedUnits = "";
	private String mUsedUnits = "";
	private String mUnitOfMeasure = "";
	private boolean mIsEnabled = true;

	public SubscriberUsageData(String category) {
		mCategory = category;
	}

	public SubscriberUsageData(String category, String includedUnits, String usedUnit, String unitOfMeasure) {
		mCategory = category;
		mIncludedUnits = includedUnits;
		mUsedUnits = usedUnit;
		mUnitOfMeasure = unitOfMeasure;
	}

	/**
	 * optString yields an empty string for a missing key instead of throwing; mIsEnabled keeps its
	 * default of true.
	 */
	public SubscriberUsageData(JSONObject utils) {
		mCategory = utils.optString("category");
		mIncludedUnits = utils.optString("includedUnits");
		mUsedUnits = utils.optString("usedUnits");
		mUnitOfMeasure = utils.optString("unitOfMeasure");
	}

	public void setCategory(String category) {
		mCategory = category;
	}

	public String getCategory() {
		return mCategory;
	}

	public void setIncludedUnits(String includedUnits) {
		mIncludedUnits = includedUnits;
	}

	public String getIncludedUnits() {
		return mIncludedUnits;
	}

	public void setUsedUnits(String usedUnits) {
		mUsedUnits = usedUnits;
	}

	public String getUsedUnits() {
		return mUsedUnits;
	}

	public void setUnitOfMeasure(String unitOfMeasure) {
		mUnitOfMeasure = unitOfMeasure;
	}

	public String getUnitOfMeasure() {
		return mUnitOfMeasure;
	}

	public void setEnabled(boolean isEnabled) {
		mIsEnabled = isEnabled;
	}

	public boolean isEnabled() {
		return mIsEnabled;
	}

	/**
	 * Passes the included units and 4 to LoginData.getEnding and returns its result unchanged.
	 */
	public String getEnding() {
		return LoginData.getEnding(mIncludedUnits, 4);
	}

	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;

		if (o != null && o instanceof SubscriberUsageData) {
			SubscriberUsageData usageData = (SubscriberUsageData) o;
			String category = usageData.getCategory();
			if (category != null && category != null && category.equals(mCategory)) {
				isEquals = true;
			}
		}
		return isEquals;
	}
}
