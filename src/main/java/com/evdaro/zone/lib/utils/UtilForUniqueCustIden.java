package com.evdaro.zone.lib.utils;

import android.content.Context;

import com.evdaro.zone.lib.core.Prefs;

import java.security.MessageDigest;

import org.apache.log4j.Logger;

/**
 * The unique customer identity sent to partner services: the same salted, hashed NAI as
 * {@link Utils#getHashedCustomerIdentity()}, read through the given context, so it needs no
 * Utils.init() first.
 */
public class UtilForUniqueCustIden {

	private static Logger log = Logger.getLogger(UtilForUniqueCustIden.class);

	/**
	 * Returns 40 lower-case hex characters, or null if the hash could not be made.
	 */
	public static String getCustIden(Context context) {
		String hashedNai = null;
		try {
			Prefs prefs = new Prefs(context);
			String nai = prefs.getNai();

			MessageDigest mDigest = MessageDigest.getInstance(Utils.NAI_HASH_ALGORITHM);
			byte[] result = mDigest.digest((Utils.NAI_SALT_PREFIX + nai).getBytes());
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < result.length; i++) {
				sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
			}
			hashedNai = sb.toString();
		} catch (Exception e) {
			log.debug("getCustIden(): ", e);
		}
		return hashedNai;
	}
}
