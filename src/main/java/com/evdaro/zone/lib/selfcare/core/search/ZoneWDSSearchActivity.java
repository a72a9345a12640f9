/*
 * Runs two searches for each submitted keyword, a local item search through ItemSearchEngine and a
 * paged WDS search through WDSTask, and merges their results into one list adapter. Each search's
 * callback sets its own completion flag. WDS rows are added only once the zone search has
 * finished, and a WDS list that arrives first is stored and replayed when the zone search
 * completes. showResult refreshes the list only after both flags are set. Clicking the more row
 * swaps it for a loading row and requests the next page of five WDS results.
 */
package com.evdaro.zone.lib.selfcare.core.search;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evdaro.zone.lib.core.HeaderItem;
import com.evdaro.zone.lib.core.SearchPageActivity;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.search.IItemSearchResponseListener;
import com.evdaro.zone.lib.core.search.ItemSearchEngine;
import com.evdaro.zone.lib.core.search.ZoneSearchRecentSuggestions;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.DynamicWDSPageItem;
import com.evdaro.zone.lib.selfcare.core.WDSData;
import com.evdaro.zone.lib.selfcare.core.WDSLoadingItem;
import com.evdaro.zone.lib.selfcare.core.WDSMoreItem;
import com.evdaro.zone.lib.selfcare.core.WDSSearchInfo;
import com.evdaro.zone.lib.selfcare.core.WDSTask;
import com.evdaro.zone.lib.selfcare.core.search.ZoneWDSSearchAdapter.SearchItem;

import java.util.List;

/**
 * Main activity showing both Zone feature and WDS result
 */
public class ZoneWDSSearchActivity extends SearchPageActivity implements
		IItemSearchResponseListener, WDSTask.iWDSTaskListener,
		AdapterView.OnItemClickListener {

	/**
	 * Template that gives the WDS query type; initWdsSearch replaces the search value, rows and
	 * start for each request.
	 */
	private static final String QUERY_WDS_STRING = "{\"queryType\":\"wds\",\"searchValue\":\"\"}";
	private ZoneWDSSearchAdapter mAdapter;
	private ListView mListView;

	private Item mNoResultItem;

	private WDSTask mWdsTask;
	private ItemSearchEngine mSearchEngine;

	/**
	 * Both flags are cleared at the start of every search, and showResult acts only when both are
	 * true.
	 */
	private boolean bIsZoneSearchComplete = false;
	private boolean bIsWdsSearchComplete = false;

	/**
	 * mPageStart is the offset of the next WDS page and grows by mPageRow after each page is
	 * added; mNumberOfArticles holds the total hit count from the last page.
	 */
	private int mPageStart;
	private int mPageRow;
	private int mNumberOfArticles = 0;

	private static final int MAX_HISTORY_COUNT = 5;
	private static final int PAGE_STEP = 5;
	private Item mMoreItem;

	private Item mLoadingItem;
	private String mReportId = null;
	/**
	 * Last WDS list received, kept so handleZoneSearchResult can add it if the zone search
	 * finishes second.
	 */
	private List<WDSData> mWdsData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_zone_wds_search);

		mZoneActionBar.setActionBarTitle(getString(R.string.search_page_title));

		setMaxHistoryEntries(MAX_HISTORY_COUNT);

		mRecentSuggestions = new ZoneSearchRecentSuggestions(this,
				ZoneWDSSearchSuggestionProvider.getAuthority(),
				ZoneWDSSearchSuggestionProvider.MODE);

		initListView();
		initSearchComponents();

		// The report id falls back to "no id" when nothing is stored under this private
		// preferences key; it is sent along with every reported query.
		SharedPreferences shared = getSharedPreferences("zoneSearchId",
				MODE_PRIVATE);
		mReportId = shared.getString("zoneSearch", "no id");
	}

	private void initListView() {
		mListView = (ListView) findViewById(R.id.lvSearchResult);
		mAdapter = new ZoneWDSSearchAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	private void initSearchComponents() {
		mWdsTask = new WDSTask();
		mWdsTask.setListener(this);

		mSearchEngine = new ItemSearchEngine(this);
	}

	@Override
	public void onSearchResult(String keyword) {
		// Drops the previous search's rows and state before both searches start, so late rows
		// cannot mix with an old list.
		mAdapter.clearItems();
		showLoadingProgress();

		bIsZoneSearchComplete = false;
		bIsWdsSearchComplete = false;
		mWdsData = null;

		mZoneSearchView.searchQueryReported(mReportId, keyword);

		mSearchEngine.getSearchResults(keyword);

		// Starting at zero makes reportWDSList add the WDS header instead of removing a loading
		// row.
		mPageStart = 0;
		initWdsSearch();

		insertHistorySearch(mKeyword);
	}

	private void showLoadingProgress() {
		mListView.setVisibility(View.VISIBLE);
		mAdapter.addItem(SearchItem.LOADING_ITEM, getLoadingItem());
		mAdapter.notifyDataSetChanged();
	}

	private void initWdsSearch() {

		WDSSearchInfo searchInfo = new WDSSearchInfo(QUERY_WDS_STRING);

		searchInfo.setSearchValue(mKeyword);

		// Every page, first or later, asks for PAGE_STEP (5) rows.
		mPageRow = PAGE_STEP;

		searchInfo.setRows(mPageRow);
		searchInfo.setStart(mPageStart);

		// The info is serialized to JSON and parsed back before toSearchURL builds the request
		// URL.
		String searchUrl = searchInfo.toJSONString();
		searchInfo.parseJSONString(searchUrl);
		searchUrl = searchInfo.toSearchURL(this);
		// Resets the task so a request still running for an earlier keyword or page is replaced by
		// this one.
		if (mWdsTask != null) {
			mWdsTask.reset();
		}
		mWdsTask.start(searchUrl);

	}

	/** Callback when the zone search is successful */
	@Override
	public void onItemSearchSuccess(List<Item> result) {
		// Removes the loading row from showLoadingProgress so zone rows land directly after any
		// earlier rows.
		mAdapter.removeMoreOrLoadingItem();
		if (result != null) {
			if (result.size() > 0) {
				Item header = HeaderItem.createItem(
						getString(R.string.zone_search_header),
						getString(R.string.zone_search_header));
				mAdapter.addItem(SearchItem.HEADER_ITEM, header);
			}
			for (Item item : result) {
				mAdapter.addItem(SearchItem.ZONE_ITEM, item);
			}
			handleZoneSearchResult();
		}
	}

	/** Callback when zone search failed */
	@Override
	public void onItemSearchFailure(String errorResponse) {
		mAdapter.removeMoreOrLoadingItem();
		handleZoneSearchResult();
	}

	private void handleZoneSearchResult() {
		bIsZoneSearchComplete = true;

		// WDS finished first, so its stored list is added now; this puts WDS rows below the zone
		// rows.
		if (bIsWdsSearchComplete) {
			reportWDSList(mWdsData, false);
		}
		showResult();
	}

	@Override
	public void reportStatus(int statuscode) {
	}

	/** Callback when WDS search gets the result */
	@Override
	public void reportWDSList(List<WDSData> wdsData, boolean isDirty) {
		mWdsData = wdsData;
		if (wdsData != null) {
			if (wdsData.size() > 0) {
				if (bIsZoneSearchComplete) {
					// The first page gets the WDS header; later pages come from a more click and
					// must first remove the loading row it added.
					if (mPageStart == 0) {
						Item header = HeaderItem
								.createItem(getString(R.string.wds_search_header),
										getString(R.string.wds_search_header));
						mAdapter.addItem(SearchItem.HEADER_ITEM, header);
					} else {
						mAdapter.removeMoreOrLoadingItem();
					}
					// add WDS item to adapter
					int index = 1;
					for (WDSData wds : wdsData) {

						// Rows are numbered across pages: with mPageStart 5 and index 1 to 5,
						// titles read "6. …" through "10. …".
						Item item = DynamicWDSPageItem.createItem(
								"wdsItems", "" + (mPageStart + index) + ". "
										+ wds.getTitle(), null, wds.getUrl());
						mAdapter.addItem(SearchItem.WDS_ITEM, item);
						
						++index;

						// The total is read from every entry, so the value of the last entry is
						// the one kept.
						mNumberOfArticles = wds.getNumFound();

					}

					mPageStart += mPageRow;

					// check if we need to show the more button
					if (mNumberOfArticles > mPageStart) {
						mAdapter.addItem(SearchItem.MORE_ITEM, getMoreItem());
					}

				}
			}
			// An empty list still counts as complete, so the list can show the no-result row.
			bIsWdsSearchComplete = true;
			showResult();
		}
	}

	@Override
	public void reportWDSData(String wdsData) {
	}

	@Override
	public void reportError(String error) {
		// A WDS error counts as completion so the zone results are still shown.
		bIsWdsSearchComplete = true;
		showResult();
	}

	private void showResult() {
		if (bIsZoneSearchComplete && bIsWdsSearchComplete) {
			// The adapter adds the no-result row only when no row was added.
			mAdapter.showResults(getNoResultItem());
		}
	}

	/**
	 * The more, loading and no-result rows are created once and the same instance is reused on
	 * every page.
	 */
	private Item getMoreItem() {
		if (mMoreItem == null) {
			mMoreItem = WDSMoreItem.createItem("moreitem");
		}

		return mMoreItem;
	}

	private Item getLoadingItem() {
		if (mLoadingItem == null) {
			mLoadingItem = WDSLoadingItem.createItem("loading",
					getString(R.string.loading_account));
		}

		return mLoadingItem;
	}

	private Item getNoResultItem() {
		if (mNoResultItem == null) {
			String noItem = getString(R.string.no_wds_content);
			mNoResultItem = DynamicWDSPageItem.createItem("wds_no_Items",
					noItem, null, null);
		}

		return mNoResultItem;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ZoneWDSSearchAdapter.SearchItem searchItem = (ZoneWDSSearchAdapter.SearchItem) mAdapter
				.getItem(position);
		int type = searchItem.getType();
		Item item = searchItem.getItem();

		// Header rows fall through with no action.
		if (type == ZoneWDSSearchAdapter.SearchItem.HEADER_ITEM) {
			// headers are not clickable
		} else if (type == ZoneWDSSearchAdapter.SearchItem.ZONE_ITEM) {
			Action.instance().doAction(
					this,
					new Params(item.getAction(), item.getUri(), item.getExtra(),
							null, null));
		} else if (type == ZoneWDSSearchAdapter.SearchItem.WDS_ITEM) {
			Action.instance().doAction(
					this,
					DynamicWDSPageItem.createActionParams(this, item,
							getString(R.string.search_page_title)));
		} else if (type == ZoneWDSSearchAdapter.SearchItem.MORE_ITEM) {
			// Replaces the more row with a loading row, then fetches the page at the already
			// advanced mPageStart.
			mAdapter.removeMoreOrLoadingItem();
			mAdapter.addItem(SearchItem.LOADING_ITEM, getLoadingItem());
			mAdapter.notifyDataSetChanged();
			initWdsSearch();
		}
	}
}
