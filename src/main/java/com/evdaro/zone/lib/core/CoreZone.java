/*
 * Entry points for the core zone. At boot it only schedules update checks; onCreate fills the
 * static registries that map feed type names to loaders, page item factories, page activities,
 * action handlers and parsers. Content is cached in a static field, loaded lazily from ContentDB
 * under a database lock. When the database holds nothing, one feed update is requested.
 * sUpdateRequested is shared by getContent, setContent, clearData and noteUpdateFinished so that
 * only one such request is outstanding.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;

import com.evdaro.psdg.android.appupdater.AppUpdaterService;
import com.evdaro.psdg.android.commons.PrivacyStatement;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.PageIntentFactory;
import com.evdaro.zone.lib.core.action.RefreshAction;
import com.evdaro.zone.lib.core.data.AccountData;
import com.evdaro.zone.lib.core.data.BrandData;
import com.evdaro.zone.lib.core.data.BundlesData;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.ContentDB;
import com.evdaro.zone.lib.core.data.Notification;
import com.evdaro.zone.lib.core.tpi.BundleInstaller;
import com.evdaro.zone.lib.core.tpi.ListDashboardItem;
import com.evdaro.zone.lib.core.tpi.LockedNumberListDashboardItem;
import com.evdaro.zone.lib.core.tpi.NumberListDashboardItem;
import com.evdaro.zone.lib.core.tpi.UpdateDashboardItem;

import java.io.File;

import org.apache.log4j.Logger;

public class CoreZone implements Zone {
	public final static String TYPE_CORE = "core";
	
	public static final boolean DEBUG2 = false;
	
	private static Logger log = Logger.getLogger(CoreZone.class);
	/**
	 * Process-wide cache shared by all instances; every access goes through synchronized static
	 * methods or the zone callbacks.
	 */
	private static Content sContent = null;
	/**
	 * True while a feed update started by getContent is pending, or after clearData; it stops
	 * getContent from starting another update.
	 */
	private static boolean sUpdateRequested = false;
	
	/**
	 * Only schedules the feed update and the app-update check at boot; it loads no content here.
	 */
	public void onBoot(Context context, Intent intent) {
		FeedUpdateService.scheduleUpdate(context, false);
		AppUpdaterService.scheduleUpdate(context, false);
	}

	/**
	 * Type names registered here are the keys feed data is resolved by. "header" and
	 * "bundle_header" share one factory, so both render as the same item type.
	 */
	public void onCreate(Context context) {
		// Configure the refresh handler
		RefreshAction.addRefreshHandler(new FeedUpdateService.RefreshHandler());
		BrandData.initialize(context, false);
		BundlesData.initialize(context, false);
		
		// Set up the privacy statement.
		PrivacyStatement.initialize(context, false);

		BundleInstaller.initialize(context);
		
		// PageItem types defined by the core.
		CoreZoneParser.addJsonLoader("brand_data", new BrandData.Loader());
		CoreZoneParser.addJsonLoader(BundlesData.JSON_LOADER_TYPE, new BundlesData.Loader());
		PageItemFactory.addType("feature", new FeatureItem.Factory());
		PageItemFactory.addType("header", new HeaderItem.Factory());
		PageItemFactory.addType("bundle_header", new HeaderItem.Factory());
		PageItemFactory.addType("tile", new StandardTileItem.Factory());
		PageItemFactory.addType("bundle_signup", new BundleSignupItem.Factory());
		PageItemFactory.addType("bundle_promo", new BundlePromoItem.Factory());
		PageItemFactory.addType("supported_devices", new SupportedDevicesItem.Factory());

		// Dashboard PageItem types.
		PageItemFactory.addType("number_list_dashboard", new NumberListDashboardItem.Factory());
		PageItemFactory.addType("update_dashboard", new UpdateDashboardItem.Factory());
		PageItemFactory.addType("locked_list_dashboard", new LockedNumberListDashboardItem.Factory());
		PageItemFactory.addType("dashboard_list", new ListDashboardItem.Factory());

		// Install the default page classes
		PageIntentFactory pageIntentFactory = new PageIntentFactory();
		// "item_list" is registered before it is made the default page type.
		pageIntentFactory.addPageType("item_list", ListPageActivity.class);
		pageIntentFactory.setDefaultPageType("item_list");
		pageIntentFactory.addPageType("tiled", TiledPageActivity.class);
		pageIntentFactory.addPageType("page_scroll_view", ScrollViewPageActivity.class);

		// Add the page intent factory and common activity intents to the action registry.
		Action.install(pageIntentFactory, WebviewActivity.class,
				NotificationsPageActivity.class);
		
		// Install a "null" action type.
		Action.instance().installActionHandler("null", new Action.NullActionHandler());
		
		// Create a default zone parser
		ZoneParser.registerZoneParser(TYPE_CORE, new CoreZoneParser.Factory());
		
		SettingsActivity.addSettingsResource(R.xml.core_zone_preferences);
	}

	/**
	 * Loads account data first, then warms the content cache, so later getContent() calls without
	 * a context find content already loaded.
	 */
	public void onLaunch(Context context) {
		AccountData.instance(context, true);
		getContent(context);
	}

	/**
	 * The flag is true only around acquireLock, so an SQLiteException thrown there is logged and
	 * swallowed, and the method returns null. Exceptions from opening or loading are rethrown.
	 * Without the lock, it returns null and requests no update. The database is closed on every
	 * path.
	 */
	public static synchronized Content getContent(Context context) {
		if (sContent == null) {
			ContentDB db = null;
			boolean probablyLockException = false;
			try {
				db = new ContentDB(context.getApplicationContext());
				// A failure while acquiring the lock is treated as a lock exception.
				probablyLockException = true;
				boolean hasLock = db.acquireLock();
				probablyLockException = false;
				if (hasLock) {
					sContent = db.loadContent();
					if (sContent != null) {
						// Besides storing the content, this also resets sUpdateRequested.
						setContent(sContent);
					} else if (!sUpdateRequested) {
						// Requested only once until content arrives or noteUpdateFinished resets
						// the flag.
						FeedUpdateService.startUpdateService(context, false);
						sUpdateRequested = true;
					}
				}
			} catch (SQLiteException e) {
				if (probablyLockException) {
					// Ignore the exception indicating we could not get a lock on
					// the database.
					log.error("Suppressing lock exception for getting content", e);
				} else {
					log.error("Propagating exception getting content: ", e);
					throw(e);
				}
			} finally {
				if (db != null)
					db.close();
			}
		}
		return sContent;
	}
	
	/**
	 * Never touches the database; returns null until something has loaded or set content.
	 */
	public static synchronized Content getContent() {
		return sContent;
	}

	/**
	 * A null argument empties the cache but leaves sUpdateRequested unchanged.
	 */
	public static synchronized void setContent(Content content) {
		sContent = content;
		if (content != null) {
			sUpdateRequested = false;
		}
	}

	/**
	 * Copies the content database file and the brand data file into dir/CoreZone. Failures are
	 * logged and not thrown, so an export can stop partway through.
	 */
	public void exportData(Context context, File dir) {
		File zoneDir = new File(dir, "CoreZone");
		ContentDB db = null;
		try {
			zoneDir.mkdirs();

			db = new ContentDB(context);
			File dbFile = new File(db.getReadableDatabase().getPath());
			Util.copy(dbFile, zoneDir);

			File brandFile = new File(BrandData.getPath());
			Util.copy(brandFile, zoneDir);
		} catch (Throwable t) {
			log.error("Error exporting zone to '"+zoneDir+"'", t);
		} finally {
		    if (db != null) db.close();
		}
	}

	public void clearData(Context context) {
		// Setting the flag to true means a later getContent on an empty database will not start an
		// update until noteUpdateFinished or a non-null setContent clears it.
		sContent = null;
		BrandData.initialize(context, true);
		sUpdateRequested = true;     // Prevent a new content update request.
		FeedUpdateService.clearFeedServiceContent(context);
	}
	
	/**
	 * The number the notification indicators show: 10000 when a newer app version than the
	 * installed one is recorded, otherwise the number of notifications not yet viewed.
	 */
	public static int getUnviewedNotificationsCount(Context context) {
		int unViewedNotifications = 0;
		Content content = CoreZone.getContent();
		// Example: a stored latest version of 12 against an installed 11 returns 10000 without
		// counting notifications. Only the cached content is read, so with nothing loaded the
		// result is 0.
		if (new Prefs(context).getLatestVersion() > Util.getVersionCode(context)) {
			unViewedNotifications = 10000;
		} else if (content != null) {
			for (Notification notification : content.getNotifications()) {
				if (!notification.hasBeenViewed()) {
					unViewedNotifications++;
				}
			}
		}
		return unViewedNotifications;
	}

	/**
	 * Clearing the flag lets the next getContent that finds an empty database request an update
	 * again.
	 */
	public static synchronized void noteUpdateFinished() {
		sUpdateRequested = false;
	}
}
