/*
 * Shows a dashboard row that reports whether the device has any Google accounts and, when it has
 * none, offers a button that opens the Google account picker. onCreate checks whether Google Play
 * services is available and shows the library's resolution dialog inside an ErrorDialogFragment
 * when it is not; it may also push a test case result to the diagnostic snapshot. Each onResume
 * recounts accounts from AccountManager into count and mTotalAcctCount and then asks the host to
 * redraw. getView and getIconIndicator read that count, so the row reflects the accounts present
 * at the last resume. Factory builds the item and adds it to a container.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.data.DiagnosticSnapshot;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase1009;
import com.evdaro.zone.lib.selfcare.utils.Utils;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class GooglePlayItem extends PageItem {

	/**
	 * Request code handed to getErrorDialog; the host activity receives it when the resolution
	 * screen returns.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	/**
	 * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms, passed as the window to the date formatter
	 * in getItemDatetime.
	 */
	protected static final long TWENTY_FOUR_HOURS = 86400000;
	protected static final String DATETIME_PATTERN = "MM/dd h:mm a";
	protected static final String TIME_PATTERN = "h:mm a";
	protected static final String DATE_PATTERN = "MM/dd";
	protected static final String EMPTY_STRING = "";
	protected static final String DIAGNOSTIC_ITEM_STATE_UNKNOWN = "Unknown";
	protected static final String DIAGNOSTIC_ITEM_UNAVAILABLE = "Unavailable";

	public static final String ITEM_TYPE = "google_play_diag_item";
	public static final String TEMPLATE_TYPE = "google_play_accounts";

	/**
	 * The layout id also serves as the view type returned by getViewType, so rows of this item are
	 * recycled only with rows built from the same layout.
	 */
	private static int LAYOUT_ID = R.layout.dashboard_list_item_button;
	/**
	 * A resource id is used as the tag key because setTag(int, Object) requires an application
	 * resource id, which keeps the key from clashing with other tags on the row.
	 */
	private static int TAG_ID = R.string.diagnostic_google_account_holder;

	private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
	private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

	private static Logger log = Logger.getLogger(GooglePlayItem.class);

	/**
	 * Snapshot timestamp of the last pushed test case result; 0 means nothing has been pushed
	 * since the last reset.
	 */
	private long mLastLoggedTimestamp;
	/**
	 * Reporting in onCreate happens only while this is true; the constructor sets it to false.
	 */
	private boolean mHasProblem;

	/**
	 * Keyed by account name, and the value is always 1. It is rebuilt on every recount, so size()
	 * counts the distinct names currently on the device.
	 */
	HashMap<String, Integer> count = new HashMap<String, Integer>();
	private AccountManager mAccountManager;
	private Account[] mAccounts;
	/**
	 * Per account name, whether a token request in getAccountTokens succeeded.
	 */
	private HashMap<String, Boolean> mAcctsAuthed = new HashMap<String, Boolean>();
	/**
	 * Number of distinct account names found by the last countAccts; 0 switches the row to its
	 * unverified "Sign Up" form.
	 */
	private int mTotalAcctCount = 0;

	protected GooglePlayItem(Page page, Item item) {
		super(page, item);
		mLastLoggedTimestamp = 0;
		mHasProblem = false;
	}

	/**
	 * Caches the row's subviews and is stored on the row under TAG_ID, so a recycled row skips the
	 * findViewById lookups.
	 */
	private static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView status_line;
		TextView state_line;
		TextView item_datetime;
		ImageView summary_icon;
		ImageView status_icon;
		LinearLayout btn_dashboard_id;
		Button google_button;

		ViewHolder(View row) {
			title = (TextView) row.findViewById(R.id.item_title);
			status_line = (TextView) row.findViewById(R.id.status_line);
			state_line = (TextView) row.findViewById(R.id.state_line);
			item_datetime = (TextView) row.findViewById(R.id.item_datetime);
			summary_icon = (ImageView) row.findViewById(R.id.summary_icon);
			status_icon = (ImageView) row.findViewById(R.id.status_icon);
			btn_dashboard_id = (LinearLayout) row.findViewById(R.id.btn_dashboard_id);
			// The button is searched inside btn_dashboard_id, so the layout must nest btn_id
			// within that container; if it does not, findViewById returns null and the later
			// setVisibility call throws.
			google_button = (Button) btn_dashboard_id.findViewById(R.id.btn_id);
			sTitleStyle.apply(title);
			sTextStyle.apply(status_line);
			sTextStyle.apply(state_line);
			sTextStyle.apply(item_datetime);

			row.setTag(TAG_ID, this);
		}

	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		// Registering with the view and the lifecycle is what delivers onResume and onPause to
		// this item.
		getContext().addToView(this);
		context.addToLifecycle(this);

		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

		if (resultCode == ConnectionResult.SUCCESS) {
			log.debug("GooglePlayItem - Activity Recognition - Google Play services is available.");
		} else {
			// getErrorDialog returns null when the error cannot be resolved by the user, and then
			// nothing is shown.
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, context,
					CONNECTION_FAILURE_RESOLUTION_REQUEST);

			if (errorDialog != null) {
				ErrorDialogFragment errorFragment = new ErrorDialogFragment();
				errorFragment.setDialog(errorDialog);
				errorFragment.show(context.getFragmentManager(), "GooglePlayServices Error");
			}
		}

		// Report the test case result once per newer snapshot
		long timestamp = DiagnosticSnapshot.instance().getSnapshotTimestamp();
		boolean areSnapshotsEnabled = DiagnosticSnapshot.instance().isEnabled();
		if (areSnapshotsEnabled && mHasProblem) {
			// Example: with 1000 stored and a snapshot at 2000, the result is pushed and 2000 is
			// stored; a later onCreate that sees the same 2000 skips the push. The else branch
			// resets to 0, so the next qualifying snapshot is always reported.
			if (mLastLoggedTimestamp == 0 || mLastLoggedTimestamp < timestamp) {
				JSONObject paramObj = TestCase1009.buildParamObject(timestamp, resultCode);

				DiagnosticSnapshot.instanceSync().pushTestCaseResults(getContext(), "1009", paramObj);
				mLastLoggedTimestamp = timestamp;
			}
		} else {
			mLastLoggedTimestamp = 0;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The total is cleared before recounting, so a failure inside countAccts cannot leave a
		// stale total behind.
		mTotalAcctCount = 0;
		countAccts();
		// A redraw is needed because getView reads mTotalAcctCount, which countAccts has just
		// changed.
		getContext().updateItemView(this);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void countAccts() {
		// Clearing first drops accounts that were removed since the last resume.
		count.clear();
        mAccountManager = AccountManager.get(getContext());
        mAccounts = mAccountManager.getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
		log.debug("GooglePlayOverview - GoogleAccounts by GOOGLE_ACCOUNT_TYPE - found: "+mAccounts.length+" accounts.");
		for (Account a : mAccounts) {
			log.debug("GooglePlayOverview - GoogleAccounts a==" + a.name);

			// A repeated name overwrites its own entry, so duplicates count once: accounts named
			// a, a and b give a size of 2.
			count.put(a.name, 1);
		}
		mTotalAcctCount = count.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		Item item = getItem();
		ViewHolder holder;
		if (row == null) {
			row = getContext().getLayoutInflater().inflate(LAYOUT_ID, null);
			holder = new ViewHolder(row);
		} else {
			// A recycled row inflated by another item may carry no holder under TAG_ID; in that
			// case a new one is built for it.
			holder = (ViewHolder) row.getTag(TAG_ID);
			if (holder == null) {
				holder = new ViewHolder(row);
			}
		}

		String state_line;
		String status_line;
		int icon_summary = R.drawable.ic_google_play;
		holder.title.setText(Html.fromHtml(item.getTitle()));
		holder.summary_icon.setImageResource(icon_summary);
		holder.summary_icon.setVisibility(View.VISIBLE);
		holder.status_line.setVisibility(View.VISIBLE);

		// DateTime
		String item_datetime = getItemDatetime(item);
		// An empty string leaves the date field's visibility as the recycled row already had it.
		if (!item_datetime.isEmpty()) {
			holder.item_datetime.setText(item_datetime);
			holder.item_datetime.setVisibility(View.VISIBLE);
		}
		// Status Icon (image)
		int status_icon_indicator_id = getIconIndicator(item);
		if (status_icon_indicator_id != 0) {
			holder.status_icon.setImageResource(status_icon_indicator_id);
			holder.status_icon.setVisibility(View.VISIBLE);
		} else {
			holder.status_icon.setVisibility(ImageView.INVISIBLE);
		}

		if (mTotalAcctCount > 0) {
			state_line = "Good";
			status_line = "Acct. Verified";
			holder.state_line.setVisibility(View.VISIBLE);
			// With at least one account the button container is hidden; the button stays so the
			// row can show it again when no account is left.
			holder.btn_dashboard_id.setVisibility(View.GONE);
		} else {
			state_line = "";
			status_line = "Acct. Unverified";
			// These calls override the date and status icon visibility set just above, so the
			// unverified row shows only the title, status line and button.
			holder.item_datetime.setVisibility(View.GONE);
			holder.state_line.setVisibility(View.GONE);

			holder.status_icon.setVisibility(View.GONE);
			holder.btn_dashboard_id.setVisibility(View.VISIBLE);
			holder.google_button.setVisibility(View.VISIBLE);
			holder.google_button.setText("Sign Up");
			// The listener is set on every bind, so a recycled button always opens the picker for
			// this item.
			holder.google_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Limits the picker to the "com.google" account type, with no preselected
					// account and without forcing the prompt.
					Intent intent = AccountPicker.newChooseAccountIntent(null, null,
							new String[] { "com.google" }, false, null, null, null, null);
					// The picker's result goes back to the host activity with request code 2.
					getContext().startActivityForResult(intent, 2);

				}

			});
		}
		// Both texts are set after the branch, so in the unverified case the hidden state line is
		// cleared to "".
		holder.state_line.setText(state_line);
		holder.status_line.setText(status_line);

		return (row);
	}

	protected int getIconIndicator(Item item) {
		// The row shows the warning icon unless the last count found at least one account.
		int result = R.drawable.sym_warning_40px;
		if (mTotalAcctCount > 0) {
			result = R.drawable.sym_connected_40px;
		}
		return result;
	}

	protected String getItemDatetime(Item item) {

		String retVal = EMPTY_STRING;

		try{
			// Formats the current time rather than any stored result time, using the 24-hour
			// window and the two patterns; the item argument is not used.
			retVal = Utils.promotedDateString(System.currentTimeMillis(),
					TWENTY_FOUR_HOURS, TIME_PATTERN, "MM/dd h:mm");
		} catch (Error e) {
			// After a caught Error the empty string is returned, which getView treats as having no
			// date.
			log.error("Date conversion failed:", e);
		}
		return retVal;
	}

	@Override
	public int getViewType() {
		return LAYOUT_ID;
	}

	public static class Factory extends PageItemFactory {
		@Override
		public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
			container.addPageItem(page, item, new GooglePlayItem(page, item));
		}
	}

	/**
	 * Requests an OAuth token for the profile scope for each Google account and records per name
	 * whether it succeeded. GoogleAuthUtil.getToken blocks, so it has to run off the main thread,
	 * which is why it sits in doInBackground. It refills the shared mAccountManager and mAccounts
	 * fields.
	 */
	private class getAccountTokens extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {
			String mScope = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
			mAccountManager = AccountManager.get(getContext());
			mAccounts = mAccountManager.getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
			log.debug("GooglePlayOverview - GoogleAccounts by GOOGLE_ACCOUNT_TYPE - found: "+mAccounts.length+" accounts.");
			for (Account a : mAccounts) {
				log.debug("GooglePlayOverview - GoogleAccounts a==" + a.name);

				try {
					GoogleAuthUtil.getToken(getContext(), a.name, mScope);
					log.debug("GooglePlayItem - GoogleAuthUtil.getToken() succeeded");
					mAcctsAuthed.put(a.name, true);
				} catch (Exception e) {
					// Any exception, whether network, auth or user-recoverable, is recorded as not
					// authed.
					mAcctsAuthed.put(a.name, false);
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

		}

	}

	/**
	 * Wraps a prebuilt Play services dialog so that it is shown through the fragment manager.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		// Holds the error dialog
		private Dialog mDialog = null;

		// Default constructor. Sets the dialog field to null
		public ErrorDialogFragment() {
			super();
			mDialog = null;
		}

		// Set the dialog to display
		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}

		// Return a Dialog to the DialogFragment.
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Returns whatever setDialog stored, so setDialog must be called before show.
			return mDialog;
		}
	}

}
