/*
 * Turns an InputStream into a String through HTTPRequestHelper, and always closes the stream on
 * the way.
 */
package com.evdaro.zone.lib.selfcare.utils;

import com.evdaro.psdg.android.http.HTTPRequestHelper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class StringUtils {

	private static Logger log = Logger.getLogger(StringUtils.class);

	/**
	 * Reads the whole stream as text and closes it. A read failure is logged and gives "", so a
	 * JSON parse of the result fails with a JSONException rather than a null pointer.
	 */
	public static String stringFromInputStream(InputStream in) {
		String result = "";
		try {
			result = HTTPRequestHelper.inputStreamToString(in);
		} catch (IOException e) {
			log.error("Failed to read stream", e);
		} finally {
			try {
				// The caller hands over the stream: it is closed here whether or not the read
				// failed, and a failed close is only logged.
				in.close();
			} catch (IOException e) {
				log.warn("Failed to close stream", e);
			}
		}
		return result;
	}
}
