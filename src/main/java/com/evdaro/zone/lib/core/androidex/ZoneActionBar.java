/*
 * Wraps an activity's action bar. It installs a custom view holding a title, a title logo, a home
 * logo and a notification icon, and it swaps between title text and title logo depending on
 * whether a title is given. It also inflates and handles the options menu for the settings,
 * refresh, about and preference items. When the activity has no action bar, only the title
 * TextView from the activity's own layout is kept, so the methods that touch the icons need a real
 * action bar. updateNotificationsAlert animates the notification icon while CoreZone reports
 * unviewed notifications.
 */
package com.evdaro.zone.lib.core.androidex;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.AboutActivity;
import com.evdaro.zone.lib.core.CoreZone;
import com.evdaro.zone.lib.core.DevPreference;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.SettingsActivity;
import com.evdaro.zone.lib.core.action.RefreshAction;

import org.apache.log4j.Logger;

public class ZoneActionBar {

	private Activity mActivity;
	private ActionBar mActionBar;
	private TextView mZoneTitle;
	private ImageView mHomeLogo;
	private ImageView mZoneTitleLogo;
	private ImageView mNotificationIcon;
	private LogoClickListener mLogoClickListener;
	private static Logger sLog = Logger.getLogger(ZoneActionBar.class);

	/**
	 * On a page whose theme has no action bar, the bar is the one the page draws in its layout,
	 * and only its title (R.id.actionbar_title) is handled here.
	 */
	public ZoneActionBar(Activity activity) {
		mActivity = activity;
		mActionBar = activity.getActionBar();
		if (mActionBar == null) {
			mZoneTitle = (TextView) activity.findViewById(R.id.actionbar_title);
			return;
		}
		initActionBar();

	}

	private void initActionBar() {
		mActionBar.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.action_background));
		mActionBar.setCustomView(R.layout.action_bar_customview);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mNotificationIcon = (ImageView) mActionBar.getCustomView()
				.findViewById(R.id.notify_icon);
		mZoneTitleLogo = (ImageView) mActionBar.getCustomView().findViewById(
				R.id.zone_title_logo);
		mZoneTitle = (TextView) mActionBar.getCustomView().findViewById(
				R.id.actionbar_title);
		mHomeLogo = (ImageView) mActionBar.getCustomView().findViewById(
				R.id.id_logo);
		// On devices with a permanent menu key, the title logo gets a right padding of 48 dp
		// converted to pixels; for example, density 2.0 gives 96 px. On other devices the padding
		// is cleared.
		if (ViewConfiguration.get(mActivity.getApplicationContext())
				.hasPermanentMenuKey()) {
			float scale = mActivity.getResources().getDisplayMetrics().density;
			int pixels = (int) (48 * scale);
			mZoneTitleLogo.setPadding(0, 0, pixels, 0);

		} else {
			mZoneTitleLogo.setPadding(0, 0, 0, 0);
		}

	}

	protected ActionBar getActionBar() {
		return mActionBar;
	}

	/**
	 * A false isNotificationNeeded hides the icon and drops the home logo's click handler. A true
	 * value routes home-logo clicks to listener; if listener is null, clicks then do nothing.
	 */
	public void setActionBarAttributes(String title,
			boolean isNotificationNeeded, LogoClickListener listener) {

		setActionBarTitle(title);
		if (!isNotificationNeeded) {
			disableNotificationIcon();
		} else {
			if (listener == null) {
				sLog.warn("Enabled the notification icon without listener...FIX IT");
			}
			setLogoClickListener(listener);
		}
	}

	public void setActionBarTitle(String title) {

		// Without an action bar there is no logo to swap, so only the text is set.
		if (mActionBar == null) {
			mZoneTitle.setText(title);
			return;
		}
		// A null or empty title shows the title logo and hides the text, and any other title does
		// the reverse.
		if (title == null || title.isEmpty()) {
			mZoneTitleLogo.setVisibility(View.VISIBLE);
			mZoneTitle.setVisibility(View.GONE);
		} else {
			mZoneTitle.setText(title);
			mZoneTitle.setVisibility(View.VISIBLE);
			mZoneTitleLogo.setVisibility(View.GONE);
		}
	}

	public final String getActionBarTitle() {
		return (mZoneTitle != null) ? mZoneTitle.getText().toString() : "";
	}

	public void disableNotificationIcon() {
		mNotificationIcon.setVisibility(View.INVISIBLE);
		mHomeLogo.setOnClickListener(null);
	}

	public void setLogoClickListener(final LogoClickListener listener) {
		mLogoClickListener = listener;
		// The handler reads mLogoClickListener at click time rather than the argument, so it
		// always calls the listener of the latest call.
		mHomeLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLogoClickListener != null) {
					mLogoClickListener.onActionBarLogoClick(v);
				}
			}
		});
	}

	public void onCreateOptionsMenu(Menu menu) {
		onCreateOptionsMenu(R.menu.main_menu, menu);
	}

	public void onCreateOptionsMenu(int menuResId, Menu menu) {
		MenuInflater inflater = mActivity.getMenuInflater();
		inflater.inflate(menuResId, menu);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {

		String text = mActivity.getPackageName();
		MenuItem item_pref = menu.findItem(R.id.preference);

		// The preference item is hidden only inside the package "com.evdaro.zone". The inflated
		// menu must contain R.id.preference, or item_pref is null here.
		if (text.equals("com.evdaro.zone")) {
			item_pref.setVisible(false);
		} else {
			item_pref.setVisible(true);
		}
		return true;

	}

	/**
	 * Settings forwards the current activity's extras to SettingsActivity, and settings, refresh
	 * and about all return true. The preference item opens DevPreference but, like any unknown id,
	 * returns false so the caller may handle it further.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		sLog.debug("Menu item: title=" + item.getTitle() + ", id="
				+ item.getItemId());
		int itemId = item.getItemId();
		if (itemId == R.id.settings) {
			Intent intent = new Intent(mActivity, SettingsActivity.class);
			Intent activityIntent = mActivity.getIntent();
			if (activityIntent != null) {
				Bundle extras = activityIntent.getExtras();
				if (extras != null) {
					intent.putExtras(extras);
				}
			}
			mActivity.startActivity(intent);
		} else if (itemId == R.id.refresh) {
			RefreshAction.refresh(mActivity);
		} else if (itemId == R.id.about) {
			Intent intent = new Intent(mActivity, AboutActivity.class);
			mActivity.startActivity(intent);
		} else {
			if (itemId == R.id.preference) {
				Intent intent1 = new Intent(mActivity, DevPreference.class);
				mActivity.startActivity(intent1);
			} else {
				sLog.error("Unknown menu item: title='" + item.getTitle()
						+ "', id=" + item.getItemId());
			}
			handled = false;
		}
		return handled;
	}

	public interface LogoClickListener {
		public void onActionBarLogoClick(View v);
	}

	public void updateNotificationsAlert() {
		// A positive count loads the nav_drawer_action animation and starts it, which relies on
		// that resource yielding an AnimationDrawable. A count of zero or less restores the static
		// icon. Without an action bar the icon is null and nothing changes.
		int alertCount = CoreZone.getUnviewedNotificationsCount(mActivity);

		if (alertCount > 0 && mNotificationIcon != null) {

			mNotificationIcon.setImageResource(R.anim.nav_drawer_action);
			AnimationDrawable frameAnimation = (AnimationDrawable) mNotificationIcon
					.getDrawable();
			frameAnimation.start();

		} else if (mNotificationIcon != null) {

			mNotificationIcon.setImageResource(R.drawable.action_drawer_icon);
		}
	}
}
