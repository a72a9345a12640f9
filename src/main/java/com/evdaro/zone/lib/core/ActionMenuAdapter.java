package com.evdaro.zone.lib.core;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

/**
 * Provides a consistent interface for showing the action menu of a selectable item.
 * The installed Adapter decides how the menu is shown; by default an
 * {@link ActionMenuAdapter.OptionsMenuAdapter} opens the activity's options menu.
 */
public class ActionMenuAdapter
{
	/**
	 * Process-wide. installAdapter replaces it for every later call, and installing null makes
	 * onActionMenu throw.
	 */
	private static Adapter sAdapter = new OptionsMenuAdapter(); 
	
	public static void installAdapter(Adapter adapter)
	{
		sAdapter = adapter;
	}
	
	public static void onActionMenu(Activity activity, View view, ActionMenuListener listener)
	{
		sAdapter.onActionMenu(activity, view, listener);
	}
	
	public interface ActionMenuListener
	{
		public boolean onMenuItemSelected(MenuItem item);
	}

	public interface Adapter
	{
		public void onActionMenu(Activity activity, View view, ActionMenuListener listener);
	}
	
	public static class OptionsMenuAdapter implements Adapter
	{
		@Override
		public void onActionMenu(Activity activity, View view, ActionMenuListener listener)
		{
			// The view and listener are unused. The selection arrives through the activity's own
			// onOptionsItemSelected.
			activity.openOptionsMenu();
		}
	}
}
