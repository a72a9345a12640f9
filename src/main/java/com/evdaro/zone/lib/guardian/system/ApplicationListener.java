package com.evdaro.zone.lib.guardian.system;

/**
 * Deprecated callback interface whose one method takes no arguments and returns nothing.
 */
@Deprecated
public interface ApplicationListener {

	/**
	 * Called when the installed application counting is completed.
	 */
	public abstract void onAppsCounted();

}
