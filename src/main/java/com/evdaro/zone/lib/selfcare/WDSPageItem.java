package com.evdaro.zone.lib.selfcare;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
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
import com.evdaro.zone.lib.core.SearchListener;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.connections.ConfirmationDialog;
import com.evdaro.zone.lib.selfcare.data.WDSInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Page item that queries WDS and displays the returned articles.
 */
public class WDSPageItem extends PageItem implements WDSTask.iWDSTaskListener, WDSMoreItem.IPaginationListener,
		SearchListener.OnSearchListener {

	// Log tag
	public static final String TAG = "Zone-Care";

	/**
	 * Factory class creates a new item.
	 */
	public static class Factory extends PageItemFactory {
		@Override
		public void createPageItem(Page page, Item item,
				PageItemContainer container, Intent intent) {
			container.addPageItem(page, item, new WDSPageItem(page, item));
		}

	}

	// Internally used item type.
	public static final String ITEM_TYPE = "wds_item";

	// View should be display in list mode without an image;
	private int mLayoutId = R.layout.feature_item_no_image;

	// Loading animation item
	private WDSLoadingItem mAnimationItem;
	private WDSLoadingItem mNoItem;

	// "More" button item.
	private WDSMoreItem mMoreItem;
	// Fetched WDS content
	private List<WDSData> mContent;
	private ArrayList<DynamicWDSPageItem> mItemsToInsert;
	//"NO Content" item.
	private DynamicWDSPageItem mNo_wdsItem;


	private WDSSearchInfo mSearchInfo = null;

	// TextViewStyle instances to use in getView().
	private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
	private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
	// Tag ID used to access the items holder instance.
	private static final int TAG_ID = R.string.wds_item_view_holder;
	private String mText = null;
	private String mTitle = null;

	// WDS task instance
	private WDSTask mWDSTask;

	//Pagination information
	private Integer mPageStep;
	private Integer mPageRows;
	private Integer mPageStart;

	//Store the number of articles found
	private Integer mNumberOfArticles;

	protected WDSPageItem(Page page, Item item) {
		super(page, item);
	}

	@Override
	public int getViewType() {
		// The layout id doubles as the view type, so rows are recycled only between items with the
		// same layout.
		return mLayoutId;
	}

	/**
	 * Build and bind the data to the specified view that will be displayed.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		// Get context.
		PageActivity context = getContext();

		// Holder holds references to other views.
		ViewHolder holder = null;

		if (row == null) {
			// Inflate the view and create the View holder.
			row = context.getLayoutInflater().inflate(mLayoutId, null);
			holder = new ViewHolder(row); // Holder is stored in the View.
		} else {
			// The view and it's holder already exist, get the existing holder
			// from the View and bind.
			holder = (ViewHolder) row.getTag(TAG_ID);

			// A recycled row may have no holder under TAG_ID, so one is built for it.
			if (holder == null) {
				// The View does not contain an existing holder.
				// Create one and store it in the View.
				holder = new ViewHolder(row);
			}
		}
		Item item = getItem();


		mTitle = item.getTitle();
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

	/**
	 * DisplayableActivity lifecycle - create was called.
	 */

	@Override
	public void onCreate(DisplayableActivity context,
			Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);

		Page page = getPage();

		// Register callbacks with context.
		context.addToView(this); // DisplayableActivity.View callbacks
		context.addToLifecycle(this); // DisplayableActivity.Lifecycle callbacks
		context.remove(this, false);

		Intent caller = context.getIntent();
		if (caller != null) {
			Bundle extras = caller.getExtras();
			if (extras != null) {
				String title =extras.getString("com.evdaro.extra.TITLE");
				if (Util.isNonEmptyString(title)) {
					page.setTitle(title);
				}
			}
		}    

		DisplayableActivity.StateHolder holder = context.getStateHolder();

		String itemId = getItem().getId();
		// Each state key is the item id plus a fixed suffix, so several WDS items on one page keep
		// separate state. These suffixes must match the ones built in the other methods.
		String listkey=itemId+"listkey";
		mItemsToInsert =(ArrayList<DynamicWDSPageItem>) holder.get(listkey);
		if (mItemsToInsert == null){
			mItemsToInsert = new ArrayList<DynamicWDSPageItem>();
		}	
		String pageStepKey=itemId+"_pageStepKey";
		String pageRowKey=itemId+"_pageRowKey";
		String pageStart=itemId+"_pageStartKey";
		mPageStep =(Integer)holder.get(pageStepKey);
		mPageRows=(Integer)holder.get(pageRowKey);
		mPageStart=(Integer)holder.get(pageStart);

		/*
		 * Set up the default number of paging increase step.
		 * Set up the page paging step and rows.
		 */
		try {
			// Defaults are loaded only when all three values are missing from the state holder.
			// Values stored before activity recreation are kept as they are.
			if(mPageRows == null && mPageStep==null && mPageStart==null){
				mPageStep=WDSInfo.instance().getPageStep();
				mPageRows=WDSInfo.instance().getPageRows();
				mPageStart=0;
				holder.put(pageStepKey,mPageStep);
				holder.put(pageRowKey,mPageRows);
				holder.put(pageStart,mPageStart);
				Log.d(TAG, "Setting PageStep=" + mPageStep + ", PageRows="+mPageRows);
			}
		}
		catch(Throwable t){
			//Fall back to default pagination values
			Log.e(TAG, "Failed to retrieve Pagination_Steps and Pagination_Seed:", t);
			// The fallback keeps step one less than rows (10 rows, last index 9), the same
			// relation the display loop relies on.
			mPageRows =10;
			mPageStep=9;
			mPageStart=0;
			holder.put(pageStepKey,mPageStep);
			holder.put(pageRowKey,mPageRows);
			holder.put(pageStart,mPageStart);
		}

		String wds_content_key=itemId+"_wds_content_key";
		mContent=(List<WDSData>)holder.get(wds_content_key);

		String init_articles_key=itemId+"articles_found";
		mNumberOfArticles=(Integer) holder.get(init_articles_key);
		// -1 marks that the service returned no article count. The display loop compares x against
		// it, and no index matches -1.
		if(mNumberOfArticles == null){
			//Set the default number of articles to -1 , which indicates that the web service did not return a value;
			mNumberOfArticles=-1;
		}
		String loading_key=itemId+"loading";
		mAnimationItem=(WDSLoadingItem)holder.get(loading_key);
		// A loading item saved before recreation is shown again so the restored screen matches.
		if(mAnimationItem != null){
			showLoading(getContext());
		} 
		String noItem_key=itemId+"noItemkey";
		mNoItem=(WDSLoadingItem)holder.get(noItem_key);
		// A saved connection-error item is shown again in the same way.
		if(mNoItem != null){
			showNoItem(getContext());
		}  	
	}

	/**
	 * Reset the task instance when starting new search request.
	 */
	private void resetWDSTask(){	
		if(mWDSTask!=null){
			mWDSTask.reset();
		}
		DisplayableActivity.StateHolder holder = getContext().getStateHolder();
		String wds_key=getItem().getId()+"wds_key";
		// Clearing the stored task makes the next queryWDSSystem() create and start a new one.
		holder.put(wds_key,null);
	}

	/**
	 * DisplayableActivity lifecycle - was resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		PageActivity context = getContext();
		context.registerOnSearchListener(this);
		context.updateItemView(this);
		if(mWDSTask != null){
			// Reattaches to a task that survived recreation, so its result reaches this instance.
			mWDSTask.setListener(this);
		}

		String searchQuery = getWDSSearchInfo().toSearchURL();
		Log.d(TAG, "Search Url =" + searchQuery);
		// This runs on every resume. A task already in the state holder is reused, so a new
		// request starts only after resetWDSTask() has cleared it.
		queryWDSSystem(searchQuery);

		//Display any previously fetched content.
		if(mContent !=null){
			displayWDSItems(mContent);
		}
	}

	/**
	 * DisplayableActivity lifecycle - was paused.
	 */
	@Override
	public void onPause() {
		getContext().unregisterOnSearchListener();
		// A finished, idle or cancelled task loses its listener here. A running task keeps it
		// until onResume attaches the new instance.
		checkWDSTaskStatus();
		super.onPause();
	}

	/**
	 * DisplayableActivity lifecycle - destroy was called.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Receieve the updated content from asynch task.
	 * If fetched items greater then page step, then display more button.
	 * If there are no items found, display No Items icon.
	 * 
	 * @param wdsdata
	 *            fetched wds content.
	 * @param isdirty
	 * 		  indicate the status of the task(Normal status as well as failed status)
	 */
	private void updateClient(List<WDSData> wdsdata,boolean isdirty){
		mContent = wdsdata;
		//Context
		PageActivity context = getContext();
		Page page = getPage();

		String title , url;	
		WDSData wds;
		DisplayableActivity.StateHolder holder = context.getStateHolder();		
		String itemId = getItem().getId();
		String listkey=itemId+"listkey";

		//If result has valid data
		if(mContent != null){
			Log.i(TAG, "wdsdata is back from asynctask.");

			//Remove loading and No_Item icon if any
			removeLoading(context);
			removeNoItem(context);

			String wds_content_key=itemId+"_wds_content_key";
			holder.put(wds_content_key, wdsdata);

			for(int i = 0; i < wdsdata.size(); i++){
				wds = wdsdata.get(i);
				// Numbering uses the size of the accumulated list, so it continues across pages:
				// the first article of the second page is "11. ". Records skipped for having no
				// URL take no number.
				title = (mItemsToInsert.size()+1) + ". " + wds.getTitle();
				url = wds.getUrl();
				// The total is overwritten by every record, so the last record's value is the one
				// kept. -1 means the service returned no count.
				mNumberOfArticles=wds.getNumFound();
				String init_articles_key=itemId+"articles_found";
				holder.put(init_articles_key,mNumberOfArticles);
				if(mNumberOfArticles == -1){
					Log.d(TAG, "Number of articles failed to return, default number_found:"+mNumberOfArticles);
				}

				// Create new item and add it to list of items
				if(Util.isNonEmptyString(url)) {
					DynamicWDSPageItem wdsItem = new DynamicWDSPageItem(page, "wdsItems",
							title, null, url);
					mItemsToInsert.add(wdsItem);
					holder.put(listkey,mItemsToInsert);
				}
			}

			//Check the Asynctask Status before displaying items
			checkWDSTaskStatus();
			displayWDSItems(wdsdata);
		}
		else{
			Log.i(TAG, "No items yet, waiting for WDS task to return.");
			// Null content shows the loading item first. When isdirty marks the task as finished,
			// loading is replaced by the connection-error item.
			showLoading(context);
			if(isdirty){
				Log.d(TAG, "WDSTask returned, with null content." );
				removeLoading(context);
				showNoItem(context);
			}
			context.scrollToBottom();
		}
	}

	/**
	 * This will check the status of WDS Task instance before executing the article information.
	 * If the status is idle,cancelled and done then the listener is set to <code>null</code>.
	 */
	private void checkWDSTaskStatus(){
		if(mWDSTask != null){
			WDSTask.Status status =mWDSTask.getWDSStatus();
			switch(status){
			case STATUS_IDLE:
			case STATUS_CANCELED:
			case STATUS_DONE:
				mWDSTask.setListener(null);
				break;
			case STATUS_RUNNING:
			default:
				//Not Used.
				break;
			}//End of Switch
		}
	}

	/**
	 * This displays the fetched WDS items when executed and will be also called when new Items are fetched on
	 * click of more button.
	 * @param content
	 * 		All the articles in which available starting from Index 0 to mPageStep
	 */
	private void displayWDSItems(List<WDSData> content){
		//Context
		DisplayableActivity context = getContext();
		Page page = getPage();
		DynamicWDSPageItem wdsItem;
		Item item=getItem();
		String itemId =item.getId();

		try{
			// The "More" and no-content items are removed before re-adding rows, so repeated calls
			// from onResume and paging don't duplicate them.
			if(mMoreItem!= null){
				context.remove(mMoreItem,true);
			}

			if(mNo_wdsItem!= null){
				context.remove(mNo_wdsItem,true);
			}

			//Number of articles fetched.
			int lengthOfItems = mItemsToInsert.size();
			int x = 0; // Item index
			Integer insertAfterIndex = 0; // Number of positions processed

			// The loop runs one past the list end so the "More" check can fire at x ==
			// lengthOfItems. Items are shown while x <= mPageStep, so mPageStep is the last
			// zero-based index to show. With mPageStep=9 and 25 stored items, indices 0..9 are
			// added and x=10 adds the "More" button and ends the loop. The x < lengthOfItems guard
			// stops get() past the end when x equals mNumberOfArticles or the list is short.
			for(x = 0; x <= lengthOfItems; ++x){
				//Fetch only those items which are within the specified Page step range and if any items less then than the specific step number.
				if(x <= mPageStep || x == mNumberOfArticles){
					if(x < lengthOfItems){
						wdsItem = mItemsToInsert.get(x);
						wdsItem.onCreate(context, null);
						context.moveAfter(wdsItem, this, (x==mPageStep));// insert after last content item
					}
					insertAfterIndex = x + 1;
				}else{
					//If articles exceeds page step range, display "More" button.
					String more_key=itemId+"more_button";
					mMoreItem= new WDSMoreItem(page,more_key, this);
					mMoreItem.onCreate(context, null);
					context.moveAfter(mMoreItem, this, true);// insert after last
					break;
				}
			}
			context.scrollToBottom();
			// After a long list the view scrolls back so new rows stay in sight. For
			// insertAfterIndex=20 it moves to position 12.
			if(insertAfterIndex > 10){
				context.scrollToPosition((insertAfterIndex-8));
			}
			// This checks only the latest batch, so an empty second page still adds the no-content
			// message below the earlier rows.
			int sizeOfContent=content.size();
			if(sizeOfContent == 0){
				//Display status msg for getting No articles from WDS
				String noItem = context.getString(R.string.no_wds_content);
				mNo_wdsItem=new DynamicWDSPageItem(page,
						itemId+"wds_no_Items", null, noItem, null);
				mNo_wdsItem.onCreate(context,null);
				context.moveAfter(mNo_wdsItem,this,true);
			}

			Log.d(TAG, "Length of WDS items fetched ="+lengthOfItems);
			//Get the total number of available articles, the web returned.
			if(mNumberOfArticles != -1){
				Log.d(TAG, "Printing total number of "+" initially found:"+mNumberOfArticles );
			}else{
				Log.d(TAG, "Number of articles failed to return, default number_found:"+mNumberOfArticles);
			}
		}catch(Throwable t){
			Log.e(TAG, "Unexpected error occured:", t);
		}
	}


	/**
	 * Report to the Activity when error/exception occurs.
	 * @param code
	 * 		Reports back the HTTP Status code from the server.
	 */
	@Override
	public void reportStatus(int code) {
		// Messages take the form "ErrorCode:(404):" followed by the string resource for that code.
		// They are only logged through reportError().
		StringBuilder statusCode = new StringBuilder();
		statusCode.append("ErrorCode:");

		switch(code){
		case 400:
			statusCode.append("(");
			statusCode.append(400);
			statusCode.append("):");
			statusCode.append(getContext().getString(R.string.wds_400_error));
			reportError(statusCode.toString());
			break;

		case 403:
			statusCode.append("(");
			statusCode.append(403);
			statusCode.append("):");
			statusCode.append(getContext().getString(R.string.wds_403_error));
			reportError(statusCode.toString());
			break;

		case 404:
			statusCode.append("(");
			statusCode.append(404);
			statusCode.append("):");
			statusCode.append(getContext().getString(R.string.wds_404_error));
			reportError(statusCode.toString());
			break;

		case 511:
			statusCode.append("(");
			statusCode.append(511);
			statusCode.append("):");
			statusCode.append(getContext().getString(R.string.wds_511_error));
			reportError(statusCode.toString());
			break;

		default:
			statusCode.append("(");
			statusCode.append(code);
			statusCode.append("):");
			statusCode.append(getContext().getString(R.string.wds_host_error));
			reportError(statusCode.toString());
			break;
		}
	}

	@Override
	/**
	 * This will be called from the task when the articles are fetched.
	 * @param wdsdata
	 * 		The list of articles fetched with title and link.
	 */
	public void reportWDSList(List<WDSData> wdsdata,boolean isdirty){
		updateClient(wdsdata,isdirty);
	}

	@Override
	/**
	 * Not Used within the implementation class.
	 */
	public void reportWDSData(String wdsdata) {
	}

	@Override
	public void reportError(String errorInfo) {
		Log.e(TAG, errorInfo);
	}

	/**
	 * Places a "No Content" View on the screen.
	 * 
	 * @param context
	 *            Context of current view
	 */
	private void showNoItem(PageActivity context) {
		Page page = getPage();

		String itemId = getItem().getId();
		String noItem_key=itemId+"noItemkey";

		DisplayableActivity.StateHolder holder = context.getStateHolder();
		// The item is created once and stored in the state holder. Later calls and restores only
		// move the same item to the end.
		if (mNoItem == null) {
			// create the "No Content" item
			mNoItem = new WDSLoadingItem(page,noItem_key, context.getString(R.string.connection_error));
			holder.put(noItem_key, mNoItem); // store it in the state holder, used to remove it later
			mNoItem.onCreate(context, null);
		}

		// insert "No Content" View after last item
		context.moveAfter(mNoItem, this, true);
	}

	/**
	 * Removes the "No Content" View on the screen.
	 * 
	 * @param context
	 *            Context of current view
	 */
	private void removeNoItem(PageActivity context) {
		String itemId = getItem().getId();
		String noItem_key=itemId+"noItemkey";

		DisplayableActivity.StateHolder holder = context.getStateHolder();
		if (mNoItem != null) {
			context.remove(mNoItem, true);
			holder.put(noItem_key, null); // clear it from the state holder
		}
	}

	/**
	 * Places a loading View on the screen.
	 * 
	 * @param context
	 *            Context of current view
	 */
	private void showLoading(PageActivity context) {
		// Insert Loading Icon
		Page page = getPage();

		String itemId = getItem().getId();
		String loading_key=itemId+"loading";

		DisplayableActivity.StateHolder holder = context.getStateHolder();
		// The loading item is created once and stored. Repeated calls only move it after the last
		// item.
		if (mAnimationItem == null) {
			// load the loading icon
			mAnimationItem = new WDSLoadingItem(page,loading_key, null);
			holder.put(loading_key, mAnimationItem); // store loading icon in the state holder, used to remove it later
			mAnimationItem.onCreate(context, null);
		}

		// insert Loading View after last item
		context.moveAfter(mAnimationItem, this, true);
	}

	/**
	 * Removes the loading View on the screen.
	 * 
	 * @param context
	 *            Context of current view
	 */
	private void removeLoading(PageActivity context) {
		String itemId = getItem().getId();
		String loading_key=itemId+"loading";

		DisplayableActivity.StateHolder holder = context.getStateHolder();
		if (mAnimationItem != null) {
			context.remove(mAnimationItem, true);
			holder.put(loading_key, null); // clear loading icon from the state holder

		}
	}


	/**
	 * Removes the "More" View on the screen.
	 * 
	 * @param context
	 *            Context of current view
	 */
	private void removeMoreItem(PageActivity context){
		if (mMoreItem != null){
			context.remove(mMoreItem, true);
		}
	}

	/**
	 * The holder class holds the views of the row.
	 */
	static class ViewHolder extends ItemBackgroundViewHolder {
		TextView title;
		TextView text;

		/**
		 * Create the holder, find the views, cache the findings. Set the holder
		 * as the views tag.
		 * 
		 * @param row
		 *            the view
		 */
		ViewHolder(View row) {
			super(row);
			title = (TextView) row.findViewById(R.id.feature_title);
			if (title != null) {
				sTitleStyle.apply(title);
			}
			text = (TextView) row.findViewById(R.id.feature_text);
			if (text != null) {
				sTextStyle.apply(text);
			}
			// Storing the holder under TAG_ID lets getView() reuse it for recycled rows.
			row.setTag(TAG_ID, this);
		}

	}

	@Override
	/**
	 * This will update/rebuild the items on click of more button
	 * by increasing the pageStart and pageStep with pageRows and querying again.
	 */
	public void updateItems() {
		removeMoreItem(getContext());
		// Start and step both move by one page of rows. With the defaults, start goes 0 -> 10 and
		// step 9 -> 19, so the next display shows indices 0..19 of the accumulated list.
		mPageStart=mPageStart+mPageRows;
		mPageStep=mPageStep+mPageRows;

		// Rows and start go into the search info so toSearchURL() requests the next slice.
		getWDSSearchInfo().setRows(mPageRows);
		getWDSSearchInfo().setStart(mPageStart);

		String searchQuery =getWDSSearchInfo().toSearchURL();
		Log.d(TAG, "Modified searchQuery URL for more items="+searchQuery);

		//Store the values in StateHolder instance for use later
		DisplayableActivity.StateHolder holder = getContext().getStateHolder();
		String itemId = getItem().getId();
		String pageStepKey=itemId+"_pageStepKey";
		String pageStart=itemId+"_pageStartKey";
		holder.put(pageStepKey,mPageStep);
		holder.put(pageStart,mPageStart);

		//Reset the task before updating the items.
		resetWDSTask();
		queryWDSSystem(searchQuery);
	}



	/**
	 * Query the WDS content provider using the passed in URL parameter.<br/>
	 * Starts a WDS task to execute the query operation.
	 */
	private void queryWDSSystem(String url){
		DisplayableActivity context = getContext();
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		//Get Active network
		NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();	

		//Is there an active network
		if(activeNetwork != null) {	
			// A null URL starts nothing and shows no dialog.
			if(url != null){

				try{
					DisplayableActivity.StateHolder holder = context.getStateHolder();
					String wds_key=getItem().getId()+"wds_key";
					mWDSTask = (WDSTask) holder.get(wds_key);	

					//Check if task was already started
					if (mWDSTask == null){
						mWDSTask = new WDSTask();//Setup WDS Task
						holder.put(wds_key, mWDSTask);
						mWDSTask.setListener(this);
						mWDSTask.start(url);
						Log.i(TAG, "WDS task has been executed.");
					} else {
						mWDSTask.setListener(this);
					}
				}
				catch(Throwable t){
					Log.e(TAG, "error in WDSTask", t);
				}
			}
		} else {
			//Network is not available
			ConfirmationDialog.open(context, new ConfirmationDialog.Callback() {

				@Override
				public void onOk() {				 
					getContext().finish();
				}

				@Override
				public void onCancel() {				 
					getContext().finish();
				}

			},context.getString(R.string.connection_title), context.getString(R.string.connection_status), context.getString(R.string.connection_ok), context.getString(R.string.connection_cancel));
		}
	}

	
	/**
	 * This will create the {@link WDSSearchInfo} instance with the current Context
	 * 
	 * @return
	 * 			the WDS search data item for the current context
	 */
	public WDSSearchInfo createWDSSearchInfo(){
		DisplayableActivity context =getContext();	
	      return createWDSSearchInfo(context);
	}
	
	/**
	 * This will create the WDS Search Information
	 * 
	 * @param context
	 * 		current activity instance
	 * @return
	 * 		the search data item
	 */
	
	public WDSSearchInfo createWDSSearchInfo(DisplayableActivity context){
		// An existing instance is reused, but PAGE_EXTRA is parsed into it again on each call.
		if(mSearchInfo == null){
			mSearchInfo = new WDSSearchInfo();
		}
		Item item=getItem();

		if(item != null){
			Intent filter = context.getIntent();
			Log.d(TAG, "Intent"+filter);
			if(filter != null){
				Bundle extras = filter.getExtras();
				if(extras != null){
					Log.d(TAG, "getSearchUrlFromContext - Printing Bundle extras:" + extras.toString());
					String data = extras.getString("com.evdaro.extra.PAGE_EXTRA");
					Log.d(TAG, "onCreate - Json data <<"+ data +">>");
					mSearchInfo.parseJSONString(data);
				}	
			}
		}
		return mSearchInfo;
	}
	
	/**
	 * This will return the current {@link WDSSearchInfo} instance if exists, else new instance is created.
	 * 
	 * @return
	 * 		the instance search data item
	 */
	public WDSSearchInfo getWDSSearchInfo(){
		if(mSearchInfo == null){
			mSearchInfo = createWDSSearchInfo();
		}
		return mSearchInfo;
	}
	
	@Override
	/**
	 * This will start a new activity with new search for the text specified by user.
	 * @param searchValue
	 * 			the value on which to be searched.
	 */
	public void onSearch(String searchValue) {
		try{
			PageActivity context =getContext();

			// A null intent throws here and is only logged by the catch below.
			Intent searchIntent =context.getIntent();
			Bundle extras = searchIntent.getExtras();
			if(extras != null){
				Page filterPage = getPage();
				String filterTerm = filterPage.getId();
				
				//Update searchInfo with new search value.
				WDSSearchInfo info = new WDSSearchInfo(extras.getString("com.evdaro.extra.PAGE_EXTRA"));
				info.setSearchValue(searchValue);	
				String jsonInfo = info.toJSONString();
				
				//Open the page again for the particular search
				Params params = new Params("page", filterTerm, jsonInfo, null, null);
				// The page is reopened through Action with the updated JSON and does not refresh
				// in place.
				Action.instance().doAction(context, params);
			}
		}
		catch(Throwable t){
			Log.e(TAG, "error in performSearch for searchValue ["+searchValue+"]", t);
		}
	}

}//End of Class
