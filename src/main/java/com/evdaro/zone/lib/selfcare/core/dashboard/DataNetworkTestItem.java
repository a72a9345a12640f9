/*
 * Shows a tappable row that runs a connection test for one ConnectionType and displays its status
 * text, progress animation and pass or fail icon. The DataConnectionTest is kept in the activity's
 * state holder so it survives recreation. onResume gives the test the current activity and this
 * listener, and onPause clears both. A tap calls runTest, each status change triggers a redraw,
 * and getView maps the current status to the row. getView also pushes failures to the diagnostic
 * snapshot, once per snapshot timestamp.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.connections.ConnectionType;
import com.evdaro.zone.lib.guardian.connections.Connectivity;
import com.evdaro.zone.lib.guardian.connections.DataConnectionTest;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.data.DiagnosticSnapshot;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase1010;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class DataNetworkTestItem extends PageItem implements View.OnClickListener, DataConnectionTest.ConnectionListener
{
	public static final String		ITEM_TYPE			= "data_network_test";

	private static Logger	 		log		    = 	Logger.getLogger(DataNetworkTestItem.class);
	
	/**
	 * View-tag key that records which test object the progress animation was started for.
	 */
	private static final int		PROGRESS_TAG		= R.string.progress_tag;

	private static int		 		LAYOUT_ID 	  		= R.layout.connection_test_item;	
	
	private static int				TAG_ID						= R.string.connection_test_item_view_holder;
      
  private static TextViewStyle sTitleStyle         = new TextViewStyle("feature_title");
  
  private static TextViewStyle sTextStyle          = new TextViewStyle("feature_text");

  private long               mLastLoggedTimestamp  = 0;
  
  private boolean            mHasProblem           = false;
	
	private Connectivity			 mConnectivity			 	= null;

	/**
	 * Replaced by the constructor argument; the value comes from the item's template in Factory.
	 */
	private ConnectionType		 mConnectionType 	 	= ConnectionType.NONE;
	
	private DataConnectionTest mDataConnectionTest	= null;
	
	private ImageView					 mDataAnimation				= null;
	
	/**
	 * Set to true when a tap starts a test, and reset only in onCreate.
	 */
	private boolean						 mTestInProgress		  = false;
	
	/**
	 * Created on the thread that builds the item; animation start and stop are posted through it
	 * instead of being called inline.
	 */
	private Handler						 mUIHandler						  = new Handler();

	public DataNetworkTestItem(Page page, Item item, ConnectionType connectionType )
	{
		super(page, item);
		mConnectionType = connectionType;
	}

	@Override
	public void onCreate(DisplayableActivity context,Bundle savedInstanceState) {
		super.onCreate(context,savedInstanceState);
		
		mConnectivity = Connectivity.instance(context);
		
		context.addToView(this);
		context.addToLifecycle(this);

		DisplayableActivity.StateHolder stateHolder = context.getStateHolder();
		
		// The key is the item id plus "data", as in other dashboard items, so a test that is
		// running is picked up again after the activity is recreated.
		String dataKey =  getItem().getId() + "data";
		mDataConnectionTest = (DataConnectionTest)stateHolder.get(dataKey);
		if(mDataConnectionTest == null) {
			mDataConnectionTest = new DataConnectionTest(context);
			stateHolder.put(dataKey, mDataConnectionTest);
		}
		mDataConnectionTest.setListener(this);
		mTestInProgress = false;  
	}
	
	public void onResume(){
		super.onResume();
		mDataConnectionTest.setContext(getContext());
		
		mDataConnectionTest.setListener(this);
		
    //If we show running animation but task is now stopped by Android request the view to update.
    if(mTestInProgress && mDataConnectionTest.getStatus() != DataConnectionTest.Status.STATUS_RUNNING) {
      getContext().updateItemView(this);
    }
	}
	  
	public void onPause() {
	  if(mDataConnectionTest != null) {
	    // The test no longer holds the activity or this item while paused; onResume sets both
	    // again.
	    mDataConnectionTest.setContext(null);
	    mDataConnectionTest.removeListener();
	  }
	  super.onPause();
	}
	  
	public int getViewType() {
		return LAYOUT_ID;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		View row = convertView;
		PageActivity context = getContext();
    
		if (row == null)
		{
			row = context.getLayoutInflater().inflate(LAYOUT_ID, null);
			holder = new ViewHolder(row);
		}
		else
		{
			holder = (ViewHolder) row.getTag(TAG_ID);
			if (holder == null)
			{
				holder = new ViewHolder(row);
			}
		}

		// The whole row is the tap target for every status, so tapping again restarts the test.
		row.setOnClickListener(this);
    
		Item item = getItem();
		
		holder.title.setText(item.getTitle());
		holder.statusCheck.setVisibility(View.GONE);
		holder.statusFail.setVisibility(View.GONE);

		boolean showProgress = false;
		// Read before the switch and passed to the failure report below.
		int testState = mDataConnectionTest.getState();
		DataConnectionTest.Status status = mDataConnectionTest.getStatus();
		switch(status) {
			case STATUS_IDLE:
				// Each message is a format string that takes the localized name of the connection
				// type.
				holder.text.setText(context.getString(R.string.connection_test_start, context.getString(
						mConnectionType.getNameResId())));
        mHasProblem = false;
        break;
			case STATUS_RUNNING:
				holder.text.setText(context.getString(R.string.connection_test_running, context.getString(
						mConnectionType.getNameResId())));
				showProgress = true;
        mHasProblem = false;
				break;
			case STATUS_SUCCESS:
				holder.text.setText(context.getString(R.string.connection_test_ok, context.getString(
						mConnectionType.getNameResId())));
				holder.statusCheck.setVisibility(View.VISIBLE);
        mHasProblem = false;
				break;
			case STATUS_USER_CANCEL:
				holder.text.setText(context.getString(R.string.connection_test_canceled, context.getString(
						mConnectionType.getNameResId())));
        mHasProblem = false;
				break;
			case STATUS_FAILURE:
			// All failure causes share one message and the fail icon, and all count as a problem.
			case STATUS_FAILURE_ONVOICECALL:
			case STATUS_FAILURE_AIRPLANEMODE:
			case STATUS_FAILURE_INACTIVEDEVICE:
			case STATUS_FAILURE_WIFION:
			case STATUS_FAILURE_UNSUPPORTED_TYPE:
				holder.text.setText(context.getString(R.string.connection_test_fail, context.getString(
						mConnectionType.getNameResId())));
				holder.statusFail.setVisibility(View.VISIBLE);
        mHasProblem = true;
				break;
			}

		// The test object is the animation tag, so the same test is not started twice.
		mDataAnimation = updateProgress(holder.progress,showProgress,mDataConnectionTest);

		long timestamp = DiagnosticSnapshot.instance().getSnapshotTimestamp();
		boolean areSnapshotsEnabled = DiagnosticSnapshot.instance().isEnabled();
		
		// De-duplicates pushes per snapshot timestamp: a timestamp pushed once is skipped until
		// the snapshot timestamp grows. Any redraw with no problem resets the value to 0.
		if(areSnapshotsEnabled && mHasProblem) {
		  if(mLastLoggedTimestamp == 0 || mLastLoggedTimestamp < timestamp) {
		    JSONObject paramObj = TestCase1010.buildParamObject(timestamp, status.getStatus(), mConnectionType.getConnectivityType(), testState);
		    DiagnosticSnapshot.instanceSync().pushTestCaseResults(getContext(), "1010", paramObj);
		    mLastLoggedTimestamp = timestamp;
		  }
		}
		else {
		  mLastLoggedTimestamp = 0;
		}
		
		return row;
	}
	  
	/**
	 * The view's background must be an AnimationDrawable. A null view or background does nothing,
	 * and the view is returned as given.
	 */
	private ImageView updateProgress(final ImageView progress,boolean showProgress,Object tag) {
    if(progress != null) {
      final AnimationDrawable animation = (AnimationDrawable)progress.getBackground();
      if(animation != null) {
        if(showProgress) {
          progress.setVisibility(View.VISIBLE);
          // The tag guards the gap before the posted start runs: isRunning is still false then,
          // but the tag already equals the test, so a second redraw does not post another start.
          if(!animation.isRunning() && progress.getTag(PROGRESS_TAG) != tag) {
            progress.setTag(PROGRESS_TAG,tag);
            log.debug("#### Starting animation " + animation + " for " + tag);
  
            mUIHandler.post(new Runnable() {
              public void run() {
                animation.start();
              }
            });
          }
        }
        else {
          progress.setVisibility(View.GONE);
          // Stops if the animation is running or still tagged, then clears the tag so the next
          // running state can start it again.
          if(animation.isRunning() || progress.getTag(PROGRESS_TAG) != null) {
            progress.setTag(PROGRESS_TAG,null);
            log.debug("##### Stopping animation " + animation + " for " + tag);
          
            // stop the animation through the UI handler
            mUIHandler.post(new Runnable() {
              public void run() {
                animation.stop();
              }
            });
          
          }
        }
      }
    }
    return progress;
  }
	
	public void onClick(View v)
	{
		log.debug("Testing " + mConnectionType);
		runTest();
	}
	
  /**
   * Redraws at once rather than waiting for onStatusChange, so the row reflects the new test
   * straight away.
   */
  private void runTest() {
	  if (mDataConnectionTest != null) {
		log.debug("Data test != null");
		mDataConnectionTest.startTest(mConnectionType);
		mTestInProgress = true;
		getContext().updateItemView(this);
	  }
  }
  
  public void onStatusChange(DataConnectionTest.Status status) {
  	getContext().updateItemView(this);
  }
  
  
	private static class ViewHolder
	{
		TextView title;
		TextView text;
		ImageView statusCheck;
		ImageView statusFail;
		ImageView progress;
		
		ViewHolder(View row)
		{
			this.title = (TextView) row.findViewById(R.id.test_title);
			this.text = (TextView) row.findViewById(R.id.test_text);
			this.statusCheck = (ImageView) row.findViewById(R.id.status_check);
			this.statusFail = (ImageView) row.findViewById(R.id.status_fail);
			this.progress = (ImageView) row.findViewById(R.id.progress);
      
			sTitleStyle.apply(this.title);
			sTextStyle.apply(this.text);
			row.setTag(TAG_ID, this);
		}

	}
	
	public static class Factory extends PageItemFactory
	{
		public void createPageItem(Page page, Item item,
				PageItemContainer pageItemContainer, Intent intent) {
			try {
				// valueOf throws for a null template or one that names no constant. The throw is
				// logged and no item is added.
				ConnectionType connectionType = ConnectionType.valueOf(item.getTemplate());
				pageItemContainer.addPageItem(page, item, new DataNetworkTestItem(page, item, connectionType));
			}
			catch(Throwable t) {
				log.error("Converting ConnectionType '" + item.getTemplate() + "'",t);
			}
		}

	}

  @Override
  public Params createActionParams() {
    return null;
  }
}
