/*
 * Serves search suggestions for the app and game search box, choosing a source by the length of
 * the typed text. query() reads that text from the first selection argument. Texts under three
 * characters are looked up in the local SQLite store through DiscSQLHelper. Longer texts go out as
 * a remote REST request, and the parsed results are turned into a MatrixCursor of suggestion
 * columns. insert() writes rows into the table named by the URI's last path segment. onCreate must
 * run first, because it fetches the shared helper and registers the authority that the
 * recent-suggestions base class needs.
 */
package com.evdaro.zone.lib.entertainment.provider;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;

import com.evdaro.zone.lib.core.Prefs;
import com.evdaro.zone.lib.data.PartnerKeysData;
import com.evdaro.zone.lib.data.QuixeyResultData;
import com.evdaro.zone.lib.entertainment.util.DiscParser;
import com.evdaro.zone.lib.entertainment.util.DiscSQLHelper;
import com.evdaro.zone.lib.entertainment.util.DiscUtil;
import com.evdaro.zone.lib.entertainment.util.RestClient;
import com.evdaro.zone.lib.utils.UtilForUniqueCustIden;
import com.evdaro.zone.sprint.dev.R;

import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * This provider will host search suggestion implementation for apps/games
 * search.
 */
public class DiscoverySuggestionProvider extends
		SearchRecentSuggestionsProvider {
	private static Logger log = Logger.getLogger(DiscoverySuggestionProvider.class);
	StringBuilder sb = new StringBuilder();
	private DiscSQLHelper discSQLHelper = null;
	
	private SQLiteDatabase sQLiteDatabase;

	/**
	 * DATABASE_MODE_QUERIES makes the base class keep only the query text for each recent
	 * suggestion, with no second display line.
	 */
	public static final int MODE = DATABASE_MODE_QUERIES;

	/**
	 * Static, and overwritten from the string resource every time onCreate runs.
	 */
	private static String sAuthority;

	
	@Override
	public boolean onCreate() {
		discSQLHelper = DiscSQLHelper.getInstance(getContext(), null);
		sAuthority = getContext().getResources().getString(R.string.discovery_provider);
		setupSuggestions(sAuthority, MODE);
		return super.onCreate();
	}
	
	/**
	 * When selectionArgs is null no lookup happens and null is returned; selection is only logged.
	 * For example, "ab" (length 2) is served from local history, while "abc" (length 3) triggers
	 * the remote request.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String query = "";
		Cursor cursor = null;
		if (selectionArgs != null) {
			// Only the first selection argument is read; any further ones are ignored.
			query = selectionArgs[0];
			// Short queries use the local history, longer ones ask Quixey.
			cursor = (query.length() < 3) ? getRecentlyHistory(query) : getSuggestionQuxiey(query);
		}

		String select_param = "";
		if (selection != null) {
			select_param = selection;
		}
		log.debug("query() query:" + query + " select_param:" + select_param + " uri:"
				+ uri.toString());

		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String tableName = uri.getLastPathSegment();
		// Access is serialized on the shared helper, which is closed afterwards; null is always
		// returned instead of the new row's URI.
		synchronized (discSQLHelper) {
			sQLiteDatabase = discSQLHelper.getWritableDatabase(0);
			discSQLHelper.insert(tableName, values);
		}
		if(discSQLHelper!=null){
			discSQLHelper.close();
		}
		return null;
	}

	// retrieve data from cache sqllite
	private Cursor getRecentlyHistory(String query) {
		Cursor cursor;
		synchronized (discSQLHelper) {
			sQLiteDatabase = discSQLHelper.getWritableDatabase(0);
			cursor = discSQLHelper.getSuggestList(query);
		}
		if(discSQLHelper!=null){
			discSQLHelper.close();
		}
		return cursor;
	}

	// Perform a search.
	private Cursor getSuggestionQuxiey(String query) {
		MatrixCursor mc = null;
		
		LinkedList<QuixeyResultData> resultList = getQuixeySuggestTask(query);
		mc = new MatrixCursor(new String[] { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_ICON_1, 
				SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, }, 0);
		
		//set an icon default
		int RESOURCE_ICON_DEFAULT = android.R.drawable.ic_menu_search;
		
		try {
			//copy the value suggest to array
			for (QuixeyResultData qData : resultList) {
				mc.addRow(new Object[] { mc.getCount() + 1, RESOURCE_ICON_DEFAULT, qData.editions_name,
						qData.editions_name });
			}
		} catch (Exception e) {
		}
		return mc;
	}
	
	//using web service to get suggest from quixey
	private LinkedList<QuixeyResultData> getQuixeySuggestTask(String keyword) {
		LinkedList<QuixeyResultData> list = new LinkedList<QuixeyResultData>();
		try {
			getAndroidVersion();
			
			RestClient client = new RestClient(new Prefs(getContext()).getQuixeySuggestUrl());
			client.AddParam("q", keyword);
			client.AddParam("custom_id", "YOUR_CUSTOM_ID");
			client.AddParam("partner_id", "YOUR_PARTNER_ID");
			client.AddParam("partner_secret",
					PartnerKeysData.instance().getPartnerKey("quixey"));
			client.AddParam("limit", "7");
			client.AddParam("include_authors", "0");
			client.AddParam("include_descriptions", "0");
			client.AddParam("include_platforms", "0");
			// Add session_id
			String sessionId = DiscUtil
					.getQuixeySessionId(getContext());
			// session_id is sent only when DiscUtil has one stored.
			if (sessionId != null)
				client.AddParam("session_id", sessionId);
			
			client.AddParam("user_id", UtilForUniqueCustIden.getCustIden(getContext()));
			
			log.debug("RestClient = " + client.toString());
			client.Execute(RestClient.RequestMethod.GET);
			String response = client.getResponse();
			
			list = DiscParser.quixeySuggestion(
					response, getContext());
		} catch (Exception e) {
			log.error("Connection failed (Exception) ", e);
			list = null;
		}
		return list;
	}
	
	private String getAndroidVersion() {
		String sDKRelease = android.os.Build.VERSION.RELEASE;

		return sDKRelease;
	}
}
