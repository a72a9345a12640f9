/*
 * Collects name-value pairs in order. Execute turns them into one URL-encoded query, sends it with
 * HTTPRequestHelper, and records the status code. It keeps the body, decoded as UTF-8, only for a
 * 200 answer. Each Execute clears the previous result first.
 */
package com.evdaro.zone.lib.entertainment.util;

import com.evdaro.psdg.android.http.HTTPRequestHelper;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * A blocking REST call: parameters are added one by one, then Execute sends them, as the query
 * string for GET or as a form-encoded body for POST, and keeps the status code and the body.
 * Call it off the UI thread.
 */
public class RestClient {
	private static Logger log = Logger.getLogger(RestClient.class);

	public enum RequestMethod {
		GET, POST
	}

	private final String mUrl;
	private final ArrayList<String[]> mParams = new ArrayList<String[]>();
	private int mResponseCode = -1;
	private String mResponse = null;

	public RestClient(String url) {
		mUrl = url;
	}

	/**
	 * Parameters are sent in the order added; a name added twice is sent twice.
	 */
	public void AddParam(String name, String value) {
		mParams.add(new String[] { name, value });
	}

	/**
	 * Throws on a network failure. A status other than 200 is no exception: the code is kept and
	 * the response stays null.
	 */
	public void Execute(RequestMethod method) throws Exception {
		StringBuilder query = new StringBuilder();
		for (String[] param : mParams) {
			if (query.length() > 0) {
				query.append('&');
			}
			// Name and value are both encoded as UTF-8, so "q" with "angry birds" becomes
			// "q=angry+birds".
			query.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(param[1], "UTF-8"));
		}

		HttpURLConnection conn = null;
		// The reset happens before the call, so a failed call never leaves the previous call's
		// code or body behind.
		mResponseCode = -1;
		mResponse = null;
		try {
			if (method == RequestMethod.POST) {
				conn = HTTPRequestHelper.preparePostRequest(mUrl);
				conn.setRequestProperty("Content-Type", HTTPRequestHelper.MIME_FORM_ENCODED);
				HTTPRequestHelper.writePostData(conn, query.toString());
			} else {
				String url = mUrl;
				if (query.length() > 0) {
					// Joins with "&" when the URL already carries a query, so "base?a=1" plus
					// "b=2" gives "base?a=1&b=2".
					url += (url.indexOf('?') < 0 ? "?" : "&") + query;
				}
				conn = HTTPRequestHelper.prepareGetRequest(url);
			}
			// Reading the code sends the request and waits for the answer.
			mResponseCode = conn.getResponseCode();
			if (mResponseCode == HttpURLConnection.HTTP_OK) {
				mResponse = new String(HTTPRequestHelper.readResult(conn), "UTF-8");
			} else {
				log.error(method + " " + mUrl + ": HTTP " + mResponseCode);
			}
		} finally {
			// The connection is closed on every path, including when reading the answer throws.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The body of the last 200 answer, or null.
	 */
	public String getResponse() {
		return mResponse;
	}

	/**
	 * The HTTP status of the last call, or -1 before one answered.
	 */
	public int getResponseCode() {
		return mResponseCode;
	}
}
