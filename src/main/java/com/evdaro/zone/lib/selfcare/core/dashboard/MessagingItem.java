/*
 * Shows one dashboard row for an SMS or MMS messaging test and drives the MessagingConnectionTask
 * behind it. onCreate reuses or creates the task in the activity's state holder, so the task and
 * its status outlive this item object. onResume makes this item the connectivity and task
 * listener, onPause detaches both, and onStop and onDestroy stop the task. A connectivity change
 * or a finished task asks the activity to redraw the row, and getView turns the network state and
 * the task status into icons, text and a test button. While the diagnostic snapshot is enabled,
 * getView pushes a problem as test case 1007 or 1008 and records the snapshot timestamp so the
 * same snapshot is not pushed again.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.evdaro.zone.lib.guardian.connections.Connectivity;
import com.evdaro.zone.lib.guardian.connections.ConnectivityListener;
import com.evdaro.zone.lib.guardian.connections.DataConnectionTask;
import com.evdaro.zone.lib.guardian.connections.MessagingConnectionTask;
import com.evdaro.zone.lib.guardian.connections.MessagingType;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.data.DiagnosticSnapshot;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase1007;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase1008;
import com.evdaro.zone.lib.selfcare.utils.Utils;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/*
 * Dashboard item that runs an SMS or MMS messaging test, depending on the item template.
 */
public class MessagingItem extends PageItem implements ConnectivityListener,
		DataConnectionTask.Listener, View.OnClickListener {

	private static Logger log = Logger.getLogger(MessagingItem.class);

	public static final String ITEM_TYPE = "messaging_item";

	/**
	 * Used both as the inflated layout and as the value of getViewType, so only rows built from
	 * this layout are offered for reuse.
	 */
	private static int LAYOUT_ID = R.layout.dashboard_list_item_button;
	/**
	 * Tag key under which each row view keeps its ViewHolder; getView checks the type of this tag
	 * before it reuses a row.
	 */
	private static int TAG_ID = R.string.messaging_diagnostic_item_view_holder;

	/**
	 * Obtained in onCreate, and fetched again in onResume if it is still null.
	 */
	private Connectivity mConnectivity;

	/**
	 * Shared by every ViewHolder and applied once, when a holder is built for a freshly inflated
	 * row.
	 */
	private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
	private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

	/**
	 * Appended to the item id to form the state holder key, so each messaging item keeps its own
	 * task.
	 */
	public static final String MESSAGING = "messaging";

	/* Denotes whether SMS or MMS */
	private String mType = null;

	/* DataConnectionTask for SMS/MMS */
	private MessagingConnectionTask mMessagingTest = null;
	/**
	 * Snapshot timestamp of the last pushed problem; 0 means nothing has been pushed yet, and the
	 * check in getView treats 0 as not logged.
	 */
	private long mLastLoggedTimestamp = 0;
	/**
	 * Set only in getView's connected branch: true for STATUS_UNAVAILABLE and STATUS_FAILURE,
	 * false for every other status.
	 */
	private boolean mHasProblem = false;

	/**
	 * Protected, so instances come from the nested Factory.
	 */
	protected MessagingItem(Page page, Item item) {
		super(page, item);
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);

		mConnectivity = Connectivity.instance(context);
		String key = getItem().getId() + MESSAGING;

		DisplayableActivity.StateHolder holder = context.getStateHolder();
		// A task found here keeps its running or finished status when the activity builds a new
		// MessagingItem.
		mMessagingTest = (MessagingConnectionTask) holder.get(key);

		if (mMessagingTest == null) {
			// The task is configured from the item's extra data and its template, which is the
			// same value stored in mType below.
			mMessagingTest =  new MessagingConnectionTask();
			mMessagingTest.initialize(getItem().getExtra(), getItem().getTemplate());
			// Stored so the next onCreate under the same key reuses this task instead of starting
			// from idle.
			holder.put(key, mMessagingTest);
		}

		context.addToView(this);
		context.addToLifecycle(this);

		mType = getItem().getTemplate();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		log.debug("MessagingItem OnResume called");
		
		DisplayableActivity context = getContext();
		if (mConnectivity == null )
			mConnectivity = Connectivity.instance(context);

		// Listeners are added here and removed in onPause, so callbacks only reach an item whose
		// screen is resumed.
		mConnectivity.addListener(this);
		if (mMessagingTest != null) {
			mMessagingTest.setListener(this);
			// The MMS flag is static and shared, so it is cleared on every resume; only onClick
			// sets it, just before it starts an MMS test.
			MessagingConnectionTask.setTestingMms(false);
		}
	}

	@Override
	public void onPause() {
		// Removes the listener from Connectivity.instance, which onResume also uses whenever
		// mConnectivity was null.
		Connectivity.instance(getContext()).removeListener(this);
		if (mMessagingTest != null)
			mMessagingTest.setListener(null);
		super.onPause();
	}

	@Override
	public void onStop() {
		if (mMessagingTest != null) {
			// The task is stopped on both onStop and onDestroy, so a test does not keep running
			// after the screen is left.
			mMessagingTest.stop(getContext());
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (mMessagingTest != null) {
			mMessagingTest.stop(getContext());
		}
		super.onDestroy();
	}

	@Override
	public void onConnectivityChange() {
		// Redraws only this row, through getView, with the new network state.
		getContext().updateItemView(this);
	}

	@Override
	public int getViewType() {
		return LAYOUT_ID;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {

		ViewHolder holder = null;
		PageActivity context = getContext();
		View view = row;

		// A new row is inflated when none is given or the given row carries no ViewHolder under
		// TAG_ID, for example a row from another item type.
		if (view == null || (view.getTag(TAG_ID) == null)
				|| !(view.getTag(TAG_ID) instanceof ViewHolder)) {
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(LAYOUT_ID, null);
		}

		holder = (ViewHolder) (view.getTag(TAG_ID));
		if (holder == null) {
			// A new ViewHolder tags the view with itself, so the next reuse of this row skips the
			// lookups.
			holder = new ViewHolder(view);
		}

		Item item = getItem();
		String statusLine = "";

		/* Set Text Message Icon Color based on the type of test: SMS/MMS */
		if (MessagingType.SMS.name().equals(mType))
			holder.summary_icon.setImageResource(R.drawable.ic_text_messaging);
		else
			holder.summary_icon
					.setImageResource(R.drawable.ic_media_messaging);

		// Set StateLine: GOOD/NOT CONNECTED
		if (mConnectivity.isConnectedToNetwork())
			statusLine = context.getString(R.string.good); // default state line
		else 
			statusLine = context.getString(R.string.not_connected);

		holder.state_line.setText(statusLine);

		holder.title.setText(Html.fromHtml(item.getTitle()));

		// Display correct Date and Time on the right of the status line
		holder.item_datetime.setText(Utils.promotedDateString(
				System.currentTimeMillis(), 86400000L, "h:mm a",
				"MM/dd h:mm"));
      
		// Display SMS vs MMS on status line
		if ("SMS".equals(getItem().getTemplate())) {
			// Compares with the literal "SMS", which equals MessagingType.SMS.name() used for the
			// icon above; any other template, including null, shows the MMS text.
			holder.status_line.setText(Html.fromHtml(getContext().getResources()
					.getString(R.string.sms_test)));
		} else {
			holder.status_line.setText(Html.fromHtml(getContext().getResources()
					.getString(R.string.mms_test)));
		}

		// Read once, so the whole row is drawn from one status even if the task changes state
		// meanwhile; mMessagingTest is set in onCreate, so onCreate must run first.
		DataConnectionTask.Status dataTestStatus = mMessagingTest.getStatus();

		// Set StatusIcon : Default
		holder.animation.setVisibility(View.GONE);
		// A reused row may still carry visibilities from an earlier status, such as those hidden
		// by showButtonLayoutView, so every field is reset before the status is applied.
		holder.status_icon.setVisibility(View.VISIBLE);
		holder.status_icon.setImageResource(R.drawable.sym_na_40px);
		holder.item_datetime.setVisibility(View.VISIBLE);
		holder.state_line.setVisibility(View.VISIBLE);

		// Check for network connection and display/hide button
		if (mConnectivity.isConnectedToNetwork()) {
			// Connected baseline: connected icon, no icon click handler, button hidden, no
			// problem; the cases below then override parts of it.
			holder.status_icon.setImageResource(R.drawable.sym_connected_40px);
			holder.status_icon.setOnClickListener(null);
			holder.buttonLayout.setVisibility(View.GONE);
			mHasProblem = false;
		switch (dataTestStatus) {
			// Unavailable keeps the not-available icon and shows INCOMPLETE, and counts as a
			// problem.
			case STATUS_UNAVAILABLE: {
				holder.status_icon.setImageResource(R.drawable.sym_na_40px);
				// Set StateLine: INCOMPLETE
				holder.state_line.setText(context.getString(R.string.incomplete));
				log.debug("Messaging Test failed");
				mHasProblem = true;
				break;
			}
			case STATUS_IDLE: { // Initial state
				// Show test button and start the test on click
				log.debug("Messaging Test IDLE");
				// In the idle state the button replaces the icon, date and state line, and a tap
				// calls onClick to start the test.
				showButtonLayoutView(holder);
				// The button is looked up by id and may be absent from the inflated layout, so the
				// listener is set only when it was found.
				if (holder.testBtn != null) {
					holder.testBtn.setOnClickListener(this);
				}
				break;
			}
			case STATUS_RUNNING: {
				log.debug("Messaging Test still running");
				// While the test runs, the progress bar replaces the status icon.
				holder.status_icon.setVisibility(View.GONE);
				holder.animation.setVisibility(View.VISIBLE);
				holder.state_line.setText(context.getString(R.string.connecting));
				break;
			}
			case STATUS_SUCCESS: {
				// Success keeps the connected icon and the good state line set before the switch.
				holder.item_datetime.setVisibility(View.VISIBLE);		  
				holder.state_line.setVisibility(View.VISIBLE);
				log.debug("Messaging Test successful");
				break;
			}
			case STATUS_FAILURE: {
				holder.state_line.setText(context.getString(R.string.failed));
				holder.status_icon.setVisibility(View.VISIBLE);
				// Failure shows FAILED with the not-connected icon and counts as a problem.
				holder.status_icon.setImageResource(R.drawable.sym_not_connected_40px);
				log.debug("Messaging Test failed");
				mHasProblem = true;
				break;
			}
			default:
				break;
			}
		} else { // Not connected to the network
			// When disconnected, only an idle test shows the button; any other status keeps the
			// not-available icon and the not-connected state line.
			if (dataTestStatus == DataConnectionTask.Status.STATUS_IDLE)
				showButtonLayoutView(holder);
		}
		
		// Remove the test button once the test is no longer idle
		if (dataTestStatus != DataConnectionTask.Status.STATUS_IDLE) {
			// The buttons are hidden, not removed, so a reused row can show them again when idle.
			holder.buttonLayout.setVisibility(View.GONE);
		}

		// Despite its name, this is the timestamp of the current diagnostic snapshot.
		long webBrowserTestTimestamp = DiagnosticSnapshot.instance()
				.getSnapshotTimestamp();
		boolean isEnabled = DiagnosticSnapshot.instance().isEnabled();

		/* If the problem exists then log it once per snapshot */
		if (isEnabled) {
			if (mHasProblem) {
				// Skips pushing when this snapshot or a newer one was already logged: after a push
				// at 5000, a snapshot still at 5000 returns here, while a snapshot at 6000 pushes
				// again.
				if (mLastLoggedTimestamp != 0
						&& mLastLoggedTimestamp >= webBrowserTestTimestamp)
					return view;

				// Log a problem for SMS
				if (MessagingType.SMS.name().equals(mType)) { 
					JSONObject paramObj = null;
					// The SMS case reports the task status code from getStatus together with the
					// snapshot timestamp.
					paramObj = TestCase1007.buildParamObject(
							webBrowserTestTimestamp, dataTestStatus.getStatus());
					DiagnosticSnapshot.instanceSync().pushTestCaseResults(
							getContext(), "1007", paramObj);
				}
				//Log a problem for MMS
				else if (MessagingType.MMS.name().equals(mType)) {
					JSONObject paramObj = null;
					paramObj = TestCase1008.buildParamObject(
							webBrowserTestTimestamp, dataTestStatus.getStatus());
					DiagnosticSnapshot.instanceSync().pushTestCaseResults(
							getContext(), "1008", paramObj);
				}
				// Recorded even when the template is neither SMS nor MMS and nothing was pushed.
				mLastLoggedTimestamp = webBrowserTestTimestamp;
			}
		}
		return view;
	}

	@Override
	public void onTaskComplete(DataConnectionTask task) {
		// Called by the task through the listener set in onResume; the row redraw then shows the
		// final status.
		log.debug("onTaskComplete refresh MessagingItem");
		// Update MessagingItem on task completion
		getContext().updateItemView(this);
	}

	/**
	 * Hides the status icon, date and state line so the button takes their place; getView makes
	 * them visible again on every call.
	 */
	private void showButtonLayoutView(ViewHolder holder) {
		holder.status_icon.setVisibility(View.GONE);
		holder.item_datetime.setVisibility(View.GONE);
		holder.state_line.setVisibility(View.GONE);
		holder.buttonLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {

		// For MMS the shared flag is set just before the start, and onResume clears it again.
		if (MessagingType.MMS.name().equals(mType))
			MessagingConnectionTask.setTestingMms(true); // Send MMS

		mMessagingTest.start(getContext()); // Start the task on click of the
											// button
	}

	/**
	 * Caches the row's child views so a reused row needs no further findViewById calls.
	 */
	private static class ViewHolder {
		TextView title;
		TextView status_line;
		TextView state_line;
		TextView item_datetime;
		ImageView summary_icon;
		TextView notification_badge;
		ProgressBar animation;
		ImageView status_icon;
		LinearLayout buttonLayout;
		ImageView dividerLine;
		Button testBtn;

		ViewHolder(View view) {
			title = (TextView) view.findViewById(R.id.item_title);
			status_line = (TextView) view.findViewById(R.id.status_line);
			state_line = (TextView) view.findViewById(R.id.state_line);
			item_datetime = (TextView) view.findViewById(R.id.item_datetime);
			summary_icon = (ImageView) view.findViewById(R.id.summary_icon);
			notification_badge = (TextView) view
					.findViewById(R.id.update_icon);

			animation = (ProgressBar) view.findViewById(R.id.progress_indicator);
			status_icon = (ImageView) view.findViewById(R.id.status_icon);
			buttonLayout = (LinearLayout) view
					.findViewById(R.id.btn_dashboard_id);
			dividerLine = (ImageView) view.findViewById(R.id.mms_divider_line);
			testBtn =  (Button) view.findViewById(R.id.btn_id);

			sTitleStyle.apply(title);
			sTextStyle.apply(status_line);
			sTextStyle.apply(state_line);
			sTextStyle.apply(item_datetime);

			// Tagging under TAG_ID is what lets getView recognise and reuse this row.
			view.setTag(TAG_ID, this);
		}
	}

	public static class Factory extends PageItemFactory {
		@Override
		public void createPageItem(Page page, Item item,
				PageItemContainer container, Intent intent) {
			// Each created item is added to the container together with its page and item data.
			container.addPageItem(page, item, new MessagingItem(page, item));
		}
	}
}
