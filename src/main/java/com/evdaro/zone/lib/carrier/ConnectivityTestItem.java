/*
 * Shows a page item that runs a voice connection test, when voice is supported, and then a data
 * connection test, draws their pass or fail state with the active network, and turns the data
 * test's result into alert items for a failed test, a new PRL or a software update. onCreate
 * fetches the tests and alert items from the activity's state holder under keys built from the
 * item id, creating them only when absent. onResume attaches this item as listener to the tests
 * and to Connectivity, and onPause detaches it. When the voice test finishes, testCompleted starts
 * the data test; onTaskComplete then parses the data result, inserts any new alerts after this
 * item and redraws. Taps on the alerts and the failure dialog's buttons call back into rerunTest,
 * updatePrlAction, updateSoftwareAction and updateProfileAction.
 */
package com.evdaro.zone.lib.carrier;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.AlertPageItem;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.connections.ConnectionType;
import com.evdaro.zone.lib.guardian.connections.Connectivity;
import com.evdaro.zone.lib.guardian.connections.ConnectivityListener;
import com.evdaro.zone.lib.guardian.connections.DataConnectionTask;
import com.evdaro.zone.lib.guardian.connections.VoiceConnectionTest;
import com.evdaro.zone.lib.guardian.data.GuardianData;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Receives three callbacks: onConnectivityChange from Connectivity, testCompleted from the voice
 * test and onTaskComplete from the data task; each ends by asking the activity to redraw this
 * item.
 */
public class ConnectivityTestItem extends PageItem implements
		ConnectivityListener, VoiceConnectionTest.Listener, DataConnectionTask.Listener {
	
	private Logger log = Logger.getLogger(ConnectivityTestItem.class);

	public static final String ITEM_TYPE = "connectivity_test";
	
	/**
	 * Key under which updateProgress records, on each progress ImageView, which test object its
	 * animation was started for; stopAnimation compares against it before stopping.
	 */
	private static final int PROGRESS_TAG = 2011120201;
	
	/**
	 * Takes the owning item as an argument; DynamicAlertItem passes in the container set by its
	 * latest onResume.
	 */
	private interface AlertAction {
		public void run(ConnectivityTestItem container);
	}
	
	/**
	 * Pairs an alert page item, stored in the state holder under mKey, with the action a tap on it
	 * runs. The container reference is set on construction and on onResume and cleared on onPause,
	 * so run() does nothing while the owner is paused.
	 */
	private static class DynamicAlertItem implements Runnable {
		
		private ConnectivityTestItem mContainer;
		private String mKey;
		private AlertAction mAction;
		/**
		 * Null until createItem builds one or onCreate hands in a stored item; clearItem resets it
		 * so the next createItem builds a fresh alert.
		 */
		private AlertPageItem mItem;
		
		public DynamicAlertItem(ConnectivityTestItem container, String key, AlertPageItem item, AlertAction action) {
			mKey = key;
			mContainer = container;
			mItem = item;
			mAction = action;
		}
		
		public String getKey() { return mKey; }
		public void clearItem() { mItem = null; }
		public AlertPageItem getItem() { return mItem; }
		
		/**
		 * Builds the alert only once: later calls return the existing item and ignore the new
		 * title and text. The item gets this wrapper as its runnable only when an action exists.
		 */
		public AlertPageItem createItem(Page page, String title, String text) {
			if (mItem == null) {
				mItem = new AlertPageItem(page, mKey, title, text, mAction == null ? null : this);
			}
			return mItem;
		}
		
		/**
		 * Re-points the wrapper at the resumed owner and re-attaches itself as the item's
		 * runnable, which an item restored from the state holder needs because createItem never
		 * ran for it.
		 */
		public void onResume(ConnectivityTestItem container) {
			mContainer = container;
			if (mItem != null) {
				if (mAction != null) {
					mItem.setRunnable(this);
				} else {
					mItem.setRunnable(null);
				}
			}
		}
		
		public void onPause() {
			mContainer = null;
		}
		
		/**
		 * Called when the alert is tapped; skipped when no action was given or the owner is
		 * paused.
		 */
		public void run() {
			if (mAction != null && mContainer != null) {
				mAction.run(mContainer);
			}
		}
	}

	public ConnectivityTestItem(Page page, Item item) {
		super(page, item);
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		// Created on the thread running onCreate; used to post animation start and stop calls and
		// passed to the voice test when it starts.
		mUIHandler = new Handler();
		mConnectivity = Connectivity.instance(context);
		context.addToView(this);
		// Create the sub items
		DisplayableActivity.StateHolder stateHolder = context
				.getStateHolder();
		String id = getItem().getId();
		// The voice test exists only when voice is supported; otherwise mVoiceConnectionTest stays
		// null, and each later use checks for that.
		if (GuardianData.instance().isVoiceSupported()) {
			String key = id + "voice";
			// A test already stored under the id plus voice is reused as is, so it is not
			// restarted; only a newly made test is started here.
			mVoiceConnectionTest = (VoiceConnectionTest) stateHolder.get(key);
			if (mVoiceConnectionTest == null) {
				mVoiceConnectionTest = new VoiceConnectionTest(context);
				stateHolder.put(key, mVoiceConnectionTest);
				mVoiceConnectionTest.start(mUIHandler,
						1000L);
			}
		}
		String key = id + "data";
		// The data task is only created here; it is started later, from onResume, testCompleted or
		// rerunTest.
		mDataConnectionTest = (DataConnectionTask) stateHolder.get(key);
		if (mDataConnectionTest == null) {
			mDataConnectionTest = new DataConnectionTask();
			stateHolder.put(key, mDataConnectionTest);
		}
		key = id + "_testFailure";
		// An alert restored from the state holder is handed to its wrapper and re-added to the
		// view; when none is stored the wrapper starts empty.
		AlertPageItem item = (AlertPageItem) stateHolder.get(key);
		mTestFailureAlert = new DynamicAlertItem(this, key, item, new AlertAction() {
			@Override
			public void run(ConnectivityTestItem container) {
				container.testFailureAction();
			}
		});
		if (item != null) {
			context.addToView(item);
		}
		// A stored failure message means the dialog was open before, so it is shown again with the
		// same text; clearTestFailureDialog stores null under this key to stop that.
		mTestFailureKey = id + "_testFailureMessage";
		String message = (String) stateHolder.get(mTestFailureKey);
		if (message != null) {
			mTestFailureDialog = new TestFailureDialog(getContext(), message);
			mTestFailureDialog.show();
		}
		
		key = id + "_UpdatePrl";
		item = (AlertPageItem) stateHolder.get(key);
		mUpdatePrlAlert = new DynamicAlertItem(this, key, item, new AlertAction() {
			@Override
			public void run(ConnectivityTestItem container) {
				container.updatePrlAction();
			}
		});
		if (item != null) {
			context.addToView(item);
		}
		
		key = id + "_UpdateSoftware";
		item = (AlertPageItem) stateHolder.get(key);
		mUpdateSoftwareAlert = new DynamicAlertItem(this, key, item, new AlertAction() {
			@Override
			public void run(ConnectivityTestItem container) {
				container.updateSoftwareAction();
			}
		});
		if (item != null) {
			context.addToView(item);
		}

		context.addToLifecycle(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each listener attached here is removed again in onPause.
		Connectivity.instance(getContext()).addListener(this);
		mTestFailureAlert.onResume(this);
		mUpdatePrlAlert.onResume(this);
		mUpdateSoftwareAlert.onResume(this);
		if (mVoiceConnectionTest != null) {
			mVoiceConnectionTest.setListener(this);
		}
		mDataConnectionTest.setListener(this);
		// Be sure the data connection test has been started
		if (mDataConnectionTest.getStatus() == DataConnectionTask.Status.STATUS_IDLE) {
			// Skips the start while the voice test is idle or running, because testCompleted
			// starts data once voice finishes. If voice already succeeded or failed, for example
			// while this item was paused, data is started here instead.
			if (mVoiceConnectionTest != null) {
				switch (mVoiceConnectionTest.getStatus()) {
				case STATUS_IDLE:
				case STATUS_RUNNING:
					break;
				
				default:
					mDataConnectionTest.start(getContext());
				}
			} else {
				mDataConnectionTest.start(getContext());
			}
		}
		// Cleanup
		if(mIsPrlupdateAvailable) {
			// mIsPrlupdateAvailable is set by checkPrlVersion and cleared only here. When it is
			// set on resume, the PRL alert is dropped from the state holder and the page and both
			// tests run again, so a fresh check decides whether the alert comes back.
			mIsPrlupdateAvailable=false;
			if (mUpdatePrlAlert != null) {
				String key = mUpdatePrlAlert.getKey();
				if (key != null) {
					DisplayableActivity context = getContext();
					DisplayableActivity.StateHolder stateHolder = context.getStateHolder();
					stateHolder.remove(key);
					context.remove(mUpdatePrlAlert.getItem(), true);
					mUpdatePrlAlert.clearItem();
					log.debug("onResume removed UpdatePrlAlerItem");
				}
			}
			rerunTest();
		}
	}

	@Override
	public void onPause() {
		// Detaches the alert wrappers first so taps during the pause run nothing, then removes the
		// listeners that onResume added.
		mTestFailureAlert.onPause();
		mUpdatePrlAlert.onPause();
		mUpdateSoftwareAlert.onPause();
		Connectivity.instance(getContext()).removeListener(this);
		if (mVoiceConnectionTest != null) {
			mVoiceConnectionTest.setListener(null);
		}
		if (mDataConnectionTest != null) {
			mDataConnectionTest.setListener(null);
		}
		super.onPause();
	}

	@Override
	public int getViewType() {
		// The layout resource id doubles as the view type, so every item of this kind shares
		// recycled views.
		return LAYOUT_ID;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		View view = convertView;
		PageActivity context = getContext();
		ViewHolder holder;
		boolean voiceFailed = false;
		boolean dataFailed = false;
		boolean dataRan = false;

		// A recycled view carries its ViewHolder under TAG_ID; one is built when the view is new
		// or the tag is missing.
		if (view == null) {
			view = context.getLayoutInflater().inflate(LAYOUT_ID, null);
			holder = new ViewHolder(view, context);
		} else {
			holder = (ViewHolder) view.getTag(TAG_ID);
			if (holder == null) {
				holder = new ViewHolder(view, context);
			}
		}
		
		//hide all sub items.
		holder.voiceStatusCheckText.setVisibility(View.GONE);
		holder.voiceStatusFailText.setVisibility(View.GONE);
		holder.voiceDataCheck.setVisibility(View.GONE);
		holder.voiceDataFailed.setVisibility(View.GONE);
		holder.voiceDataPrl.setVisibility(View.GONE);
		
		// Data indicators are reset too, because a recycled view may still show an earlier result;
		// the switches below turn on only what applies now.
		holder.dataStatusCheckText.setVisibility(View.GONE);
		holder.dataStatusFailText.setVisibility(View.GONE);
		
		if (mVoiceConnectionTest != null) {
			boolean showVoiceProgress = false;
			
			VoiceConnectionTest.Status voiceStatus = mVoiceConnectionTest.getStatus();
			
			// Idle shows nothing, running shows the spinner, success shows Pass, and any other
			// status, such as STATUS_CANCELED or STATUS_TIMED_OUT, shows Fail and sets
			// voiceFailed.
			switch (voiceStatus) {
			case STATUS_IDLE:
				break;
				
			case STATUS_RUNNING:
				showVoiceProgress = true;
				break;
				
			case STATUS_SUCCESS:
				// If test is successful, display "Pass"
				holder.voiceStatusCheckText.setVisibility(View.VISIBLE);
				break;
				
			default:
				holder.voiceStatusFailText.setVisibility(View.VISIBLE);
				voiceFailed = true;
			}
			// The returned ImageView is remembered so testCompleted can stop this animation
			// without a view holder.
			mVoiceAnimation = updateProgress(holder.voiceProgress, 
								showVoiceProgress, mVoiceConnectionTest);
		}
		// The status of the data service

		boolean showDataProgress = false;
		// dataRan becomes true only for a finished data test, success or failure; it gates the
		// combined Fail icon below.
		DataConnectionTask.Status dataStatus = mDataConnectionTest.getStatus();
		
		switch (dataStatus) {
		case STATUS_IDLE:
			break;
			
		case STATUS_RUNNING:
			showDataProgress = true;
			break;
			
		case STATUS_SUCCESS:
			dataRan = true;  // The data test has run.
			// If test is successful, display "Pass"
			holder.dataStatusCheckText.setVisibility(View.VISIBLE);
			break;
	
		default:
			holder.dataStatusFailText.setVisibility(View.VISIBLE);
			dataFailed = true;
			dataRan = true;
		}

		// With both tests present, both succeeding shows the check, or the PRL icon when a PRL or
		// software update is pending. Fail shows only once data has finished: if voice fails while
		// data is still running, voiceFailed is true but dataRan is false, so no combined icon
		// shows yet.
		if ((mVoiceConnectionTest != null) && (mDataConnectionTest != null)) {
			//If both voice and data test are successful, display PASS
			if (mVoiceConnectionTest.getStatus() == VoiceConnectionTest.Status.STATUS_SUCCESS && 
					mDataConnectionTest.getStatus() == DataConnectionTask.Status.STATUS_SUCCESS)   {

				// Only display the check if no PRL or software update is available
				if (mIsPrlupdateAvailable || mIsSoftwareUpdateAvailable) {
					holder.voiceDataPrl.setVisibility(View.VISIBLE);
				} else {
					holder.voiceDataCheck.setVisibility(View.VISIBLE);
				}
				
			} else if ((voiceFailed || dataFailed) && (dataRan == true)) {	//If either voice or data test is failed, display FAIL
				holder.voiceDataFailed.setVisibility(View.VISIBLE);
			}
			mDataAnimation = updateProgress(holder.dataProgress, 
								showDataProgress, mDataConnectionTest);
		} else if (!GuardianData.instance().isVoiceSupported()) {
			// Without voice support there is no voice test, so the voice label is hidden and the
			// combined icon follows the data test alone.
			holder.voiceText.setVisibility(View.GONE);

			//If the data test is successful, display PASS
			if (null != mDataConnectionTest && 
				DataConnectionTask.Status.STATUS_SUCCESS == mDataConnectionTest.getStatus()) {
				
				// Only display the check if no PRL or software update is available
				if (mIsPrlupdateAvailable || mIsSoftwareUpdateAvailable) {
					holder.voiceDataPrl.setVisibility(View.VISIBLE);
				} else {
					holder.voiceDataCheck.setVisibility(View.VISIBLE);
				}
				
			} else if (dataFailed && (dataRan == true)) {		//If data test is failed, display FAIL
				holder.voiceDataFailed.setVisibility(View.VISIBLE);
			}

		}
		StringBuilder networkLine = new StringBuilder();
		
		// Airplane mode is checked before the connection type, so it wins even when a network type
		// is reported.
		ConnectionType type = mConnectivity.getActiveNetworkType();
		
		if (mConnectivity.isAirplaneMode()) {
			networkLine.append("<b>").append(context.getString(R.string.device_connectivity_airplane_mode)).append("</b>");
			holder.icon.setImageResource(R.drawable.ic_connections_0);
			
		} else if (type == ConnectionType.NONE) {
			networkLine.append("<b>").append(context.getString(R.string.device_connectivity_not_connected)).append("</b>");
			holder.icon.setImageResource(R.drawable.ic_connections_0);
		} else {
			// formatStatusString puts the label and the active network's name into one formatted
			// string.
			networkLine.append(formatStatusString(context,R.string.my_device_wireless_connected_to, mConnectivity.getActiveNetworkString()));
			holder.icon.setImageResource(R.drawable.ic_connections_default);
		}
		networkLine.append("<br/>"); 
		networkLine.append(mConnectivity.getNetworkSummaryAsHtml());
		
		// The line is built as HTML, a bold state or connection text, a line break, then the
		// connectivity summary, and converted with Html.fromHtml.
		holder.statusLine.setText(Html.fromHtml(networkLine.toString()));
		
		return view;
	}
	
    /**
     * Formats my_device_status_string with the resolved label as its first argument and value as
     * its second.
     */
    protected String formatStatusString(Context ctxt, int labelResource, String value) {
    		return ctxt.getString(R.string.my_device_status_string, ctxt.getString(labelResource), value);
    }
	
	/**
	 * Shows or hides a progress ImageView whose background must be an AnimationDrawable, and
	 * starts or stops that animation through mUIHandler.post rather than directly. The
	 * PROGRESS_TAG entry records which test started it, so repeated getView calls for the same
	 * test do not start it again; hiding clears the tag. Returns the view it was given, including
	 * null.
	 */
	private ImageView updateProgress(ImageView progress, boolean showProgress, Object tag) {
		if (progress != null) {
			final AnimationDrawable progressAnim = 
					(AnimationDrawable) progress.getBackground();
			if (progressAnim != null) {
				if (showProgress) {
					progress.setVisibility(View.VISIBLE);
					// Starts only when not already running and the view is not already tagged with
					// this test; a recycled view tagged for the other test is re-tagged and
					// started.
					if (!progressAnim.isRunning() && progress.getTag(PROGRESS_TAG) != tag) {
						progress.setTag(PROGRESS_TAG, tag);
						log.debug("#### Starting animation " + progressAnim + " for " + tag);
						mUIHandler.post(new Runnable() {
							public void run() {
								progressAnim.start();
							}
						});
					}
				} else {
					progress.setVisibility(View.GONE);
					// Stops when running or still tagged, so a spinner left on a recycled view is
					// shut down as well.
					if (progressAnim.isRunning() || progress.getTag(PROGRESS_TAG) != null) {
						progress.setTag(PROGRESS_TAG, null);
						log.debug("##### Stopping animation " + progressAnim + " for " + tag);
						mUIHandler.post(new Runnable() {
							public void run() {
								progressAnim.stop();
							}
						});
					}
				}
			}
		}
		return progress;
	}

	/**
	 * Stops the animation only while the view is still tagged with checkTag, leaving a view
	 * recycled for another test alone. The tag is not cleared here; the next updateProgress call
	 * with showProgress false clears it.
	 */
	private void stopAnimation(ImageView progress, Object checkTag) {
		if (progress != null) {
			final AnimationDrawable progressAnim = 
					(AnimationDrawable) progress.getBackground();
			if (progressAnim != null && progress.getTag(PROGRESS_TAG) == checkTag) {
				log.debug("##### Stopping animation " + progressAnim + " for " + checkTag);
				mUIHandler.post(new Runnable() {
					public void run() {
						progressAnim.stop();
					}
				});
			}
		}
	}
	
	@Override
	public void onConnectivityChange() {
		log.debug("onConnectivityChange()");
		// Only redraws; a network change does not restart either test.
		getContext().updateItemView(this);
	}
	
	/**
	 * Called when the voice test finishes with any status: stops its spinner, then starts the data
	 * test, so data runs after voice whatever the voice result was.
	 */
	@Override
	public void testCompleted(VoiceConnectionTest.Status status, String message) {
		if (mVoiceConnectionTest != null) {
			stopAnimation(mVoiceAnimation, mVoiceConnectionTest);
		}
		// Start the data connection test
		mDataConnectionTest.start(getContext());
		getContext().updateItemView(this);
	}

	/**
	 * Collects new alerts in order: checkDataStatus may add a software alert, then a PRL alert,
	 * and a test failure alert is appended last.
	 */
	@Override
	public void onTaskComplete(DataConnectionTask task) {
		stopAnimation(mDataAnimation, mDataConnectionTest);
		
		// voice test status
		PageActivity context = getContext();
		String voiceStatusCheckError = checkVoiceStatus(context);
		
		// Check result and schedule any needed alert items. Entry insertion order is significant.
		ArrayList<PageItem> itemsToInsert = new ArrayList<PageItem>(5);
		String dataStatusCheckError = checkDataStatus(context, itemsToInsert);

		// Update the test failure alert
		StringBuilder failure = new StringBuilder();
		// The failure alert is built only the first time a failure is seen; if it already exists
		// it is just redrawn with its old title. Title example: data and voice both unsuccessful
		// gives the data label, the ampersand, the voice label, then the failure title.
		if (voiceStatusCheckError != null || dataStatusCheckError != null) {	// something is wrong with the voice or data
			AlertPageItem item = mTestFailureAlert.getItem();
			if (item != null) {
				// update the item
				context.updateItemView(item);
			} else {
				if (mDataConnectionTest != null && mDataConnectionTest.getStatus()
						!= DataConnectionTask.Status.STATUS_SUCCESS) {
					failure.append(context.getString(R.string.connection_dialog_test_data_label));
				}
				if (mVoiceConnectionTest != null && mVoiceConnectionTest.getStatus()
						!= VoiceConnectionTest.Status.STATUS_SUCCESS) {
					if (failure.length() > 0) {
						failure.append(context.getString(R.string.ampersand));
					}
					failure.append(context.getString(R.string.connection_dialog_test_voice_label));
				}
				item = mTestFailureAlert.createItem(getPage(), 
						failure.toString() + context.getString(R.string.test_failure_title),
						context.getString(R.string.test_error_msg));
				DisplayableActivity.StateHolder stateHolder = context.getStateHolder();
				// Storing the item lets a later onCreate find it and re-add it to the view.
				stateHolder.put(mTestFailureAlert.getKey(), item);
				itemsToInsert.add(item);
			}
		}
		
		// Update the UI
		int i = 0;
		// Each new item is created with no saved state and moved after this item; the last
		// argument is true only on the final pass, e.g. with three items i becomes 1, 2, 3 and
		// only the third call passes true. With no items the loop does nothing and only this item
		// is redrawn.
		int n = itemsToInsert.size();
		for (PageItem item : itemsToInsert) {
			item.onCreate(context, null);
			context.moveAfter(item, this, ++i == n);
		}
		context.updateItemView(this);
	}
	
	/**
	 * Returns an error string for a canceled or failed data task and null otherwise, including
	 * when there is no task. For idle, running or success it loads the task result as properties
	 * text and runs the software and PRL checks, but only when itemsToInsert is non-null;
	 * testFailureAction passes null to get the error string alone.
	 */
	private String checkDataStatus(PageActivity context,
			ArrayList<PageItem> itemsToInsert) {
		String dataStatusCheckError = null;
		
		if (mDataConnectionTest != null) {
			DataConnectionTask.Status status = mDataConnectionTest.getStatus();
			switch (status) {
			case STATUS_IDLE:
			case STATUS_RUNNING:
			case STATUS_SUCCESS:
				// Check for new PRL or Software
				if (itemsToInsert != null) {
					Properties values = new Properties();
					StringReader in = null;
					try {
						in = new StringReader(mDataConnectionTest.getResult());
						// A load failure is logged and leaves the error string null, so it does
						// not count as a failed test.
						values.load(in);
						// Software is checked before PRL, which fixes their order in
						// itemsToInsert.
						checkSoftwareVersion(values, itemsToInsert);
						checkPrlVersion(values, itemsToInsert);
					} catch (IOException e) {
						log.error("Reading values '" + mDataConnectionTest.getResult() + "'", e);
					} finally {
						if (in != null) {
							in.close();
						}
					}
				}
				break;
			
			case STATUS_CANCELED:	// generic message.
				dataStatusCheckError = context.getString(R.string.test_data_canceled);
				break;
				
			default:
				dataStatusCheckError = context.getString(R.string.test_data_error);
				break;
			}
		}
		return dataStatusCheckError;
	}

	/**
	 * Maps voice statuses to a user message: canceled, the generic errors (time-out, generic
	 * failure, null PDU), no service and radio off each get a string. Any other status, such as
	 * success, idle or running, gives null, as does a missing voice test.
	 */
	public String checkVoiceStatus(Context context) {	
		//voice test result status
		String voiceStatusCheckError = null;
		
		if (mVoiceConnectionTest != null) {
			VoiceConnectionTest.Status status = mVoiceConnectionTest.getStatus();
			switch (status) {
			case STATUS_CANCELED:	// generic message
				voiceStatusCheckError = context.getString(R.string.test_voice_canceled);
				break;
				
			case STATUS_TIMED_OUT:
			case RESULT_ERROR_GENERIC_FAILURE:
			case RESULT_ERROR_NULL_PDU:
				voiceStatusCheckError = context.getString(R.string.test_voice_error);
				break;
			
			case RESULT_ERROR_NO_SERVICE:
				voiceStatusCheckError = context.getString(R.string.test_voice_error_noservice);
				break;
			
			case RESULT_ERROR_RADIO_OFF:
				voiceStatusCheckError = context.getString(R.string.test_voice_error_radio_off);
				break;
			}
		}
		return voiceStatusCheckError;
	}
	
	/**
	 * Reads prlVer from the result and compares it with the PRL saved in Prefs. The comparison is
	 * a substring test, so an update is flagged only when the current PRL text appears nowhere in
	 * prlVer; an empty current PRL leaves the flag unchanged. The flag is never reset here, so
	 * once set it stays set until onResume clears it.
	 */
	private void checkPrlVersion(Properties values,
			ArrayList<PageItem> itemsToInsert) { 
		String availablePrl=Util.stripQuotes(values.getProperty("prlVer"));
		if (Util.isNonEmptyString(availablePrl)) {
			Prefs prefs=new Prefs(getContext());
			String currentPrl=prefs.getPrl();
			
			log.debug("CheckPrlVer returned [currentPrl]:=" + currentPrl);
			log.debug("Server returned PRL versions:=" + availablePrl);

			if( Util.isNonEmptyString(currentPrl) && !availablePrl.contains(currentPrl) ) {
				mIsPrlupdateAvailable=true;
			}
			// An alert is created only if none exists yet; a repeat check keeps the first alert.
			if (mIsPrlupdateAvailable) {
				log.info("Profile Update, currentPrl=" + currentPrl + ", availablePrl=" + availablePrl);
				AlertPageItem item = mUpdatePrlAlert.getItem();
				if (item  == null) {
					PageActivity context = getContext();
					item = mUpdatePrlAlert.createItem(getPage(), 
							context.getString(R.string.update_prl_title),
							context.getString(R.string.update_prl_text));
					DisplayableActivity.StateHolder stateHolder = context.getStateHolder();
					stateHolder.put(mUpdatePrlAlert.getKey(), item);
					itemsToInsert.add(item);
				}
			}
		}
	}

	/**
	 * Needs swVer, swMessage and swMOD all non-empty; otherwise nothing changes, including
	 * mIsSoftwareUpdateAvailable. An update is flagged unless Build.DISPLAY is non-empty and
	 * appears inside swVer: Build.DISPLAY of X1 with swVer of X1,X2 counts as up to date.
	 */
	private void checkSoftwareVersion(Properties values,
			ArrayList<PageItem> itemsToInsert) {
		String availableVersion=Util.stripQuotes(values.getProperty("swVer"));
		String swMessage=Util.stripQuotes(values.getProperty("swMessage"));
		String swMOD=Util.stripQuotes(values.getProperty("swMOD"));
		Util.stripQuotes(values.getProperty("swAction"));
		Util.stripQuotes(values.getProperty("swDetails"));
		if (Util.isNonEmptyString(availableVersion) && Util.isNonEmptyString(swMessage) && Util.isNonEmptyString(swMOD)) {
			String currentVersion=Build.DISPLAY;
			mIsSoftwareUpdateAvailable=true;

			if ( Util.isNonEmptyString(currentVersion) &&
				availableVersion.indexOf(currentVersion) >= 0 ) { 	// Software versions match.
				mIsSoftwareUpdateAvailable=false;
			}
			if (mIsSoftwareUpdateAvailable) {
				AlertPageItem item = mUpdateSoftwareAlert.getItem();
				if (item == null) {
					PageActivity context = getContext();
					item = mUpdateSoftwareAlert.createItem(getPage(),
							context.getString(R.string.update_software_title),swMessage);
					// swMOD is stored as the alert item's URI; updateSoftwareAction reads it back
					// as the action's parameter.
					Item aItem = item.getItem();
					aItem.setUri(swMOD);
					DisplayableActivity.StateHolder stateHolder = context.getStateHolder();
					stateHolder.put(mUpdateSoftwareAlert.getKey(), item);
					itemsToInsert.add(item);
				} else {
					Item aItem = item.getItem();
					aItem.setText(swMessage);
					aItem.setUri(swMOD);
					getContext().updateItemView(item);					
				}
			}
		}
	}
	
	/**
	 * Dismisses the dialog, ignoring any exception from dismiss, and stores null under the message
	 * key so the next onCreate does not reopen it. Runs on each cancel of TestFailureDialog.
	 */
	public void clearTestFailureDialog() {
		if (mTestFailureDialog != null) {
			try {
				mTestFailureDialog.dismiss();
			} catch (Throwable e) {
				// Nothing to do
			}
			mTestFailureDialog = null;
		}
		DisplayableActivity.StateHolder stateHolder = getContext().getStateHolder();
		stateHolder.put(mTestFailureKey, null);
	}
	
	/**
	 * Runs when the failure alert is tapped. It rechecks the current statuses, passing null so no
	 * alerts are built, and joins the voice error, the data error and the customer care line into
	 * one message. The message is saved in the state holder before showing, so onCreate can reopen
	 * the same dialog. When neither check reports an error, no dialog opens.
	 */
	public void testFailureAction() {
		
		PageActivity context = getContext();
		String voiceStatusCheckError = checkVoiceStatus(context);
		String dataStatusCheckError = checkDataStatus(context, null);
		
		if (voiceStatusCheckError != null || dataStatusCheckError != null) {
			// If a test failed, show the test failure dialog
			StringBuffer msg = new StringBuffer();
			if (voiceStatusCheckError != null) {
				msg.append(voiceStatusCheckError).append(" ");
			}
			if (dataStatusCheckError != null) {
				msg.append(dataStatusCheckError).append(" ");
			}
			String carrierPhone = CarrierBrand.instance().getCustomerCareNumber();
			msg.append(context.getString(R.string.test_failure_call_carrier,carrierPhone));

			String message = msg.toString();
			DisplayableActivity.StateHolder stateHolder = getContext().getStateHolder();
			stateHolder.put(mTestFailureKey, message);
			mTestFailureDialog = new TestFailureDialog(context, message);
			mTestFailureDialog.show();
		}
	}
	
	/**
	 * The data test is reset here. With a voice test, testCompleted starts data once voice
	 * finishes; otherwise it is started here right away.
	 */
	public void rerunTest() {
		// Remove the test failure alert and run the tests again.
		PageActivity context = getContext();
		DisplayableActivity.StateHolder stateHolder = context.getStateHolder();
		// The failure alert is removed from both the state holder and the page, and the wrapper
		// cleared, so the next failure builds a new alert with a fresh title.
		stateHolder.remove(mTestFailureAlert.getKey());
		context.remove(mTestFailureAlert.getItem(), true);
		mTestFailureAlert.clearItem();
		if (mDataConnectionTest != null) {
			mDataConnectionTest.reset();
		}
		if (mVoiceConnectionTest != null) {
			mVoiceConnectionTest.start(mUIHandler, 1000L);
		} else if (mDataConnectionTest != null) {
			mDataConnectionTest.start(context);
		}
		context.updateItemView(this);
	}
	
	/**
	 * Removes the PRL alert from the state holder and the page before firing UpdateCoverage, so a
	 * later onCreate does not restore it; a later PRL check may create it again.
	 */
	public void updatePrlAction() {
		PageActivity context = getContext();
		// Cleanup
		DisplayableActivity.StateHolder stateHolder = context.getStateHolder();
		stateHolder.remove(mUpdatePrlAlert.getKey());
		context.remove(mUpdatePrlAlert.getItem(), true);
		mUpdatePrlAlert.clearItem();
		
		Action.instance().doAction(context, new Params("UpdateCoverage", "", null, null, null));
	}

	/**
	 * Fired from the failure dialog; unlike the other actions it removes no alert.
	 */
	public void updateProfileAction() {		
		PageActivity context = getContext();
		Action.instance().doAction(context, new Params("UpdateProfile", "", null, null, null));	
	}
	
	/**
	 * Reads the URI and extra from the alert before removing it, since clearing the wrapper drops
	 * its only reference; with no alert both parameters stay null and the action still fires.
	 */
	public void updateSoftwareAction() {
		PageActivity context = getContext();
		// Cleanup
		DisplayableActivity.StateHolder stateHolder = context.getStateHolder();
		stateHolder.remove(mUpdateSoftwareAlert.getKey());
		
		// Pull the parameters.
		String mod = null;
		String extra = null;
		PageItem item = mUpdateSoftwareAlert.getItem();
		if(item != null) {
			mod = item.getItem().getUri();
			extra = item.getItem().getExtra();
			context.remove(mUpdateSoftwareAlert.getItem(), true);
			mUpdateSoftwareAlert.clearItem();
		}
		Action.instance().doAction(context, new Params("UpdateSoftware", mod, extra, null, null));
	}

	/**
	 * Inner class, so its title and buttons can read the current test objects and call rerunTest
	 * and updateProfileAction. Each button calls cancel(), which reaches onCancel and thus
	 * clearTestFailureDialog; the back key does the same because the dialog is cancelable.
	 */
	public class TestFailureDialog extends Dialog 
			implements DialogInterface.OnCancelListener {
		
		public TestFailureDialog(PageActivity context, String message) {
			super(context);
			
			setCancelable(true);
			setOnCancelListener(this);
			// Android requires requestWindowFeature to come before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.test_failure_dialog);
			
			TextView titleText = (TextView)findViewById(R.id.feature_title);
			sTitleStyle.apply(titleText);
			// The title is built from the tests' statuses when the dialog opens, not from the
			// stored message, so a reopened dialog reflects the current statuses.
			StringBuilder failure = new StringBuilder();
			if (mDataConnectionTest != null && mDataConnectionTest.getStatus()
					!= DataConnectionTask.Status.STATUS_SUCCESS) {
				failure.append(context.getString(R.string.connection_dialog_test_data_label));
			}
			if (mVoiceConnectionTest != null && mVoiceConnectionTest.getStatus()
					!= VoiceConnectionTest.Status.STATUS_SUCCESS) {
				if (failure.length() > 0) {
					failure.append(context.getString(R.string.ampersand));
				}
				failure.append(context.getString(R.string.connection_dialog_test_voice_label));
			}
			failure.append(context.getString(R.string.test_failure_title));
			titleText.setText(failure.toString());
			
			TextView messageText = (TextView)findViewById(R.id.feature_text);
			sTextStyle.apply(messageText);
			// The message is rendered as HTML.
			messageText.setText(Html.fromHtml(message));
			 
			View testButton = findViewById(R.id.rerun_test);
			testButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rerunTest();
					cancel();
				}
			});
			
			View profileButton = findViewById(R.id.update_profile);
			profileButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					updateProfileAction();
					cancel();
				}
			});
			
			View cancelButton = findViewById(R.id.cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancel();
				}
			});

		}
		
		public void onCancel(DialogInterface dialog) {
			clearTestFailureDialog();
		}
	}
	
	/**
	 * Looks up each sub-view once and sets the fixed texts and styles; storing itself under TAG_ID
	 * lets getView reuse it for recycled views.
	 */
	private static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView voiceText;
		TextView dataText;
		TextView statusLine;

		ImageView voiceProgress;
		TextView voiceStatusCheckText;
		TextView voiceStatusFailText;
		ImageView dataProgress;
		TextView dataStatusCheckText;
		TextView dataStatusFailText;

		ImageView voiceDataCheck;
		ImageView voiceDataFailed;
		ImageView voiceDataPrl;
	
		ViewHolder(View view, Context context) {
			icon = (ImageView) view.findViewById(R.id.summary_icon);
			title = (TextView) view.findViewById(R.id.item_title);
			voiceText = (TextView) view.findViewById(R.id.voice_label);
			dataText = (TextView) view.findViewById(R.id.data_label);
			statusLine = (TextView) view.findViewById(R.id.status_line);
			voiceProgress = (ImageView) view.findViewById(R.id.voice_progress);
			voiceStatusCheckText = (TextView)view.findViewById(R.id.voice_status_check_text);
			voiceStatusFailText = (TextView)view.findViewById(R.id.voice_status_fail_text);
			voiceStatusCheckText.setText(Html.fromHtml(context.getString(R.string.connection_test_pass_value)));
			voiceStatusFailText.setText(Html.fromHtml(context.getString(R.string.connection_test_fail_value)));
			dataProgress = (ImageView) view.findViewById(R.id.data_progress);
			dataStatusCheckText = (TextView)view.findViewById(R.id.data_status_check_text);
			dataStatusFailText = (TextView)view.findViewById(R.id.data_status_fail_text);
			dataStatusCheckText.setText(Html.fromHtml(context.getString(R.string.connection_test_pass_value)));
			dataStatusFailText.setText(Html.fromHtml(context.getString(R.string.connection_test_fail_value)));
			title.setText(context.getString(R.string.mydevice_wireless));
			
			voiceDataCheck = (ImageView)view.findViewById(R.id.data_voice_status_check);
			voiceDataFailed = (ImageView)view.findViewById(R.id.data_voice_status_failed);
			voiceDataPrl = (ImageView)view.findViewById(R.id.data_voice_status_prl);
			
			sTitleStyle.apply(title);
			sTextStyle.apply(voiceStatusCheckText);
			sTextStyle.apply(voiceStatusFailText);
			sTextStyle.apply(dataStatusCheckText);
			sTextStyle.apply(dataStatusFailText);
			sTextStyle.apply(voiceText);
			sTextStyle.apply(dataText);
			sTextStyle.apply(statusLine);

			view.setTag(TAG_ID, this);
		}
	}
	
	/**
	 * Wraps each page item of this type in a new ConnectivityTestItem and adds it to the
	 * container.
	 */
	public static class Factory extends PageItemFactory {
		@Override
		public void createPageItem(Page page, Item item,
				PageItemContainer container, Intent launchIntent) {
			container.addPageItem(page, item,
					new ConnectivityTestItem(page, item));
		}
	}

	/**
	 * Also returned by getViewType as the view type.
	 */
	private static int LAYOUT_ID = R.layout.connectivity_test_item;

	/**
	 * Resource id used only as the tag key for the ViewHolder.
	 */
	private static int TAG_ID = R.string.connectivity_test_view_holder;

	private static TextViewStyle sTitleStyle =
		new TextViewStyle("feature_title");
	private static TextViewStyle sTextStyle = 
		new TextViewStyle("feature_text");

	private Handler mUIHandler = null;
	private Connectivity mConnectivity = null;
	private VoiceConnectionTest mVoiceConnectionTest = null;
	/**
	 * Progress views last passed to updateProgress, kept so the completion callbacks can stop
	 * their animation.
	 */
	private ImageView mVoiceAnimation = null;
	private DataConnectionTask mDataConnectionTest = null;
	private ImageView mDataAnimation = null;
	/**
	 * Wrappers built in onCreate; each holds its state holder key and its alert item, if any.
	 */
	private DynamicAlertItem mTestFailureAlert = null;
	private DynamicAlertItem mUpdatePrlAlert = null;
	private DynamicAlertItem mUpdateSoftwareAlert = null;
	/**
	 * mTestFailureKey is the state holder key for the dialog's message; a non-null value there
	 * reopens the dialog in onCreate.
	 */
	private TestFailureDialog mTestFailureDialog = null;
	private String mTestFailureKey = null;
	/**
	 * Set by the PRL and software checks and read by getView to show the update icon instead of
	 * the check.
	 */
	private boolean mIsPrlupdateAvailable=false;
	private boolean mIsSoftwareUpdateAvailable=false;
	

}
