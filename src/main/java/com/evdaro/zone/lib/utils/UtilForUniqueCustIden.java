/*
 * Forwards to Utils.getHashedCustomerIdentity and adds no caching or checks of its own.
 */
package com.evdaro.zone.lib.utils;

import android.content.Context;

/**
 * The unique customer identity sent to partner services: the salted, hashed NAI of
 * {@link Utils#getHashedCustomerIdentity(Context)}.
 */
public class UtilForUniqueCustIden {

	/**
	 * Returns 40 lower-case hex characters, or null if the hash could not be made.
	 */
	public static String getCustIden(Context context) {
		return Utils.getHashedCustomerIdentity(context);
	}
}
