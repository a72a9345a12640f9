/*
 * Shows one WDS article for a page, or a no-content message when there is no single article to
 * show. On resume it builds a search URL from the JSON page extra of the launching intent. It then
 * starts or reattaches to a WDSTask, whose results come back through reportWDSList into
 * updateClient. When a result reports exactly one article found, that article's URL is loaded into
 * the inflated WebView; any other outcome hides the WebView and shows the message. Pagination
 * values, results and the task are kept in the activity's state holder under keys prefixed with
 * the item id. onCreate must run first, because it sets mContext and creates the progress dialog
 * that the later paths dismiss.
 */
package com.evdaro.zone.lib.selfcare.core;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.androidex.ZoneActionBar;
import com.evdaro.zone.lib.core.androidex.ZoneSearchView;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.connections.ConfirmationDialog;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.data.WDSInfo;
import com.evdaro.zone.lib.selfcare.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Page item that queries the WDS system and shows a single article in a
 * WebView, or a "no content" message when nothing can be shown.
 */
public class WDSSinglePageItem extends PageItem implements WDSTask.iWDSTaskListener,
		ZoneSearchView.SearchListener {

	public static final String ITEM_TYPE = "wds_single_item";

	public static final String TAG = "Zone-Care";

	private static Logger log = Logger.getLogger(WDSSinglePageItem.class);

	private static final int TAG_ID = R.string.wds_item_view_holder;

	/**
	 * Shared by every instance; applied to the no-content text in showNoContent.
	 */
	private static TextViewStyle sTitleStyle = new TextViewStyle(
			"feature_title");

	/**
	 * Never reassigned in this class, so getViewType always returns -1.
	 */
	private int mLayoutId = -1;
	Context mContext = null;
	PageActivity mPageActivity;

	private WDSSearchInfo mSearchInfo = null;

	// Class fields for state processing; part of them is kept in the
	// activity's state holder.
	private WDSTask mWDSTask;
	/**
	 * Restored in getRecord from the state holder, or an empty list when nothing is stored.
	 */
	private ArrayList<DynamicWDSPageItem> mItemsToInsert;
	private Integer mPageStep;
	private Integer mPageRows;
	private Integer mPageStart;
	/**
	 * The last list delivered by the task, also stored under the "_wds_content_key" key so it
	 * survives recreation.
	 */
	private List<WDSData> mContent;
	private View mView;
	private String mUrl = null;
	private String mTitle;
	/**
	 * -1 means no count yet. Each WDSData overwrites it with its numFound, and only the value 1
	 * triggers loading the article.
	 */
	private Integer mNumberOfArticles;
	private ZoneActionBar mActionBar;
	private WebView webview;
	/**
	 * Created in onCreate and dismissed on pause, when a page finishes loading, or when the
	 * no-content view is shown.
	 */
	private ProgressDialog pd;

	private WDSLoadingItem mNoItem;

	private RelativeLayout mRelativeLayout = null;
	private TextView mNoContent;

	protected WDSSinglePageItem(Page page, Item item) {
		super(page, item);
	}

	/** Simple factory for creating items of this type. */
	public static class Factory extends PageItemFactory {
		@Override
		public void createPageItem(Page page, Item item,
				PageItemContainer container, Intent intent) {
			container.addPageItem(page, item, new WDSSinglePageItem(page, item));
		}
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);

		// include in view here, if needed.
		context.addToView(this);

		// needed for connecting a saveState to this Item.
		context.addToLifecycle(this);

		mContext = context;
		mPageActivity = getContext();

		// set the view
		mPageActivity.updateItemView(this);

		mActionBar = mPageActivity.getZoneActionBar();

		// Shown before getRecord, because getRecord may already dismiss it when a no-item marker
		// is stored.
		pd = ProgressDialog.show(mContext, "", "Loading...", true);

		/** restore the saved state for this item: * */
		getRecord(context);
	}

	@Override
	public void onResume() {
		super.onResume();

		PageActivity context = getContext();

		/** register for view updates: * */
		context.updateItemView(this);

		/** register the WDSTask listener: * */
		if (mWDSTask != null) {
			mWDSTask.setListener(this);
		}

		// The search info is parsed from the intent once, but the URL is rebuilt on every resume.
		String searchUrl = getWDSSearchInfo().toSearchURL(context);
		// A task already stored in the state holder is reused, so repeated resumes do not start a
		// second query.
		queryWDSSystem(searchUrl);

		log.debug(searchUrl);

	}

	@Override
	public void onPause() {

		/** unregister form listener: * */
		checkWDSTaskStatus();

		pd.dismiss();

		super.onPause();
	}

	@Override
	public int getViewType() {

		return mLayoutId;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		log.debug("getView()");
		mView = convertView;

		// A recycled view from the container is reused; only a missing one is inflated.
		if (mView == null) {

			mView = getContext().getLayoutInflater().inflate(
					R.layout.wds_webview, null);
		}

		webview = (WebView) mView.findViewById(R.id.webview_compontent);

		webview.getSettings().setJavaScriptEnabled(true);

		webview.getSettings().setPluginState(WebSettings.PluginState.ON);

		return mView;
	}

	public void onSearch(String query) {

	}

	/**
	 * Gets called from the WDSTask with a status code when the query fails.
	 */
	public void reportStatus(int statuscode) {

	}

	/**
	 * Gets called from the WDSTask before the query starts and when it
	 * finishes.
	 */
	public void reportWDSList(List<WDSData> wdsData, boolean isDirty) {

		// Called with a null list and isDirty false before the query runs, and with the result and
		// isDirty true after it ends.
		updateClient(wdsData, isDirty);

	}

	public void reportWDSData(String wdsData) {

	}

	public void reportError(String error) {

	}

	private void getRecord(DisplayableActivity context) {

		DisplayableActivity.StateHolder stateHolder = context
				.getStateHolder();

		String id = getItem().getId();
		// Keys are the item id plus a fixed suffix; for id "7" they are "7listkey",
		// "7_pageStepKey", "7_pageRowKey" and "7_pageStartKey".
		String listkey = id + "listkey";
		mItemsToInsert = (ArrayList<DynamicWDSPageItem>) stateHolder
				.get(listkey);
		if (mItemsToInsert == null) {
			mItemsToInsert = new ArrayList<DynamicWDSPageItem>();
		}
		String pageStepKey = id + "_pageStepKey";
		String pageRowKey = id + "_pageRowKey";
		String pageStart = id + "_pageStartKey";
		mPageStep = (Integer) stateHolder.get(pageStepKey);
		mPageRows = (Integer) stateHolder.get(pageRowKey);
		mPageStart = (Integer) stateHolder.get(pageStart);
		try {
			// Defaults are loaded only when all three values are missing. If any one is stored,
			// the stored values are kept as they are, including nulls.
			if (mPageRows == null && mPageStep == null && mPageStart == null) {
				mPageStep = WDSInfo.instance().getPageStep();
				mPageRows = WDSInfo.instance().getPageRows();
				mPageStart = 0;

				stateHolder.put(pageStepKey, mPageStep);
				stateHolder.put(pageRowKey, mPageRows);
				stateHolder.put(pageStart, mPageStart);

			}

		} catch (Throwable t) {
			// Any failure while reading WDSInfo falls back to 10 rows, step 9 and start 0, and
			// these are stored so later restores skip WDSInfo.
			log.error("Failed to retrieve Pagination_Steps and Pagination_Seed: ",
							t);
			// if getting the settings fails, we use defaults.
			mPageRows = 10;
			mPageStep = 9;
			mPageStart = 0;
			stateHolder.put(pageStepKey, mPageStep);
			stateHolder.put(pageRowKey, mPageRows);
			stateHolder.put(pageStart, mPageStart);

		}

		String wds_content_key = id + "_wds_content_key";
		mContent = (List<WDSData>) stateHolder.get(wds_content_key);

		String init_articles_key = id + "articles_found";
		mNumberOfArticles = (Integer) stateHolder.get(init_articles_key);
		if (mNumberOfArticles == null) {
			mNumberOfArticles = -1;
		}

		if (mNumberOfArticles != 1) {
			// check status of the WDSTask
			checkWDSTaskStatus();
		}

		String noItem_key = id + "noItemkey";
		// A stored marker short-circuits the query result: the no-content view is shown at once.
		mNoItem = (WDSLoadingItem) stateHolder.get(noItem_key);

		if (null != mNoItem) {
			pd.dismiss();
			showNoContent();
			log.debug("getRecord problem is " + mNoItem);

		}

	}

	private void getWebItem() {

		// An empty or missing URL never reaches the WebView; the dialog is closed and the
		// no-content view is shown instead.
		if (Util.isNonEmptyString(getUrl())) {
			Bundle myBundle = new Bundle();

			if (Util.isNonEmptyString(mTitle)) {
				myBundle.putString("title", mTitle);
			}

			// A report row is written only when a session ID can be read from the URL. The article
			// is loaded either way.
			String mySessionID = Utils.getSessionID(getUrl());
			if (Util.isNonEmptyString(mySessionID)) {
				ReportItem reportItem = Utils.getWDSArticleReportItem(mTitle, mySessionID);
				ReportingDB.insert(getContext(), reportItem);

			}

			loadWebview(mUrl);

		} else {
			pd.dismiss();
			showNoContent();
			log.debug("getWebItem url problem " + getUrl());
		}

	}

	private void updateClient(List<WDSData> wdsContent, boolean isDirty) {

		// Replaced even with null, so a failed query clears the previous list.
		mContent = wdsContent;
		DisplayableActivity.StateHolder stateHolder = mPageActivity
				.getStateHolder();
		String id = getItem().getId();
		String wds_content_key;
		// A null list is the pre-start call (isDirty false), which leaves the dialog up, or a
		// failed query (isDirty true), which shows no content.
		if (mContent != null) {

			/** set the contents. * */
			wds_content_key = id + "_wds_content_key";
			stateHolder.put(wds_content_key, wdsContent);

			// how many records came back
			if (wdsContent.size() == 0) {
				showNoContent();

			}

			// Each entry overwrites the title, URL and count, so the last entry wins unless one
			// reports numFound 1, which stops the loop and loads it. For two entries with numFound
			// 3, the second entry's title and URL are kept and nothing is loaded.
			for (WDSData wds : wdsContent) {

				String title = wds.getTitle();
				String url = wds.getUrl();

				mNumberOfArticles = wds.getNumFound();


				if (Util.isNonEmptyString(title)) {

					mTitle = title;

					mActionBar.setActionBarTitle(title);

				}

				if (Util.isNonEmptyString(url)) {

					setUrl(url);

				}

				// a single article found: show it right away
				if (mNumberOfArticles == 1) {

					getWebItem();
					break;
				}

			}

			// more than one article found: nothing single to show
			if (wdsContent.size() > 0 && mNumberOfArticles != 1) {
				showNoContent();
			}

		} else {
			if (isDirty) {
				pd.dismiss();
				showNoContent();

				log.debug("UpdateClient content issue " + mContent);
			}
		}

	}

	private void queryWDSSystem(String searchUrl) {

		/** check Internet connection first: * */
		ConnectivityManager myConnManager;
		myConnManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo myNetworkInfo = myConnManager.getActiveNetworkInfo();

		// No active network means no query. The dialog that opens finishes the activity on either
		// button.
		if (myNetworkInfo != null) {

			try {

				if (searchUrl != null) {
					/**
					 * reuse the task kept in the state holder, or start a new
					 * one
					 */
					DisplayableActivity.StateHolder stateHolder = getContext()
							.getStateHolder();
					String id = getItem().getId();
					String wds_key = id + "wds_key";

					// The task outlives this item in the state holder. A stored task only gets
					// this item as its listener; start is called only when no task is stored under
					// the key.
					mWDSTask = (WDSTask) stateHolder.get(wds_key);
					if (mWDSTask == null) {
						mWDSTask = new WDSTask();

						stateHolder.put(wds_key, mWDSTask);

						mWDSTask.setListener(this);
						mWDSTask.start(searchUrl);

						Log.i(TAG, "WDS task has been executed.");
					} else {
						mWDSTask.setListener(this);
					}

				}

			} catch (Throwable t) {
				Log.e(TAG, "error in WDSTask", t);
			}
		} else {

			ConfirmationDialog.open(mContext, new ConfirmationDialog.Callback() {

				@Override
				public void onOk() {
					getContext().finish();
				}

				@Override
				public void onCancel() {
					getContext().finish();

				}

			}, mContext.getString(R.string.connection_title),
					mContext.getString(R.string.connection_status),
					mContext.getString(R.string.connection_ok),
					mContext.getString(R.string.connection_cancel));

		}
	}

	private void checkWDSTaskStatus() {
		if (mWDSTask != null) {
			WDSTask.Status status = mWDSTask.getWDSStatus();

			// STATUS_RUNNING is not listed, so a running task keeps its listener.
			switch (status) {
			case STATUS_DONE:
			case STATUS_IDLE:
			case STATUS_CANCELED:
				// unregister form listener.
				mWDSTask.setListener(null);
				break;

			}
		}

	}

	public WDSSearchInfo getWDSSearchInfo() {
		if (mSearchInfo == null) {
			mSearchInfo = createWDSSearchInfo();
		}

		return mSearchInfo;
	}

	public WDSSearchInfo createWDSSearchInfo() {
		return createWDSSearchInfo(getContext());
	}

	public WDSSearchInfo createWDSSearchInfo(DisplayableActivity context) {

		// Reuses the existing object and parses the intent's JSON extra into it again, so repeated
		// calls refill the same instance.
		if (mSearchInfo == null) {
			mSearchInfo = new WDSSearchInfo();
		}

		Item item = getItem();

		if (item != null) {
			Intent intent = context.getIntent();

			Log.d(TAG, "Intent" + intent);

			if (intent != null) {

				Bundle bundle = intent.getExtras();

				if (bundle != null) {

					Log.d(TAG,
							"getSearchUrlFromContext - Printing Bundle extras:"
									+ bundle.toString());

					// The page extra under "com.evdaro.extra.PAGE_EXTRA" carries the JSON that
					// defines the search.
					String extras = bundle
							.getString("com.evdaro.extra.PAGE_EXTRA");
					Log.d(TAG, "onCreate - Json data <<" + extras + ">>");

					mSearchInfo.parseJSONString(extras);
				}
			}
		}

		return mSearchInfo;
	}

	/**
	 * Also overwrites the action bar title with the no-content title, replacing any article title
	 * set earlier.
	 */
	private void showNoContent() {

		// hide the webview and show the no content message.
		String noContent = mPageActivity.getResources().getString(
				R.string.no_wds_title);
		mActionBar.setActionBarTitle(noContent);
		webview = (WebView) mView.findViewById(R.id.webview_compontent);
		webview.setVisibility(View.GONE);
		mRelativeLayout = (RelativeLayout) mView
				.findViewById(R.id.no_wds_content_layout);
		mNoContent = (TextView) mView.findViewById(R.id.no_wds_content);

		mRelativeLayout.setVisibility(View.VISIBLE);

		pd.dismiss();

		if (mView != null) {

			mNoContent.setText(R.string.no_wds_content);

			sTitleStyle.apply(mNoContent);
		}
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	/**
	 * Override to customize the client used for webview interaction.
	 * 
	 * @return The Customized client.
	 */
	protected WebViewClient createWebViewClient() {
		WebViewClient webviewClient = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link the page follows is handed to an ACTION_VIEW activity. Returning true
				// stops the WebView from loading it; if starting the activity throws, false lets
				// the WebView load the link itself.
				boolean retval = false;
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					// Needed so the intent can be started from a context outside a task stack.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mPageActivity.startActivity(intent);
					retval = true;
				} catch (Exception e) {
					log.error("Zone-CareError creating intent for URL: ", e);
				}
				return retval;

			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// Closes the dialog opened in onCreate once the article has loaded.
				pd.dismiss();

			}

		};
		return webviewClient;
	}

	/**
	 * Override to customize the client used for webview interaction.
	 * 
	 * @return The Customized client.
	 */
	protected WebChromeClient createWebChromeClient() {
		WebChromeClient client = new WebChromeClient();
		return client;
	}

	/**
	 * Loads the URL on the webview.
	 * 
	 * @param url
	 *            The URL to be loaded on the webview.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebview(String url) {
		try {
			// Looked up from the current mView, which getView may have replaced since the last
			// lookup.
			webview = (WebView) mView.findViewById(R.id.webview_compontent);
			
			if (Util.isNonEmptyString(url)) {
				webview.setVisibility(View.VISIBLE);
				webview.setWebViewClient(createWebViewClient());
				webview.setWebChromeClient(createWebChromeClient());
				webview.loadUrl(url);
			} else {
				showNoContent();
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "Error occured launching webview:", e);
		}

	}



}
