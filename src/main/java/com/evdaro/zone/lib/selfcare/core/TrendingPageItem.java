/*
 * Shows a titled header row and, below it, a numbered list of trending articles fetched from a
 * remote gateway. On resume it builds a request URL from device make, model and a hashed phone
 * number, then starts or reattaches to a TrendingTask kept in the activity's state holder. The
 * task calls back into updateClient, which swaps a loading placeholder for either an error
 * placeholder or one DynamicTrendingPageItem per article with a URL. The list, the parsed content,
 * the placeholders and the task are all stored under keys built from this item's id, so onCreate
 * can restore them when the activity is recreated.
 */
package com.evdaro.zone.lib.selfcare.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.ItemBackgroundViewHolder;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.Prefs;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.connections.ConfirmationDialog;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.utils.Utils;
import com.evdaro.zone.lib.util.Messaging;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;

/**
 * {@code PageItem} for communicating with the Zone WDS gateway server to fetch
 * trending content and list it below this item.
 */
public class TrendingPageItem extends PageItem implements
		TrendingTask.iTrendingTaskListener, Messaging.MessagingInterface {

	public static final String ITEM_TYPE = "trending_item";
	public static final String TAG = "Zone-Care";
	private Logger log = Logger.getLogger(TrendingPageItem.class);

	/**
	 * Key under which ViewHolder tags a row, so getView can find the holder again on a recycled
	 * view.
	 */
	private static final int TAG_ID = R.string.trending_item_view_holder;
	private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
	private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

	/**
	 * Loading placeholder, kept in the state holder under id + "loading" and cleared there by
	 * removeLoading.
	 */
	private WDSLoadingItem mAnimationItem;
	/**
	 * Error placeholder shown when the task finishes with null content, kept under id +
	 * "noItemkey".
	 */
	private WDSLoadingItem mNoItem;
	private TrendingTask mTrendingTask;
    /**
     * Row shown in place of the list when no article had a usable URL; displayTrendingItems
     * removes it before rebuilding.
     */
    private DynamicTrendingPageItem mNo_wdsItem;

	/**
	 * Rows built so far; updateClient only appends, so the numbering in each title continues from
	 * the current size.
	 */
	private ArrayList<DynamicTrendingPageItem> mItemsToInsert;
	private int mLayoutId = R.layout.feature_item_no_image;
	/**
	 * Last parsed article list; null means no result has arrived yet and a loading placeholder
	 * should be shown.
	 */
	private List<TrendingData> mContent;

	private String mText = null;
	private String mTitle = null;

	/**
	 * Constructor.
	 */
	protected TrendingPageItem(Page page, Item item) {
		super(page, item);
	}

	@Override
	public int getViewType() {
		return mLayoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		PageActivity context = getContext();
		ViewHolder holder;

		// A fresh row builds its holder, and the holder's constructor tags the row with it.
		if (row == null) {
			row = context.getLayoutInflater().inflate(mLayoutId, null);
			holder = new ViewHolder(row);
		} else {
			// A recycled row may come from another item type and lack the tag, so a null holder is
			// rebuilt rather than cast.
			holder = (ViewHolder) row.getTag(TAG_ID);
			if (holder == null) {
				holder = new ViewHolder(row);
			}
		}

		Item item = getItem();
		mTitle = item.getTitle();
		// Empty title or text hides its view with GONE, so it takes no space in the row.
		if (Util.isNonEmptyString(mTitle)) {
			holder.title.setText(mTitle);
			holder.title.setVisibility(View.VISIBLE);
		} else {
			holder.title.setVisibility(View.GONE);
		}
		mText = item.getText();
		if (Util.isNonEmptyString(mText)) {
			holder.text.setText(mText);
			holder.text.setVisibility(View.VISIBLE);
		} else {
			holder.text.setVisibility(View.GONE);
		}
		return row;
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {

		super.onCreate(context, savedInstanceState);

		// Registers the item for display and for lifecycle callbacks, which is how onResume and
		// onPause get called.
		context.addToView(this);
		context.addToLifecycle(this);
		context.remove(this, false);

		final Intent intent = context.getIntent();
		if (intent != null) {
			final Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A non-empty page title passed in the launching intent replaces the page's
				// configured title.
				final String pageTitle = bundle.getString("com.evdaro.extra.TITLE");
				if (Util.isNonEmptyString(pageTitle)) {
					Page page = getPage();
					page.setTitle(pageTitle);
				}
			}
		}

		DisplayableActivity.StateHolder stateHolder = context.getStateHolder();
		String id = this.getItem().getId();
		String listkey = id + "listkey"; // for main list
		// Restores rows built in an earlier instance of the activity, or starts with an empty
		// list.
		mItemsToInsert = (ArrayList<DynamicTrendingPageItem>) stateHolder.get(listkey);
		if (mItemsToInsert == null) {
			mItemsToInsert = new ArrayList<DynamicTrendingPageItem>();
		}

		String trending_content_key = id + "_trending_content_key";
		// A non-null saved list means the request already finished, so no loading placeholder is
		// needed.
		mContent = (List<TrendingData>) stateHolder.get(trending_content_key);

		// show the loading placeholder item, restoring a saved one if present
		if (mContent == null) {
			showLoading(getContext());
		}
		String loading_key = id + "loading";
		// A placeholder saved by an earlier instance is reattached below this item.
		mAnimationItem = (WDSLoadingItem) stateHolder.get(loading_key);
		if (mAnimationItem != null) {
			showLoading(getContext());
		}

		String noItem_key = id + "noItemkey"; // key for no WDS Item....
		// An error placeholder saved by an earlier instance is shown again.
		mNoItem = (WDSLoadingItem) stateHolder.get(noItem_key);
		if (mNoItem != null) {
			showNoItem(getContext());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		final PageActivity context = this.getContext();
		// The listener is reattached because onPause may have detached it while the task was not
		// running.
		context.updateItemView(this);

		if (this.mTrendingTask != null)
			this.mTrendingTask.setListener(this);

		String searchUrl = getTrendingUrl();
		Log.d(TAG, "Search Url ="+searchUrl);
		// Runs on every resume, but queryWDSSystem reuses a task already in the state holder, so a
		// new request starts only when none is stored.
		queryWDSSystem(searchUrl);

		// Content kept in memory is shown again without waiting for the task.
		if (mContent != null) {// populate again with data from memory
			displayTrendingItems(mContent);
		}

	}

	@Override
	public void onPause() {
		// stop receiving messages from a task that is no longer running
		checkTrendingTaskStatus();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void updateClient(List<TrendingData> trendingContent, boolean isDirty) {

		this.mContent = trendingContent;

		PageActivity context = this.getContext();
		DisplayableActivity.StateHolder stateHolder = context.getStateHolder();
		Page page = this.getPage();
		String id = this.getItem().getId();
		String listkey = id + "listkey"; // for main list

		// isDirty is false for the call made before the request starts and true for the call made
		// when it finishes, so null content with true means the request failed.
		if (this.mContent == null) {
            Log.i(TAG, "No items yet, waiting for WDS task to return.");
			showLoading(context);
			if (isDirty) {
                Log.d(TAG, "TrendingTask returned, with null content.");
				removeLoading(context);
				showNoItem(context);
			}
		} else {// we have real data.
			Log.i(TAG, "trendingdata is back from asynctask.");
			// Real data replaces both placeholders, and the list is saved so a recreated activity
			// skips loading.
			removeLoading(context);
			removeNoItem(context);
			// save it in the state holder
			String trending_content_key = id + "_trending_content_key";
			stateHolder.put(trending_content_key, trendingContent);
			for (TrendingData trending : mContent) {
				// Titles are numbered from the current list size: with 3 rows already present, the
				// next article becomes "4. " plus its title.
				String title = (mItemsToInsert.size() + 1) + ". " + trending.getTitle();
				String url = trending.getUrl();
				if (Util.isNonEmptyString(url)) {
					// Articles without a URL are skipped and get no number.
					DynamicTrendingPageItem wdsItem = new DynamicTrendingPageItem(page, "wdsItems", title, null, url);
					mItemsToInsert.add(wdsItem);
					stateHolder.put(listkey, mItemsToInsert); // remember for
																// next life
																// cycle
				}
			}
			// The task has finished by now, so this detaches the listener and no further callbacks
			// arrive.
			checkTrendingTaskStatus();
			displayTrendingItems(mContent);
		}
	}

	private void checkTrendingTaskStatus() {
		// check status of the task
		if (mTrendingTask != null) {
			// Only a running task keeps its listener; once idle, done or cancelled it is detached.
			TrendingTask.Status status = mTrendingTask.getTrendingStatus();
			switch (status) {
			case STATUS_RUNNING: // no need to do anything. It will return back
									// with results.
				break;
			case STATUS_DONE:
			case STATUS_IDLE:
			case STATUS_CANCELED:
				mTrendingTask.setListener(null); // stop receiving messages
			}
		}
	}

	private void displayTrendingItems(List<TrendingData> content) {
		DisplayableActivity context = this.getContext();
		Page page = this.getPage();
		Item item = this.getItem();
		String id = item.getId();
		try {
			if (mNo_wdsItem != null) {
				context.remove(mNo_wdsItem, true);
			}
			// Every stored row is created and placed after this item, and the last flag is passed
			// as true only for the final row.
			int lengthOfItems = mItemsToInsert.size();
			for (int index = 0; index < lengthOfItems; index++) {
				DynamicTrendingPageItem pItem = mItemsToInsert.get(index);
				pItem.onCreate(context, null);
				context.moveAfter(pItem, this, (index == lengthOfItems - 1));
			}
			// With more than 10 rows the list scrolls to row count minus 8; for 15 rows that is
			// position 7.
			if (lengthOfItems > 10) {
				context.scrollToPosition(lengthOfItems-8);
			}
			
			// With no rows at all, a single text row reading the no-content message is added
			// instead.
			if (lengthOfItems == 0) {
				String noItem = context.getString(R.string.no_wds_content);
				this.mNo_wdsItem = new DynamicTrendingPageItem(page, id+"wds_no_Items", null, noItem, null);
				this.mNo_wdsItem.onCreate(context, null);
				context.moveAfter(this.mNo_wdsItem, this, true);
			}
            Log.d(TAG, "Length of WDS items fetched ="+lengthOfItems);
		} catch (Throwable t) {
            Log.e(TAG, "Unexpected error occured:", t);
        }

	}

	@Override
	public void reportStatus(final int statuscode) {
		// map status to message string.
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("ErrorCode:");
		String error;
        final String displayError;
        // The task sends HTTP status codes, or 999 for failures without one; 999 maps to the
        // generic connection message, and any unlisted code maps to the host error message.
        switch (statuscode) {
            case 400:
                displayError = getContext().getString(R.string.wds_400_error);
                break;
            case 403:
                displayError = getContext().getString(R.string.wds_403_error);
                break;
            case 404:
                displayError = getContext().getString(R.string.wds_404_error);
                break;
            case 511:
                displayError = getContext().getString(R.string.wds_511_error);
                break;
            case 999:
                displayError = getContext().getString(R.string.connection_error);
                break;
            default:
            displayError = getContext().getString(R.string.wds_host_error);
                break;
        }
        error = displayError;
		sBuilder.append("(");
		sBuilder.append(statuscode);
		sBuilder.append("):");
		sBuilder.append(error);
		String fullError = sBuilder.toString();
		// The task calls this from its background thread, so the dialog is posted to the UI thread
		// while logging happens right away.
		reportError(fullError);
		// tell the user about the error
		getContext().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only the OK button is shown, and pressing it reaches onPositiveClick with this
				// item as the callback.
				Messaging.showDialog(getContext(), // context
						null, // title
						displayError, // message
						true, // isCancelable
						R.string.connection_ok, // OK button
						-1, // Middle Button
						-1, // Negative button
						TrendingPageItem.this// callback
						);
			}

		});

	};

	public void reportTrendingList(List<TrendingData> trendingData, boolean isDirty) {
		updateClient(trendingData, isDirty);
	};

	@Override
	public void reportTrendingData(String rawHtml) {
	}

	@Override
	public void reportError(String error) {
		Log.e(TAG, error);
	}

	private void showNoItem(PageActivity context) {
	    DisplayableActivity.StateHolder stateHolder = context.getStateHolder();
		Page page = getPage();
		String id = this.getItem().getId();
		String key = id + "noItemkey";
		// The placeholder is created and saved only once; later calls just move the existing one
		// back below this item.
		if (this.mNoItem == null) {
			mNoItem = new WDSLoadingItem(page, key, context.getString(R.string.connection_error));
			stateHolder.put(key, mNoItem);
			mNoItem.onCreate(context, null);
		}
		context.moveAfter(mNoItem, this, true);
	}

	private void removeNoItem(PageActivity context) {
		
		String id = this.getItem().getId();
		String key = id + "noItemkey";
		DisplayableActivity.StateHolder stateHolder = context.getStateHolder();
		// Clearing the state holder entry stops onCreate from restoring the placeholder after
		// recreation.
		if (this.mNoItem != null) {
			context.remove(mNoItem, true);
			stateHolder.put(key, null);
		}
	}

	private void showLoading(PageActivity context) {
	    DisplayableActivity.StateHolder stateHolder = context.getStateHolder();
        Page page = getPage();
		String id = this.getItem().getId();
		String key = id + "loading";
		// Same once-only creation as showNoItem, with a null message for the loading row.
		if (this.mAnimationItem == null) {
			mAnimationItem = new WDSLoadingItem(page, key, null);
			stateHolder.put(key, mAnimationItem);
			mAnimationItem.onCreate(context, null);
		}
		context.moveAfter(mAnimationItem, this, true);
	}
    
	private void removeLoading(PageActivity context) {
		String id = this.getItem().getId();
		String key = id + "loading";
		DisplayableActivity.StateHolder stateHolder = context.getStateHolder();
		if (this.mAnimationItem != null) {
			context.remove(mAnimationItem, true);
			stateHolder.put(key, null);
		}
	}

	static class ViewHolder extends ItemBackgroundViewHolder {
		TextView title;
		TextView text;

		/**
		 * Looks up the title and text views and applies the shared static styles; a layout without
		 * either view leaves that field null.
		 */
		ViewHolder(View row) {
			super(row);
			this.title = (TextView) row.findViewById(R.id.feature_title);
			if (this.title != null) {
				sTitleStyle.apply(this.title);
			}
			this.text = (TextView) row.findViewById(R.id.feature_text);
			if (this.text != null) {
				sTextStyle.apply(this.text);
			}
			row.setTag(TAG_ID, this);
		}

	}

	@Override
	public void onPositiveClick(DialogInterface dialog) {
		// Acknowledging a gateway error closes the whole activity.
		dialog.dismiss();
		getContext().finish();
	}

	@Override
	public void onNeutralClick(DialogInterface dialog) {
	}

	@Override
	public void onNegativeClick(DialogInterface dialog) {
	}

	private void queryWDSSystem(String searchUrl) {
		final DisplayableActivity context = this.getContext();

		final ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, no task is started and a dialog offers only to close the
		// activity.
		final NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			if (searchUrl != null) {
				try {
					DisplayableActivity.StateHolder stateHolder = context.getStateHolder();
					String id = this.getItem().getId();
					String trending_key = id + "trending_key";
					// A task stored under id + "trending_key" survives activity recreation, so an
					// in-flight request is reused rather than repeated.
					mTrendingTask = (TrendingTask) stateHolder.get(trending_key);
					if (mTrendingTask == null) {
						mTrendingTask = new TrendingTask(context);
						stateHolder.put(trending_key, mTrendingTask);
						// The listener is set before start, because the task reports the loading
						// state only when a listener is present.
						mTrendingTask.setListener(this);
						mTrendingTask.start(searchUrl);
						Log.i(TAG, "TrendingTask has been executed.");
					} else {
						mTrendingTask.setListener(this);
					}
                } catch (Throwable t) {
					Log.e(TAG, "error in TrendingTask", t);
				}
			}
		} else {
			ConfirmationDialog.open(context, new ConfirmationDialog.Callback() {
				public void onOk() {
					getContext().finish();
				}

				public void onCancel() {
					getContext().finish();
				}

			}, context.getString(R.string.connection_title), context.getString(R.string.connection_status),
					context.getString(R.string.connection_ok), context.getString(R.string.connection_cancel));
		}
	}
	
	/**
	 * Builds the request URL for the trending titles.
	 */
	public String getTrendingUrl() { 
		
		DisplayableActivity context = getContext();
		
		// The URL starts from the base address plus the titles request path; query parameters
		// follow.
		StringBuilder sb  = new StringBuilder(context.getString(R.string.base_trending_url));
		sb.append(context.getString(R.string.trending_titles_request));
	    
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		String mMake = Utils.getDeviceMake();
		if(mMake != null) {
		// An "unknown" make and an "sdk" model are replaced with fixed values before being sent.
		if(mMake.equalsIgnoreCase("unknown")) mMake= "kyocera";
			params.add(new BasicNameValuePair(context.getString(R.string.trending_make_param), mMake));
		}
		
		String mModel = Utils.getDeviceModel();
		if(mModel != null) {
			if(mModel.equalsIgnoreCase("sdk")) mModel = "Rise";
			params.add(new BasicNameValuePair(context.getString(R.string.trending_model_param), mModel));
		}
		
		Prefs mPrefs = new Prefs(context);
		String mdn = mPrefs.getMdn();
		
		
		String mdnTemp;
		
		// The number saved in Prefs is preferred; otherwise the device line number is read, and
		// any exception from that leaves an empty string.
		if(!Util.isNonEmptyString(mdn)) {
			try {
				
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				mdnTemp = tm.getLine1Number();
			} catch (Exception e) {
				mdnTemp = "";
				
				this.log.error("Failed to get MDN of device",e);
			}
		} else {
			mdnTemp = mdn;
		}
		
		// Only a non-empty number is sent, and only as its MD5 hash; with no number the hash
		// parameter is left out.
		if(Util.isNonEmptyString(mdnTemp)) {
			String md5Mdn = Util.md5(mdnTemp);
	     
			params.add(new BasicNameValuePair(context.getString(R.string.trending_hash_param), md5Mdn));
		}
		
		params.add(new BasicNameValuePair(context.getString(R.string.trending_content_param),
				context.getString(R.string.trending_content_id)));
		
		
		// The first parameter is prefixed with "?" and the rest with "&", and names and values are
		// URI-encoded: two pairs a=1 and b=2 give "?a=1&b=2".
		for (int i=0; i<params.size(); i++) {
			sb.append((i==0)?"?":"&").append(Uri.encode(params.get(i).getName()))
					.append("=").append(Uri.encode(params.get(i).getValue()));
		}
		
		this.log.debug( "Ready Now request URL: [" + sb.toString() + "]");
		return sb.toString();
	}

	public static class Factory extends PageItemFactory {
		@Override
		public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
			// Creates the item and hands it to the container for the page.
			container.addPageItem(page, item, new TrendingPageItem(page, item));
		}
	}

}
