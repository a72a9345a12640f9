/*
 * Turns a Quixey search answer into QuixeyResultData entries, one per result that has at least one
 * edition. It also saves the answer's session id through DiscUtil for later requests. Malformed
 * JSON throws JSONException to the caller.
 */
package com.evdaro.zone.lib.entertainment.util;

import android.content.Context;

import com.evdaro.zone.lib.data.QuixeyResultData;

import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the app search service's answers.
 */
public class DiscParser {
	private static Logger log = Logger.getLogger(DiscParser.class);

	/**
	 * Parses a suggest or search answer:
	 * <pre>
	 * {"session_id": "...", "spelling_correction": "..." or null,
	 *  "results": [{"id": 1, "ad_dest_url": "..." (sponsored results only),
	 *               "editions": [{"name": "...", "package_name": "...", "cents": 0}, ...]}, ...]}
	 * </pre>
	 * Each result gives one entry, from its first edition; a result without editions is skipped.
	 * The session id, when present, is saved so that later calls join the same session.
	 */
	public static LinkedList<QuixeyResultData> quixeySuggestion(String json, Context context)
			throws JSONException {
		LinkedList<QuixeyResultData> list = new LinkedList<QuixeyResultData>();
		JSONObject root = new JSONObject(json);

		// isNull is true both for a missing key and for a JSON null, so either case leaves the
		// saved session id as it was.
		String sessionId = root.isNull("session_id") ? null : root.getString("session_id");
		if (sessionId != null) {
			DiscUtil.saveQuixeySessionId(context, sessionId);
		}
		// A missing or null correction both read as "null", which is what callers test for.
		String spellCorrection = root.optString("spelling_correction", "null");

		// With no results array, the list comes back empty.
		JSONArray results = root.optJSONArray("results");
		if (results != null) {
			for (int i = 0; i < results.length(); i++) {
				// An element that is not an object throws JSONException and ends the whole parse.
				JSONObject result = results.getJSONObject(i);
				JSONArray editions = result.optJSONArray("editions");
				if (editions == null || editions.length() == 0) {
					log.debug("quixeySuggestion(): result without editions " + result.optLong("id"));
					continue;
				}
				JSONObject edition = editions.getJSONObject(0);

				QuixeyResultData data = new QuixeyResultData();
				// Missing fields fall back to the opt defaults: id 0, empty name and package name,
				// and 0 cents, which the list shows as free.
				data.id = result.optLong("id");
				data.editions_name = edition.optString("name");
				data.editions_package_name = edition.optString("package_name");
				data.editions_cents = edition.optInt("cents");
				data.ad_dest_url = result.isNull("ad_dest_url") ? null : result.getString("ad_dest_url");
				// Only the presence of an ad destination URL decides sponsorship, and
				// QuixeySearchAdapter sorts on this flag.
				data.isSponsored = data.ad_dest_url != null;
				data.spellCorrection = spellCorrection;
				list.add(data);
			}
		}
		return list;
	}
}
