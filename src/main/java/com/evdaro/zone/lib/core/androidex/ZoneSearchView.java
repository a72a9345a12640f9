/*
 * Drives a SearchView held in the menu item R.id.menu_search. A submitted query goes to a
 * registered SearchListener; in context-sensitive mode with no listener, it is sent instead as an
 * ACTION_SEARCH intent to the activity that SearchManager names as searchable. Clicked suggestions
 * become intents built from the suggestion cursor's columns. mSearchText follows typing, clicked
 * suggestions and setQuery, while searchQueryReported stores a search item in the reporting store.
 */
package com.evdaro.zone.lib.core.androidex;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;
import com.evdaro.zone.lib.core.style.CustomTextView;
import com.evdaro.zone.lib.util.DBUtils;
import com.evdaro.zone.lib.util.Utils;

import org.apache.log4j.Logger;

public class ZoneSearchView {

	private static Logger sLog = Logger.getLogger(ZoneSearchView.class);
	private boolean mIsContextSensitive;
	protected SearchContextDataSupplier mSearchContextDataSupplier;
	protected SearchListener mSearchListener;
	protected MenuItem mSearchMenu;
	protected String mSearchText;
	protected SearchView mSearchView;
	protected SearchableInfo mSearchableInfo;
	protected Activity mActivity;

	public interface SearchListener {
		public void onSearch(String query);
	}

	public interface SearchContextDataSupplier {
		public Bundle getContextData();
	}

	private final SearchView.OnSuggestionListener mOnSuggestionListener = new SearchView.OnSuggestionListener() {
		@Override
		public boolean onSuggestionSelect(int position) {
			return false;
		}

		@Override
		public boolean onSuggestionClick(int position) {
			Intent intent = createIntentFromSuggestion(position);
			launchIntent(intent);
			return true;
		}
	};

	private final SearchView.OnQueryTextListener mSearchViewQueryTextListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextChange(String query) {
			mSearchText = query;
			return false;
		}

		// False is returned only when no listener is registered and the view is not
		// context-sensitive, which leaves the submit to SearchView's default handling. The
		// keyboard is closed in every case.
		@Override
		public boolean onQueryTextSubmit(String query) {
			boolean result = false;
			if (mSearchListener != null) {
				invokeOnSearchListener(query);
				result = true;
			} else if (mIsContextSensitive) {
				Intent intent = createIntent(Intent.ACTION_SEARCH, null, null, query);
				launchIntent(intent);
				result = true;
			}
			closeSoftKeyboard();
			return result;
		}
	};

	public ZoneSearchView(Activity activity) {
		mActivity = activity;
	}

	public void initializeSearch(Menu menu) {
		mSearchMenu = menu.findItem(R.id.menu_search);
		if (mSearchListener != null) {
			addSearchView();
		}
	}

	public void registerOnSearchListener(SearchListener searchListener) {
		mSearchListener = searchListener;
		if (mSearchMenu != null) {
			addSearchView();
		}
	}

	public void unregisterOnSearchListener() {
		mSearchListener = null;
		removeSearchView();
	}

	/**
	 * Needs a menu that contains R.id.menu_search, since mSearchView is used right after
	 * addSearchView. Suggestion clicks are hooked only in context-sensitive mode.
	 */
	public void initializeSearchManager(Menu menu, boolean isContextSensitive) {
		mIsContextSensitive = isContextSensitive;
		initializeSearch(menu);
		addSearchView();
		SearchManager searchManager = (SearchManager) mActivity
				.getSystemService(Context.SEARCH_SERVICE);
		// createIntent later takes its target component from this searchable metadata, so intents
		// can only be built after this method has run.
		mSearchableInfo = searchManager.getSearchableInfo(mActivity.getComponentName());
		mSearchView.setSearchableInfo(mSearchableInfo);

		if (mIsContextSensitive) {
			mSearchView.setOnSuggestionListener(mOnSuggestionListener);
		}
	}

	public void searchQueryReported(String screenContext, String searchString) {
		// The stored item carries the screen context, the search string and the current time.
		ReportItem reportItem = getSearchReport(screenContext, searchString);
		ReportingDB.insert(mActivity, reportItem);
	}

	private ReportItem getSearchReport(String screenContext, String searchString) {
		return new ReportItem(ReportItem.TYPE_ITEM, "search",
				System.currentTimeMillis(), screenContext, searchString, null);
	}

	private void addSearchView() {
		if (mSearchMenu != null) {
			mSearchMenu.setVisible(true);
			// The SearchView is fetched and styled only once. Later calls just reattach the query
			// listener, which removeSearchView detaches.
			if (mSearchView == null) {
				mSearchView = (SearchView) mSearchMenu.getActionView();
				mSearchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
				CustomTextView.applyFonts(mSearchView);
			}
			mSearchView.setOnQueryTextListener(mSearchViewQueryTextListener);
		}
	}

	private void removeSearchView() {
		if (mSearchMenu != null) {
			mSearchMenu.setVisible(false);
		}
		if (mSearchView != null) {
			mSearchView.setOnQueryTextListener(null);
			mSearchView.setOnSuggestionListener(null);
		}
	}

	private void closeSoftKeyboard() {
		if (mSearchView != null) {
			InputMethodManager imm = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
		}
	}

	private void invokeOnSearchListener(String queryText) {
		if (mSearchListener != null) {
			mSearchListener.onSearch(queryText);
		}
	}

	/**
	 * Columns come from the cursor row at position. Returns null when there is no cursor, the
	 * row cannot be reached or reading throws, and launchIntent then does nothing.
	 */
	private Intent createIntentFromSuggestion(int position) {
		Intent intent = null;
		try {
			Cursor cursor = mSearchView.getSuggestionsAdapter().getCursor();

			if (cursor != null && cursor.moveToPosition(position)) {
				String action = DBUtils.getColumnString(cursor,
						SearchManager.SUGGEST_COLUMN_INTENT_ACTION);
				// fall back to the searchable metadata, then to a plain search
				if (action == null) {
					action = mSearchableInfo.getSuggestIntentAction();
				}
				if (action == null) {
					action = Intent.ACTION_SEARCH;
				}

				String data = DBUtils.getColumnString(cursor,
						SearchManager.SUGGEST_COLUMN_INTENT_DATA);
				if (data == null) {
					data = mSearchableInfo.getSuggestIntentData();
				}
				// append the row specific id to the base data uri
				if (data != null) {
					String id = DBUtils.getColumnString(cursor,
							SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
					if (id != null) {
						// For example, a base data ending in items with id "a b" becomes
						// items/a%20b.
						data = data + "/" + Uri.encode(id);
					}
				}

				Uri intentData = (data == null) ? null : Uri.parse(data);

				// Overwrites mSearchText with the suggestion's query column, which may be null, so
				// getSearchText reflects the clicked suggestion.
				mSearchText = DBUtils.getColumnString(cursor,
						SearchManager.SUGGEST_COLUMN_QUERY);
				String intentExtraData = DBUtils.getColumnString(cursor,
						SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA);
				intent = createIntent(action, intentData, intentExtraData, mSearchText);
			}
		} catch (RuntimeException e) {
			sLog.warn("Search Suggestions cursor at row " + position
					+ " returned exception" + e.toString());
		}
		return intent;
	}

	private Intent createIntent(String action, Uri searchData,
			String extraData, String query) {
		// Every intent is single-top and aimed at the searchable activity. It carries the query
		// under SearchManager.QUERY and, when a supplier is set, the supplier's bundle under
		// context_data. mSearchableInfo must already be set by initializeSearchManager.
		Intent intent = new Intent(action);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (searchData != null) {
			intent.setData(searchData);
		}
		if (query != null) {
			intent.putExtra(SearchManager.QUERY, query);
		}

		if (mSearchContextDataSupplier != null) {
			Bundle contextData = mSearchContextDataSupplier.getContextData();
			intent.putExtra("context_data", contextData);
		}
		intent.setComponent(mSearchableInfo.getSearchActivity());

		return intent;
	}

	/**
	 * A null intent, such as one from an unusable suggestion, is ignored, and a failed start is
	 * logged rather than thrown.
	 */
	private void launchIntent(Intent intent) {
		if (intent != null) {
			try {
				mActivity.startActivity(intent);
			} catch (RuntimeException ex) {
				sLog.error("Failed launch activity: " + intent, ex);
			}
		}
	}

	/**
	 * Inserts into the given provider URI one row whose SUGGEST_COLUMN_TEXT_1 holds the text.
	 */
	public void addSearchHistory(Uri uri, String searchHistory) {
		ContentValues values = new ContentValues();
		values.put(SearchManager.SUGGEST_COLUMN_TEXT_1, searchHistory);
		mActivity.getContentResolver().insert(uri, values);
	}

	public final String getSearchText() {
		return mSearchText;
	}

	public final void setQueryHint(int resourceId) {
		if (mSearchView != null) {
			mSearchView.setQueryHint(mActivity.getResources().getString(
					resourceId));
		}
	}

	public void setSearchContextDataSupplier(
			SearchContextDataSupplier dataSupplier) {
		mSearchContextDataSupplier = dataSupplier;
	}

	public void collapseActionView() {
		if (mSearchMenu != null && mSearchView != null) {
			// Collapsing also clears the query text without submitting it.
			mSearchMenu.collapseActionView();
			mSearchView.setQuery("", false);
		}
	}

	/**
	 * With setFocus false the view is expanded and its focus is then cleared. onSearchRequested
	 * expands it with focus kept and returns false.
	 */
	public void expandActionView(boolean setFocus) {
		if (mSearchMenu != null) {
			mSearchMenu.expandActionView();
		}
		if (mSearchView != null && !setFocus) {
			mSearchView.clearFocus();
		}
	}

	public final void setQuery(String query, boolean submit) {
		// Text rejected by Utils.isStringValid is ignored, and mSearchText keeps its previous
		// value.
		if (mSearchView != null && Utils.isStringValid(query)) {
			mSearchText = query;
			mSearchView.setQuery(query, submit);
		}
	}

	public final String getQuery() {
		return mSearchView.getQuery().toString();
	}

	protected SearchView getSearchView() {
		return mSearchView;
	}

	public boolean onSearchRequested() {
		expandActionView(true);
		return false;
	}

	/**
	 * Adds the view on demand, so callers can get it before any listener is registered. The result
	 * is still null while the menu item is unknown.
	 */
	public SearchView getWrappedSearchView() {
		if (mSearchView == null) {
			addSearchView();
		}
		return getSearchView();
	}

}
