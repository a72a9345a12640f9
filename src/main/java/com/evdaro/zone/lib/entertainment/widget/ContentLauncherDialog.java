package com.evdaro.zone.lib.entertainment.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.entertainment.ContentAppManager;

import java.util.Map;

/**
 * Dialog with one row per scheme parsed from the page item's template. Picking a row reports the
 * click and then runs that scheme's Params.
 */
public class ContentLauncherDialog extends DialogFragment {
	private int mPosition = -1;
	private Map<String, Params> mParamsMap = null;
	private Context mContext = null;
	private PageItem mPageItem = null;

	private ContentLauncherDialog(Context context, PageItem pageItem,
			int position) {
		mContext = context;
		mPageItem = pageItem;
		mPosition = position;
		// Parsed once here, so the adapter rows and the click lookup read the same map keys.
		mParamsMap = ContentLauncherParamsParser.parse(mPageItem.getItem());
	}

	public static ContentLauncherDialog newInstance(Context context,
			PageItem pageItem, int position) {
		return new ContentLauncherDialog(context, pageItem, position);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final ContentLauncherAdapter adapter = new ContentLauncherAdapter(
				getActivity(), mParamsMap.keySet());

		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_DeviceDefault);
		return new AlertDialog.Builder(ctw)
				.setTitle(
						mPageItem.getItem().getTitle() + " " + "results")
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// The row's scheme name is the key back into mParamsMap, so each adapter
						// row must come from that map's key set.
						ContentAppManager.AppInfo info = adapter.getAppInfo(item);
						Params params = mParamsMap.get(info.getSchemeName());

						// The click is reported under the scheme name, at this dialog's position,
						// before the action starts.
						Item reportItem = new Item(0L, info.getSchemeName(), "feature", null, null, null, null, null, null, null, null, null, null, null);
						mPageItem.getContext().reportItemClicked(mPosition, reportItem);
						Action.instance().doAction(mContext, params);
					}
				}).create();
	}
}
