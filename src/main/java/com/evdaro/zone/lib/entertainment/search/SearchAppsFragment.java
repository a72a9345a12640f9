/*
 * Shows one page of app search results; the page number taken from the fragment arguments picks
 * the app type (0 free, 2 paid, anything else all). On every resume, initQuery compares the host
 * activity's keyword with the last one kept in the activity's StateHolder. It clears the cached
 * result lists when a new search is needed, then either redisplays this page's cached list or
 * starts a QuixeyTask. The task calls back through preSearch and reportQuixeyList, which store the
 * list under the matching StateHolder key and render it through the adapter. An item click opens a
 * sponsored link, launches the installed app or opens its store page, and logs a report row.
 */
package com.evdaro.zone.lib.entertainment.search;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.DisplayableActivity.StateHolder;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;
import com.evdaro.zone.lib.data.QuixeyResultData;
import com.evdaro.zone.lib.entertainment.QuixeySearchAdapter;
import com.evdaro.zone.lib.entertainment.service.QuixeyEventTask;
import com.evdaro.zone.lib.entertainment.service.QuixeyTask;
import com.evdaro.zone.lib.entertainment.service.QuixeyTask.AppType;
import com.evdaro.zone.lib.entertainment.util.DiscUtil;
import com.evdaro.zone.lib.utils.UtilForUniqueCustIden;
import com.evdaro.zone.sprint.dev.R;

import java.util.LinkedList;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * The search fragment class for search result display based on Quixey search API/returned
 * result.
 * 
 */
public class SearchAppsFragment extends Fragment implements QuixeyTask.iQuixeyTaskListener,
		OnItemClickListener {
	private static Logger sLog = Logger.getLogger(SearchAppsFragment.class);
	/**
	 * null means nothing is cached for this page yet, while an empty list means the search
	 * returned no results.
	 */
	LinkedList<QuixeyResultData> mQuixeyResultList;
	private DisplayableActivity mActivity;
	private ISearchData mSearchData;
	// for a ListViewItem
	private Button mLoadMoreButton;
	private ListView mListView;
	private View mProcessingView;
	private TextView mSpellCorrectionTextView, mOriginalQueryTextView, mNoResultTextView;
	private ViewGroup mRootView;
	private ViewGroup mSpellAreaView;
	private TextView mHeaderView;
	private Context mContext;
	private QuixeySearchAdapter mQuixeyAdapter;
	/**
	 * Set from the arguments and replaced by the saved value when the fragment is recreated.
	 */
	private int mPageNumber; // the fragment page

	/**
	 * These keys live in the activity's StateHolder, which every page fragment shares, so the
	 * cached results and the last keyword are common to all pages.
	 */
	private static final String STATE_HOLDER_SEARCH_KEYWORD_KEY = "quixey_search_keyword";
	private static final String STATE_HOLDER_FREE_APPS_RESULT_KEY = "quixey_search_free_apps_result";
	private static final String STATE_HOLDER_PAID_APPS_RESULT_KEY = "quixey_search_paid_apps_result";
	private static final String STATE_HOLDER_ALL_APPS_RESULT_KEY = "quixey_search_all_apps_result";

	public static final int NUM_PAGES = 3;

	/**
	 * Only STATE_SEARCH changes what is displayed: showResult shows the progress view when no list
	 * is cached and the state is STATE_SEARCH.
	 */
	private enum SearchState {
		STATE_INIT, STATE_SEARCH, STATE_SUCCESS, STATE_NORESULT, STATE_UNKNOWN
	};

	private SearchState mSearchState = SearchState.STATE_INIT;
	
	/**
	 * The host must be a DisplayableActivity or this throws. ISearchData is checked here, but
	 * initQuery and queryQuixey use mSearchData without a null check, so in practice the host must
	 * implement it as well.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sLog.debug("onActivityCreated");
		mPageNumber = getArguments().getInt("pagenumber");
		
		if (!(getActivity() instanceof DisplayableActivity)) {
			throw new RuntimeException("Activity does not have valid parent");
		}
		mActivity = (DisplayableActivity) getActivity();
		
		mContext = getActivity().getApplicationContext();
		// used to get search result keyword from the parent activity
		if (getActivity() instanceof ISearchData)
			mSearchData = (ISearchData) getActivity();
		
		if (null != savedInstanceState) {
			mPageNumber = savedInstanceState.getInt("pagenumber");
		}

		// mRootView was set in onCreateView, which runs before onActivityCreated, so the views are
		// ready here.
		initView(mRootView);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		sLog.debug("onCreateView");
		// get the view from xml first
		mRootView = (ViewGroup) inflater.inflate(R.layout.search_apps_fragment,
				container, false);
		return mRootView;
	}
	
	@Override
	public void onResume() {
		sLog.debug("onResume");
		super.onResume();
		// Runs on every resume, so returning to the page either reuses the cache or starts a new
		// query, depending on the keyword rules in initQuery.
		initQuery();
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		sLog.debug("onSaveInstanceState");
		outState.putInt("pagenumber", mPageNumber);
		super.onSaveInstanceState(outState);
	}
	
	private void initView(ViewGroup rootView) {
		// init loadmore button
		mLoadMoreButton = new Button(getActivity());
		mLoadMoreButton.setText(getActivity().getResources().getString(R.string.load_more));
		mLoadMoreButton.setBackgroundColor(0xBCBBBB);
		mLoadMoreButton.setVisibility(View.GONE);	
		mLoadMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mQuixeyAdapter.loadMoreResults();
				// Trigger refresh
				mQuixeyAdapter.notifyDataSetChanged();
			}
		});

		mListView = (ListView) rootView.findViewById(R.id.lvSearchResult);
		// The footer is added before setAdapter, the order older ListView versions require.
		mListView.addFooterView(mLoadMoreButton);
		initAdapter();
		mListView.setAdapter(mQuixeyAdapter);
		mListView.setOnItemClickListener(this);
		// Set scroll listener to change the header label from
		// sponsored to result
		// while displaying the entire sponsored result page.
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Worked example: with 3 sponsored cards, the results header row sits at position
				// 3. If scrolling stops with that row first visible, the list moves by one pixel
				// and scrolls to position 4, so the header row does not stay pinned at the top.
				if (OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
					int position = mListView.getFirstVisiblePosition();
					int sponsorCardCount = 0;
					if (mQuixeyAdapter != null
							&& mQuixeyAdapter.getSponsoredResultCount() > 0) {
						// sponsored card count is same as the position of the
						// first result. Hence sponsored count has value same as
						// the header position.
						sponsorCardCount = mQuixeyAdapter
								.getSponsoredResultCount();
					}
					if (sponsorCardCount > 0 && position == sponsorCardCount) {
						// When user scrolls all the way to the top set the
						// list to auto-hide the sponsored header.
						mListView.smoothScrollBy(1, 1);
						mListView.smoothScrollToPosition(position + 1);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible,
					int total) {
				// With 3 sponsored cards, first values 0 to 3 show the sponsored label and 4 or
				// more show the results label. With no sponsored cards the header text is left
				// unchanged.
				if (visible > 0 && mQuixeyAdapter != null) {
					if (mQuixeyAdapter.getSponsoredResultCount() > 0) {
						// first is the index of the first visible ListView
						// item, zero-based
						if (first != 0
								&& first > mQuixeyAdapter
										.getSponsoredResultCount()) {
							mHeaderView.setText(R.string.quixey_header_result);
						} else {
							mHeaderView.setText(R.string.quixey_header_sponsored);
						}
					}
				}
			}
		});
		
		mSpellAreaView = (ViewGroup) rootView.findViewById(R.id.rlSpellArea);
		mProcessingView = rootView.findViewById(R.id.rlProcessing);
		mNoResultTextView = (TextView) rootView.findViewById(R.id.tvNoResult);
		mSpellCorrectionTextView = (TextView) rootView.findViewById(R.id.tvSpellCorrection);
		mOriginalQueryTextView = (TextView) rootView.findViewById(R.id.tvOriginalQuery);

		mHeaderView = (TextView) rootView.findViewById(R.id.header);
	}

	/**
	 * A different keyword clears all three cached lists. The same keyword with getFixSpelling()
	 * equal to "0" also clears them, so the search runs again. The same keyword with any other
	 * fix-spelling value reuses this page's cached list. On the first run oldKeyword is null, so
	 * nothing is cleared and the cache is simply read.
	 */
	private void initQuery(){
		StateHolder stateHolder = mActivity.getStateHolder();
		String keyword = mSearchData.getKeyword();
		String oldKeyword = (String) stateHolder
				.get(STATE_HOLDER_SEARCH_KEYWORD_KEY);

		 if (oldKeyword != null && !oldKeyword.equals(keyword)) {
				resetSearchState();
		} else if (mSearchData.getFixSpelling().equals("0")) {
			if (oldKeyword != null && oldKeyword.equals(keyword)) {
				resetSearchState();
			}
			// if spell auto-correction is disabled,
			// and the keyword of old search is the same as the current
			// keyword,
			// we will perform search again.
		}
		// get the State Holder data
		if (getAppType(mPageNumber).equals(AppType.APP_FREE))
			mQuixeyResultList = (LinkedList<QuixeyResultData>) stateHolder
					.get(STATE_HOLDER_FREE_APPS_RESULT_KEY);
		else if (getAppType(mPageNumber).equals(AppType.APP_PAID))
			mQuixeyResultList = (LinkedList<QuixeyResultData>) stateHolder
					.get(STATE_HOLDER_PAID_APPS_RESULT_KEY);
		else
			mQuixeyResultList = (LinkedList<QuixeyResultData>) stateHolder
					.get(STATE_HOLDER_ALL_APPS_RESULT_KEY);

		// Only a null list triggers a query; a cached empty list is shown as no results without
		// asking again.
		if (mQuixeyResultList == null) { // don't have data
			queryQuixey();
		} else { // has data
			// showResult has data
			showResult();
		}
	}

	// query quixey if need
	private void queryQuixey() {
		// get the State Holder data
		StateHolder stateHolder = mActivity.getStateHolder();
		// Needs an active network; without one, a dialog offers to finish the activity or just
		// close. With a network and a non-null keyword, it starts a QuixeyTask with this fragment
		// as the listener, records the keyword for later comparisons and spell display, and writes
		// a search report row. Any Throwable from these steps is logged and the screen is left as
		// it was.
		String keyword = mSearchData.getKeyword();
		String oldKeyword = (String) stateHolder
				.get(STATE_HOLDER_SEARCH_KEYWORD_KEY);
		String appType = "";

		sLog.debug("queryQuixey() : oldKeyword:" + oldKeyword + " keyword:"
				+ keyword + " appType:" + appType);

		ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
		if (netInfo != null) {
			if (keyword != null) {
				try {
					// Create and start new quixey search event task
					QuixeyTask quixeyTask = new QuixeyTask(getActivity());
					quixeyTask.setListener(this);
					quixeyTask.start(keyword, UtilForUniqueCustIden.getCustIden(mContext), 
							mSearchData.getFixSpelling(), getAppType(mPageNumber), mSearchData.isGameSearch());

					// Stored after the task starts; showSpellCorrection later reads this value as
					// the original query.
					stateHolder.put(STATE_HOLDER_SEARCH_KEYWORD_KEY, keyword);
					sLog.debug("fixSpelling:" + mSearchData.getFixSpelling());
					ReportingDB.insert(mContext, getSearchReportItem(keyword));
				} catch (Throwable th) {
					sLog.error("error in QuixeyTask", th); //$NON-NLS-1$
				}
			}
		} else {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
					getActivity());
			alertBuilder
					.setTitle(
							mContext.getResources().getString(
									R.string.alert_connection_title))
					.setMessage(
							mContext.getResources().getString(
									R.string.alert_connection_message))
					.setCancelable(true)
					.setPositiveButton(
							mContext.getResources().getString(
									R.string.alert_connection_positive_button),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The positive button closes the whole host activity, not just
									// the dialog.
									getActivity().finish();
								}
							})
					.setNegativeButton(
							mContext.getResources().getString(
									R.string.alert_connection_neg_button),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).show();
		}
	}

	/**
	 * Hides everything first, then shows exactly one state: the no-result text for an empty list,
	 * the list (plus the spell area when the first result has a correction) for a non-empty one,
	 * or the progress view while a search runs. A null list outside STATE_SEARCH leaves everything
	 * hidden.
	 */
	private void showResult() {
		hideAllViews();
		if (mQuixeyResultList != null) {
			// get result
			if (mQuixeyResultList.size() == 0) { // 0 result
				mNoResultTextView.setVisibility(View.VISIBLE);
			} else { // has result
						// show Spell correction
				if (!mQuixeyResultList.getFirst().spellCorrection.equals("null")) {
					showSpellCorrection(mQuixeyResultList.getFirst().spellCorrection);
				}
				// refresh Result ListView
				refreshListView(mQuixeyResultList);
			}
		} else { // haven't result
			if (mSearchState == SearchState.STATE_SEARCH) {
				mProcessingView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void hideAllViews() {
		mHeaderView.setVisibility(View.GONE);
		mProcessingView.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		mNoResultTextView.setVisibility(View.GONE);
		mSpellAreaView.setVisibility(View.GONE);
	}

	/**
	 * The header is shown only when the adapter reports sponsored results, which matches the
	 * scroll listener that toggles its label.
	 */
	private void refreshListView(LinkedList<QuixeyResultData> resultList) {
		mListView.setVisibility(View.VISIBLE);
		mQuixeyAdapter.refreshContent(resultList);

		// Display header text only when there are sponsored items.
		if (mQuixeyAdapter.getSponsoredResultCount() > 0) {
			mHeaderView.setVisibility(View.VISIBLE);
		} else {
			mHeaderView.setVisibility(View.GONE);
		}

		mQuixeyAdapter.notifyDataSetChanged();
		mListView.requestFocus();
	}

	/**
	 * Shows the corrected term next to the original keyword from StateHolder. Linkify turns each
	 * alphanumeric word of the original into a link made of the scheme string plus that word; for
	 * "angri birds", two separate links are made. It also sets the activity's search query to the
	 * corrected term.
	 */
	private void showSpellCorrection(String spellCorrection) {
		String queryString = (String) mActivity.getStateHolder().get(STATE_HOLDER_SEARCH_KEYWORD_KEY);
		mSpellAreaView.setVisibility(View.VISIBLE);
		mSpellCorrectionTextView.setText(spellCorrection);
		mOriginalQueryTextView.setText(queryString);

		/* link the words of the original query to the spelling-fix search */
		Pattern pattern = Pattern.compile("\\b[A-Za-z0-9]+\\b");
		String scheme = "quxieysearchfix://com.evdaro.discovery/";
		Linkify.addLinks(mOriginalQueryTextView, pattern, scheme);

		// FIXME get scheme from code (if it changes it won't be updated here)
		// Set the new query
		mActivity.setSearchQuery(spellCorrection);
	}

	/**
	 * The row's feature_title view carries its QuixeyResultData as a tag. Sponsored rows with a
	 * non-empty ad_dest_url whose host passes isQuixeyHost open that URL in a new task, log a
	 * click and return early, so no QuixeyEventTask is sent for them. Every other row launches the
	 * package's launcher activity when DiscUtil finds one, otherwise opens its store details page;
	 * afterwards the click is sent through QuixeyEventTask and logged.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View convertView,
			int position, long id) {
		View txView = convertView
				.findViewById(R.id.feature_title);
		QuixeyResultData qData = (QuixeyResultData) txView.getTag();
		/*
		 * For quixey sponsored products, ad_desk_url will be the final url to
		 * load. Perform action based on the view tag, which is set to sponsored
		 * by default for not-null ad_dest_url
		 */
		if (qData.isSponsored && Util.isNonEmptyString(qData.ad_dest_url)) {
			String hostname = Uri.parse(qData.ad_dest_url).getHost();
			// Check if the ad_dest_url is valid. For now start the intent with
			// the final
			// url only if its host is quixey.com or one of its subdomains
			if (isQuixeyHost(hostname)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(qData.ad_dest_url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				ReportingDB.insert(mContext, getReportItemClicked(qData.ad_dest_url));
				return;
			}
		}
		String packagename = qData.editions_package_name;
		String activityName = DiscUtil.getActivityName(packagename,
				getActivity());

		sLog.debug("onItemClick() activityName:" + activityName);

		if (activityName != null) {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(packagename, activityName));
			intent.addCategory("android.intent.category.LAUNCHER");
			startActivity(intent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + packagename));
			startActivity(intent);
		}

		// when user click item, we send it to quixey
		QuixeyEventTask mQuixeyEventTask = new QuixeyEventTask(getActivity());
		mQuixeyEventTask.start(qData);

		ReportingDB.insert(mContext, getReportItemClicked(packagename));
	}

	/**
	 * Matches the exact domain or any subdomain after lower-casing with a fixed locale, so letter
	 * case does not matter. A name that merely ends in the domain text with no dot before it
	 * fails, and a null host from an unparseable URL returns false.
	 */
	private static boolean isQuixeyHost(String hostname) {
		if (hostname == null) {
			return false;
		}
		String host = hostname.toLowerCase(Locale.US);
		return host.equals("quixey.com") || host.endsWith(".quixey.com");
	}

	/**
	 * Starts with an empty list; refreshListView later fills it through refreshContent.
	 */
	private QuixeySearchAdapter initAdapter() {
		mQuixeyAdapter = new QuixeySearchAdapter(mContext,
				new LinkedList<QuixeyResultData>(), mLoadMoreButton);
		return mQuixeyAdapter;
	}

	/**
	 * The report name distinguishes game searches from app searches; the timestamp is taken when
	 * the report item is built.
	 */
	protected ReportItem getSearchReportItem(String searchQuery) {
		String reportString = "disc_quixey_search_2";
		if (mSearchData.isGameSearch()) {
			reportString = "games_quixey_search";
		}
		return new ReportItem(
				ReportItem.TYPE_ITEM, "search", System.currentTimeMillis(), reportString, searchQuery,
				null);

	}
	
	protected ReportItem getReportItemClicked(String packagename) {
		String itemString = "disc_quixey_item";
		if (mSearchData.isGameSearch()) {
			itemString = "games_quixey_item";
		}
		return new ReportItem(
				ReportItem.TYPE_ITEM, "click", System.currentTimeMillis(), itemString, packagename,
				null);
		
	}

	/**
	 * Clears all three cached page lists but keeps the stored keyword. The next initQuery on any
	 * page then finds no list and queries again.
	 */
	public void resetSearchState() {
		StateHolder stateHolder = mActivity.getStateHolder();
		stateHolder.remove(STATE_HOLDER_FREE_APPS_RESULT_KEY);
		stateHolder.remove(STATE_HOLDER_PAID_APPS_RESULT_KEY);
		stateHolder.remove(STATE_HOLDER_ALL_APPS_RESULT_KEY);
	}
	
	/**
	 * Example: page 0 gives APP_FREE, page 2 gives APP_PAID, and page 1 (or any other number)
	 * gives APP_ALL.
	 */
	private AppType getAppType(int page) {
		AppType appType = (page == 0) ? AppType.APP_FREE : (page == 2) ? AppType.APP_PAID : AppType.APP_ALL;
		return appType;
	}

	public int getPageNumber() {
		return mPageNumber;
	}

	/**
	 * Setting STATE_SEARCH here is what lets showResult show progress if the page redraws before
	 * results arrive.
	 */
	@Override
	public void preSearch(AppType appType) {
		hideAllViews();
		mProcessingView.setVisibility(View.VISIBLE);
		mSearchState = SearchState.STATE_SEARCH;
	}

	@Override
	public void reportStatus(int statuscode) {
		
	}

	/**
	 * Ignored when the list is null or the list view isn't built yet. The list is stored under the
	 * key for the appType the task reports, not for mPageNumber, then displayed, and the list is
	 * scrolled back to the top.
	 */
	@Override
	public void reportQuixeyList(AppType appType, LinkedList<QuixeyResultData> list) {
		if (mListView != null && list != null) {
			// If Result size is 0, update State to STATE_NORESULT. If >0,
			// update state to STATE_SUCCESS
			if (list.size() == 0) {
				sLog.debug("reportQuixeyList Result Size is 0");
				mSearchState = SearchState.STATE_NORESULT;
			} else {
				sLog.debug("reportQuixeyList Result is Success");
				mSearchState = SearchState.STATE_SUCCESS;
			}
			
			StateHolder stateHolder = mActivity.getStateHolder();
			if (appType.equals(AppType.APP_FREE))
				stateHolder.put(STATE_HOLDER_FREE_APPS_RESULT_KEY, list);
			else if (appType.equals(AppType.APP_PAID))
				stateHolder.put(STATE_HOLDER_PAID_APPS_RESULT_KEY, list);
			else
				stateHolder.put(STATE_HOLDER_ALL_APPS_RESULT_KEY, list);

			mQuixeyResultList = list;
			showResult();
			// Once the search results are loaded, scroll to top of
			// the list
			mListView.smoothScrollToPosition(0);
		}
	}

	@Override
	public void reportError(String msg) {
		
	}
}
