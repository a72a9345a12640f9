/*
 * Builds one list row per app that holds a given permission. The Factory reads the permission from
 * the item template, or from the intent's "permission" extra when the template is "bundle". It
 * asks Protection for the packages granted that permission, keeps only system or downloaded ones
 * as the template's flags ask, and adds the rows in label order. Each row shows the app's icon and
 * label and opens the system app-details screen when tapped. As a PermissionMonitor, a row stores
 * new permission results and redraws itself if it is active.
 */
package com.evdaro.zone.lib.guardian.protection;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.Util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * This item list an application for a permission
 * 
 */
public class AppsForPermissionItem extends PageItem implements View.OnClickListener, PermissionMonitor
{
	private static Logger log = Logger.getLogger(AppsForPermissionItem.class);

	public static final String ITEM_TYPE = "apps_for_permission";
	private static final int LAYOUT_ID = R.layout.appsforpermission_list_item;
	private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
	private static int TAG_ID = R.string.apps_for_permission_view_holder;

	private boolean mHasBeenDisplayed = false;
	private boolean mActive = false;

	private Protection mProtection = null;
	/**
	 * Holds the last map passed to onAppsChanged, keyed by package name.
	 */
	private Map<String, PackageInfo> mAppsForPermission = null;

	private String mAppName;
	private String mPkgName;
	private Drawable mDrawable;

	/**
	 * Constructor
	 * 
	 * @param page
	 * @param item
	 * @param data
	 */
	protected AppsForPermissionItem(Page page, Item item, Data data)
	{
		super(page, item);

		mAppName = data.mAppName;
		mPkgName = data.mPkgName;
		mDrawable = data.mDrawable;
	}

	public static class Factory extends PageItemFactory
	{
		Context mContext;
		
		public Factory(Context context)
		{
			mContext = context;
		}
		
		@Override
		public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent)
		{			
			String permission = item.getTemplate();
			boolean include_downloaded = true;
			boolean include_system = false;
			// Options follow the first ';'. For example, "android.permission.CAMERA;system" gives
			// include_downloaded=false, include_system=true and permission
			// "android.permission.CAMERA". With no ';' only downloaded apps are listed. A ';' with
			// neither flag lists nothing.
			int options_ix = permission.indexOf(';');
			if (options_ix >= 0)
			{
				include_downloaded = permission.contains(";downloaded");
				include_system = permission.contains(";system");
				permission = permission.substring(0, options_ix);
			}
			
			// If the intent has no extras, permission stays the literal "bundle".
			if ("bundle".equals(permission))
			{
				Bundle b = intent.getExtras();
				if (b != null)
				{
					permission = b.getString("permission");
				}
			}
			
			Map<String, Data> data = 
					AppsForPermissionItem.getAppsForPermission(mContext, permission, include_downloaded, include_system);
			
			try
			{
				// One clone of the item is shared by every row added here. This try catches
				// failures outside the per-row loop, such as in clone.
				addAppForPermission(container, page, item.clone(), data.values());
			}
			catch (Throwable t)
			{
				log.error("Error creating page item " + item.toString(), t);
			}
		}
		
		private void addAppForPermission(PageItemContainer container, Page page, Item item, Collection<Data> data)
		{
			for (Data d : data)
			{
				// A row that fails is logged and skipped, so the remaining apps are still added.
				try
				{
					// data comes from a TreeMap's values, so rows are added in ascending label
					// order.
					container.addPageItem(page, item, new AppsForPermissionItem(page, item, d));
				}
				catch (Throwable t)
				{
					log.error("Error creating page item " + item.toString(), t);
				}
			}
		}
	}
	
	private static TreeMap<String, Data> getAppsForPermission(Context ctx, String permission, boolean include_downloaded, boolean include_system)
	{
		PackageManager pm = ctx.getPackageManager();
		Map<String, PackageInfo> packages =
				Protection.instance(ctx).getApplicationsForPermission(permission);
		
		TreeMap<String, Data> appMap = new TreeMap<String, Data>();
		
		for (Iterator<Map.Entry<String, PackageInfo>> i = packages.entrySet().iterator(); i.hasNext(); )
		{
			Map.Entry<String, PackageInfo> e = i.next();
			PackageInfo pInfo = e.getValue();

			// Packages without application info are treated as system apps
			boolean is_system = false;
			// Updated system apps also count as system. A package with no applicationInfo counts
			// as system, so it is listed only when include_system is set.
			if (null == pInfo.applicationInfo
					|| (((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) ||
							((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)))
			{
				is_system = true;
			}
		      
			if ((!is_system && include_downloaded)
					|| (is_system && include_system))
			{
				// Without applicationInfo, the package name stands in for the label and the
				// default activity icon for the icon.
				String appName = (null == pInfo.applicationInfo) ? e.getKey() : pInfo.applicationInfo.loadLabel(pm).toString();
				String pckgName = e.getKey();
				Drawable drawable = (null == pInfo.applicationInfo) ? pm.getDefaultActivityIcon() : pInfo.applicationInfo.loadIcon(pm);
				log.debug("pacakge name:" + e.getKey());
				log.debug("app name:" + appName);
				log.debug("drawable.intrinsic width:" + drawable.getIntrinsicWidth());
				final Data d = new Data(drawable, appName, pckgName);
				// The map is keyed by label, so two apps with the same label leave only the later
				// one.
				appMap.put(appName, d);
			}
		}
		
		return appMap;
	}
	
	private static class Data
	{
		Drawable mDrawable;
		String mAppName;
		String mPkgName;
		
		Data(Drawable icon, String appName, String pkgName)
		{
			mDrawable = icon;
			mAppName = appName;
			mPkgName = pkgName;
		}
	}

	@Override
	public int getViewType()
	{
		return LAYOUT_ID;
	}

	/**
	 * Called when the item is created.
	 */
	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState)
	{
		super.onCreate(context, savedInstanceState);
		// Registers this item with the activity's displayed view.
		context.addToView(this);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		Context context = getContext();
		String pkgName = mPkgName;
		final int apiLevel = Build.VERSION.SDK_INT;
		final Intent intent = new Intent();
		// Up to Froyo, the legacy InstalledAppDetails activity is started directly. Its package
		// extra is "pkg" on Froyo and "com.android.settings.ApplicationPkgName" before it. Later
		// levels use ACTION_APPLICATION_DETAILS_SETTINGS with a "package:" URI.
		if (apiLevel <= Build.VERSION_CODES.FROYO) {
			try {
				final String PKG_COLUMN = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
		        intent.setAction(Intent.ACTION_VIEW);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.setClassName("com.android.settings",
		                            "com.android.settings.InstalledAppDetails");
		        intent.putExtra(PKG_COLUMN, pkgName);
		        context.startActivity(intent);
	        } catch (Exception e) {
	        	log.error("Activity not found: " + e + "where Android API level=" + apiLevel);
	        	Util.showMessageDialog(context, "Error", "Access Denied").show();
	        }
	    } else {
	    	try {
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		        intent.setData(Uri.parse("package:" + pkgName));
		        context.startActivity(intent);
	        } catch (Exception e) {
	        	log.error("Activity not found: " + e + "where Android API level=" + apiLevel);
	        	Util.showMessageDialog(context, "Error", "Access Denied").show();
	        }
	    }
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		View row = convertView;
		PageActivity context = getContext();

		// A new row is inflated only when there is no recycled view. Otherwise the holder is read
		// from its tag under TAG_ID, or built if the recycled row has none.
		if (row == null)
		{
			row = context.getLayoutInflater().inflate(LAYOUT_ID, null);
			holder = new ViewHolder(row);
		}
		else
		{
			holder = (ViewHolder) row.getTag(TAG_ID);
			if (holder == null)
			{
				holder = new ViewHolder(row);
			}
		}
		// Recycled rows may have served another item, so the listener, label and icon are set
		// again on every bind.
		row.setOnClickListener(this);
		
		holder.appName.setText(mAppName);
		holder.appIcon.setImageDrawable(mDrawable);
		
		return row;
	}
	
	static class ViewHolder
	{
		TextView appName;
		ImageView appIcon;

		/**
		 * The text style is applied once, when the holder is created. The holder then tags the row
		 * so later binds can reuse it.
		 */
		ViewHolder(View row)
		{
			appName = (TextView) row.findViewById(R.id.app_name);
			appIcon = (ImageView) row.findViewById(R.id.app_icon);
			sTextStyle.apply(appName);

			row.setTag(TAG_ID, this);
		}
	}

	@Override
	public void onAppsChanged(String permission, Map<String, PackageInfo> applicationInfo)
	{
		mAppsForPermission = applicationInfo;

		// The new map is always stored, but the row is redrawn only while mActive is true.
		if (mActive)
		{
			getContext().updateItemView(this);
		}
	}
}
