/*
 * Shows a page row with the battery icon, charge percent and a power usage rating, and keeps two
 * companion status rows, one for charging problems and one for health problems, in step with
 * battery events. onCreate builds the usage calculator and both companion rows. onResume registers
 * with the Battery singleton and onPause unregisters, so onBatteryChange runs only between the
 * two. Each battery event copies the readings into fields, re-evaluates the companion rows and
 * asks the activity to redraw this row through getView. A tap on the row opens the system power
 * usage screen.
 */
package com.evdaro.zone.lib.guardian.power_settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.data.TextDescription;

import org.apache.log4j.Logger;

public class BatteryStatus extends PageItem implements BatteryListener,View.OnClickListener {
    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
    public static final String ITEM_TYPE = "battery_status";
    /**
     * Returned by getViewType and also inflated in getView, so every row of this item shares one
     * view type and a recycled view always has this layout.
     */
    private static int LAYOUT_ID = R.layout.battery_status;
    /**
     * Key for View.setTag/getTag that stores each row's ViewHolder without clashing with other
     * tags on the same view.
     */
    private static int TAG_ID = R.string.battery_status_view_holder;
    public static final int FORCE_BATTERY_OVERRIDE_STATE = 3;

    private Logger log = Logger.getLogger(BatteryStatus.class);

    /**
     * Created in onCreate and refreshed on every onResume; getView reads its latest result, so it
     * must not be used before onCreate.
     */
    private PowerUsageCalculator mPowerUsageCalculator = null;
    /**
     * The companion rows are built by the update methods on first use and reused after that; they
     * are null only until onCreate runs.
     */
    private StatusItem mChargingIssueItem = null;
    private StatusItem mHealthIssueItem = null;
    /**
     * Drawable shown in the row; 0 means none was resolved, and getView then leaves the icon view
     * untouched.
     */
    private int mIconResId = 0;
    /**
     * These raw readings are copied from Battery in onBatteryChange, stay 0 until the first event,
     * and are only used in debug logging.
     */
    private int mBatteryPluggedStatus = 0;
    private int mBatteryStatus = 0;
    private int mHealthStatus = 0;
    /**
     * False until the first onResume, so the first resume skips the redraw request and later
     * resumes redraw the row with fresh usage.
     */
    private boolean mDisplayed = false;
    protected int mTouchCount = 0;
    protected int mBatteryOverrideState = -1;

    public BatteryStatus(Page page, Item item) {
        super(page, item);

    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);
        mPowerUsageCalculator = new PowerUsageCalculator();
        // The icon is resolved from the Battery's current status at once, so the first draw has an
        // icon before any change event arrives.
        mIconResId = BatteryLevel.getBatteryIconResource(context, Battery.instance(context).getStatus());
        context.addToView(this);
        context.addToLifecycle(this);

        // Create the items that represent charging and health problems
        updateChargingIssueItem(context);
        updateHealthIssueItem(context);
    }

    @Override
    public Params createActionParams() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        PageActivity context = getContext();
        // Usage is recalculated on every resume, but a redraw is requested only once the row has
        // already been shown.
        mPowerUsageCalculator.update();
        if(mDisplayed)
            context.updateItemView(this);
        mDisplayed = true;
        // Paired with removeListener in onPause, so events are received only while the page is
        // resumed.
        Battery.instance(context).addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Battery.instance(getContext()).removeListener(this);
    }

    @Override
    public void onBatteryChange(Battery battery) {
        log.debug("onBatteryChange()");
        PageActivity context = getContext();
        mIconResId = BatteryLevel.getBatteryIconResource(context, battery.getStatus());
        mBatteryPluggedStatus = battery.getPlugged();
        mBatteryStatus = battery.getStatus();
        mHealthStatus = battery.getHealth();

        // This call will cause the charging issue item and/or health issue item to be added or removed as needed
        updateChargingIssueItem(context);
        updateHealthIssueItem(context);

        // The redraw comes after the companion rows are updated, so the icon, percent and usage
        // text reflect the new reading.
        context.updateItemView(this);  // redraw power usage amount etc..
    }

    /**
     * Updates the charging issue items based on charging issue reported by the Battery class. If we need to create it, we add it
     *
     * @param context
     */
    private void updateChargingIssueItem(DisplayableActivity context) {
        // The text is refreshed whether or not a problem exists, so a row that reappears later
        // shows current wording.
        TextDescription td = getPluggedStatusDescription();
        String label = td.getTitle();
        String desc = td.getDescription();
        String searchValue = td.getSearchValue();
        String searchTitle = td.getSearchTitle();

        if (mChargingIssueItem == null) {
            Page page = getPage();
            String id = page.getId();
            // The id is the page id with a fixed suffix; for example, page "home" gives
            // "homecharge_issue_items". The row is created and given onCreate once, and after that
            // only its text and search fields change.
            mChargingIssueItem = new StatusItem(page, id + "charge_issue_items", label, desc, searchValue, searchTitle, null);
            mChargingIssueItem.onCreate(context, null);
        } else {
            mChargingIssueItem.getItem().setTitle(label);
            mChargingIssueItem.getItem().setText(desc);
            mChargingIssueItem.setSearchValue(searchValue);
            mChargingIssueItem.setSearchTitle(searchTitle);
        }

        // While Battery reports a charging problem, the row is made visible and moved ahead of
        // this item. Otherwise it is hidden and removed, so it appears and disappears with each
        // event.
        if (Battery.instance(context).hasChargingProblem()) {
            log.debug("updateChargingIssueItem - has battery problem - problem type [" + Battery.instance(context).getChargingProblemType() + "]");
            mChargingIssueItem.setVisible(true);
            context.moveBefore(mChargingIssueItem, this, true);
        } else {
            log.debug("updateChargingIssueItem - no battery problem - problem type [" + Battery.instance(context).getChargingProblemType() + "]");
            mChargingIssueItem.setVisible(false);
            context.remove(mChargingIssueItem, true);
        }
    }

    /**
     * Updates the health issue item based on health issue reported by the Battery class. If we need to create it, we add it
     *
     * @param context
     */
    private void updateHealthIssueItem(DisplayableActivity context) {
        TextDescription td = getHealthDescription();
        String label = td.getTitle();
        String desc = td.getDescription();
        String searchValue = td.getSearchValue();
        String searchTitle = td.getSearchTitle();

        if (mHealthIssueItem == null) {
            Page page = getPage();
            String id = page.getId();
            // Same lifecycle as the charging row, but with a "health_issue_items" suffix so the
            // two rows have distinct ids.
            mHealthIssueItem = new StatusItem(page, id + "health_issue_items", label, desc, searchValue, searchTitle, null);
            mHealthIssueItem.onCreate(context, null);
        } else {
            mHealthIssueItem.getItem().setTitle(label);
            mHealthIssueItem.getItem().setText(desc);
            mHealthIssueItem.setSearchValue(searchValue);
            mHealthIssueItem.setSearchTitle(searchTitle);
        }

        // Shown before this item while Battery reports a health problem, and removed otherwise.
        if (Battery.instance(context).hasHealthProblem()) {
            log.debug("updateHealthIssueItem - has battery problem [" + Battery.instance(context).hasHealthProblem() + "]");
            mHealthIssueItem.setVisible(true);
            context.moveBefore(mHealthIssueItem, this, true);
        } else {
            log.debug("updateHealthIssueItem - has battery problem [" + Battery.instance(context).hasHealthProblem() + "]");
            mHealthIssueItem.setVisible(false);
            context.remove(mHealthIssueItem, true);
        }
    }

    private int getPluggedStatus() {
        return mBatteryPluggedStatus;
    }

    private int getChargeStatus() {
        return mBatteryStatus;
    }

    private int getHealthStatus() {
        return mHealthStatus;
    }

    /**
     * Get the plugged status description information for the current plugged status
     *
     * @return {@link TextDescription} for the current plugged status
     */
    private TextDescription getPluggedStatusDescription() {
        DisplayableActivity context = getContext();

        // Create the return value
        TextDescription td = new TextDescription();

        // Read as title, description and search-title resource ids, in that order.
        int[] descResIds = Battery.instance(context).getPluggedResourceIds();

        // With a null array or fewer than three ids, the description is returned without these
        // fields set; the search value is only ever set to an empty string.
        if(descResIds != null && descResIds.length >= 3) {
            // Get the strings
            td.setTitle(getDescription(context, descResIds[0]));
            td.setDescription(getDescription(context, descResIds[1]));
            td.setSearchTitle(getDescription(context, descResIds[2]));
            td.setSearchValue("");
        }
        log.debug("Battery status - plugged [" + getPluggedStatus() + "] - charging [" + getChargeStatus() + "] - label [" + td.getTitle() + "] - desc [" + td.getDescription() + "] - search title [" + td.getSearchTitle() + "] - search value [" + td.getSearchValue() + "]");
        return td;
    }

    /**
     * Get the health description information for the current battery health status
     *
     * @return {@link TextDescription} for the current battery health status
     */
    private TextDescription getHealthDescription() {
        DisplayableActivity context = getContext();

        // Create the return value
        TextDescription td = new TextDescription();

        // Same id layout as the plugged description: title, description, search title.
        int[] descResIds = Battery.instance(context).getHealthResourceIds();

        if(descResIds != null && descResIds.length >= 3) {
            // Get the strings
            td.setTitle(getDescription(context, descResIds[0]));
            td.setDescription(getDescription(context, descResIds[1]));
            td.setSearchTitle(getDescription(context, descResIds[2]));
            td.setSearchValue("");
        }

        log.debug("Battery status - plugged [" + getHealthStatus() + "] - label [" + td.getTitle() + "] - desc [" + td.getDescription() + "] - search title [" + td.getSearchTitle() + "] - search value [" + td.getSearchValue() + "]");
        return td;
    }

    /**
     * Turns a string resource id into text. It returns "" for a null context, for a negative id,
     * or for any exception from the lookup, such as a missing resource; an id of 0 still reaches
     * getString.
     */
    public String getDescription(DisplayableActivity context, int resId) {
        String desc = "";

        try {
            if(context != null && resId >= 0)
                desc = context.getString(resId);
        }catch (Exception e) {
            // Any problem here will return empty string
        }

        return desc;
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // A fresh row is inflated when none is recycled. A recycled row normally carries its
        // holder under TAG_ID, and a new holder is built if that tag is missing.
        if (row == null) {
            row = getContext().getLayoutInflater().inflate(LAYOUT_ID, null);
            holder = new ViewHolder(row);
        } else {
            holder = (ViewHolder)row.getTag(TAG_ID);
            if(holder == null) {
                holder = new ViewHolder(row);
            }
        }

        // With no icon resource, a recycled row keeps whatever icon it had, and the debug hook is
        // skipped.
        if(mIconResId != 0) {
            holder.icon.setImageResource(mIconResId);
            debugSetupTouchEgg(holder.icon);
        }

        // The whole row is clickable and is handled by onClick.
        row.setOnClickListener(this);
        // Battery percent value
        PageActivity context = getContext();
        // The percent is rendered as plain digits plus a percent sign; for example, 57 becomes
        // "57%".
        int pct = Battery.instance(context).getPercentAsInt();
        StringBuilder pctString = new StringBuilder();
        pctString.append(pct);
        pctString.append("%");
        holder.batteryPct.setText(Html.fromHtml(pctString.toString()));

        // Battery usage amount
        PowerUsage usage = mPowerUsageCalculator.getCalculatedUsage();
        // Built as "<usage label>: <b>name</b>" and passed through Html.fromHtml, so the usage
        // name shows in bold.
        StringBuilder usageString = new StringBuilder(context.getString(R.string.my_device_power_usage));
        usageString.append(": ");
        usageString.append("<b>");
        usageString.append(context.getString(usage.getShortNameResId()));
        usageString.append("</b>");
        holder.batteryUsage.setText(Html.fromHtml(usageString.toString()));

        return row;
    }

    @Override
    public void onClick(View v) {
        log.debug("onClickView - got click on status item");

        // Opens the platform's battery usage summary; the flag clears that activity from the task
        // when the task is reset from the launcher.
        Intent intent = new Intent(android.content.Intent.ACTION_POWER_USAGE_SUMMARY);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        getContext().startActivity(intent);
    }

    /**
     * Empty hook that getView calls whenever it sets an icon; subclasses can override it.
     */
    public void debugSetupTouchEgg(ImageView icon) {
        // Does nothing here
    }

    /**
     * Empty hook that this class never calls; subclasses can override it.
     */
    public void debugOverrideBatteryStatus(int overrideState) {
        // Does nothing here
    }

    public static class Factory extends PageItemFactory {

        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
            // Each created item is registered with the container under its page and item.
            container.addPageItem(page,item,new BatteryStatus(page, item));
        }
    }

    /**
     * Caches the row's child views. The constructor styles them and stores itself as the row tag,
     * so getView looks the views up only once per inflated row.
     */
    private static class ViewHolder {
        ImageView icon = null;
        TextView batteryPct = null;
        TextView batteryUsage = null;

        ViewHolder(View row) {
            icon = (ImageView)row.findViewById(R.id.battery_icon);
            batteryPct = (TextView)row.findViewById(R.id.battery_percent);
            batteryUsage = (TextView)row.findViewById(R.id.battery_usage);
            // The level label is styled but not kept, because getView never changes it.
            TextView batteryLevel = (TextView)row.findViewById(R.id.battery_level);
            sTextStyle.apply(batteryLevel);
            sTitleStyle.apply(batteryPct);
            sTextStyle.apply(batteryUsage);
            row.setTag(TAG_ID,this);
        }
    }
}
