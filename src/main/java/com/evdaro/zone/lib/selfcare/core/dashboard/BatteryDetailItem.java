/*
 * Shows a list row with the battery's technology, temperature, voltage and remaining charge, each
 * value paired with a label and, for the last three, a status icon. The item listens to the shared
 * Battery instance between onResume and onPause, and each onBatteryChange asks the hosting
 * activity to refresh this item, which leads back to getView. getView takes a fresh
 * BatterySnapshot on every call and fills a ViewHolder cached on the row view, so recycled rows
 * skip the view lookups and style setup. When no snapshot is available the row shows spinner icons
 * and "Unknown" placeholders. A nested Factory adds new instances to a page container.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.power_settings.Battery;
import com.evdaro.zone.lib.guardian.power_settings.BatteryListener;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.data.BatterySnapshot;
import com.evdaro.zone.lib.selfcare.utils.BatteryUtils;

import java.text.DecimalFormat;

import org.apache.log4j.Logger;

/**
 * 
 * UI Item for showing the battery detail view.
 * 
 * 
 */
public class BatteryDetailItem extends PageItem implements BatteryListener {

    public static final String ITEM_TYPE = "battery_detail";

    private static Logger log = Logger.getLogger(BatteryDetailItem.class);

    /**
     * Resource id used as the key for View.setTag(int, Object), under which the ViewHolder is
     * stored on the row and read back from a recycled row in getView.
     */
    private static int TAG_ID = R.string.battery_detail_view_holder;

    /**
     * Layout inflated for each new row, and also the value getViewType returns for this item.
     */
    private static int LAYOUT_ID = R.layout.battery_detail_list_item;

    /**
     * The title style goes on every label and the text style on every value, both applied once per
     * inflated row in the ViewHolder constructor.
     */
    public static TextViewStyle sTitleStyle = new TextViewStyle(
            "feature_title");

    public static TextViewStyle sTextStyle = new TextViewStyle(
            "feature_text");

    /**
     * Temperature and remaining charge keep at most one decimal, so 31.0 prints as "31" and 36.5
     * as "36.5"; voltage keeps up to three, so 4.1234 prints as "4.123".
     */
    private static DecimalFormat dfTemperature = new DecimalFormat("###.#");

    private static DecimalFormat dfVoltage = new DecimalFormat("#.###");

    private static DecimalFormat dfRemaining = new DecimalFormat("###.#");

    /**
     * Static, so the latest snapshot is shared by every instance of this item; getView overwrites
     * it before each read.
     */
    private static BatterySnapshot sBatterySnapshot = null;

    protected BatteryDetailItem(Page page, Item item) {
        super(page, item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with removeListener in onPause, so battery callbacks arrive only between resume
        // and pause.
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
        context.addToView(this);
        context.addToLifecycle(this);
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        final PageActivity context = getContext();
        ViewHolder holder;

        // A new row is inflated and gets a fresh ViewHolder, whose constructor also tags the row;
        // a recycled row that carries no holder under TAG_ID gets one built on the spot.
        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(LAYOUT_ID, null);
            holder = new ViewHolder(row);
        } else {
            holder = (ViewHolder) row.getTag(TAG_ID);
            if (holder == null) {
                holder = new ViewHolder(row);
            }
        }

        getItem();

        // Update the battery snapshot
        sBatterySnapshot = BatteryUtils.captureBatteryStatus(
                Battery.instance(context));

        // Fill in the battery details if a snapshot is available
        if (sBatterySnapshot != null) {

            // Battery technology
            holder.setTechnologyLabel("Battery Technology: ");
            // Values pass through Html.fromHtml in the holder, so any markup in the technology
            // string is rendered rather than shown literally.
            holder.setTechnologyValue(sBatterySnapshot.getTechnology());

            // Temperature: 0 = normal, 2 = problem, anything else = warning
            int tempProblemState;
            tempProblemState = sBatterySnapshot.getTemperatureProblemState();
            switch (tempProblemState) {
            case 0:
                holder.setTemperatureIcon(R.drawable.ic_temp_green);
                break;
            case 2:
                holder.setTemperatureIcon(R.drawable.ic_temp_red);
                break;

            default:
                holder.setTemperatureIcon(R.drawable.ic_temp_yellow);
                break;
            }
            // The temperature text is the formatted number plus a unit suffix, e.g. 31.0 becomes
            // "31 C".
            holder.setTemperatureValue(
                    dfTemperature.format(sBatterySnapshot.getTemperatureAsFloat())
                            + " C");
            holder.setTemperatureLabel("Temp");

            // Voltage: 0 = normal, 2 = problem, anything else = warning
            int voltageProblemState;
            voltageProblemState = sBatterySnapshot.getVoltageProblemState();
            switch (voltageProblemState) {
            case 0:
                holder.setVoltageIcon(R.drawable.ic_voltage_green);
                break;
            case 2:
                holder.setVoltageIcon(R.drawable.ic_voltage_red);
                break;

            default:
                holder.setVoltageIcon(R.drawable.ic_voltage_yellow);
                break;
            }
            // Same pattern for voltage, e.g. 4.1 becomes "4.1 V".
            holder.setVoltageValue(
                    dfVoltage.format(sBatterySnapshot.getVoltageAsFloat())
                            + " V");
            holder.setVoltageLabel("Voltage");

            // Remaining Battery Life
            String remainingLabel;
            sBatterySnapshot.getLevelProblemState();
            int status = sBatterySnapshot.getStatus();
            // The charge level drives the icon ladder below, which picks one of nine images in
            // steps of roughly 12.5 points; a charge of 50 is above 43.75 and at most 56.25,
            // giving ic_time_left_5, and anything above 93.75 gives ic_time_left_9.
            float percent = sBatterySnapshot.getPercentAsFloat();
            // Starts as the charge level itself and is replaced below only for statuses 1 and 2.
            float remainingPercent = percent;

            // The icon reflects the current charge level
            if (percent <= 6.25F)
                holder.setRemainingIcon(R.drawable.ic_time_left_1);
            else if (percent <= 18.75F)
                holder.setRemainingIcon(R.drawable.ic_time_left_2);
            else if (percent <= 31.25F)
                holder.setRemainingIcon(R.drawable.ic_time_left_3);
            else if (percent <= 43.75F)
                holder.setRemainingIcon(R.drawable.ic_time_left_4);
            else if (percent <= 56.25F)
                holder.setRemainingIcon(R.drawable.ic_time_left_5);
            else if (percent <= 68.25F)
                holder.setRemainingIcon(R.drawable.ic_time_left_6);
            else if (percent <= 81.25F)
                holder.setRemainingIcon(R.drawable.ic_time_left_7);
            else if (percent <= 93.75F)
                holder.setRemainingIcon(R.drawable.ic_time_left_8);
            else
                holder.setRemainingIcon(R.drawable.ic_time_left_9);

            // Statuses 1 and 2 show the charge still missing, so 40 percent charged shows "60 %"
            // with "Until Full"; every other status shows the charge as it is, labelled "Until
            // Empty".
            switch (status) {
            case 1:
            case 2:
                remainingPercent = 100.0F - percent;
                remainingLabel = "Until Full"; // TODO: Replace with
                                               // resource string
                break;
            default:
                remainingLabel = "Until Empty"; // TODO: Replace with
                                                // resource string
                break;
            }

            // TODO: Replace static text with resource strings
            holder.setRemainingValue(dfRemaining.format(remainingPercent) + " %");
            holder.setRemainingLabel(remainingLabel);
        } else {
            // Without a snapshot every field gets a placeholder and all three icons show a
            // spinner; the remaining label becomes "Percent" instead of a direction.
            holder.setTechnologyLabel("Battery Technology: ");
            holder.setTechnologyValue("Unavailable");
            holder.setTemperatureIcon(R.drawable.progress_spinner_40px);
            holder.setTemperatureValue("Unknown");
            holder.setTemperatureLabel("Temp");
            holder.setVoltageIcon(R.drawable.progress_spinner_40px);
            holder.setVoltageValue("Unknown");
            holder.setVoltageLabel("Voltage");
            holder.setRemainingIcon(R.drawable.progress_spinner_40px);
            holder.setRemainingValue("Unknown");
            holder.setRemainingLabel("Percent");
        }

        return row;
    }

    @Override
    public void onBatteryChange(Battery battery) {
        // The passed battery is not read; the redraw goes through getView, which captures its own
        // snapshot.
        PageActivity context = getContext();
        context.updateItemView(this);
    }

    /**
     * Holds the row's child views so getView can refill a recycled row without repeating
     * findViewById; every setter skips a view the layout did not provide, so a layout lacking one
     * of these ids still fills the rest.
     */
    private static class ViewHolder {

        TextView tech_label;
        TextView tech_value;

        ImageView temp_icon;
        TextView temp_label;
        TextView temp_value;

        ImageView volt_icon;
        TextView volt_label;
        TextView volt_value;

        ImageView rem_icon;
        TextView rem_label;
        TextView rem_value;

        ViewHolder(View row) {
            tech_label = (TextView) row
                    .findViewById(R.id.technology_label);
            tech_value = (TextView) row
                    .findViewById(R.id.technology_value);

            temp_icon = (ImageView) row
                    .findViewById(R.id.temperature_icon);
            temp_label = (TextView) row
                    .findViewById(R.id.temperature_title);
            temp_value = (TextView) row
                    .findViewById(R.id.temperature_value);

            volt_icon = (ImageView) row.findViewById(R.id.voltage_icon);
            volt_label = (TextView) row
                    .findViewById(R.id.voltage_title);
            volt_value = (TextView) row
                    .findViewById(R.id.voltage_value);

            rem_icon = (ImageView) row
                    .findViewById(R.id.remaining_icon);
            rem_label = (TextView) row
                    .findViewById(R.id.remaining_title);
            rem_value = (TextView) row
                    .findViewById(R.id.remaining_value);

            sTitleStyle.apply(tech_label);
            sTextStyle.apply(tech_value);
            sTitleStyle.apply(temp_label);
            sTextStyle.apply(temp_value);
            sTitleStyle.apply(volt_label);
            sTextStyle.apply(volt_value);
            sTitleStyle.apply(rem_label);
            sTextStyle.apply(rem_value);

            // Tagging here is what lets getView recover this holder from a recycled row.
            row.setTag(TAG_ID, this);
        }

        /**
         * Each text setter passes its string through Html.fromHtml, so markup is rendered as
         * styled text and plain strings show as written.
         */
        public void setTechnologyLabel(String techLabel) {
            if (tech_label != null)
                tech_label.setText(Html.fromHtml(techLabel));
        }

        public void setTechnologyValue(String techValue) {
            if (tech_value != null)
                tech_value.setText(Html.fromHtml(techValue));
        }

        public void setTemperatureIcon(int resId) {
            if (temp_icon != null)
                temp_icon.setImageResource(resId);
        }

        public void setTemperatureLabel(String tempLabel) {
            if (temp_label != null)
                temp_label.setText(Html.fromHtml(tempLabel));
        }

        public void setTemperatureValue(String tempValue) {
            if (temp_value != null)
                temp_value.setText(Html.fromHtml(tempValue));
        }

        public void setVoltageIcon(int resId) {
            if (volt_icon != null)
                volt_icon.setImageResource(resId);
        }

        public void setVoltageLabel(String voltLabel) {
            if (volt_label != null)
                volt_label.setText(Html.fromHtml(voltLabel));
        }

        public void setVoltageValue(String voltValue) {
            if (volt_value != null)
                volt_value.setText(Html.fromHtml(voltValue));
        }

        public void setRemainingIcon(int resId) {
            if (rem_icon != null)
                rem_icon.setImageResource(resId);
        }

        public void setRemainingLabel(String remLabel) {
            if (rem_label != null)
                rem_label.setText(Html.fromHtml(remLabel));
        }

        public void setRemainingValue(String remValue) {
            if (rem_value != null)
                rem_value.setText(Html.fromHtml(remValue));
        }

    }

    /**
     * BatteryDetailItem Factory
     */
    public static class Factory extends PageItemFactory {

        /**
         * Each call builds a new item for the given page and data item and hands it to the
         * container.
         */
        @Override
        public void createPageItem(Page page, Item item,
                PageItemContainer container, Intent intent) {

            container.addPageItem(page, item,
                    new BatteryDetailItem(page, item));
        }
    }

}
