/*
 * Drives search pages from the launching intent. The latest intent is kept in mNewIntent, and each
 * onResume pulls the query from it: the SearchManager.QUERY extra of an ACTION_SEARCH, or the last
 * path segment of an ACTION_VIEW URI. A new query of at least three characters is shown in the
 * search view and passed to the subclass's onSearchResult, while a shorter one only raises an
 * alert. Subclasses fill mRecentSuggestions, and may cap history through setMaxHistoryEntries,
 * before calling insertHistorySearch.
 */
package com.evdaro.zone.lib.core;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import com.evdaro.zone.lib.core.search.ZoneSearchRecentSuggestions;
import com.evdaro.zone.lib.util.Utils;

import org.apache.log4j.Logger;

/**
 * Base page for search results; reads the search keyword from the launching
 * intent.
 *
 */
public abstract class SearchPageActivity extends PageActivity {

	private static Logger sLog = Logger.getLogger(SearchPageActivity.class);

	/**
	 * Starts empty, so the first non-null query of any length counts as new.
	 */
	protected String mKeyword = "";
	/**
	 * onNewIntent updates this field without calling setIntent, so later intents reach
	 * getSearchKeyword only through this field.
	 */
	protected Intent mNewIntent;
	protected ZoneSearchRecentSuggestions mRecentSuggestions;
	protected int mHistoryCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNewIntent = getIntent();
	}

	@Override
	public void onResume() {
		super.onResume();
		getSearchKeyword();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		mNewIntent = intent;
		super.onNewIntent(intent);
	}

	private void getSearchKeyword() {
		String query = null;
		if (Intent.ACTION_SEARCH.equals(mNewIntent.getAction())) {
			query = mNewIntent.getStringExtra(SearchManager.QUERY);
		} else if (Intent.ACTION_VIEW.equals(mNewIntent.getAction())) {
			Uri uri = mNewIntent.getData();
			// don't want to convert the search term to lower case here
			String queryRaw = uri.getLastPathSegment();
			query = queryRaw;

		}
		// The comparison ignores case, so "Maps" after "maps" does not search again; a null query
		// changes nothing.
		if (query != null && !mKeyword.equalsIgnoreCase(query)) {
			// Example: "ab" shows the alert and keeps the old keyword, while "abc" becomes the
			// keyword and triggers onSearchResult.
			if (query.length() < 3) {
				showLessCharacterAlert();
			} else {
				mKeyword = query;
				mZoneSearchView.setQuery(mKeyword, false);
				onSearchResult(mKeyword);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean retVal = super.onCreateOptionsMenu(menu);
		initSearchView(menu);
		return retVal;
	}

	protected void initSearchView(Menu menu) {

		// The view is expanded and then filled with mKeyword, which stays empty until the first
		// valid search.
		mZoneSearchView.initializeSearchManager(menu, false);
		mZoneSearchView.setQuery("", false);
		mZoneSearchView.expandActionView(false);
		mZoneSearchView.setQuery(mKeyword, false);

	}

	abstract protected void onSearchResult(String keyword);

	protected void setMaxHistoryEntries(int maxHistory) {
		// A value of 0 or less makes insertHistorySearch call saveRecentQuery without a limit
		// argument.
		mHistoryCount = maxHistory;
	}

	private void showLessCharacterAlert() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SearchPageActivity.this);

		// set dialog message
		alertDialogBuilder.setMessage(getString(R.string.min_char_error)).setCancelable(false)
				.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Insert recent search query into Content Provider.
	 * 
	 * @param query
	 *            : Recently searched query.
	 **/
	protected void insertHistorySearch(String query) {
		// Nothing is saved without a valid query and an initialised mRecentSuggestions; both of
		// those cases only log a warning.
		if (Utils.isStringValid(query)) {
			if (mRecentSuggestions != null) {
				if (mHistoryCount > 0) {
					mRecentSuggestions.saveRecentQuery(query, null, mHistoryCount);
					return;
				} else {
					mRecentSuggestions.saveRecentQuery(query, null);
					return;
				}
			} else {
				sLog.warn("ZoneSearchRecentSuggestions is not initialized");
				return;
			}

		} else {
			sLog.warn("Enter a Valid String to History");
			return;

		}
	}

	/**
	 * These hooks are empty: this base class renders nothing itself, and results reach the screen
	 * only through onSearchResult.
	 */
	@Override
	protected void refreshView() {
	}

	@Override
	protected void clearView() {
	}

	@Override
	public void updateItemView(DisplayableItem item) {
	}

	@Override
	public void addToView(DisplayableItem item) {
	}
}
