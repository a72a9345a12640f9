/*
 * Shows the menu's refresh item and routes its clicks to a RefreshListener. initializeRefresh and
 * registerOnRefreshListener may be called in either order: whichever runs second, once both the
 * menu item and the listener exist, makes the item visible and hooks its click.
 */
package com.evdaro.zone.lib.core.androidex;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.evdaro.zone.lib.core.R;

import org.apache.log4j.Logger;

public class ZoneRefreshView {

	private static Logger log = Logger.getLogger(ZoneRefreshView.class);

	protected RefreshListener mRefreshListener;
	protected MenuItem mRefreshMenu;
	protected Activity mActivity;

	public interface RefreshListener {
		public void onRefresh();
	}

	/**
	 * Reachable only while a listener is registered, because unregistering clears the item's click
	 * listener as well as hiding the item.
	 */
	private final MenuItem.OnMenuItemClickListener mRefreshItemClickListener = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			mRefreshListener.onRefresh();
			return true;
		}
	};

	public ZoneRefreshView(Activity activity) {
		mActivity = activity;

	}

	public void initializeRefresh(Menu menu) {
		// Looks up R.id.menu_refresh in the given menu; if the menu lacks that item, every later
		// show or hide step is skipped.
		mRefreshMenu = menu.findItem(R.id.menu_refresh);
		if (mRefreshListener != null) {
			addRefreshView();
		}
	}

	public void registerOnRefreshListener(RefreshListener refreshListener) {
		mRefreshListener = refreshListener;
		if (mRefreshMenu != null) {
			addRefreshView();
		}
	}

	public void unregisterOnRefreshListener() {
		mRefreshListener = null;
		removeRefreshView();
	}

	private void addRefreshView() {
		if (mRefreshMenu != null) {
			mRefreshMenu.setVisible(true);
			mRefreshMenu.setOnMenuItemClickListener(mRefreshItemClickListener);
		}
	}

	private void removeRefreshView() {
		if (mRefreshMenu != null) {
			mRefreshMenu.setVisible(false);
			mRefreshMenu.setOnMenuItemClickListener(null);
		}
	}

}
