/*
 * Sits between the SearchView and the map screen: it is an Observable that passes submitted
 * addresses to the observer given at construction, and it is also the listener for the view's
 * query text, suggestions and focus. History is written and read through a content provider URI
 * made from the search authority string and the platform's suggest query path. While the box has
 * focus it also listens on NotificationCenter for CURSOR_CHANGE events, whose cursor replaces the
 * shown suggestions; losing focus stops that listening.
 */
package com.evdaro.zone.lib.selfcare.store.location;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.SearchView;

import com.evdaro.zone.lib.core.events.Event;
import com.evdaro.zone.lib.core.events.EventListener;
import com.evdaro.zone.lib.core.events.FilterEvent;
import com.evdaro.zone.lib.core.events.NotificationCenter;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.adapters.SearchHistoryCursorAdapter;

import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

/**
 * Drives the store search box of the map screen. A submitted address is saved in the search
 * history and passed on to the observers. While the box has focus, the saved searches starting
 * with the typed text are offered below it, and focus changes go out as StoreLocationEvents.
 */
public class StoreSearchDelegate extends Observable implements SearchView.OnQueryTextListener,
		SearchView.OnSuggestionListener, View.OnFocusChangeListener, EventListener {

	/**
	 * Event name of the FilterEvents that carry a history cursor; it is listened for only while
	 * the search box has focus.
	 */
	public static final String CURSOR_CHANGE = "com.evdaro.zone.lib.core.events.FilterEvent.cursorChange";

	private static Logger log = Logger.getLogger(StoreSearchDelegate.class);

	private SearchView mSearchView;
	private Activity mActivity;
	private StoreLocationsListFragment mListFragment;
	/**
	 * Suggestion URI of the history provider: inserts go to it as is, while queries append the
	 * typed text as its last path segment.
	 */
	private Uri mHistoryUri;

	public StoreSearchDelegate(SearchView searchView, Activity activity,
			StoreLocationsListFragment listFragment, Observer observer) {
		mSearchView = searchView;
		mActivity = activity;
		mListFragment = listFragment;
		mHistoryUri = Uri.parse("content://" + activity.getString(R.string.store_locations_search_authority)
				+ "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
		addObserver(observer);

		// The menu may hold no search item, and then there is no view to drive.
		if (mSearchView != null) {
			mSearchView.setOnQueryTextListener(this);
			mSearchView.setOnSuggestionListener(this);
			mSearchView.setOnQueryTextFocusChangeListener(this);
		}
	}

	/**
	 * Saves the address in the history and hands it to the observers.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		ContentValues values = new ContentValues();
		values.put(SearchManager.SUGGEST_COLUMN_TEXT_1, query);
		mActivity.getContentResolver().insert(mHistoryUri, values);

		// Without setChanged, Observable would skip the notification below.
		setChanged();
		notifyObservers(query);
		// Dropping focus also fires onFocusChange with false, which stops listening for cursors
		// and sends the focus-out event.
		mSearchView.clearFocus();
		return true;
	}

	/**
	 * Empty text gives the latest searches at once. For other text the history is searched in the
	 * background, and the matches come back as a cursorChange event.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		// The typed text becomes a path segment of the query URI; a null answer leaves the current
		// suggestions as they are.
		Cursor c = mActivity.getContentResolver().query(Uri.withAppendedPath(mHistoryUri, newText),
				null, null, null, null);
		if (c != null) {
			setHistoryCursor(c);
		}
		return true;
	}

	@Override
	public boolean onSuggestionSelect(int position) {
		return false;
	}

	/**
	 * Searches again for the address of the chosen history row.
	 */
	@Override
	public boolean onSuggestionClick(int position) {
		Cursor c = (Cursor) mSearchView.getSuggestionsAdapter().getItem(position);
		if (c != null) {
			// Column 1 of the history row holds the address; submitting it runs onQueryTextSubmit
			// again, so it is saved once more and sent to the observers.
			mSearchView.setQuery(c.getString(1), true);
		}
		return true;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		NotificationCenter center = NotificationCenter.getInstance();
		if (hasFocus) {
			// Registered before the history query below, so a cursor that comes back as an event
			// is not missed.
			center.addEventListener(this, CURSOR_CHANGE);
			// The suggestions show over the map, so the list makes room for them.
			if (mListFragment.isListExpanded()) {
				mListFragment.closeListContainer(true);
			}
			center.dispatchEvent(new StoreLocationEvent(StoreLocationEvent.SEARCH_INPUT_FOCUS_IN, null));
			// Fills the suggestions for whatever text the box already holds when it gains focus.
			onQueryTextChange(mSearchView.getQuery().toString());
		} else {
			center.removeEventListener(this, CURSOR_CHANGE);
			center.dispatchEvent(new StoreLocationEvent(StoreLocationEvent.SEARCH_INPUT_FOCUS_OUT, null));
		}
	}

	@Override
	public void receiveEvent(Event evt) {
		if (evt instanceof FilterEvent) {
			setHistoryCursor((Cursor) ((FilterEvent<?>) evt).getData());
		}
	}

	/**
	 * The first cursor creates the SearchHistoryCursorAdapter; later ones go through changeCursor,
	 * which also closes the cursor they replace.
	 */
	private void setHistoryCursor(Cursor c) {
		CursorAdapter adapter = mSearchView.getSuggestionsAdapter();
		if (adapter instanceof SearchHistoryCursorAdapter) {
			adapter.changeCursor(c);
		} else {
			log.debug("Showing search history");
			mSearchView.setSuggestionsAdapter(new SearchHistoryCursorAdapter(mActivity, c));
		}
	}
}
