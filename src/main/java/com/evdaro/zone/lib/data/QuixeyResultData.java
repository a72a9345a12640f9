package com.evdaro.zone.lib.data;

/**
 * One app found by the app search (Quixey) service, taken from the first edition of a result.
 */
public class QuixeyResultData {
	/** The service's id of the app, sent back when the result is clicked. */
	public long id;
	/** The edition's display name. */
	public String editions_name;
	/** The edition's Android package name. */
	public String editions_package_name;
	/** The edition's price in US cents; 0 is free. */
	public int editions_cents;
	/** True for a paid placement, which has an ad_dest_url. */
	public boolean isSponsored;
	/** Where a sponsored result leads, or null. */
	public String ad_dest_url;
	/**
	 * The corrected query the service searched instead, the same in every result of one answer,
	 * or the text "null" when the query was not corrected.
	 */
	public String spellCorrection;
}
