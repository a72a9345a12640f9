package com.evdaro.zone.lib.guardian.mydevice;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.ItemBackgroundViewHolder;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.data.FilesystemInfo;
import com.evdaro.zone.lib.guardian.system_resources.FilesystemMounts;
import com.evdaro.zone.lib.guardian.system_resources.FilesystemUtilization;
import com.evdaro.zone.lib.guardian.system_resources.SystemResourceData;
import com.evdaro.zone.lib.guardian.system_resources.SystemResourceListener;
import com.evdaro.zone.lib.guardian.system_resources.SystemResources;

import java.text.DecimalFormat;

import org.apache.log4j.Logger;

/**
 * This class displays CPU and Memory usage on the My Device page.
 *
 */
public class ResourcesSummaryItem extends MyDeviceItem implements SystemResourceListener {

	/**
	 * Static flags: every instance writes them in getView, so they hold the result of the most
	 * recently bound item.
	 */
	private final Logger log = Logger.getLogger(ResourcesSummaryItem.class);

	/**
	 * This is the type identifier for this class.
	 */
	public final static String TEMPLATE_TYPE = "resources";

	public static boolean isMemoryProblem = false;
	public static boolean isAppStorageProblem = false;
	
	public static int LAYOUT_ID = R.layout.my_device_resources_item;

	private static int TAG_ID = R.string.resources_summary_view_holder;

	/**
	 * Up to two fraction digits with no trailing zeros, so 42.0 prints as "42" and 7.5 as "7.5".
	 */
	private static DecimalFormat df = new DecimalFormat("###.##");	
	
	private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
	private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
	private static TextViewStyle sLabelStyle = new TextViewStyle("my_device_label");
	
	private SystemResources mSystemResources = null;
		
	/**
	 * Percent used above which a volume is flagged. The test is a strict '>', so exactly 80% is
	 * not a problem.
	 */
	private float mThreshold = 80;
	private boolean mDisplayed = false;
	private boolean mShowTitle = true;
	
	/**
	 * Set this to false to not display status icon indicating
	 * whether the resource is running low (i.e. above 80%).
	 */
	public boolean mShowStatusIcon = true;
	
	/**
	 * Creates a new ResourcesSummaryItem object for a given Page and Item.
	 *
	 * @param page
	 * @param item
	 */
	protected ResourcesSummaryItem(Page page, Item item) {
		super(page, item);
	}

	/**
	 * Creates a new ResourcesSummaryItem object for a given Page and Item.
	 *
	 * @param page
	 * @param item
	 * @param showTitle 
	 */
	protected ResourcesSummaryItem(Page page, Item item, boolean showTitle) {
		super(page, item);
		mShowTitle = showTitle;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.evdaro.zone.lib.core.PageItem#onCreate(com.evdaro.zone.lib.core.DisplayableActivity,
	 *      android.os.Bundle)
	 */
	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);

		// Later lifecycle calls use this instance, so onCreate must run before onResume or
		// onPause.
		mSystemResources = SystemResources.instance(context);

		// Register for lifecycle callbacks.
		context.addToLifecycle(this);
	}

	/* (non-Javadoc)
	 * @see com.evdaro.zone.lib.core.PageItem#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// The listener is registered only between onResume and onPause, so data updates redraw the
		// item only while the page is in the foreground.
		mSystemResources.addListener(this);
		
		// Update item.
		if (mDisplayed) {
			getContext().updateItemView(this);
		}
		
		// Set flag so that we won't call on initialization of view.
		mDisplayed = true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.evdaro.zone.lib.core.PageItem#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();

		mSystemResources.removeListener(this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.evdaro.zone.lib.core.PageItem#getViewType()
	 */
	@Override
	public int getViewType() {
		return LAYOUT_ID;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.evdaro.zone.lib.core.PageItem#getView(int,
	 *      android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		Item item = getItem();
		PageActivity context = getContext();

		ViewHolder holder = null;

		// check if a view can be recycled
		if (row == null) {
			row = context.getLayoutInflater().inflate(LAYOUT_ID, null);
			holder = new ViewHolder(row, context);
		}
		else {
			// A recycled row may come from another item type and carry no holder under TAG_ID; in
			// that case a new one is built over it.
			holder = (ViewHolder) row.getTag(TAG_ID);
			if (holder == null) {
				holder = new ViewHolder(row, context);
			}
		}

		holder.setDisabled(getItem());
		
		if (mShowTitle) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(Html.fromHtml(getTitle(item)));
		}
		else {
			holder.title.setVisibility(View.GONE);
		}

		holder.icon.setImageResource(R.drawable.ic_resources_default);
		
		// Set visibility of status icon
		if (!mShowStatusIcon) {
			holder.statusIcon.setVisibility(View.GONE);
		}

		// Set CPU status
		holder.cpu_status.setText(Html.fromHtml(getCPUUsage()));
		
		// Set Memory status
		
		// App Storage
		SystemResourceData srd = mSystemResources.getMostRecentData();
		FilesystemUtilization appUsage;
		// No sample has arrived yet; the invalid placeholder keeps formatMemoryUsage and
		// getPctMemUsed callable.
		if (srd != null) {
			appUsage = srd.getInternalStorageUsage();
		}
		else {
			appUsage = SystemResourceData.getInvalidInternalStorageUsage();
		}
		holder.app_storage_detail.setText(Html.fromHtml(appUsage.formatMemoryUsage(context)));
		
		FilesystemUtilization[] auxMediaUsage;
		
		// Set to true if App Storage needs attention.
		isAppStorageProblem = appUsage.getPctMemUsed() > mThreshold;  
		
		// Get aux data.
		if (srd != null) {
			auxMediaUsage = srd.getAuxillaryStorageUsages();
		}
		else {
			auxMediaUsage = null;
		}
		
		// Falls back to the single external storage row when there are no auxiliary volumes or
		// mount points were not detected. Slots 1 and 2 are then hidden.
		if ((auxMediaUsage == null) || (auxMediaUsage.length <= 0) || 
			(!FilesystemMounts.instance().areMountPointsDetected()))
		{
			FilesystemUtilization mediaUsage;
			
			if (srd != null) {
				mediaUsage = srd.getExternalStorageUsage();
			}
			else {
				mediaUsage = SystemResourceData.getInvalidExternalStorageUsage();
			}
			
			// Display External Storage.
			holder.media_storage_label[0].setText(Html.fromHtml(
					context.getString(R.string.media_storage_label)));
			holder.media_storage_detail[0].setText(Html.fromHtml(
					mediaUsage.formatMemoryUsage(context)));
			
			// Need attention?
			boolean exStorageProblem = mediaUsage.getPctMemUsed() > mThreshold;
			
			// Set flag if either App Storage of External Storage has a problem.
			if (exStorageProblem || isAppStorageProblem) {
				isMemoryProblem = true;
				holder.statusIcon.setImageResource(R.drawable.sym_warning);
			}
			else {
				isMemoryProblem = false;
				holder.statusIcon.setImageResource(R.drawable.sym_connected);
			}
			
			// Hide other aux disks.
			holder.media_storage_label[1].setVisibility(View.GONE);
			holder.media_storage_detail[1].setVisibility(View.GONE);

			holder.media_storage_label[2].setVisibility(View.GONE);
			holder.media_storage_detail[2].setVisibility(View.GONE);
		}					
		else {
			// Display Aux Storage
			int index = 0;
			FilesystemUtilization mediaUsage;
			// index always equals i in this loop; each volume fills the holder slot of the same
			// position, and volumes past the holder's slots are not shown.
			boolean[] exStorageProblem = new boolean[auxMediaUsage.length];
			
			for (int i = 0, count = Math.min(auxMediaUsage.length, holder.media_storage_label.length); i < count; i++) {
				mediaUsage = auxMediaUsage[i];
				
				String auxLabel;
				holder.media_storage_label[index].setVisibility(View.VISIBLE);
				holder.media_storage_detail[index].setVisibility(View.VISIBLE);
				
				FilesystemInfo auxFSInfo = mediaUsage.getInfo();

				// A volume without filesystem info gets the generic media label instead of a named
				// one.
				if (auxFSInfo != null) {
					auxLabel = context.getString(
							R.string.media_storage_template, 
							auxFSInfo.getName());
				}
				else {
					auxLabel = context.getString(
							R.string.media_storage_label);
				}
				
				holder.media_storage_label[index].setText(
								Html.fromHtml(auxLabel));
				holder.media_storage_detail[index].setText(
								Html.fromHtml(mediaUsage.formatMemoryUsage(context)));
				
				// Need attention?
				if (mediaUsage.getPctMemUsed() > mThreshold) {
					exStorageProblem[index] = true;
				}
				else {
					// A volume under the threshold resets the status to OK. The loop below
					// overrides it with a warning if any volume, or app storage, is over.
					exStorageProblem[index] = false;
					// All is ok.
					isMemoryProblem = false;
					holder.statusIcon.setImageResource(R.drawable.sym_connected);	
				}
				index++;
			}
			
			// Now check if we have any problems.
			for (int i = 0, count = exStorageProblem.length; i < count; i++) {
				// Set flag if either App Storage or External Storage has a problem.
				if (exStorageProblem[i] || isAppStorageProblem) {
					isMemoryProblem = true;
					holder.statusIcon.setImageResource(R.drawable.sym_warning);
					break;
				}	
			}
			
			// Hide other aux disks.
			for (int i = index; i < holder.media_storage_label.length; i++) {
				holder.media_storage_label[i].setVisibility(View.GONE);
				holder.media_storage_detail[i].setVisibility(View.GONE);
			}
		}
		
		return row;
	}

	/**
	 * Retrieve the current CPU usage as a formatted string.
	 *
	 * @return
	 */
	private String getCPUUsage() {
		Context context = getContext();
		StringBuilder result = new StringBuilder();
		
		SystemResourceData srd = mSystemResources.getMostRecentData();
		
		// Shown when no sample has arrived yet.
		String cpu = context.getString(R.string.not_available);
		
		if (srd != null)
		{
			float cpu2 = srd.getCpuUsage();
			// For example, a usage of 12.5 becomes "12.5%".
			cpu = new StringBuilder(String.valueOf(df.format(cpu2)))
				.append("%").toString();
		}
		
		result.append(formatStatusString(context, R.string.cpu_label, cpu));

		return result.toString();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.evdaro.zone.lib.guardian.system_resources.SystemResourceListener#onNewSystemResourceData(com.evdaro.zone.lib.guardian.system_resources.SystemResourceData)
	 */
	public void onNewSystemResourceData(SystemResourceData resources) {
		log.debug("onNewSystemResourceData()");
		// Redraws only this item; getView reads the data again through getMostRecentData rather
		// than using the argument.
		getContext().updateItemView(this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.evdaro.zone.lib.guardian.mydevice.MyDeviceItem#getIconResource(com
	 * .sprint.zone.lib.core.data.Item)
	 */
	protected int getIconResource(Item item) {
		return R.drawable.ic_resources_default;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.evdaro.zone.lib.guardian.mydevice.MyDeviceItem#getStatusLine(com
	 * .sprint.zone.lib.core.data.Item)
	 */
	protected String getStatusLine(Item item) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.evdaro.zone.lib.guardian.mydevice.MyDeviceItem#getStatusLineIndicator
	 * (com.evdaro.zone.lib.core.data.Item)
	 */
	protected int getStatusLineIndicator(Item item) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.evdaro.zone.lib.guardian.mydevice.MyDeviceItem#getIconIndicator
	 * (com.evdaro.zone.lib.core.data.Item)
	 */
	protected int getIconIndicator(Item item) {
		return 0;
	}

	/**
	 * ViewHolder for this item.
	 */
	private static class ViewHolder extends ItemBackgroundViewHolder {		
		TextView title;
		TextView cpu_status;
		TextView app_storage_label;
		TextView app_storage_detail;
		TextView media_storage_label[];
		TextView media_storage_detail[];
		ImageView icon;
		ImageView statusIcon;

		ViewHolder(View row, Context context) {
			super(row);

			title = (TextView) row.findViewById(R.id.item_title);			
			cpu_status = (TextView) row
					.findViewById(R.id.cpu_status_line);
			app_storage_label = (TextView)  row
					.findViewById(R.id.app_storage_label);
			app_storage_detail = (TextView) row
					.findViewById(R.id.app_storage_detail);
			
			// Three fixed slots that match the label1..3 and detail1..3 views in the layout;
			// getView hides the slots it does not use.
			media_storage_label = new TextView[3];
			media_storage_detail = new TextView[3];
			
			media_storage_label[0] = (TextView) row
					.findViewById(R.id.media_storage_label1);
			media_storage_detail[0] = (TextView) row
					.findViewById(R.id.media_storage_detail1);
			media_storage_label[1] = (TextView) row
					.findViewById(R.id.media_storage_label2);
			media_storage_detail[1] = (TextView) row
					.findViewById(R.id.media_storage_detail2);
			media_storage_label[2] = (TextView) row
					.findViewById(R.id.media_storage_label3);
			media_storage_detail[2] = (TextView) row
					.findViewById(R.id.media_storage_detail3);
			
			icon = (ImageView) row.findViewById(R.id.summary_icon);
			statusIcon = (ImageView) row.findViewById(R.id.resource_status_icon);

			// Styles and the constant label are applied once per holder, not on every bind.
			sTitleStyle.apply(title);
			
			// Set constant labels.			
			app_storage_label.setText(Html.fromHtml(
					context.getString(R.string.app_storage_label)));
			
			// Apply style.
			sLabelStyle.apply(app_storage_label);
			sLabelStyle.apply(media_storage_label[0]);
			sLabelStyle.apply(media_storage_label[1]);
			sLabelStyle.apply(media_storage_label[2]);
			
			sTextStyle.apply(cpu_status);
			sTextStyle.apply(app_storage_detail);
			sTextStyle.apply(media_storage_detail[0]);
			sTextStyle.apply(media_storage_detail[1]);
			sTextStyle.apply(media_storage_detail[2]);

			// Stored under TAG_ID so getView can find and reuse this holder when the row is
			// recycled.
			row.setTag(TAG_ID, this);
		}
	}
}
