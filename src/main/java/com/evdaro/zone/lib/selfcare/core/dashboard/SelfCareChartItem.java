/*
 * Abstract base for dashboard rows that hold achartengine charts, and the factory that picks the
 * concrete chart item from the item's template name. getView clears the row's chart container and
 * appends whatever the subclass returns from getPieChart and getCubicChart, skipping nulls, so a
 * subclass can supply one chart, both or none. drawPieChart builds a storage usage pie from the
 * most recent SystemResources sample, giving each slice a random color from getColor. mGen is
 * created in onCreate, so getColor must not run before it.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.guardian.data.FilesystemInfo;
import com.evdaro.zone.lib.guardian.system_resources.FilesystemMounts;
import com.evdaro.zone.lib.guardian.system_resources.FilesystemUtilization;
import com.evdaro.zone.lib.guardian.system_resources.SystemResourceData;
import com.evdaro.zone.lib.guardian.system_resources.SystemResources;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.art.GraphicalViewFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.achartengine.GraphicalView;
import org.apache.log4j.Logger;

public abstract class SelfCareChartItem extends PageItem {
    private static Logger log = Logger.getLogger(SelfCareChartItem.class);

    public static final String ITEM_TYPE = "selfcare_chart";
    private static int LAYOUT_ID = R.layout.selfcare_chart_item;
    private static int TAG_ID = R.string.resources_summary_view_holder;

    /**
     * Random source for slice colors; it stays null until onCreate runs.
     */
    public Random mGen;

    protected SelfCareChartItem(Page page, Item item) {
        super(page, item);
    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);
        mGen = new Random();
        context.addToView(this);
        context.addToLifecycle(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View row = convertView;
        PageActivity context = getContext();
        Item item = getItem();

        if (row == null) {
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // parameters without adding it to the parent.
            row = context.getLayoutInflater().inflate(LAYOUT_ID, parent, false);
            holder = new ViewHolder(row);
        } else {
            holder = (ViewHolder) row.getTag(TAG_ID);
            if (holder == null) {
                holder = new ViewHolder(row);
            }
        }

        // A recycled row still holds the previous bind's charts; without clearing them, each bind
        // would append more.
        holder.chartLayout.removeAllViews();

        GraphicalView pieChart = getPieChart(item);
        // A null chart is skipped, so a subclass can leave out either chart by returning null.
        if (pieChart != null) {
            holder.chartLayout.addView(pieChart);
        }

        GraphicalView cubicChart = getCubicChart(item);
        if (cubicChart != null) {
            holder.chartLayout.addView(cubicChart);
        }

        return row;
    }

    /**
     * Builds one slice for internal storage, then either one slice per auxiliary filesystem or a
     * single external storage slice, using each usage percentage as the slice value.
     */
    private GraphicalView drawPieChart(Item item) {
        PageActivity context = getContext();
        List<String> labels = new ArrayList<String>();
        List<Double> dataSet = new ArrayList<Double>();

        SystemResources mSystemResources = SystemResources.instance(context);
        SystemResourceData data = mSystemResources.getMostRecentData();
        // With no sample yet, the placeholder usage from getInvalidInternalStorageUsage keeps the
        // first slice present.
        FilesystemUtilization utilization = data != null ? data.getInternalStorageUsage() : SystemResourceData.getInvalidInternalStorageUsage();

        log.debug("APP STORAGE USED:" + utilization.getPctMemUsed());
        dataSet.add((double) utilization.getPctMemUsed());
        labels.add(context.getString(R.string.app_storage_label));

        FilesystemUtilization[] filesystems = data != null ? data.getAuxillaryStorageUsages() : null;

        // Auxiliary filesystems are used only if the array is non-empty and mount points were
        // detected. Example: two auxiliary filesystems give three slices; otherwise there are two,
        // internal plus external.
        if (filesystems != null && filesystems.length > 0 && FilesystemMounts.instance().areMountPointsDetected()) {
            for (FilesystemUtilization auxUtilization : filesystems) {
                FilesystemInfo info = auxUtilization.getInfo();
                // A filesystem with no info is labeled with the media_storage string.
                String filesystemName = info != null ? info.getName() : context.getString(R.string.media_storage);
                labels.add(filesystemName);
                dataSet.add((double) auxUtilization.getPctMemUsed());
                log.debug(filesystemName + ":" + auxUtilization.getPctMemUsed());
            }
        } else {
            String filesystemName = context.getString(R.string.media_storage);
            FilesystemUtilization externalUtilization = data != null ? data.getExternalStorageUsage() : SystemResourceData
                    .getInvalidExternalStorageUsage();
            dataSet.add((double) externalUtilization.getPctMemUsed());
            labels.add(filesystemName);
            log.debug("APP STORAGE USED:" + externalUtilization.getPctMemUsed());
        }

        // The three arrays are index-aligned: slice x gets colors[x], values[x] and text[x].
        int size = dataSet.size();
        int[] colors = new int[size];
        String[] text = new String[size];
        double[] values = new double[size];

        for (int x = 0; x < size; x++) {
            colors[x] = getColor();
            values[x] = dataSet.get(x);
            text[x] = labels.get(x);
        }

        GraphicalViewFactory pieChart = new GraphicalViewFactory();
        GraphicalView view = pieChart.getPieChart(context, text, values, colors);
        return view;
    }

    protected int getColor() {
        // Builds an opaque ARGB color from three bytes; example: draws of 18, 52 and 86 give
        // 0xff000000 + 0x120000 + 0x3400 + 0x56 = 0xff123456. Each draw is below 256, so no term
        // carries into its neighbour's byte.
        int color = 0xff000000 + 0x10000 * mGen.nextInt(256) + 0x100 * mGen.nextInt(256) + mGen.nextInt(256);
        return color;
    }

    /**
     * Subclass hooks called on each bind; returning null leaves that chart out of the row.
     */
    protected abstract GraphicalView getCubicChart(Item item);

    protected abstract GraphicalView getPieChart(Item item);

    private static class ViewHolder {
        LinearLayout chartLayout;

        ViewHolder(View row) {
            chartLayout = (LinearLayout) row.findViewById(R.id.selfcare_chart);
        }
    }

    /**
     * Maps the template app_piechart to AppStoragePieChartItem and battery_chart_template to
     * BatteryCubicChartItem; any other template adds no item to the container.
     */
    public static class Factory extends PageItemFactory {

        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {

            String template = item.getTemplate();

            if ("app_piechart".equals(template)) {
                container.addPageItem(page, item, new AppStoragePieChartItem(page, item));
            } else if ("battery_chart_template".equals(template)) {
                container.addPageItem(page, item, new BatteryCubicChartItem(page, item));
            }
        }
    }
}
