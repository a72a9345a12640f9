package com.evdaro.zone.lib.guardian;

import android.content.Context;

import com.evdaro.zone.lib.core.ZoneParser;
import com.evdaro.zone.lib.core.ZoneParserFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;
import org.xmlpull.v1.XmlSerializer;

/**
 * XML parser for Family Guardian 
 */
public class GuardianZoneParser extends ZoneParser {

	/**
	 * Empty namespace, so tags and attributes are written without a prefix.
	 */
	public static final String XML_NAMESPACE = "";
	
	private Logger log = Logger.getLogger(GuardianZoneParser.class);
	
	private GuardianDB mDb = null;
	private Prefs mPrefs = null;
	
	public GuardianZoneParser(Context context, String zoneName) {
		super(context, zoneName);
	}

	@Override
	public void begin() {
	}
	
	@Override
	public void commit() {
		if (mDb != null) {
			mDb.close();
		}
	}
	
	@Override
	public void rollback() {
		if (mDb != null) {
			mDb.close();
		}
	}
	
	@Override
	public void createXmlRequest(XmlSerializer out) throws IOException {
		// The database and prefs are opened on the first request. The finally block, commit,
		// rollback and xmlRequestAccepted all close the database.
		if (mDb == null) {
			Context context = getContext();
			mDb = new GuardianDB(context);
			mPrefs = new Prefs(context);
		}
		try {
			out.startTag(XML_NAMESPACE, "zone");
			out.attribute(XML_NAMESPACE, "type", "guardian");

			out.startTag(XML_NAMESPACE, "report");

			// The full installed-apps list is sent until a request is accepted. After that, only
			// recorded install events are sent.
			if (!mPrefs.isAppsListSent()) {
				addPackageUpdates(PackageUpdate.getInstalledApps(getContext()), out);
			}
			
			addPackageUpdates(mDb.loadPackageUpdates(), out);
			
			out.endTag(XML_NAMESPACE, "report");

			out.endTag(XML_NAMESPACE, "zone");
		} finally {
			mDb.close();
		}
	}

	private void addPackageUpdates(ArrayList<PackageUpdate> packageUpdates, XmlSerializer out) {
		try {
			out.startTag(XML_NAMESPACE, "apps");
			for (PackageUpdate update : packageUpdates) {
				// An IOException for one app is logged and the loop moves on to the next app.
				try {
					out.startTag(XML_NAMESPACE, "app");
					out.attribute(XML_NAMESPACE, "package", update.getPackageName());
					String appName = update.getAppName();
					log.debug("app name for " + update.getPackageName() + ": " + appName);
					out.attribute(XML_NAMESPACE, "name", appName);
					String versionName = update.getVersionName();
					if (versionName != null) {
						out.attribute(XML_NAMESPACE, "versionName", versionName);
					}
					out.attribute(XML_NAMESPACE, "versionCode", Integer.toString(update.getVersionCode()));
					Long ts = update.getTimestamp();
					if (ts != null) {
						out.attribute(XML_NAMESPACE, "lastUpdateTime",
								com.evdaro.psdg.android.commons.Util.formatDate(new Date(ts.longValue())));
					}
					out.attribute(XML_NAMESPACE, "appStatus", update.getAppStatus());
					out.endTag(XML_NAMESPACE, "app");
				} catch (IOException ex) {
					log.error("Error adding package install event: ", ex);
				}						
			}
			out.endTag(XML_NAMESPACE, "apps");

		} catch (IOException ex) {
			log.error("Error adding package install event: ", ex);
		}			
	}

	
	@Override
	public void xmlRequestAccepted() {
		// Runs only after the server accepts, so the list and events are kept for a retry until
		// then.
		if (!mPrefs.isAppsListSent()) {
			mPrefs.setAppsListSent(true);
		}
		mDb.clearPackageInstallEvents();
		mDb.close();
	}
	
	public static class Factory implements ZoneParserFactory {
		public ZoneParser createZoneParser(Context context, String zoneName) {
			return new GuardianZoneParser(context, zoneName);
		}
	}
}
