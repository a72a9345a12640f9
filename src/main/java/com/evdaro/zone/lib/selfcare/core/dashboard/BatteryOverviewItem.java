/*
 * Shows a battery summary row with an icon, a charge status and a health label, and keeps two
 * extra status rows next to it for charging and health problems. While resumed it listens to the
 * shared Battery instance; each onBatteryChange refreshes both problem rows and then asks the
 * activity to redraw this item, which fills the labels through setGroupItem. Each problem row is
 * built once, on its first update, with an id derived from the page id and texts from resource ids
 * supplied by Battery; later updates only change its texts. A row is shown and placed before this
 * item while Battery reports the matching problem, and hidden and removed otherwise.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.os.Bundle;
import android.text.Html;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.guardian.data.TextDescription;
import com.evdaro.zone.lib.guardian.power_settings.Battery;
import com.evdaro.zone.lib.guardian.power_settings.BatteryLevel;
import com.evdaro.zone.lib.guardian.power_settings.BatteryListener;
import com.evdaro.zone.lib.guardian.power_settings.StatusItem;
import com.evdaro.zone.lib.selfcare.R;

import org.apache.log4j.Logger;

/**
 * 
 * UI item to show the battery overview status. This class allows for
 * presentation of basic battery status and health.
 */
public class BatteryOverviewItem extends GenericOverviewItem
        implements BatteryListener {

    public static final String TEMPLATE_TYPE = "battery_overview";

    private static Logger log = Logger.getLogger(BatteryOverviewItem.class);

    /**
     * Built by updateChargingIssueItem on its first call and reused afterwards;
     * updateHealthIssueItem does the same for mHealthIssueItem.
     */
    private StatusItem mChargingIssueItem = null;

    private StatusItem mHealthIssueItem = null;

    /**
     * Constructor
     * 
     * @param page
     *            Parent page.
     * @param item
     *            Data item.
     */
    protected BatteryOverviewItem(Page page, Item item) {
        super(page, item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Battery.instance(getContext()).addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Battery.instance(getContext()).removeListener(this);
    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);
        // The problem rows are built here, so they already exist and are placed or removed before
        // the first battery callback.
        updateChargingIssueItem(context);
        updateHealthIssueItem(context);
    }

    @Override
    public void setGroupItem(GenericOverviewItem.ViewHolder holder, Item item) {

        // These defaults remain for any status or health code not matched below.
        String statStr = "Unknown";
        String healthStr = "Unknown";

        PageActivity context = getContext();
        Battery batteryStatus = Battery.instance(context);

        // Both branches map codes to the same labels: status 2 to 5 and health 2, 3, 4, 5 and 7
        // get text, while any other code, such as health 6, stays "Unknown".
        if (batteryStatus != null) {
            // Grab snapshot from battery
            holder.summary_icon.setImageResource(BatteryLevel
                    .getBatteryIconResource(context, batteryStatus.getStatus()));

            int status = batteryStatus.getStatus();
            int health = batteryStatus.getHealth();

            switch (status) {
            case 2:
                statStr = "Charging"; // TODO: Replace with resource string
                break;
            case 3:
                statStr = "Discharging"; // TODO: Replace with resource string
                break;
            case 4:
                statStr = "Not Charging"; // TODO: Replace with resource string
                break;
            case 5:
                statStr = "Full"; // TODO: Replace with resource string
                break;
            default:
                statStr = "Unknown"; // TODO: Replace with resource string
                break;
            }

            switch (health) {
            case 2:
                healthStr = "Good"; // TODO: Replace with resource string
                break;
            case 3:
                healthStr = "Overheat"; // TODO: Replace with resource string
                break;
            case 4:
                healthStr = "Dead"; // TODO: Replace with resource string
                break;
            case 5:
                healthStr = "Over Voltage"; // TODO: Replace with resource
                                            // string
                break;
            case 7:
                healthStr = "Cold"; // TODO: Replace with resource string
                break;
            default:
                healthStr = "Unknown"; // TODO: Replace with resource string
                break;
            }
        } else {
            holder.summary_icon
                    .setImageResource(BatteryLevel.getBatteryIconResource(
                            context,
                            Battery.instance(context).getStatus()));
            int status = Battery.instance(context).getStatus();
            int health = Battery.instance(context).getHealth();

            switch (status) {
            case 2:
                statStr = "Charging"; // TODO: Replace with resource string
                break;
            case 3:
                statStr = "Discharging"; // TODO: Replace with resource string
                break;
            case 4:
                statStr = "Not Charging"; // TODO: Replace with resource string
                break;
            case 5:
                statStr = "Full"; // TODO: Replace with resource string
                break;
            default:
                statStr = "Unknown"; // TODO: Replace with resource string
                break;
            }

            switch (health) {
            case 2:
                healthStr = "Good"; // TODO: Replace with resource string
                break;
            case 3:
                healthStr = "Overheat"; // TODO: Replace with resource string
                break;
            case 4:
                healthStr = "Dead"; // TODO: Replace with resource string
                break;
            case 5:
                healthStr = "Over Voltage"; // TODO: Replace with resource
                                            // string
                break;
            case 7:
                healthStr = "Cold"; // TODO: Replace with resource string
                break;
            default:
                healthStr = "Unknown"; // TODO: Replace with resource string
                break;
            }
        }

        // Titles come from string resources run through Html.fromHtml, while the status and health
        // values are set as plain text.
        holder.first_label.setText(
                Html.fromHtml(context.getString(R.string.battery_status_label)));
        holder.second_label.setText(statStr);
        holder.third_label.setText(
                Html.fromHtml(context.getString(R.string.battery_health_label)));
        holder.fourth_label.setText(healthStr);

    }

    @Override
    public void onBatteryChange(Battery battery) {
        PageActivity context = getContext();
        // The problem rows are refreshed first, so their text and placement reflect the same
        // battery change as the redraw that follows.
        updateChargingIssueItem(context);
        updateHealthIssueItem(context);
        context.updateItemView(this);
    }

    /**
     * Builds or refreshes the charging-problem row from getPluggedStatusDescription; its id
     * appends "charge_issue_items" to the page id, e.g. page "battery" gives
     * "batterycharge_issue_items", which keeps it apart from the health row.
     */
    private void updateChargingIssueItem(DisplayableActivity context) {
        TextDescription td = getPluggedStatusDescription();
        String title = td.getTitle();
        String desc = td.getDescription();
        String searchValue = td.getSearchValue();
        String searchTitle = td.getSearchTitle();

        Battery battery = Battery.instance(context);

        // onCreate runs only when the row is first built; later calls edit the existing item's
        // title, text and search fields in place.
        if (mChargingIssueItem == null) {
            Page page = getPage();
            String id = page.getId();
            mChargingIssueItem = new StatusItem(page, id + "charge_issue_items",
                    title, desc, searchValue, searchTitle, null);
            mChargingIssueItem.onCreate(context, null);
        } else {
            mChargingIssueItem.getItem().setTitle(title);
            mChargingIssueItem.getItem().setText(desc);
            mChargingIssueItem.setSearchValue(searchValue);
            mChargingIssueItem.setSearchTitle(searchTitle);
        }

        // With a problem the row is made visible and moved before this overview item; without one
        // it is hidden and removed, so repeated calls toggle the same row rather than adding new
        // ones.
        if (battery.hasChargingProblem()) {
            log.debug("updateChargingIssueItem - has battery problem - problem type [" + battery.getChargingProblemType() + "]");
            mChargingIssueItem.setVisible(true);
            context.moveBefore(mChargingIssueItem, BatteryOverviewItem.this, true);
        } else {
            log.debug("updateChargingIssueItem - no battery problem - problem type [" + battery.getChargingProblemType() + "]");
            mChargingIssueItem.setVisible(false);
            context.remove(mChargingIssueItem, true);
        }
    }

    /**
     * Same flow as updateChargingIssueItem, driven by hasHealthProblem and getHealthDescription,
     * with the id suffix "health_issue_items".
     */
    private void updateHealthIssueItem(DisplayableActivity context) {
        TextDescription td = getHealthDescription();
        String title = td.getTitle();
        String desc = td.getDescription();
        String searchValue = td.getSearchValue();
        String searchTitle = td.getSearchTitle();

        Battery battery = Battery.instance(context);

        if (mHealthIssueItem == null) {
            Page page = getPage();
            String id = page.getId();
            mHealthIssueItem = new StatusItem(page, id + "health_issue_items",
                    title, desc, searchValue, searchTitle, null);
            mHealthIssueItem.onCreate(context, null);
        } else {
            mHealthIssueItem.getItem().setTitle(title);
            mHealthIssueItem.getItem().setText(desc);
            mHealthIssueItem.setSearchValue(searchValue);
            mHealthIssueItem.setSearchTitle(searchTitle);
        }

        boolean hasHealthProblem = battery.hasHealthProblem();
        if (hasHealthProblem) {
            log.debug("updateHealthIssueItem - has battery problem [" + hasHealthProblem + "]");
            mHealthIssueItem.setVisible(true);
            context.moveBefore(mHealthIssueItem, BatteryOverviewItem.this, true);
        } else {
            log.debug("updateHealthIssueItem - has battery problem [" + hasHealthProblem + "]");
            mHealthIssueItem.setVisible(false);
            context.remove(mHealthIssueItem, true);
        }
    }

    /**
     * Uses three resource ids from Battery: index 0 is the title, 1 the description and 2 a search
     * phrase. The phrase is wrapped in %22, the URL encoding of a double quote, and "&rows=1" is
     * appended, so "battery drain" gives "%22battery drain%22&rows=1". With a null array or fewer
     * than three ids, the TextDescription is returned with none of its fields set here.
     */
    private TextDescription getPluggedStatusDescription() {
        DisplayableActivity context = getContext();

        TextDescription td = new TextDescription();

        Battery battery = Battery.instance(context);

        int[] descResIds = battery.getPluggedResourceIds();

        if ((descResIds != null) && (descResIds.length >= 3)) {
            td.setTitle(getDescription(context, descResIds[0]));
            td.setDescription(getDescription(context, descResIds[1]));
            td.setSearchTitle("");
            td.setSearchValue(
                    "%22" + getDescription(context, descResIds[2]) + "%22&rows=1");
        }

        return td;
    }

    /**
     * Same as getPluggedStatusDescription, but reads the health resource ids instead.
     */
    private TextDescription getHealthDescription() {
        DisplayableActivity context = getContext();

        TextDescription td = new TextDescription();

        Battery battery = Battery.instance(context);

        int[] descResIds = battery.getHealthResourceIds();

        if ((descResIds != null) && (descResIds.length >= 3)) {
            td.setTitle(getDescription(context, descResIds[0]));
            td.setDescription(getDescription(context, descResIds[1]));
            td.setSearchTitle("");
            td.setSearchValue(
                    "%22" + getDescription(context, descResIds[2]) + "%22&rows=1");
        }

        return td;
    }

    /**
     * Returns the resource string, or an empty string when the context is null, the id is
     * negative, or the lookup throws; any exception is swallowed, so an unknown id gives an empty
     * title or description instead of propagating.
     */
    public String getDescription(DisplayableActivity context, int resId) {

        String description = "";

        try {
            if ((context != null) && (resId >= 0))
                description = context.getString(resId);
            else
                description = "";
        } catch (Exception e) {
            // Ignore
        }

        return description;
    }
}
