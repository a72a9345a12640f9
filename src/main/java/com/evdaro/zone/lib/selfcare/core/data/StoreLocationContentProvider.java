/*
 * Serves store-location search suggestions from a local history table and records chosen terms.
 * onCreate opens the database and builds the history DAO before any query or insert uses it. A
 * query with no term in its URI returns the five newest saved terms directly. A new non-empty term
 * instead starts a background thread, whose prefix-match cursor reaches listeners as a FilterEvent
 * on the main thread, while the call itself returns null. insert saves a term only when it is not
 * stored yet.
 */
package com.evdaro.zone.lib.selfcare.core.data;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;

import com.evdaro.zone.lib.core.events.Event;
import com.evdaro.zone.lib.core.events.FilterEvent;
import com.evdaro.zone.lib.core.events.NotificationCenter;
import com.evdaro.zone.lib.selfcare.R;

import java.util.List;

public class StoreLocationContentProvider extends SearchRecentSuggestionsProvider {

	private static final String DB_NAME = "map_search";
	private static final int DB_VERSION = 1;

	protected List<String> allSearchTerms;
	private StoreLocationSearchHistoryDao historyDao;


	protected Context context;
	protected int layoutId = android.R.layout.simple_dropdown_item_1line;
	protected Thread searchThread;
	/**
	 * Starts empty, so a blank term never starts a search, and the same term asked for twice in a
	 * row is searched only once.
	 */
	private String mLastSearchTerm = "";


	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The text column must be present in values, since toString is called on it; the URI is
		// returned as given, not as a row URI.
		getHistoryDao().save(values.get(SearchManager.SUGGEST_COLUMN_TEXT_1).toString());
		return uri;
	}


	public boolean onCreate() {

		String auth = getContext().getString(R.string.store_locations_search_authority);
		SQLiteOpenHelper dbHelper = new DBOpenHelper(getContext());
		// Building the DAO here creates the search_history table when it is missing, which is why
		// DBOpenHelper.onCreate can stay empty.
		historyDao = new StoreLocationSearchHistoryDao(dbHelper.getWritableDatabase());
		
		setupSuggestions(auth, DATABASE_MODE_QUERIES);

		return super.onCreate();
	}


	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		String term = termFromUri(uri);
		Cursor result = null;
		if (term == null){
			result = getHistoryDao().findAll();
		} else if (mLastSearchTerm.equals(term)) {
			result = null;
		} else{
			mLastSearchTerm = term;
			System.out.println(getClass().getSimpleName() + ".query " + term);
			// A blank term after a non-blank one is remembered but not searched, so typing the
			// earlier text again does search.
			if(term.length() > 0){
				searchThread = new Thread(new SearchRunnable(term));
				searchThread.start();
			}
			result = null;
		}
		return result;
	}


	protected String termFromUri(Uri uri) {
		String result = null;
		List<String> lastSegment = uri.getPathSegments();
		// For a path like "suggest/pizza" there are two segments, lastIndex is 1 and the term is
		// "pizza"; a single segment or none gives null, which query reads as a request for recent
		// history.
		int lastIndex = lastSegment == null ? 0 : lastSegment.size() - 1;
		if (lastSegment != null && lastIndex > 0) {
			result = lastSegment.get(lastIndex);
		}
		return result;
	}

	protected StoreLocationSearchHistoryDao getHistoryDao(){

		return historyDao;
	}

	protected void runOnUiThread(Runnable todo){
		// A new Handler on the main looper for each call, so the runnable runs on the main thread
		// whatever thread posts it.
		Handler h = new Handler(getContext().getMainLooper());
		h.post(todo);
	}

	protected void postDispatch(final Event evt) {
		Runnable todo = new Runnable(){
			@Override
			public void run() {
				NotificationCenter.getInstance().dispatchEvent(evt);
			}
		};
		runOnUiThread(todo);
	}

	class SearchRunnable implements Runnable {

		private String term;
		private String[] selectionArgs = null;

		public SearchRunnable(String term) {
			this.term = term;
		}

		public SearchRunnable(String term, String[] selectionArgs) {
			this(term);
			this.selectionArgs = selectionArgs;
		}

		public void run() {

			Cursor c;
			if (selectionArgs != null) {
				// If arguments were passed, use the term as a selection with those arguments
				c = getHistoryDao().query(term, selectionArgs);
			} else {
				// Otherwise, perform a prefix search on the term, limited to five results
				c = getHistoryDao().query(term, 5);
			}

			// The cursor may be null when nothing matches, since the DAO returns null for an empty
			// result; listeners pick this event out by its name.
			Event evt = new FilterEvent<Cursor>("com.evdaro.zone.lib.core.events.FilterEvent.cursorChange", c);
			postDispatch(evt);
		}
	}

	class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	}

}
