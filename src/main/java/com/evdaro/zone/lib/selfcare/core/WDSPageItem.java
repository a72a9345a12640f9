/*
 * Shows a search-results list page: it queries a search service in the background, turns each
 * result into a numbered, linked row, and pages through the results with a "more" row. onCreate
 * restores pagination, cached results, built rows and loading/no-item markers from the activity's
 * state holder under keys made from the item id plus a suffix. onResume attaches the search
 * listener, reconnects or starts the background task and redraws cached results. The task reports
 * back through reportWDSList, reportStatus and reportWDSData, which feed updateClient and
 * displayWDSItems. updateItems advances the paging window and starts a fresh query, and a single
 * result opens the web view directly.
 */
package com.evdaro.zone.lib.selfcare.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.DisplayableActivity.StateHolder;
import com.evdaro.zone.lib.core.ItemBackgroundViewHolder;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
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
import com.evdaro.zone.lib.util.Messaging;

import java.util.ArrayList;
import java.util.List;

public class WDSPageItem extends PageItem implements WDSTask.iWDSTaskListener,WDSMoreItem.IPaginationListener,ZoneSearchView.SearchListener,Messaging.MessagingInterface{

    public static final String TAG = "Zone-Care";
    private static final int TAG_ID = R.string.wds_item_view_holder;
    public static final String ITEM_TYPE = "wds_item";

    /**
     * Background query. It is also kept in the state holder under id + "wds_key", so a task that
     * is still running can be reattached after the activity is recreated.
     */
    private WDSTask mWDSTask;
    
    private WDSLoadingItem mAnimationItem;
    private WDSLoadingItem mNoItem;
    private WDSMoreItem mMoreItem;
    private DynamicWDSPageItem mNo_wdsItem;
    private int mLayoutId = R.layout.feature_item_no_image;
    /**
     * All result rows built so far, across every page loaded, in arrival order. Its size sets the
     * number shown in front of each new title.
     */
    private ArrayList<DynamicWDSPageItem>mItemsToInsert;
    
    /**
     * Paging state. mPageRows is how many results each request asks for, mPageStart is the offset
     * of the next request, and mPageStep is the highest list index displayWDSItems shows before it
     * adds the "more" row.
     */
    private Integer mPageRows;
    private Integer mPageStep;
    private Integer mPageStart;
    /**
     * Total hits reported by the service, or -1 when it is not known.
     */
    private Integer mNumberOfArticles;
    /**
     * Last batch of results, cached so onResume can redraw it without a new request.
     */
    private List<WDSData>mContent;
    
    private WDSSearchInfo mSearchInfo = null;    
    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
    private String mText = null;
    private String mTitle = null;
    
    protected WDSPageItem(Page page, Item item) {
        super(page, item);
    }

    @Override
    public int getViewType() {
        // The layout resource id also serves as the view type, so rows that share a layout share
        // recycled views.
        return mLayoutId;
    }    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        PageActivity context = getContext();

        // A recycled row that carries no ViewHolder under TAG_ID gets a new holder, so rows
        // inflated for another layout are still handled.
        if (row == null) {
            row = context.getLayoutInflater().inflate(mLayoutId, null);
            holder = new ViewHolder(row);
        } else {
            holder = (ViewHolder) row.getTag(TAG_ID);
            if (holder == null) {
                holder = new ViewHolder(row);
            }
        }

        Item item = getItem();

        // The title and text are kept in fields as well as shown, and an empty value hides its
        // view instead of leaving a blank line.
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


    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);
        context.addToView(this);
        context.addToLifecycle(this);
        context.remove(this, true); // remove the root entry (placeholder)
        
        // A non-empty title extra in the launching intent replaces the page title.
        Intent intent = context.getIntent();
        if (intent != null) {
            Bundle passedParams = intent.getExtras();
            if(passedParams != null){
                String pageTitle = passedParams.getString("com.evdaro.extra.TITLE");
                if (Util.isNonEmptyString(pageTitle)) {
                    Page page = getPage();
                    page.setTitle(pageTitle);
                }
            }
        }
        
        StateHolder stateHolder = context.getStateHolder();        
        String id = getItem().getId();
        String listkey = id + "listkey";
        // Restores the rows built before a configuration change. Without this, numbering would
        // restart at 1 and earlier pages would be lost.
        mItemsToInsert = (ArrayList<DynamicWDSPageItem>) stateHolder.get(listkey);        
        if(mItemsToInsert == null){
            mItemsToInsert = new ArrayList<DynamicWDSPageItem>();
        }
        
        String pageStepKey = id + "_pageStepKey";
        String pageRowKey = id + "_pageRowKey";
        String pageStart= id + "_pageStartKey";
        mPageStep = (Integer) stateHolder.get(pageStepKey);
        mPageRows = (Integer) stateHolder.get(pageRowKey);
        mPageStart = (Integer) stateHolder.get(pageStart);
        
        try {
        	// Defaults are loaded only when all three values are absent, so a restored paging
        	// position is never reset. Any failure, including one from WDSInfo, falls back to 10
        	// rows, step 9 and start 0. Step 9 shows list indices 0 to 9, which is exactly one
        	// page of 10.
        	if ((mPageRows == null) && (mPageStep == null) && (mPageStart == null)) {
        		mPageStep = WDSInfo.instance().getPageStep();
        		mPageRows = WDSInfo.instance().getPageRows();
         		mPageStart = 0;
        	
	        	stateHolder.put(pageStepKey, mPageStep);
	        	stateHolder.put(pageRowKey, mPageRows);
	        	stateHolder.put(pageStart, mPageStart);
            Log.d(WDSPageItem.TAG,"Setting PageStep=" + mPageStep + ", PageRows=" + mPageRows);
        	}
        } 
        catch( Throwable t) {
        		Log.e(TAG,"Failed to retrieve Pagination_Steps and Pagination_Seed:", t);
        		mPageRows =10;
        		mPageStep = 9;
        		mPageStart= 0;
        				
            stateHolder.put(pageStepKey, mPageStep);
            stateHolder.put(pageRowKey, mPageRows);
            stateHolder.put(pageStart, mPageStart);            
        }
        
        String wds_content_key = id + "_wds_content_key";
        // Restored results are not drawn here; onResume draws them once the item is attached and
        // resumed.
        mContent = (List<WDSData>) stateHolder.get(wds_content_key);
        
        String init_articles_key =  id + "articles_found";
        mNumberOfArticles = (Integer) stateHolder.get(init_articles_key);
        if(mNumberOfArticles == null){
            mNumberOfArticles = -1;
        }
                
        String loading_key = id + "loading";
        // A loading or no-item row that was saved in the state holder means it was on screen
        // before recreation, so it is shown again.
        mAnimationItem = (WDSLoadingItem) stateHolder.get(loading_key);
        if(mAnimationItem != null){
            showLoading(getContext());
        }
        
        String noItem_key= id + "noItemkey";
        mNoItem = (WDSLoadingItem) stateHolder.get(noItem_key);
        if(mNoItem != null){
            showNoItem(getContext());
        }
    }

    /**
     * Clearing the stored task is what lets queryWDSSystem create a new one; otherwise it would
     * find the old task and send no request.
     */
    private void resetWDSTask() {
        if (mWDSTask != null) {
            mWDSTask.reset();
        }
        
        StateHolder stateHolder = getContext().getStateHolder();        
        String wds_key = getItem().getId() + "wds_key";
        stateHolder.put(wds_key, null);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        PageActivity context = getContext();
        context.registerSearchListener(this);
        // Updates this item's own row; the inline note refers to the search bar.
        context.updateItemView(this); // update search bar
        if (mWDSTask == null) {
            // Reattaches a task that survived recreation and points its callbacks back at this
            // instance.
            mWDSTask = (WDSTask) context.getStateHolder().get(getItem().getId() + "wds_key");
        }
        if (mWDSTask != null) {
            mWDSTask.setListener(this);
        }
        
        String searchUrl =  getWDSSearchInfo().toSearchURL(context);
        Log.d(TAG, "Search Url =" + searchUrl);
        // queryWDSSystem only starts a task when none is stored, so resuming while a query is
        // pending or finished does not repeat it.
        queryWDSSystem(searchUrl);
        
        if(mContent != null){
            displayWDSItems(mContent);
        }
        
    }

    @Override
    public void onPause() {
        getContext().unregisterSearchListener();
        // Detaches this item from a task that is done, idle or canceled. A running task keeps its
        // listener so its result can still be delivered.
        checkWDSTaskStatus();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }    
    
 
    /**
     * Null content means the query is still pending, so a loading row is shown. With isDirty set,
     * the task has finished with nothing, so the loading row is swapped for the no-item row, which
     * shows the connection error text.
     */
    private void updateClient(List<WDSData>wdsContent , boolean isDirty){        
        mContent = wdsContent;
        PageActivity context = getContext();
        StateHolder stateHolder = context.getStateHolder();
        Page page = getPage();
        String id = getItem().getId();
        String listkey = id + "listkey";
        
        if (mContent == null) {
            Log.i(TAG, "No items yet, waiting for WDS task to return.");           
            showLoading(context);
            if (isDirty) {
            		Log.d(TAG, "WDSTask returned, with null content.");
                removeLoading(context);
                showNoItem(context);
            }
            
            context.scrollToBottom();
        }
        else{            
            Log.i(TAG, "wdsdata is back from asynctask.");            
            removeLoading(context);
            removeNoItem(context);
            
            String wds_content_key = id + "_wds_content_key";
            stateHolder.put(wds_content_key, wdsContent);
            
            for(WDSData wds: wdsContent){
                // Numbering continues across pages. For example, with 10 rows already built, the
                // next result is titled "11. <title>". Results without a URL are skipped and do
                // not use up a number.
                String title = Integer.toString(mItemsToInsert.size() + 1) + ". " + wds.getTitle();
       
                String url = wds.getUrl();
                                
                // Set from every record, so the value from the last record in the batch is what is
                // stored and used below.
                mNumberOfArticles = wds.getNumFound();
                // A single hit, or a request that forceSingleItem detects, skips the list and
                // opens the result directly. showOneItem finishes this activity.
                if(mNumberOfArticles == 1 || forceSingleItem()){
                    showOneItem(url,wds.getTitle());
                }
                stateHolder.put(id + "articles_found", mNumberOfArticles);        
                if(mNumberOfArticles == -1){
                     Log.d(TAG, "Number of articles failed to return, default number_found:"+ mNumberOfArticles);
                }                
                
                if(Util.isNonEmptyString(url)){
                    DynamicWDSPageItem wdsItem = new DynamicWDSPageItem(page,"wdsItems",title,null,url);
                    mItemsToInsert.add(wdsItem);                
                    stateHolder.put(listkey,mItemsToInsert);
                }                
            }
            
            // When exactly one article was found, the web view has already been launched, so no
            // list is drawn.
            if(mNumberOfArticles != 1 ){
                checkWDSTaskStatus();
                displayWDSItems(wdsContent);
            }
              
        }
    }
    
    /**
     * Only finished, idle or canceled tasks lose their listener; other states are left untouched.
     */
    private void checkWDSTaskStatus(){
        if (mWDSTask != null) {
            WDSTask.Status status = mWDSTask.getWDSStatus();
            switch (status) {
            case STATUS_DONE    :
            case STATUS_IDLE    :
            case STATUS_CANCELED:
                mWDSTask.setListener(null);
                break;
            }   
        }
    }
    
    /**
     * Rebuilds the visible list from mItemsToInsert on each call. It first removes the old "more"
     * and empty rows so they are not duplicated.
     */
    private void displayWDSItems(List<WDSData> content){
        DisplayableActivity context = getContext();
        Page page = getPage();
        Item item = getItem();
        String id = item.getId();
                
        try{
            if(mMoreItem != null){
                context.remove(mMoreItem,true);
            }
                        
           if(mNo_wdsItem != null ){
                context.remove(mNo_wdsItem, true);
           }
            
          int lengthOfItems = mItemsToInsert.size();
           int index = 0;
           
           // Walks up to size + 1 steps. Rows are added while index <= mPageStep or index equals
           // mNumberOfArticles. For example, with 25 rows, step 9 and 100 hits, indices 0 to 9 are
           // added and the "more" row is placed at index 10. With 5 rows and step 9 the loop
           // simply runs out, so no "more" row is added.
           for(int x=0;x <= lengthOfItems;x++){      
               if(index <= mPageStep || index == mNumberOfArticles){
                if(index < lengthOfItems){                
                    PageItem pageItem = mItemsToInsert.get(index);
                    pageItem.onCreate(context, null);
                    // The last flag is true only for the row at index mPageStep.
                    context.moveAfter(pageItem, this,(index == mPageStep));
                }              
                    index++;
                   
               }
               else{
                   String key = id + "more_button"; 
                   mMoreItem = new WDSMoreItem(page,key,this);
                   mMoreItem.onCreate(context, null);
                   context.moveAfter(mMoreItem, this, true);
                   break;
               }
           }
          
            context.scrollToBottom();
            
            // After a page loads beyond the first, the list scrolls back so new rows are in view.
            // For example, index 20 scrolls to position 12.
            if(index > 10){
                context.scrollToPosition(index-8);
            }
            
            int sizeOfContent = content.size();
            // An empty batch adds a row with the no-content text, in addition to any earlier rows.
            if(sizeOfContent == 0){
                String noItem = context.getString(R.string.no_wds_content);
                mNo_wdsItem = new DynamicWDSPageItem(page,id+"wds_no_Items",null,noItem,null);
                mNo_wdsItem.onCreate(context, null);
                context.moveAfter(mNo_wdsItem, this, true);
            }
            
           Log.d(TAG, "Length of WDS items fetched ="+ lengthOfItems);      
            if(mNumberOfArticles != -1){            
                Log.d(TAG, "Printing total number of  initially found:"+ mNumberOfArticles);
            }
            else{
                Log.d(TAG, "Number of articles failed to return, default number_found:"+ mNumberOfArticles); 
            }
        }
        catch( Throwable t){
            Log.e(TAG, "Unexpected error occured:", t);
        }
    }

    /**
     * Maps the HTTP-like status to a message; unlisted codes get the generic host error. The log
     * entry has the form "ErrorCode:(404):<message>". The dialog is shown on the UI thread because
     * this may be called from the task's thread. Its OK button is handled by onPositiveClick
     * below.
     */
    public void reportStatus(int statuscode) {        
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("ErrorCode:");

        final String error ;
        switch(statuscode){            
           case 403:
                error = getContext().getString(R.string.wds_403_error);
                break;
            case 400:
                error = getContext().getString(R.string.wds_400_error);
                break;
            case 404:
                error = getContext().getString(R.string.wds_404_error);
                break;
            case 511:
                error = getContext().getString(R.string.wds_511_error);
                break;
            case 999:
            		error = getContext().getString(R.string.connection_error);
                break;
        default:
            error = getContext().getString(R.string.wds_host_error);
            break;
        }
        
        sBuilder.append("(");
        sBuilder.append(statuscode);
        sBuilder.append("):");
        sBuilder.append(error);

        String fullError = sBuilder.toString();
        reportError(fullError);
        
        getContext().runOnUiThread(new Runnable() {        
            @Override
            public void run() {   
                Messaging.showDialog(getContext(),null,error,true,R.string.connection_ok, -1, -1, WDSPageItem.this);
            }
        });
    }

    /**
     * Task callback that delivers a result batch. isDirty tells updateClient the task has
     * completed.
     */
    public void reportWDSList(List<WDSData> wdsData, boolean isDirty) {
        updateClient(wdsData,isDirty);        
    }
    
    /**
     * Raw HTML results are ignored by this item.
     */
    @Override
    public void reportWDSData(String rawHtml) {
    }

    public void reportError(String error) {
        Log.e(TAG, error);
    }
    
    /**
     * The no-item row is created once and saved in the state holder, then moved to the end on
     * every call.
     */
    private void showNoItem(PageActivity context){
        Page page = getPage();
        String id = getItem().getId();
        String key = id + "noItemkey";
        StateHolder holder = context.getStateHolder();        
        if(mNoItem == null){
            mNoItem = new WDSLoadingItem(page,key,context.getString(R.string.connection_error));      
            holder.put(key, mNoItem);
            mNoItem.onCreate(context, null);
        }        
        context.moveAfter(mNoItem, this, true);
    }
    
    private void showOneItem(String url, String title){
        // The session id is taken from the result URL. When present, and the title is not empty,
        // an article report row is written to the reporting database before the web view opens.
        final String mySessionID = Utils.getSessionID(url);
        final String myTitle = title;
                
        Bundle myBundle = new Bundle();
        if(Util.isNonEmptyString(url)){ 
            if(Util.isNonEmptyString(myTitle)) {  
                // The bundle carries the current action bar title, not the article title.
                myBundle.putString("title", getContext().getZoneActionBar().getActionBarTitle());
                if(Util.isNonEmptyString(mySessionID)) {
                    ReportItem reportItem = Utils.getWDSArticleReportItem(myTitle, mySessionID);
                    ReportingDB.insert(getContext(), reportItem);
                }
            }            
            Intent webviewIntent = new Intent(getContext(), WDSWebViewActivity.class);         
            
            webviewIntent.putExtras(myBundle);        
            webviewIntent.setData(Uri.parse(url));
            getContext().startActivity(webviewIntent);        
            // Finishing here removes the result list from the back stack, so Back from the article
            // does not return to a list with a single entry.
            getContext().finish();
        }
    }
    
    /**
     * Clearing the state key stops onCreate from bringing this row back after recreation.
     */
    private void removeNoItem(PageActivity context){
        String id = getItem().getId();
        String key = id + "noItemkey";
        StateHolder holder = context.getStateHolder();        
        if(mNoItem != null){
            context.remove(mNoItem, true);
            holder.put(key, null);
        }
    }
    
    /**
     * Like showNoItem: created once, saved so onCreate can restore it, and placed last each time.
     */
    private void showLoading(PageActivity context){       
        Page page = getPage();
        String id = getItem().getId();
        String key = id + "loading";
        StateHolder holder = context.getStateHolder();        
        
        if(mAnimationItem == null){        
            mAnimationItem = new WDSLoadingItem(page,key, null);            
            holder.put(key, mAnimationItem);
            mAnimationItem.onCreate(context, null);
        }        
        context.moveAfter(mAnimationItem, this, true);
    }
    
    private void removeLoading(PageActivity context){
        String id = getItem().getId();
        String key = id + "loading";
        StateHolder holder = context.getStateHolder();         
        if(mAnimationItem != null){
            context.remove(mAnimationItem, true);
            holder.put(key, null);
        }
    }

    private void removeMoreItem(PageActivity context){
        if(mMoreItem != null){
            context.remove(mMoreItem,true);
        }
    }
    
    /**
     * Called by the "more" row. It moves both the offset and the display limit forward by one
     * page; for example, start 0 and step 9 become 10 and 19 with 10 rows. The row count is
     * unchanged, so only step and start are saved again.
     */
    @Override
    public void updateItems(){
        removeMoreItem(getContext());
        
        mPageStart = mPageStart + mPageRows;
        mPageStep =  mPageStep + mPageRows;
        getWDSSearchInfo().setRows(mPageRows);
        getWDSSearchInfo().setStart(mPageStart);
        String queryUrl = getWDSSearchInfo().toSearchURL(getContext());
        Log.d(TAG, "Modified searchQuery URL for more items=" + queryUrl);
                
        StateHolder stateHolder = getContext().getStateHolder();
        String id = getItem().getId();
        String pageStepKey = id + "_pageStepKey";
        String pageStart= id + "_pageStartKey";
       
        stateHolder.put(pageStepKey, mPageStep);
        stateHolder.put(pageStart, mPageStart);
        
        // Must run before queryWDSSystem, which reuses any task still stored.
        resetWDSTask();
        queryWDSSystem(queryUrl);        
    }
    
    private void queryWDSSystem(String searchUrl){
        DisplayableActivity context = getContext();
        
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);   
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();        
        
        // With no active network a dialog is shown whose buttons both close the activity. A null
        // URL does nothing, and errors while starting the task are only logged.
        if (networkInfo != null) {         
            try {
                if (searchUrl != null) {
                    StateHolder stateHolder = context.getStateHolder();
                    String id = getItem().getId();
                    String wds_key = id + "wds_key";
                    mWDSTask = (WDSTask) stateHolder.get(wds_key);
                    // A new task is registered in the state holder before it starts, so a
                    // recreated activity finds it in onResume.
                    if(mWDSTask == null){
                        mWDSTask = new WDSTask();
                        stateHolder.put(wds_key, mWDSTask);
                        mWDSTask.setListener(this);
                        mWDSTask.start(searchUrl);
                        Log.i(TAG, "WDS task has been executed.");
                    }                        
                }
            } 
            catch (Throwable t) {
                Log.e(TAG, "error in WDSTask", t);
            }           
        }
        else{
            ConfirmationDialog.open(context, new ConfirmationDialog.Callback() {                
                @Override
                public void onOk(){
                    getContext().finish();
                }
                @Override
                public void onCancel(){                    
                    getContext().finish();
                }                
            }, context.getString(R.string.connection_title),context.getString(R.string.connection_status),
             context.getString(R.string.connection_ok),context.getString(R.string.connection_cancel));          
        }        
    }
    
    /**
     * Create a WDSSearchInfo object based on the current Context And Page Item
     * in Displayable activity
     */
    public WDSSearchInfo createWDSSearchInfo() {
        DisplayableActivity context = getContext();
        return createWDSSearchInfo(context);
    }

    /**
     * Reuses one WDSSearchInfo per item. When the item and the intent extras exist, the page-extra
     * JSON is parsed into it; otherwise it keeps its defaults.
     */
    public WDSSearchInfo createWDSSearchInfo(DisplayableActivity context) {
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
                    Log.d(TAG, "getSearchUrlFromContext - Printing Bundle extras:"
                        + bundle.toString());
                    String extras = bundle.getString("com.evdaro.extra.PAGE_EXTRA");
                    Log.d(TAG, "onCreate - Json data <<" + extras + ">>");
                    mSearchInfo.parseJSONString(extras);
                }
            }
        }

        return mSearchInfo;
    }
    
    /**
     * Get a WDSSearchInfo object associated with this PageItem
     * 
     * @return the associated WDSSearchInfo
     */
    public WDSSearchInfo getWDSSearchInfo() {
        // Built lazily, so the first call parses the intent extras and later calls return the same
        // object, including the start and row changes made by updateItems.
        if (mSearchInfo == null) {
            mSearchInfo = createWDSSearchInfo();
        }
        return mSearchInfo;
    }
    
    @Override
    public void onSearch(String searchValue) {
        /*
         * Create a new SearchInfo with the new searchValue
         */
        try {
        		/* Retrieve current associated context */
        		PageActivity context = getContext();
        		   
            // Builds a fresh search from the launch extras rather than from mSearchInfo, so paging
            // state is not carried into the new search. It then opens a new page with the same
            // page id and the updated JSON. Any failure is logged and the search is dropped.
            Intent intent = context.getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                /* Pull out the associated Page, Page ID and Extras */
                Page page = getPage();
                String id = page.getId();
                String extras = bundle.getString("com.evdaro.extra.PAGE_EXTRA");
                WDSSearchInfo searchInfo = new WDSSearchInfo(extras);
                searchInfo.setSearchValue(searchValue);
                
                extras = searchInfo.toJSONString();
                /* Launch new WDSPage Activity */
                Params params = new Params("page", id, extras, null, null);
                Action.instance().doAction(context, params);
             }
        } catch (Throwable t) {
            Log.e(TAG, "error in performSearch for searchValue [" + searchValue + "]", t);
        }
    }
    
    /**
     * 
     * @return boolean
     *         If startIndex and rowCount have not yet been set lets check to see if user is making a request 
     *         requesting for query=searchValue&rows=1
     */
    private boolean forceSingleItem() {
        // The call fills mSearchInfo if needed. The check only passes when start and rows are both
        // unset (-1) and the search text itself contains a rows parameter equal to "1"; for
        // example, a value of "abc&rows=1" parses as searchValue=abc and rows=1.
        boolean result = false;
        getWDSSearchInfo();
        
        String queryString = "searchValue="+mSearchInfo.getSearchValue();
        UrlQuerySanitizer queryData = new UrlQuerySanitizer();          
        queryData.setAllowUnregisteredParamaters(true);
        queryData.parseQuery(queryString);
                
        if(mSearchInfo.getRows() == -1 && 
            mSearchInfo.getStart() == -1   && 
            queryData.hasParameter("rows") &&
            queryData.getValue("rows").equals("1")
            ){
            result = true;
        }
        return result;
    }
    
    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item item,
                                   PageItemContainer itemList,
                                   Intent intent) {

            // Every item built by this factory becomes a WDSPageItem for that page and item.
            itemList.addPageItem(page, item, new WDSPageItem(page, item));
        }
    }

    /**
     * Caches the title and text views of a row and applies the shared static styles once per
     * inflated row. Either view may be missing from the layout, and getView assumes both are
     * present.
     */
    static class ViewHolder extends ItemBackgroundViewHolder {

        TextView title;
        TextView text;

        ViewHolder(View row) {
            super(row);
            
            title = (TextView)row.findViewById(R.id.feature_title);
            if (title != null) {
                sTitleStyle.apply(title);
            }

            text = (TextView)row.findViewById(R.id.feature_text);
            if (text != null) {
                sTextStyle.apply(text);
            }

            // Tagging the row under TAG_ID is what getView looks up when the row is recycled.
            row.setTag(TAG_ID, this);
        }
    }

	@Override
	public void onPositiveClick(DialogInterface dialog) {
		dialog.dismiss();
		getContext().finish();      
	}

	@Override
	public void onNeutralClick(DialogInterface dialog) {
		
	}

	@Override
	public void onNegativeClick(DialogInterface dialog) {
		
	} 
}
