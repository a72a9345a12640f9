/*
 * Shows a list dialog of the content apps that can open one page item, and launches the app the
 * user picks. newInstance stores the item's title and template and the list position in the
 * fragment arguments. onCreate rebuilds a minimal Item from them and parses the template into a
 * map from scheme name to Params; onCreateDialog turns that map into list entries. A click reports
 * the choice to the hosting activity at the stored position, then runs the chosen scheme's action.
 */
package com.evdaro.zone.lib.entertainment.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.entertainment.ContentAppManager;

import java.util.Map;

public class ContentLauncherDialog extends DialogFragment {
	/**
	 * Stays -1 only until onCreate copies the position from the arguments.
	 */
	private int mPosition = -1;
	/**
	 * Keyed by scheme name; each value carries that scheme's action and URI.
	 */
	private Map<String, Params> mParamsMap = null;
	private Item mItem = null;

	/**
	 * The fragment manager re-creates the dialog with this constructor, then hands it the
	 * arguments that newInstance set.
	 */
	public ContentLauncherDialog() {
	}

	public static ContentLauncherDialog newInstance(Context context,
			PageItem pageItem, int position) {
		ContentLauncherDialog dialog = new ContentLauncherDialog();
		Bundle args = new Bundle();
		// The title and template are all the dialog reads, so only they go into the arguments and
		// survive re-creation.
		args.putString("title", pageItem.getItem().getTitle());
		args.putString("template", pageItem.getItem().getTemplate());
		args.putInt("position", position);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every other field is null because the parser and the title read only the template and
		// the title.
		mItem = new Item(null, null, getArguments().getString("template"), getArguments().getString("title"),
				null, null, null, null, null, null, null, null, null);
		mPosition = getArguments().getInt("position");
		// For example, template "x-spotify:=u1!x-pandora:=u2" yields keys x-spotify and x-pandora,
		// with actions spotify and pandora.
		mParamsMap = ContentLauncherParamsParser.parse(mItem);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Entries follow the HashMap's key order, not the order in the template.
		final ContentLauncherAdapter adapter = new ContentLauncherAdapter(
				getActivity(), mParamsMap.keySet());

		// The wrapper applies the device default theme to the dialog whatever the activity's theme
		// is.
		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_DeviceDefault);
		return new AlertDialog.Builder(ctw)
				.setTitle(
						mItem.getTitle() + " " + "results")
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						ContentAppManager.AppInfo info = adapter.getAppInfo(item);
						// The adapter's scheme name must match a map key for the lookup to find
						// Params.
						Params params = mParamsMap.get(info.getSchemeName());

						Item reportItem = new Item(0L, info.getSchemeName(), "feature", null, null, null, null, null, null, null, null, null, null, null);
						((DisplayableActivity) getActivity()).reportItemClicked(mPosition, reportItem);
						Action.instance().doAction(getActivity(), params);
					}
				}).create();
	}
}
