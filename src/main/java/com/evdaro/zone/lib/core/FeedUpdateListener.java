package com.evdaro.zone.lib.core;

/**
 * Receives the outcome of a feed update from FeedUpdateService.
 */
public interface FeedUpdateListener {

	/**
	 * The feed was loaded and stored.
	 * @param manual true if the user asked for the update
	 * @param source the source of the update
	 */
	public void onFeedUpdate(boolean manual, int source);

	/**
	 * The feed update failed.
	 * @param manual true if the user asked for the update
	 * @param source the source of the update
	 * @param errMsg a description of the error
	 * @return true if the error was shown to the user
	 */
	public boolean onFeedUpdateError(boolean manual, int source, String errMsg);
}
