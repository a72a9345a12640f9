/*
 * Builds the list row that shows internal storage use as a per-mille progress bar and an HTML
 * usage text. The figures come from the latest SystemResourceData, or from the initial one when
 * none has arrived yet. A private holder caches the row's views on the row's tag, so recycled rows
 * skip the lookups.
 */
package com.evdaro.zone.lib.guardian.system_resources;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.guardian.R;

class AppStorageItem extends StorageDetailsItem {
	
	protected AppStorageItem(Page page, Item item) {
		super(page, item);
	}
	
	@Override
	public int getViewType() {
		return APP_LAYOUT_ID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		PageActivity context = getContext();

		ViewHolder holder = null;
		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(APP_LAYOUT_ID, null);
			holder = new ViewHolder(row, context);
		} else {
			// A recycled row that has no holder under TAG_ID gets a new one built, which also
			// re-applies the label text and the styles.
			holder = (ViewHolder) row.getTag(TAG_ID);
			if (holder == null)
				holder = new ViewHolder(row, context);
		}

		/**
		 * Update views with information from SystemResourceData.
		 */
		SystemResourceData data = getMostRecentData();
		if(data == null)
			data = getInitialSystemResource();
		
		MemoryUtilization utilization = data.getInternalStorageUsage();

		// A max of 1000 gives steps of a tenth of a percent; invalid, missing or zero-total data
		// shows a full bar.
		holder.progress.setMax(1000);
		if ((utilization == null) || !utilization.isValid() || (utilization.getMemTotal() <= 0L)) {
			holder.progress.setProgress(1000);
		} else {
			long total = utilization.getMemTotal();
			// With a total of 1000 and 250 free, used is 750, the ratio is 0.75 and the progress
			// is 750.
			float used = (float) (total - utilization.getMemFree());
			float percentUsed = used / (float) total;
			holder.progress.setProgress((int) (1000f * percentUsed));
		}

		if (utilization != null)
			holder.text.setText(Html.fromHtml(utilization.formatMemoryUsage(context)));
		else
			holder.text.setText("");

		return row;
	}

	private static class ViewHolder {
		ProgressBar progress;
		TextView label;
		TextView text;

		ViewHolder(View row, Context context) {
			label = (TextView) row.findViewById(R.id.storage_label);
			text = (TextView) row.findViewById(R.id.used_text);
			progress = (ProgressBar) row.findViewById(R.id.progress_bar);

			label.setText(Html.fromHtml(
					context.getString(R.string.app_storage_label)));

			sLabelStyle.apply(label);
			sTextStyle.apply(text);

			// Tagged under TAG_ID so that getView can find this holder when the row is reused.
			row.setTag(TAG_ID, this);
		}
	}
}
