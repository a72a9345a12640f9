package com.evdaro.zone.lib.guardian.power_settings;

import com.evdaro.zone.lib.guardian.R;

/**
 * Enumeration of the possible power feature statuses.
 */
public enum FeatureStatus {
	/**
	 * Ranks start at -1 and follow declaration order. Saved settings store the constant name, so
	 * renaming a constant makes older stored values fall back where they are parsed with valueOf.
	 */
	NOT_APPLICABLE(-1) {
		public int getNameResId() { return R.string.not_applicable; }
	},
	DISABLED(0) {
		public int getNameResId() { return R.string.disabled; }
	},
	ENABLED(1) {
		public int getNameResId() { return R.string.enabled; }
	},
	CONNECTED(2) {
		public int getNameResId() { return R.string.connected; }
	},
	NOT_CONNECTED(3) {
		public int getNameResId() { return R.string.not_connected; }
	},
	OFF(4) {
		public int getNameResId() { return R.string.off; }
	},
	ON(5) {
		public int getNameResId() { return R.string.on; }	
	};
	
	/** The rank. */
	private int mRank;
	
	/**
	 * Constructs a new FeatureStatus.
	 *
	 * @param rank A ranking of the status.
	 */
	FeatureStatus(int rank) {
		this.mRank = rank;
	}
	
	/**
	 * Get the rank for this status.
	 *
	 * @return Returns the rank for this status.
	 */
	public int getRank() {
		return mRank;
	}
	
	/**
	 * Get the name resource ID for this status.
	 *
	 * @return Returns the name resource ID for this status.
	 */
	public int getNameResId() { return R.string.not_applicable; }
}
