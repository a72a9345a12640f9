/*
 * Lists the content apps chosen by scheme name. The constructor fetches the list from
 * ContentAppManager once, and each row is built from the AppInfo at its position. getAppInfo gives
 * callers the typed item behind a row.
 */
package com.evdaro.zone.lib.entertainment.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.entertainment.ContentAppManager;
import com.evdaro.zone.lib.entertainment.ContentAppManager.AppInfo;
import com.evdaro.zone.sprint.dev.R;

import java.util.List;
import java.util.Set;

/**
 * One row per known content app whose scheme name is in the given set, in ContentAppManager's
 * order. Each row shows the app's image and its two text lines.
 */
public class ContentLauncherAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<AppInfo> mAppInfos;

	public ContentLauncherAdapter(Context context, Set<String> schemeNames) {
		mInflater = LayoutInflater.from(context);
		// The list is taken once here, and getCount and getView read only this list.
		mAppInfos = ContentAppManager.getInstance().getAppInfosFilterBySchemaNames(schemeNames);
	}

	@Override
	public int getCount() {
		return mAppInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return getAppInfo(position);
	}

	public AppInfo getAppInfo(int position) {
		return mAppInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, which stay valid because this adapter never changes its list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A reused row has its image and both text views set again below, so nothing from an
		// earlier app remains.
		if (row == null) {
			row = mInflater.inflate(R.layout.content_launcher_dialog_item_layout, parent, false);
		}
		AppInfo info = getAppInfo(position);
		((ImageView) row.findViewById(R.id.feature_icon)).setImageResource(info.getImageId());
		((TextView) row.findViewById(R.id.feature_title)).setText(info.getDisplayedTextLine1());
		TextView text = (TextView) row.findViewById(R.id.feature_text);
		text.setText(info.getDisplayedTextLine2());
		// The second line is empty for every known app, so it takes no room then.
		text.setVisibility(info.getDisplayedTextLine2().length() > 0 ? View.VISIBLE : View.GONE);
		return row;
	}
}
