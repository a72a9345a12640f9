/*
 * Sets up the application once per process. It picks a popup-based action menu on two device
 * models of one manufacturer, sends logging to logcat at INFO, and starts the installer that
 * matches the platform level. It also marks local content as present, then registers every zone
 * and creates them. The base ZoneApplication.onCreate runs only after logging, the installer and
 * the feed flag are set, and the zones are created only after it.
 */
package com.evdaro.zone;

import android.app.Activity;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.evdaro.psdg.android.logging.Log4JConfigurer;
import com.evdaro.zone.lib.carrier.CarrierZone;
import com.evdaro.zone.lib.core.ActionMenuAdapter;
import com.evdaro.zone.lib.core.CoreZone;
import com.evdaro.zone.lib.core.FeedUpdateService;
import com.evdaro.zone.lib.core.ZoneApplication;
import com.evdaro.zone.lib.core.Zones;
import com.evdaro.zone.lib.entertainment.EntertainmentZone;
import com.evdaro.zone.lib.guardian.Guardian;
import com.evdaro.zone.lib.installer.gb.ZoneInstallerGB;
import com.evdaro.zone.lib.installer.ics.ZoneInstallerICS;
import com.evdaro.zone.lib.selfcare.SelfCareZone;

import org.apache.log4j.Level;

/**
 * Application class that configures logging and the installer
 * and initializes all zones.
 */
public class ZoneApp extends ZoneApplication
{

	@Override
	public void onCreate()
	{
		if ("samsung".equalsIgnoreCase(Build.MANUFACTURER) &&
			("SPH-P500".equalsIgnoreCase(Build.MODEL) || "SPH-P600".equalsIgnoreCase(Build.MODEL)))
		{
			ActionMenuAdapter.installAdapter(new PopupMenuAdapter());
		}
		Log4JConfigurer.configureLogcatOnly(this, Level.INFO, "Zone:");

		// SDK levels below 14 use the GB installer and levels 14 or above use the ICS installer;
		// for example, level 10 takes the first branch.
		if (Build.VERSION.SDK_INT < 14)
		{
			ZoneInstallerGB.initialize(this);
		}
		else
		{
			ZoneInstallerICS.initialize(this);
		}

		FeedUpdateService.setHasInitialLocalContent(true);

		// The superclass setup sits between installer and feed configuration and zone creation.
		// Moving it changes what is already configured when each of those steps runs.
		super.onCreate();

		Zones zones = new Zones();
		zones.addZone(new CoreZone());
		zones.addZone(new Guardian());
		zones.addZone(new CarrierZone());
		zones.addZone(new EntertainmentZone());
		zones.addZone(new SelfCareZone());

		//Initialize all the zones
		zones.onCreate(this);
	}

	// Shows the action menu as a popup menu on the devices checked in onCreate()
	public static class PopupMenuAdapter implements ActionMenuAdapter.Adapter
	{
		@Override
		public void onActionMenu(Activity activity,
								 View anchor,
								 ActionMenuAdapter.ActionMenuListener listener)
		{
			// Each menu request builds a new PopupMenu anchored to the given view, inflates
			// main_menu and sends clicks to the wrapped listener.
			PopupMenu popup = new PopupMenu(activity, anchor);
			popup.setOnMenuItemClickListener(new PopupMenuListenerAdapter(listener));
			popup.inflate(R.menu.main_menu);
			popup.show();
		}
	}

	public static class PopupMenuListenerAdapter implements PopupMenu.OnMenuItemClickListener
	{
		private ActionMenuAdapter.ActionMenuListener mListener;

		public PopupMenuListenerAdapter(ActionMenuAdapter.ActionMenuListener listener)
		{
			mListener = listener;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			// Without a listener, every click reports that it was not handled (false).
			boolean result = false;
			if (mListener != null)
			{
				result = mListener.onMenuItemSelected(item);
			}
			return result;
		}
	}
}
