/*
 * Renders one dashboard row that summarizes the device battery. Each getView call captures a fresh
 * battery snapshot. updateStatusAndState turns the snapshot's health, charge status and
 * charging-problem check into a status line, a state line and an indicator icon, and the
 * overridden getters pass those to the row. The snapshot and the derived values live in static
 * fields shared by every instance, so updateStatusAndState must run before the getters are read.
 * While resumed, the item listens to Battery and redraws its row on each change; when it finds a
 * health problem and the diagnostic snapshot is enabled, it pushes the readings as test case
 * results once per snapshot timestamp.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.power_settings.Battery;
import com.evdaro.zone.lib.guardian.power_settings.BatteryListener;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.data.BatterySnapshot;
import com.evdaro.zone.lib.selfcare.core.data.DiagnosticSnapshot;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase1000;
import com.evdaro.zone.lib.selfcare.utils.BatteryUtils;
import com.evdaro.zone.lib.selfcare.utils.Utils;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class BatteryStatusItem extends DiagnosticItem implements BatteryListener {
	public static final String TEMPLATE_TYPE = "battery_item";

	@SuppressWarnings("unused")
	private static Logger log = Logger.getLogger(BatteryStatusItem.class);

	/**
	 * Key under which the ViewHolder is stored with setTag(int, Object), which requires a resource
	 * id, so a string resource id is used.
	 */
	private static int TAG_ID = R.string.battery_item_view_holder;
	/**
	 * Also returned from getViewType, so this layout is both what is inflated and the row's view
	 * type.
	 */
	private static int LAYOUT_ID = R.layout.dashboard_list_item;

	/**
	 * Latest reading, replaced on every getView call and shared by all instances. It stays null
	 * until the first getView, and getItemDatetime then falls back to the current time.
	 */
	private static BatterySnapshot sBatterySnapshot = null;

	private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
	private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

	/**
	 * The status line, the state line and the icon id are written by updateStatusAndState and read
	 * back by the getters. Being static, they hold whatever the most recent update produced, for
	 * every instance.
	 */
	private static String sStatusLine = "";
	private static String sStateLine = "";
	private static int sStatusIconId = R.drawable.sym_not_connected_40px;

	/**
	 * System snapshot timestamp for which results were last pushed; 0 means nothing has been
	 * pushed since the last pass without a problem.
	 */
	private long mLastLoggedTimestamp = 0L;
	/**
	 * Recomputed on each update with a snapshot; it decides whether test results are pushed.
	 */
	private boolean mHasProblem = false;

	protected BatteryStatusItem(Page page, Item item) {
		super(page, item);
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		context.addToLifecycle(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listening only between onResume and onPause keeps battery callbacks from redrawing a
		// paused page.
		Battery.instance(getContext()).addListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Battery.instance(getContext()).removeListener(this);
	}

	@Override
	public int getViewType() {
		return LAYOUT_ID;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		PageActivity context = getContext();

		// Captured before anything else, because updateStatusAndState and getItemDatetime both
		// read this static snapshot.
		sBatterySnapshot = BatteryUtils.captureBatteryStatus(
				Battery.instance(context));
		
		ViewHolder holder;
		if (row == null) {
			row = context.getLayoutInflater().inflate(LAYOUT_ID, null);
			holder = new ViewHolder(row);
		}
		else {
			// A recycled row may carry no holder under this key; a new holder is then built from
			// its child views.
			holder = (ViewHolder)row.getTag(TAG_ID);
			if (holder == null) {
				holder = new ViewHolder(row);
			}
		}
			
		Item item = getItem();

		updateStatusAndState(context, item);
		
		holder.title.setText(Html.fromHtml(item.getTitle()));
		// A recycled row may still hold another item's click listener.
		row.setOnClickListener(null);
		row.setClickable(false);
		// Optional views are hidden first so a recycled row shows only what this item sets below.
		holder.icon.setVisibility(View.GONE);
		holder.status_line.setVisibility(View.GONE);
		holder.state_line.setVisibility(View.GONE);

		int summary_icon_id = getIconSummary(item);
		if (summary_icon_id > 0) {
			holder.summary_icon.setImageResource(summary_icon_id);
			holder.summary_icon.setVisibility(View.VISIBLE);
		}
		
		String status_line = getStatusLine(item);
		if (!status_line.isEmpty()) {
			holder.status_line.setText(status_line);
			holder.status_line.setVisibility(View.VISIBLE);
		}
		
		String state_line = getStateLine(item);
		if (!state_line.isEmpty()) {
			holder.state_line.setText(state_line);
			holder.state_line.setVisibility(View.VISIBLE);
		}
		
		String item_datetime = getItemDatetime(item);
		if (!item_datetime.isEmpty()) {
			holder.item_datetime.setText(item_datetime);
			holder.item_datetime.setVisibility(View.VISIBLE);
		}
		
		int status_icon_indicator_id = getIconIndicator(item);
		if (status_icon_indicator_id != 0) {
			holder.status_icon.setImageResource(status_icon_indicator_id);
			holder.status_icon.setVisibility(View.VISIBLE);
		}
		else {
			// INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift.
			holder.status_icon.setVisibility(View.INVISIBLE);
		}
		
		int notification_count = updateNotificationBadge();
		// The badge appears only for a count of at least 1; a count of 0 hides it.
		if (notification_count >= 1) {
			holder.notification_badge.setVisibility(View.VISIBLE);
			holder.notification_badge.setText(String.valueOf(notification_count));
		}
		else {
			holder.notification_badge.setVisibility(View.GONE);
			holder.notification_badge.setText(String.valueOf(notification_count));
		}
		
		return row;
	}

	@Override
	protected String getStatusLine(Item item) {
		return (sStatusLine == null && sStatusLine.length() > 0) ? "Unknown" : sStatusLine;
	}

	@Override
	protected String getStateLine(Item item) {
		return (sStateLine == null && sStateLine.length() > 0) ? "Unknown" : sStateLine;
	}

	@Override
	protected int getStatusLineIndicator(Item item) {
		return 0;
	}
	
	@Override
	protected int getIconIndicator(Item item) {
		return sStatusIconId;
	}

	@Override
	protected int getIconSummary(Item item) {
		return R.drawable.ic_battery_status;
	}

	@Override
	protected String getItemDatetime(Item item) {
		long now = System.currentTimeMillis();
		// The snapshot's own update time is used when it is positive; otherwise the current time
		// is used.
		if (sBatterySnapshot != null && sBatterySnapshot.getLastUpdateTs() > 0) {
			now = sBatterySnapshot.getLastUpdateTs();
		}
		return Utils.promotedDateString(now, DateUtils.DAY_IN_MILLIS, "h:mm a", "MM/dd h:mm");
	}

	@Override
	protected int updateNotificationBadge() {
		int count = SelfCareContentProvider.getNotificationCount(getContext(), "903", true);
		return count;
	}
	
	public void updateStatusAndState(PageActivity context,  Item item) {
		// Defaults are set first, so any value a branch leaves untouched shows Unknown and the
		// not-connected icon.
		sStatusLine = "Unknown";
		sStateLine = "Unknown";
		sStatusIconId = R.drawable.sym_not_connected_40px;
		
		if (sBatterySnapshot != null) {
			mHasProblem = false;

			int health = sBatterySnapshot.getHealth();
			int status = sBatterySnapshot.getStatus();
			int plugged = sBatterySnapshot.getPlugged();

			// A charging problem takes precedence: the status line names the power source, the
			// state line gives the charge status, and both the health branch and result pushing
			// are skipped.
			if (sBatterySnapshot.checkChargingProblem()) {
				mHasProblem = true;
				// Charging problem type: 1 = AC charger, 2 = USB cable
				switch (sBatterySnapshot.getChargingProblemType()) {
				case 1:
					sStatusLine = "Plugged (AC)";
					break;
				case 2:
					sStatusLine = "Plugged (USB)";
					break;
				default:
					sStatusLine = "Waiting...";
					break;
				}
				switch(sBatterySnapshot.getStatus()) {
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					sStateLine = "Discharging";
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					sStateLine = "Not Charging";
					break;
				default:
					sStateLine = "...";
					break;
				}
			}
			else {
				int battery_health_status = sBatterySnapshot.getHealth();
				float batteryTemp = sBatterySnapshot.getTemperatureAsFloat();
				float batteryVoltage = sBatterySnapshot.getVoltageAsFloat();
				// A health problem shows the reading that fits the failure. For example, an
				// overheated battery at 45.5 gives "Temp: 45.5C" and "Overheating".
				if (sBatterySnapshot.checkHealthProblem()) {
					mHasProblem = true;
					sStatusIconId = R.drawable.sym_not_connected_40px;
					switch(battery_health_status) {
					case BatteryManager.BATTERY_HEALTH_UNKNOWN:
						sStatusLine = "Unknown";
						sStateLine = "Unknown";
						break;
					case BatteryManager.BATTERY_HEALTH_GOOD:
						sStatusLine = buildChargeString(sBatterySnapshot.getStatus());
						sStateLine = context.getString(R.string.good);
						// Good health clears the problem flag even on this path, so no results are
						// pushed.
						mHasProblem = false;
						break;
					case BatteryManager.BATTERY_HEALTH_OVERHEAT:
						sStatusLine = "Temp: " + batteryTemp + "C";
						sStateLine = "Overheating";
						break;
					case BatteryManager.BATTERY_HEALTH_DEAD:
						sStatusLine = "Voltage: " + batteryVoltage + "V";
						sStateLine = "Dead";
						break;
					case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
						sStatusLine = "Voltage: " + batteryVoltage + "V";
						sStateLine = "Over Voltage";
						break;
					case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
						sStatusLine = "Unknown";
						sStateLine = "Unspecified Fail";
						break;
					case BatteryManager.BATTERY_HEALTH_COLD:
						sStatusLine = "Temp: " + batteryTemp + "C";
						sStateLine = "Cold";
						break;
					default:
						sStatusLine = "Waiting...";
						sStateLine = "...";
						break;
					}
				}
				else {
					// No health problem, so the row shows the charge text, the good string and the
					// connected icon.
					sStatusLine = buildChargeString(sBatterySnapshot.getStatus());
					sStateLine = context.getString(R.string.good);
					sStatusIconId = R.drawable.sym_connected_40px;
					mHasProblem = false;
				}

				
				long systemSnapshotTimestamp = DiagnosticSnapshot.instance().getSnapshotTimestamp();
				boolean systemSnapshotEnabled = DiagnosticSnapshot.instance().isEnabled();
				if (systemSnapshotEnabled && mHasProblem) {
					// Results are pushed once per system snapshot. With the last value at 0 and a
					// snapshot at 500, results are pushed and the last value becomes 500. A later
					// pass still at 500 pushes nothing, and a pass at 800 pushes again.
					if (mLastLoggedTimestamp == 0L || (mLastLoggedTimestamp < systemSnapshotTimestamp)) {
						JSONObject testCaseParams = TestCase1000.buildParamObject(
								systemSnapshotTimestamp, mHasProblem, 
								health, status, plugged);

						DiagnosticSnapshot.instanceSync().pushTestCaseResults(context, "1000", testCaseParams);
						mLastLoggedTimestamp = systemSnapshotTimestamp;				
					}
				}
				else {
					// Clearing the last value lets the next problem be pushed even if the snapshot
					// timestamp has not changed.
					mLastLoggedTimestamp = 0L;
				}
			}
		}
		else {
			sStatusLine = "Waiting...";
			sStateLine = "...";
			sStatusIconId = R.drawable.sym_na_40px;
		}
	}

	/**
	 * Builds text such as "Charging: 57%" for status CHARGING at 57 percent. Unknown or unlisted
	 * statuses fall back to "Waiting: ". It reads sBatterySnapshot directly, so it is only called
	 * after that snapshot is checked to be non-null.
	 */
	private String buildChargeString(int chargeStatus) {
		StringBuilder sb = new StringBuilder();
		switch (chargeStatus) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			sb.append("Charging: ");
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			sb.append("Discharging: ");
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			sb.append("Full: ");
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			sb.append("Not Charging: ");
			break;
		case BatteryManager.BATTERY_STATUS_UNKNOWN:
		default:
			sb.append("Waiting: ");
			break;
		}
		
		sb.append(sBatterySnapshot.getPercentAsInt()).append("%");
		return sb.toString();
	}
	
	@Override
	public void onBatteryChange(Battery battery) {
		// Asks the activity to rebuild this row, which runs getView again and so captures a new
		// snapshot.
		getContext().updateItemView(this);
	}
	
	// ViewHolder
	private static class ViewHolder {
		TextView title;
		TextView status_line;
		TextView state_line;
		TextView item_datetime;
		ImageView icon;
		ImageView status_icon;
		ImageView summary_icon;
		TextView notification_badge;
		
		ViewHolder(View row) {
			title = (TextView)row.findViewById(R.id.item_title);
			status_line = (TextView)row.findViewById(R.id.status_line);
			state_line = (TextView)row.findViewById(R.id.state_line);
			item_datetime = (TextView)row.findViewById(R.id.item_datetime);
			summary_icon = (ImageView)row.findViewById(R.id.summary_icon);
			icon = (ImageView)row.findViewById(R.id.summary_icon);
			status_icon = (ImageView)row.findViewById(R.id.status_icon);
			notification_badge = (TextView)row.findViewById(R.id.update_icon);
			
			// Shared static styles give every row the same title and text look.
			sTitleStyle.apply(title);
			sTextStyle.apply(status_line);
			sTextStyle.apply(state_line);
			sTextStyle.apply(item_datetime);
			// Stored on the row so getView can reuse these lookups when the row is recycled.
			row.setTag(TAG_ID, this);
		}
	}
	
	// FACTORY
	public static class Factory extends PageItemFactory {
		@Override
		public void createPageItem(Page page, Item item, PageItemContainer container, Intent intentData) {
			// Each page entry gets its own item instance, but the battery state those instances
			// show is shared through the static fields.
			container.addPageItem(page, item,
					new BatteryStatusItem(page, item));
		}
	}
}
