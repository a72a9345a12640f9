/*
 * Runs one app search on the Quixey search endpoint. start stores the query and calls execute, and
 * onPreExecute tells the listener. doInBackground builds the GET request and parses a 200 answer
 * with DiscParser, and onPostExecute hands the outcome back. mStatusCode and mError carry the
 * outcome from the background thread to onPostExecute. A task can be started only once, because
 * AsyncTask refuses a second execute.
 */
package com.evdaro.zone.lib.entertainment.service;

import android.content.Context;
import android.os.AsyncTask;

import com.evdaro.zone.lib.data.PartnerKeysData;
import com.evdaro.zone.lib.data.QuixeyResultData;
import com.evdaro.zone.lib.entertainment.util.DiscParser;
import com.evdaro.zone.lib.entertainment.util.DiscUtil;
import com.evdaro.zone.lib.entertainment.util.RestClient;
import com.evdaro.zone.sprint.dev.R;

import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * One app search on the Quixey service, run once in the background. The listener hears every
 * step on the UI thread: preSearch before the call, then reportStatus with the HTTP status and
 * either reportQuixeyList or reportError.
 */
public class QuixeyTask extends AsyncTask<Void, Void, LinkedList<QuixeyResultData>> {
	private static Logger log = Logger.getLogger(QuixeyTask.class);

	public static final String CUSTOM_ID = "YOUR_CUSTOM_ID";
	public static final String PARTNER_ID = "YOUR_PARTNER_ID";

	/** How many results one search asks for; the list shows them a page at a time. */
	private static final int RESULT_LIMIT = 50;

	/** Which prices a search keeps. */
	public enum AppType {
		APP_FREE("free"), APP_PAID("paid"), APP_ALL("all");

		private final String mParam;

		private AppType(String param) {
			mParam = param;
		}

		/** The value of the search's "price" parameter. */
		public String getParam() {
			return mParam;
		}
	}

	public interface iQuixeyTaskListener {
		public void preSearch(AppType appType);

		public void reportStatus(int statuscode);

		public void reportQuixeyList(AppType appType, LinkedList<QuixeyResultData> list);

		public void reportError(String msg);
	}

	private final Context mContext;
	private iQuixeyTaskListener mListener;
	private String mKeyword;
	private String mCustIden;
	private String mFixSpelling;
	private AppType mAppType;
	private boolean mIsGameSearch;
	/**
	 * Stays -1 when no answer came, for example when the connection failed.
	 */
	private int mStatusCode = -1;
	private String mError = null;

	/**
	 * Only the application context is kept, so the task holds no activity while it runs.
	 */
	public QuixeyTask(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Set the listener before start: onPreExecute runs within execute and would otherwise find no
	 * listener.
	 */
	public void setListener(iQuixeyTaskListener listener) {
		mListener = listener;
	}

	/**
	 * Starts the search; a task runs only once.
	 */
	public void start(String keyword, String custIden, String fixSpelling, AppType appType,
			boolean isGameSearch) {
		mKeyword = keyword;
		mCustIden = custIden;
		mFixSpelling = fixSpelling;
		mAppType = appType;
		mIsGameSearch = isGameSearch;
		execute();
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.preSearch(mAppType);
		}
	}

	@Override
	protected LinkedList<QuixeyResultData> doInBackground(Void... none) {
		try {
			RestClient client = new RestClient(
					mContext.getString(R.string.quixey_base_url) + "search");
			client.AddParam("q", mKeyword);
			client.AddParam("custom_id", CUSTOM_ID);
			client.AddParam("partner_id", PARTNER_ID);
			client.AddParam("partner_secret", PartnerKeysData.instance().getPartnerKey("quixey"));
			client.AddParam("limit", Integer.toString(RESULT_LIMIT));
			client.AddParam("price", mAppType.getParam());
			// Only game searches send a category.
			if (mIsGameSearch) {
				client.AddParam("category", "games");
			}
			client.AddParam("fix_spelling", mFixSpelling);
			// Reuses the session id that DiscParser saved from an earlier answer, so successive
			// searches share one session.
			String sessionId = DiscUtil.getQuixeySessionId(mContext);
			if (sessionId != null) {
				client.AddParam("session_id", sessionId);
			}
			client.AddParam("user_id", mCustIden);

			client.Execute(RestClient.RequestMethod.GET);
			mStatusCode = client.getResponseCode();
			String response = client.getResponse();
			// A status other than 200 leaves the body null, and the error then reads like "HTTP
			// 404".
			if (response == null) {
				mError = "HTTP " + mStatusCode;
				return null;
			}
			return DiscParser.quixeySuggestion(response, mContext);
		} catch (Throwable t) {
			log.error("Quixey search for '" + mKeyword + "'", t);
			mError = t.toString();
			return null;
		}
	}

	@Override
	protected void onPostExecute(LinkedList<QuixeyResultData> result) {
		// Without a listener, the results are dropped.
		if (mListener == null) {
			return;
		}
		// The status is always reported first, so the listener sees it before either the list or
		// the error.
		mListener.reportStatus(mStatusCode);
		if (result != null) {
			mListener.reportQuixeyList(mAppType, result);
		} else {
			mListener.reportError(mError);
		}
	}
}
