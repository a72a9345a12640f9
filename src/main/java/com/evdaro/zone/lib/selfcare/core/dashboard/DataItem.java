/*
 * Shows a dashboard row with the data network state and the result of a background data connection
 * check, and reports problems to the diagnostic snapshot. onCreate gets or creates a
 * DataConnectionTask stored in the activity's state holder, so the same task outlives activity
 * recreation. Between onResume and onPause the item listens to both Connectivity and the task, and
 * starts the task when it is idle and the device is online. Connectivity changes and task
 * completion only ask the activity to redraw the row. getView then reads the live connectivity and
 * task status to fill the row.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.connections.ConnectionType;
import com.evdaro.zone.lib.guardian.connections.Connectivity;
import com.evdaro.zone.lib.guardian.connections.ConnectivityListener;
import com.evdaro.zone.lib.guardian.connections.DataConnectionTask;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.AirplaneModeDialogFragment;
import com.evdaro.zone.lib.selfcare.core.data.DiagnosticSnapshot;
import com.evdaro.zone.lib.selfcare.core.data.ResultsController;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase1005;
import com.evdaro.zone.lib.selfcare.utils.Utils;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class DataItem extends PageItem implements ConnectivityListener, DataConnectionTask.Listener
{
  public static final String    ITEM_TYPE                 = "data_item";
  
  private static Logger         log                       = Logger.getLogger(DataItem.class);

  private static int            LAYOUT_ID                 = R.layout.dashboard_list_item;
  
  private static int            TAG_ID                    = R.string.data_diagnostic_item_view_holder;
  
  private static TextViewStyle  sTitleStyle               = new TextViewStyle("feature_title");

  private static TextViewStyle  sTextStyle                = new TextViewStyle("feature_text");
  
  /**
   * Set in onCreate and set again in onResume if it is still null, so getView and
   * onConnectivityChange can use it without checking.
   */
  private Connectivity          mConnectivity;
  
  private DataConnectionTask    mDataConnectionTask       = null;
  
  /**
   * Snapshot timestamp of the last problem pushed from getView, or 0 when nothing is pending; it
   * keeps one push per snapshot.
   */
  private long                  mLastLoggedTimestamp      = 0;
  
  /**
   * Recomputed in getView from the task status, and only while connected; when offline it keeps
   * its last value.
   */
  private boolean               mHasProblem               = false;
  
  /**
   * Protected, so instances come from Factory.createPageItem.
   */
  protected DataItem(Page page, Item item)
  {
      super(page, item);
  }
  
  public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
  	super.onCreate(context,savedInstanceState);
  	
  	mConnectivity = Connectivity.instance(context);
   
  	// The key is the item id plus "data": item id "dash1" gives "dash1data". A task already stored
  	// there, possibly still running, is reused instead of starting a second one.
  	String id = getItem().getId();
  	String dataKey = id + "data";
  	
    DisplayableActivity.StateHolder stateHolder = context.getStateHolder();
  	mDataConnectionTask =  (DataConnectionTask)stateHolder.get(dataKey);
  	if (mDataConnectionTask == null) {
  		mDataConnectionTask = new DataConnectionTask();
  		stateHolder.put(dataKey, mDataConnectionTask);
  	}
  	
  	context.addToView(this);
  	context.addToLifecycle(this);
  }

  //re-registers the listeners and starts the data test when connected
  public void onResume(){
  	super.onResume();

  	log.debug("OnResume called");
  	
  	DisplayableActivity context = getContext();
  	
	if(mConnectivity == null) {
		mConnectivity = Connectivity.instance(context);
	}
	  
  	//give this the info it needs to update the UI when the network state changes
  	mConnectivity.addListener(this);

  	// The listener is set again on each resume because onPause clears it.
  	if (mDataConnectionTask != null) {
  		mDataConnectionTask.setListener(this);
  	}
  	
    // The task is started only when it is idle, so a resume never restarts a test that is running
    // or already finished.
    if(!mConnectivity.isAirplaneMode() && mConnectivity.isConnectedToNetwork()) {
    	    if (mDataConnectionTask.getStatus() == DataConnectionTask.Status.STATUS_IDLE) {
    	    	    log.debug("Data Connection Test about to start");
    	    	    mDataConnectionTask.start(context);
    	    }
    }
  }
  
  public void onPause() {
	  // Detaching both listeners stops connectivity and task callbacks from redrawing a paused
	  // activity.
	  Connectivity.instance(getContext()).removeListener(this);
	  if (mDataConnectionTask != null) {
		  mDataConnectionTask.setListener(null);
	  }
	  super.onPause();
  }

  public void onDestroy() {
	  super.onDestroy();
  }

  /**
   * The row is redrawn first. Each callback that arrives while airplane mode is on opens a new
   * airplane mode dialog.
   */
  public void onConnectivityChange() {
	  getContext().updateItemView(this);
	  
	  if(mConnectivity.isAirplaneMode()) {
		  AirplaneModeDialogFragment.newInstance()
		  .show(getContext().getFragmentManager(), "dialog");
	  }
  }
  
  /**
   * Attached only for a failed test over Wi-Fi. It fires a web search for a string resource in a
   * new task, then finishes the current activity.
   */
  View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PageActivity context = getContext();
			String searchString = context.getString(R.string.sprint_store);
			Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
			intent.putExtra(SearchManager.QUERY, searchString);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
			context.finish();
		}
	};

  public View getView(int position, View convertView, ViewGroup parent)
  {
	ViewHolder holder;
    View row = convertView;
    PageActivity context = getContext();
    
    // A fresh row gets a new holder; a recycled row reuses the holder stored under TAG_ID, or gets
    // one built on the spot if none is stored.
    if (row == null)
    {
      row = context.getLayoutInflater().inflate(LAYOUT_ID, null);
      holder = new ViewHolder(row);
    }
    else
    {
      holder = (ViewHolder)row.getTag(TAG_ID);
      if (holder == null)
      {
        holder = new ViewHolder(row);
      }
    }
    
    Item item = getItem();
    
    holder.summary_icon.setImageResource(R.drawable.ic_data_network);
    String stateText;
    
  	if (mConnectivity.isConnectedToNetwork()) {
  		stateText = context.getString(R.string.connected);
  	}
  	else {
  		stateText = context.getString(R.string.not_connected);
  	}
    
    holder.title.setText(Html.fromHtml(item.getTitle()));
    // The time shown is the render time, not the time of the test.
    holder.item_datetime.setText(Utils.promotedDateString(System.currentTimeMillis(),DateUtils.DAY_IN_MILLIS,"h:mm a","MM/dd h:mm"));
    holder.status_line.setText(Html.fromHtml(mConnectivity.getActiveNetworkString()));
    holder.state_line.setText(stateText);
    
    DataConnectionTask.Status dataTestStatus = mDataConnectionTask.getStatus();
    int httpResponseCode = mDataConnectionTask.getHttpResponseCode();

    // These defaults are reset on every call because a recycled row may still carry the icon,
    // animation or click listener of an earlier state.
    holder.animation.setVisibility(View.GONE);
    holder.status_icon.setVisibility(View.VISIBLE);
    holder.status_icon.setImageResource(R.drawable.sym_na_40px);
    row.setOnClickListener(null);
    row.setClickable(false);

    // The badge shows "one" only when the dashboard result stored under "403" exists and its
    // status string equals WARNING.
    ResultsController.ResultsContainer rc = ResultsController.getInstance().getDashboardResult("403");
    if (rc != null && TestStatus.WARNING.toString().equals(rc.getTestStatus())) {
    		//set badge for test notification
        	holder.notification_badge.setText(context.getString(R.string.one));
        	holder.notification_badge.setVisibility(View.VISIBLE);
    }
    else {
    	// clear notification badge
    	holder.notification_badge.setVisibility(View.GONE);
    }
    
    
    // If there is data connection
    if(mConnectivity.isConnectedToNetwork()) {
    	// Everything from here is skipped when offline: the row keeps the not-available icon, and
    	// mHasProblem and mLastLoggedTimestamp keep their earlier values.
    	holder.status_icon.setImageResource(R.drawable.sym_connected_40px);
        
    		switch (dataTestStatus) {
	    		case STATUS_IDLE:
			    	log.debug("Data Test IDLE");
			    	mHasProblem = false;
			    	break;
		    	case STATUS_RUNNING:
			    	log.debug("Data Test still running");
    				holder.status_icon.setVisibility(View.GONE);
    				// While the test runs, the progress animation takes the place of the status
    				// icon.
    				holder.animation.setVisibility(View.VISIBLE);
			    	mHasProblem = false;
			    	break;
		    	case STATUS_SUCCESS:
			    	log.debug("Data Test successful");
			    	mHasProblem = false;
			    	break;
		    	case STATUS_UNAVAILABLE:
			    	log.debug("Data Test unavailable");
			    	// Unavailable counts as a problem but keeps the connected text and icon.
			    	mHasProblem = true;
			    	break;
    			case	STATUS_FAILURE:
			    	// set the text to failed
			    	holder.status_line.setText(context.getString(R.string.data_test));
			    	holder.state_line.setText(context.getString(R.string.failed));
			    	holder.status_icon.setVisibility(View.VISIBLE);
	    			holder.status_icon.setImageResource(R.drawable.sym_not_connected_40px);
	    			// But if there is active wifi connection, show that and require authentication
	    			if((mConnectivity.getActiveNetworkType() == ConnectionType.NETWORK_WIFI) && mConnectivity.isConnectedToNetwork()) {
	    				holder.status_line.setText(mConnectivity.getActiveNetworkString());
	    				holder.state_line.setText(context.getString(R.string.authenticate));
	    				holder.status_icon.setVisibility(View.VISIBLE);
	    				holder.status_icon.setImageResource(R.drawable.sym_na_40px);
	    				row.setOnClickListener(rowClickListener);
	    			}
	    			log.debug("Data Test failed");
	    			mHasProblem = true;
   				break;
			    default:
			    	mHasProblem = false;
			    	break;
		    	}

        // With snapshots on and a problem shown, results are pushed once per snapshot timestamp.
        // From 0 with timestamp 5000 a push happens and 5000 is stored; later redraws at 5000
        // skip; a new timestamp of 6000 pushes again. Any redraw with no problem resets the value
        // to 0, so the next problem is pushed even at the same timestamp.
        long timestamp = DiagnosticSnapshot.instance().getSnapshotTimestamp();
        boolean areSnapshotsEnabled = DiagnosticSnapshot.instance().isEnabled();
        
        if(areSnapshotsEnabled && mHasProblem) {
          if(mLastLoggedTimestamp == 0 || mLastLoggedTimestamp < timestamp) {
            JSONObject paramObj = TestCase1005.buildParamObject(timestamp, dataTestStatus.getStatus(), httpResponseCode);
            DiagnosticSnapshot.instanceSync().pushTestCaseResults(getContext(), "1005", paramObj);
            mLastLoggedTimestamp = timestamp;
          }
        }
        else {
          mLastLoggedTimestamp = 0;
        }
    	
    }

    return row;
  }

  public int getViewType() {
	  return LAYOUT_ID;
  }

	@Override
	public void onTaskComplete(DataConnectionTask task) {
  	// Only a redraw is needed here; getView reads the task's final status and HTTP code.
  	getContext().updateItemView(this);
	}
	
  /**
   * Looks up the row's subviews once, applies the text styles, and stores itself on the row under
   * TAG_ID for reuse. The badge is the view with id update_icon.
   */
  private static class ViewHolder
  {
	TextView title;
    TextView status_line;
	TextView state_line;
	TextView item_datetime;
	ImageView summary_icon;
    TextView notification_badge;
	ProgressBar animation;
    ImageView status_icon;
    

    ViewHolder(View row)
    {
      this.title = (TextView)row.findViewById(R.id.item_title);
      this.status_line = (TextView)row.findViewById(R.id.status_line);
      this.state_line = (TextView)row.findViewById(R.id.state_line);
      this.item_datetime = (TextView)row.findViewById(R.id.item_datetime);
      this.summary_icon = (ImageView)row.findViewById(R.id.summary_icon);
      this.notification_badge = (TextView)row.findViewById(R.id.update_icon);
      this.animation = (ProgressBar)row.findViewById(R.id.progress_indicator);
      this.status_icon = (ImageView)row.findViewById(R.id.status_icon);
      sTitleStyle.apply(this.title);
      sTextStyle.apply(this.status_line);
      sTextStyle.apply(this.state_line);
      sTextStyle.apply(this.item_datetime);
      
      row.setTag(TAG_ID, this);
    }
  }
  
	/**
	 * Builds a DataItem for each matching item and adds it to the container.
	 */
	public static class Factory extends PageItemFactory
	{
	  public void createPageItem(Page page, Item item, PageItemContainer pageItemContainer, Intent intent) {
	      pageItemContainer.addPageItem(page, item, new DataItem(page, item));
	  }
	}
}
