/*
 * Connects the store list fragment to two adapters, one listing stores and one listing filter
 * toggles. initializeFilters must run before setOnFiltersChangeListener, since it creates the
 * filter adapter, and the fragment must be set before either adapter is handed to it. Filter
 * definitions come from a raw JSON resource and the saved copy in SharedPreferences, and the
 * chosen list becomes the shared criteria in SimpleFilterItem. startFilter runs the store
 * adapter's Filter and reports to the listener set through setOnFiltersChangeListener.
 */
package com.evdaro.zone.lib.selfcare.store.location;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.widget.Filter;

import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.adapters.FilterListAdapter;
import com.evdaro.zone.lib.selfcare.adapters.StoreListAdapter;
import com.evdaro.zone.lib.selfcare.store.eai.StoreInfoResponseData;
import com.evdaro.zone.lib.selfcare.utils.CollectionUtils;
import com.evdaro.zone.lib.selfcare.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreLocationsListController implements Filter.FilterListener {

	private StoreLocationsListFragment mListFragment;
	private Activity mHostActivity;
	private FilterListAdapter mFilterListAdapter;
	private Filter.FilterListener mFilterListener;

	private StoreListAdapter mStoreListAdapter;

	public StoreLocationsListController(Activity hostActivity,
			StoreLocationsListFragment listFragment) {
		mHostActivity = hostActivity;
		mListFragment = listFragment;
	}

	/**
	 * Looks the list fragment up by R.id.listFragment. The cast throws if that id holds another
	 * fragment type, and mListFragment stays null if none is found.
	 */
	public StoreLocationsListController(Activity hostActivity) {
		this(hostActivity, null);

		Fragment f = hostActivity.getFragmentManager().findFragmentById(
				R.id.listFragment);
		StoreLocationsListFragment listFragment = (StoreLocationsListFragment) f;
		mListFragment = listFragment;
	}

	public void createStoreListAdapter(List<StoreInfoResponseData> storeList) {
		mStoreListAdapter = new StoreListAdapter(mHostActivity, storeList);
		mListFragment.setStoreListAdapter(mStoreListAdapter);
	}

	public void initializeFilters(SharedPreferences pref) throws JSONException {

		// make sure saved list matches memory list don't just blindly load from
		// prefs
		List<SimpleFilterItem> listFromPref = getFilterListFromPreferences(pref);
		List<SimpleFilterItem> listFromJson = getFilterListFromJson();

		// Saved filters are kept only when they match the bundled config key by key, so saved
		// selections survive while a changed config replaces them.
		if (filtersMatch(listFromPref, listFromJson)) {
			// The saved items become the criteria that the store filter reads and toggles change.
			SimpleFilterItem.getCriteria().clear();
			SimpleFilterItem.getCriteria().addAll(listFromPref);
			mFilterListAdapter = new FilterListAdapter(mHostActivity,
					listFromPref);
		} else {

			// An empty saved list leaves preferences alone. A null list (a failed read) or a stale
			// non-empty one clears every key in this preferences file, not only the filters.
			if (listFromPref == null || listFromPref.size() > 0) {
				pref.edit().clear().commit();
			}

			// The set is not cleared on this path, so any items already in it remain next to the
			// config items.
			SimpleFilterItem.getCriteria().addAll(listFromJson);

			mFilterListAdapter = new FilterListAdapter(mHostActivity,
					SimpleFilterItem.getCriteria());

			SimpleFilterItem.save(pref);
		}
		mListFragment.setFilterListAdapter(mFilterListAdapter);
	}

	/**
	 * True only when both lists are non-empty, have the same size and share the same lookupKey at
	 * each position. For example, config [spanishInd, fullService] against saved [fullService,
	 * spanishInd] does not match.
	 */
	private boolean filtersMatch(List<SimpleFilterItem> listFromPref,
			List<SimpleFilterItem> listFromJson) {
		boolean match = false;

		if (!(CollectionUtils.isEmptyOrNull(listFromJson) || CollectionUtils
				.isEmptyOrNull(listFromPref))) {

			int len = listFromJson.size();

			if (len == listFromPref.size()) {
				match = true;
				for (int i = 0; i < len; i++) {
					String key = listFromJson.get(i).getLookupKey();
					if (!key.equals(listFromPref.get(i).getLookupKey())) {
						match = false;
						break;
					}
				}
			}

		}

		return match;
	}

	/**
	 * Returns null if the saved JSON cannot be parsed; saved items lacking a key get one derived
	 * from their label.
	 */
	private List<SimpleFilterItem> getFilterListFromPreferences(
			SharedPreferences pref) {

		List<SimpleFilterItem> list = null;

		try {
			list = SimpleFilterItem.read(pref);
			for (SimpleFilterItem item : list) {
				if ((item.getLookupKey() == null)
						|| (item.getLookupKey().length() == 0)) {
					String key = getKeyFromLabel(item.getLabel());
					item.setLookupKey(key);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * A parse error partway through leaves the entries read before it in the returned list.
	 */
	private List<SimpleFilterItem> getFilterListFromJson() {

		List<SimpleFilterItem> list = new ArrayList<SimpleFilterItem>();

		try {
			JSONArray filtersJson = loadJsonConfig();

			if (filtersJson == null) {
				list = null;
			} else {

				int size = filtersJson.length();

				for (int i = 0; i < size; i++) {
					JSONObject json = filtersJson.getJSONObject(i);

					SimpleFilterItem filter = new SimpleFilterItem(
							json.getString("label"), json.getBoolean("selected"));

					filter.setIndex(json.getInt("index"));
					filter.setIcon(json.getString("icon"));
					filter.setLookupKey(json.getString("lookupKey"));
					list.add(filter);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private JSONArray loadJsonConfig() throws JSONException {
		InputStream in = mHostActivity.getResources().openRawResource(
				R.raw.tore_filters_config);

		String raw = StringUtils.stringFromInputStream(in);
		JSONObject json = new JSONObject(raw);

		return json.getJSONArray("filters");
	}

	/**
	 * Only three labels map to keys, compared against the current locale's string resources; any
	 * other label gives null.
	 */
	private String getKeyFromLabel(String label) {
		String key = null;

		if (label.equals(mHostActivity.getString(R.string.spanish_support_label))) {
			key = "spanishInd";
		} else if (label.equals(mHostActivity.getString(R.string.full_service_label))) {
			key = "fullService";
		} else if (label.equals(mHostActivity.getString(R.string.bill_payment_label))) {
			key = "paymentsInd";
		}
		return key;
	}

	public void setOnFiltersChangeListener(FilterListAdapter.OnFiltersChangeListener listener) {

		mFilterListener = listener;
		mFilterListAdapter.setOnFiltersChangeListener(listener);
	}

	/**
	 * Null until createStoreListAdapter has run.
	 */
	public List<StoreInfoResponseData> getFilteredStoreList() {
		return (mStoreListAdapter == null) ? null : mStoreListAdapter.getFilteredList();
	}

	/**
	 * Does nothing before the store adapter exists. The listener passed is the one set through
	 * setOnFiltersChangeListener and may be null.
	 */
	public void startFilter() {
		if (mStoreListAdapter != null) {
			Filter filter = mStoreListAdapter.getFilter();
			filter.filter("unnecessary constraint", mFilterListener);
		}
	}
	
	@Override
	public void onFilterComplete(int count) {
		if (mFilterListener != null) {
			mFilterListener.onFilterComplete(count);	
			System.out.println("updating after filter complete: " + count + " stores.");
			refreshAdapter();
		}
	}
	
	public void refreshAdapter() {
		if (mStoreListAdapter != null) {
			mListFragment.setStoreListAdapter(mStoreListAdapter);
		}		
	}
}
