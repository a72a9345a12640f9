/*
 * A page item that shows up to eleven subscriber phone numbers, each with a lock icon, taken from
 * the last response of a dashboard chosen by the item's template "bundle:dashboard". onCreate
 * resolves that bundle and dashboard. Only when the account is subscribed and the dashboard exists
 * does the item register as a dashboard and account listener and add itself to the activity's view
 * and lifecycle. getView binds through ViewHolder, which resolves the dashboard again from the
 * template on each bind and reads its "subscribers" array. While the item is resumed, listener
 * callbacks refresh at once; while it is paused, they set flags that onResume consumes.
 */
package com.evdaro.zone.lib.core.tpi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.ItemBackgroundViewHolder;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.AccountData;
import com.evdaro.zone.lib.core.data.BundlesData;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.SprintBundle;
import com.evdaro.zone.lib.core.style.TextViewStyle;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONArray;

public class LockedNumberListDashboardItem extends PageItem implements Dashboard.Listener, AccountData.Listener
{
	public static final String ITEM_TYPE = "locked_list_dashboard";
	public static final int MINIMUM_USAGE = 5;
	private static final String DISABLED_TAG = ":disabled";
	/**
	 * Key for View.setTag(int, Object), which stores the ViewHolder on the row so that a recycled
	 * row can give its holder back.
	 */
	private static final int TAG_ID = R.string.locked_number_list_dashboard_view_holder;
	
	private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
	private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

	private DisplayableActivity mContext = null;
	/**
	 * A cache for isInstalled: null means the check has not run yet, and after that it holds the
	 * result of the first lookup.
	 */
	private Boolean mIsInstalled = null;
	private int mLayoutId = R.layout.locked_number_list_dashboard_item;
	private String mBundleName = "";
	private String mDashboardName = "";
	private Dashboard mDashboard = null;
	/**
	 * True between onResume and onPause; the listener callbacks use it to choose between
	 * refreshing now and deferring.
	 */
	private boolean mIsActive = false;
	/**
	 * Deferred-refresh flags, set by onDashboardResponse and accountDataUpdated while paused and
	 * cleared in onResume.
	 */
	private boolean mUpdateView = false;
	private boolean mUpdateContent = false;
	
	public static class Factory extends PageItemFactory
	{
		@Override
		public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent)
		{		
			container.addPageItem(page, item, new LockedNumberListDashboardItem(page, item));
		}	
	}

	public LockedNumberListDashboardItem(Page page, Item item)
	{
		super(page, item);
	}

	@Override
	public void onCreate(DisplayableActivity activity, Bundle savedInstanceState)
	{
		super.onCreate(activity, savedInstanceState);
		mContext = activity;
		getDashboardBundle();
	}
	
	/**
	 * Splits the template on ':', so "family:locks" gives bundle "family" and dashboard "locks";
	 * any segments after the second are ignored. With fewer than two segments, or an unknown
	 * bundle, or no subscription, or no such dashboard, nothing is registered and mDashboard stays
	 * null.
	 */
	private void getDashboardBundle() {
		Item item = getItem();
		String[] values = item.getTemplate().split(":");
		if ((values != null) && (values.length >= 2)) //Safety First!
		{
			mBundleName = values[0];
			mDashboardName = values[1];
			
			AccountData accountData = AccountData.instance(mContext);
			BundlesData bundles = BundlesData.instance();
			SprintBundle bundle = bundles.getBundle(mBundleName);
			if (bundle != null)
			{
				boolean isSubscribed = bundle.isAccountSubscribed(accountData);
				if (isSubscribed) 
				{
					mDashboard = bundle.getDashboard(mDashboardName);
					if (mDashboard != null) 
					{
						// Registration happens only on this path; onDestroy removes both listeners
						// again.
						mDashboard.addListener(this);
						AccountData.addListener(this);
						mContext.addToView(this);
						mContext.addToLifecycle(this);
					}
				}
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		mIsActive = true;
		// A pending account change wins: both flags are cleared and only refreshContent runs.
		// Otherwise a pending dashboard response triggers only updateItemView for this item.
		if (mUpdateContent) {
			mUpdateView = false;
			mUpdateContent = false;
			getContext().refreshContent(true, null);
		} else if (mUpdateView) {
			mUpdateView = false;
			getContext().updateItemView(this);
		}
	}

	@Override
	public void onPause()
	{
		mIsActive = false;
		super.onPause();
	}

	@Override
	public void onDestroy() 
	{
		AccountData.removeListener(this);
		// mDashboard is null when getDashboardBundle never found a dashboard, so no dashboard
		// listener was added in that case.
		if (mDashboard != null) {
			mDashboard.removeListener(this);
		}
		super.onDestroy();
	}

	@Override
	public int getViewType()
	{
		// The layout id serves as the view type, and getView inflates this same layout for new
		// rows.
		return mLayoutId;
	}

	private boolean isInstalled()
	{
		// Resolves lazily whether a package named by the item's URI is known to PackageManager.
		if (mIsInstalled == null) 
		{
			// Set to FALSE before the lookup so that a failure is cached too; any exception, such
			// as an unknown package, leaves FALSE and the lookup is not repeated.
			mIsInstalled = Boolean.FALSE;
			try
			{
				PackageManager manager = getContext().getPackageManager();
				Item item = getItem();
				manager.getPackageInfo(item.getUri(), 0);
				mIsInstalled = Boolean.TRUE;
			}
			catch (Exception exception) {}
		}
		return mIsInstalled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		PageActivity context = getContext();

		ViewHolder holder;
		if (row == null) 
		{
			row = context.getLayoutInflater().inflate(mLayoutId, null);
			holder = new ViewHolder(row);
		} else {
			// A recycled row that carries no holder under TAG_ID gets a new one built from its
			// existing views.
			holder = (ViewHolder)row.getTag(TAG_ID);
			if (holder == null)
				holder = new ViewHolder(row);
		}
		Item item = getItem();
        holder.setIcon(item);
        holder.setTitle(item);
       	// Lock slots are bound from the dashboard resolved again from the template, not from
       	// mDashboard.
       	holder.addLocksToView(context, item);
        
        return row;
	}
	
	private static class ViewHolder extends ItemBackgroundViewHolder
	{
		private Logger log = Logger.getLogger(ViewHolder.class);
		ImageView icon;
		TextView title;
		View mLockedNumberListSubview;
		/**
		 * The two arrays are paired by index, and the length of the image array bounds every loop
		 * over them, so both must keep the same length.
		 */
		final int[] locksImageResId = { R.id.lock_img1, R.id.lock_img2, R.id.lock_img3, R.id.lock_img4, R.id.lock_img5,
										R.id.lock_img6, R.id.lock_img7, R.id.lock_img8, R.id.lock_img9, R.id.lock_img10, R.id.lock_img11 };
		final int[] locksTextResId = { R.id.lock_text1, R.id.lock_text2, R.id.lock_text3, R.id.lock_text4, R.id.lock_text5, 
									   R.id.lock_text6, R.id.lock_text7, R.id.lock_text8, R.id.lock_text9, R.id.lock_text10, R.id.lock_text11};
		ImageView imv;
		TextView phoneNumber;
		ArrayList<ImageView> mLocksArray = new ArrayList<ImageView>();
		ArrayList<TextView> mPhoneNumberArray = new ArrayList<TextView>();
		
		private ViewHolder(View row)
		{
			super(row);
			mLockedNumberListSubview = row.findViewById(R.id.locked_number_list_subview);
			icon = (ImageView)row.findViewById(R.id.feature_icon);	
			title = (TextView)row.findViewById(R.id.feature_title);
			if (title != null)
				sTitleStyle.apply(title);
			
			// Both lists are filled in slot order, and a missing text view is added as null, so
			// list index i always matches subscriber index i.
			for (int x = 0; x < locksImageResId.length; x++)
			{
				imv = (ImageView)mLockedNumberListSubview.findViewById(locksImageResId[x]);
				mLocksArray.add(imv);
				
				phoneNumber = (TextView)mLockedNumberListSubview.findViewById(locksTextResId[x]);
				if (phoneNumber != null)
					sTextStyle.apply(phoneNumber);
				mPhoneNumberArray.add(phoneNumber);
			}
			row.setTag(TAG_ID, this);
		}

		void setIcon(Item item)
		{
			if (icon != null)
			{
				Image image = item.getImage();
				if (image != null && image.getBitmap() != null) 
				{
					icon.setImageBitmap(image.getBitmap());	
				}
				else
				{
					icon.setImageResource(R.drawable.transparent);
				}
			}
		}

		void setTitle(Item item)
		{
			if (title != null)
			{
				title.setText(item.getTitle());
			}
		}

		/**
		 * Repeats the template resolution of getDashboardBundle. When any step finds nothing
		 * (bundle, subscription, dashboard, last response or "subscribers" array), no slot is
		 * touched, and a recycled row keeps the numbers and icons it showed before.
		 */
		void addLocksToView(Context context, Item item)
        {
        	String template = item.getTemplate();
			String[] values = template.split(":");
			if (values != null && values.length >= 2) //Safety First!
			{
				String mBundleName = values[0];
				String mDashboardName = values[1];
				
				AccountData accountData = AccountData.instance(context);
				BundlesData bundles = BundlesData.instance();
				SprintBundle bundle = bundles.getBundle(mBundleName);
				
				if (bundle != null)
				{
					boolean isSubscribed = bundle.isAccountSubscribed(accountData);
					if (isSubscribed) 
					{
						Dashboard dashboard = bundle.getDashboard(mDashboardName);
						if (dashboard != null) 
						{
							DashboardResponse response = dashboard.getLastResponse();
							if (response != null)
							{
								JSONArray subs = response.getData().optJSONArray("subscribers");
								if (subs != null)
								{
									// The slot count is fixed, so with count 3, slots 0 to 2 are
									// shown and slots 3 to 10 are hidden; with count 14, all
									// eleven are shown and the last three subscribers are dropped.
									int count = subs.length();
									// If you have more locks to show in dashboard than maximum we support then display only maximum locks at a time...
									for (int i = 0; i < locksImageResId.length; i++)
									{
										if ( i < count)
										{
											// The slot is made visible before its entry is parsed.
											// An entry with no "number", or one that fails to
											// parse, leaves a visible slot with its earlier text
											// and icon.
											mLocksArray.get(i).setVisibility(View.VISIBLE);
											mPhoneNumberArray.get(i).setVisibility(View.VISIBLE);
											
											try 
											{
												// Each subscriber entry carries a "number" and an optional "state"
												boolean hasNumber = subs.getJSONObject(i).has("number");
												if (hasNumber)
												{
													String number = subs.getJSONObject(i).getString("number");
													// An empty number leaves the previous text in place;
													// otherwise the number is formatted by
													// PhoneNumberUtils before display.
													if (Util.isNonEmptyString(number))
													{
														number = PhoneNumberUtils.formatNumber(number);
														mPhoneNumberArray.get(i).setText(number);
													}
													
													// The icon shows protected only when state equals
													// "locked" in any letter case, such as "LOCKED"; any
													// other state, or no state at all, shows
													// unprotected.
													boolean isState = subs.getJSONObject(i).has("state");
													if (isState)
													{
														String state = subs.getJSONObject(i).getString("state");
														
														// If the state comes as null then display the icon as ic_lock_unprotected
														if (state == null)
															mLocksArray.get(i).setImageResource(R.drawable.ic_lock_unprotected);
														else if (state.equalsIgnoreCase("locked"))
															mLocksArray.get(i).setImageResource(R.drawable.ic_lock_protected);
														else
															mLocksArray.get(i).setImageResource(R.drawable.ic_lock_unprotected);
													}
													else
														mLocksArray.get(i).setImageResource(R.drawable.ic_lock_unprotected);
												}
											}
											catch (Throwable t) 
											{
												// A failing entry is logged, and the loop goes on to
												// the next slot.
												log.error("LockedNumber List Dashboard formatting", t);
											}
										}
										else
										{
											mLocksArray.get(i).setVisibility(View.GONE);
											mPhoneNumberArray.get(i).setVisibility(View.GONE);
										}
									}
								}	        					
							}
						}
					}
			
				}
			}
		}
	}

	@Override
	public void onDashboardResponse(DashboardResponse response)
	{
		// While resumed, only this row is redrawn; while paused, the redraw waits for onResume.
		if (mIsActive) {
			getContext().updateItemView(this);			
		} else {
			mUpdateView = true;
		}
	}	
	
	@Override
	public void accountDataUpdated(AccountData data) {
		if (mIsActive) {
			// An account change asks the activity to refresh all of its content, not just this
			// row, or defers that refresh until onResume.
			getContext().refreshContent(true, null);
		} else {
			mUpdateContent = true;
		}
	}
	
	@Override
	public void updateFailed() {
		// Not implemented
		
	}
	
	@Override
	public Params createActionParams() {
		// Uses the dashboard's launch intent when one was resolved in onCreate, and the base
		// class's params otherwise.
		return (mDashboard != null) ?
			new Params(mDashboard.getLaunchIntent(getContext())) :
			super.createActionParams();
	}

}
