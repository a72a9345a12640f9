/*
 * A page item with no view of its own that asks Dashboard.update for a refresh each time it
 * resumes. It passes a throttle interval parsed from the item's template, or 5000 when the
 * template does not parse. onCreate reads the interval and registers the item with the activity's
 * lifecycle, and onResume then triggers the update.
 */
package com.evdaro.zone.lib.core.tpi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

import org.apache.log4j.Logger;

public class UpdateDashboardItem extends PageItem
{
	public static final String ITEM_TYPE = "update_dashboard";

	private Logger log = Logger.getLogger(UpdateDashboardItem.class);
	private DisplayableActivity mContext = null;
	/**
	 * Returned as the view type; together with the null from getView, the item supplies no layout
	 * and no view.
	 */
	private int mLayoutId = -1;
	private long mThrottleInterval = 5000L;
	
	public static class Factory extends PageItemFactory
	{
		@Override
		public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent)
		{		
			container.addPageItem(page, item, new UpdateDashboardItem(page, item));
		}	
	}

	public UpdateDashboardItem(Page page, Item item)
	{
		super(page, item);
	}
	
	@Override
	public void onCreate(DisplayableActivity activity, Bundle savedInstanceState)
	{
		super.onCreate(activity, savedInstanceState);
		try {
			// A template that is not a number, such as "abc", throws; the error is logged and the
			// interval keeps its default of 5000.
			mThrottleInterval = Long.parseLong(getItem().getTemplate());
		} catch (Throwable t) {
			log.error("Throttle " + getItem().getTemplate(), t);
		}
		mContext = activity;
		// Registering with the lifecycle lets the activity deliver onResume to this item.
		mContext.addToLifecycle(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Dashboard.update(mContext, mThrottleInterval, false);
	}
	
	@Override
	public int getViewType()
	{
		return mLayoutId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return null;
	}
}
