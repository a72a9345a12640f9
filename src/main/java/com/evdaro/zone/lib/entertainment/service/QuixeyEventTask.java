/*
 * Posts a click event for one search result to the Quixey event endpoint on a background thread.
 * The request carries the partner keys, the saved search session id when there is one, and the
 * device's customer id. Nothing is reported back to the caller; the status is only logged.
 */
package com.evdaro.zone.lib.entertainment.service;

import android.content.Context;
import android.os.AsyncTask;

import com.evdaro.zone.lib.data.PartnerKeysData;
import com.evdaro.zone.lib.data.QuixeyResultData;
import com.evdaro.zone.lib.entertainment.util.DiscUtil;
import com.evdaro.zone.lib.entertainment.util.RestClient;
import com.evdaro.zone.lib.utils.UtilForUniqueCustIden;
import com.evdaro.zone.sprint.dev.R;

import org.apache.log4j.Logger;

/**
 * Tells the Quixey service, in the background, that the user opened one of its results. A
 * failure is only logged.
 */
public class QuixeyEventTask extends AsyncTask<QuixeyResultData, Void, Void> {
	private static Logger log = Logger.getLogger(QuixeyEventTask.class);

	private final Context mContext;

	public QuixeyEventTask(Context context) {
		// Keeping the application context means the background task holds on to no activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * Sends the click on the result; a task runs only once.
	 */
	public void start(QuixeyResultData data) {
		execute(data);
	}

	@Override
	protected Void doInBackground(QuixeyResultData... data) {
		// Throwable is caught so that no failure, whether network or runtime, escapes the
		// background thread.
		try {
			RestClient client = new RestClient(
					mContext.getString(R.string.quixey_base_url) + "event");
			client.AddParam("event", "click");
			client.AddParam("app_id", Long.toString(data[0].id));
			client.AddParam("package_name", data[0].editions_package_name);
			client.AddParam("custom_id", QuixeyTask.CUSTOM_ID);
			client.AddParam("partner_id", QuixeyTask.PARTNER_ID);
			client.AddParam("partner_secret", PartnerKeysData.instance().getPartnerKey("quixey"));
			// The session id saved from the last search answer ties this click to that search.
			// Without one, the event is sent with no session.
			String sessionId = DiscUtil.getQuixeySessionId(mContext);
			if (sessionId != null) {
				client.AddParam("session_id", sessionId);
			}
			client.AddParam("user_id", UtilForUniqueCustIden.getCustIden(mContext));

			client.Execute(RestClient.RequestMethod.POST);
			log.debug("click event for " + data[0].editions_package_name + ": HTTP "
					+ client.getResponseCode());
		} catch (Throwable t) {
			log.error("Quixey click event", t);
		}
		return null;
	}
}
