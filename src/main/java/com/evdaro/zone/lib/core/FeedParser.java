package com.evdaro.zone.lib.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.util.Xml;

import com.evdaro.psdg.android.appupdater.AppUpdaterService;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.psdg.android.commons.xml.TagHandler;
import com.evdaro.zone.lib.core.data.BrandData;
import com.evdaro.zone.lib.core.service.AutoUpdateService;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Handles the "feed" root tag and passes each "zone" tag to the ZoneParser registered for its
 * type. It also builds the request XML that all zones contribute to.
 */
public class FeedParser extends TagHandler {
	// XML namespace for all Zone XML elements.
	public static final String XML_NAMESPACE = "";

	private Logger log = Logger.getLogger(FeedParser.class);
	private ArrayList<ZoneParser> mZones;
	/**
	 * Keyed by zone type; a later parser with the same type replaces the earlier one.
	 */
	private HashMap<String, ZoneParser> mZonesByType = new HashMap<String, ZoneParser>();

	public FeedParser(Context context) {
		super(context);
		// We handle the "feed" tag such that we need to override handleTag().

		addTagHandler("feed", this);

		// Delegate "zone" tag to a handler that will forward to the correct zone handler.
		addTagHandler("zone", new ZoneTagHandler(context));

		// Create zones.
		mZones = ZoneParser.createZoneParsers(context);
		for (ZoneParser zone: mZones) {
			mZonesByType.put(zone.getType(), zone);
		}
	}

	/**
	 * All request attributes must be written before any zone writes child content, because
	 * XmlSerializer only accepts attributes straight after startTag.
	 */
	public String createXmlRequest()
		throws Exception
	{
		try {
			Context context = getContext();
			Prefs prefs = new Prefs(context);
	        XmlSerializer serializer = Xml.newSerializer();
	        StringWriter writer = new StringWriter();
	        serializer.setOutput(writer);
			serializer.startDocument("UTF-8", null);
			serializer.setPrefix("", "");

			serializer.startTag(XML_NAMESPACE, "request");

			// Add zone ID as attribute.
			BrandData brandData = BrandData.instance();
			serializer.attribute(XML_NAMESPACE, "zoneId", brandData.getZoneId());

			// Add NAI as an attribute.
			String nai = prefs.getNai();
			// The NAI is sent only as its MD5 hash.
			String naiMd5 = Util.md5(nai);
			serializer.attribute(XML_NAMESPACE, "zoneToken", naiMd5);

			// Add app version as an attribute.
			PackageManager pkgManager = context.getPackageManager();
			try {
				PackageInfo pkgInfo = pkgManager.getPackageInfo(context.getPackageName(), 0);
				String versionNumber = Integer.toString(pkgInfo.versionCode);
				serializer.attribute(XML_NAMESPACE, "version", versionNumber);
			} catch (NameNotFoundException e) {
				log.error("Exception - Failed to find my own package", e);
			}

			// Add device make & model as attributes.
			String model = Build.MODEL;
			String make = Build.MANUFACTURER;
			serializer.attribute(XML_NAMESPACE, "make", make);
			serializer.attribute(XML_NAMESPACE, "model", model);

			// Add device platform
			serializer.attribute(XML_NAMESPACE, "platform", "android");

			// Add Android OS version.
			String osVersion = Integer.toString(Build.VERSION.SDK_INT);
			serializer.attribute(XML_NAMESPACE, "osVer", osVersion);

			for (ZoneParser zone: mZones) {
				zone.createXmlRequest(serializer);
			}

			serializer.endTag(XML_NAMESPACE, "request");
			serializer.endDocument();

			return writer.toString();
		} catch (IOException ioe) {
		    log.error("Error creating POST message", ioe);
			throw ioe;
		} catch (Exception ex) {
		    log.error("Error creating POST message", ex);
			throw ex;
		}
	}

	public void xmlRequestAccepted() {
		for (ZoneParser zone: mZones) {
			zone.xmlRequestAccepted();
		}
	}

	@Override
	public void handleTag(XmlPullParser xml, String tag)
		throws XmlPullParserException, IOException
	{
		// Get app version we're running.
		int currentVersion = Util.getVersionCode(getContext());

		// See if server tells us we need to update app.
		Prefs prefs = new Prefs(getContext());
		// Defaults to the running version, so a missing minVersion never triggers an update. An
		// unparsable one is stored as the running version.
		int minVersion = currentVersion;
		String minVersionStr = xml.getAttributeValue(XML_NAMESPACE, "minVersion");
		if (minVersionStr != null) {
			try {
				minVersion = Integer.parseInt(minVersionStr);
			} catch (Throwable t) {
				log.error("Error parsing minVersion '" + minVersionStr + "'", t);
			}

			// Store min version
			prefs.setMinimumVersion(minVersion);
		}

		// Compare app version to server min version.
		if (currentVersion < minVersion) {
			// Save version URL for later.
			String versionUrl = xml.getAttributeValue(XML_NAMESPACE, "versionUrl");
			prefs.setLatestVersionPath(versionUrl);

			int oldVersion = prefs.getLatestVersionAcknowledged();
			long oldTimestamp = prefs.getLatestVersionAcknowledgedTimestamp();
			// One week after the last acknowledgement.
			long newTimestamp = oldTimestamp + 604800000L;

			// Only notify about update
			// - if the server tells us to upgrade to a new version, or
			// - if the one week "mute delay" after the last notification has elapsed.
			if ((minVersion != oldVersion) || (System.currentTimeMillis() >= newTimestamp)) {
				// Remember the acknowledged version and when it was acknowledged.
				prefs.setLatestVersionAcknowledged(minVersion, System.currentTimeMillis());

				if (prefs.isAutoUpdateZone()) {
					// We have automatic updates enabled. Kick off the auto update service.
					log.debug("Auto updating Zone");
					AutoUpdateService.performUpdate(getContext());
				} else {
					// We do not have automatic zone updates enabled. Post an update notification.
					AppUpdaterService.postNotification(getContext());
				}
			}
		} else {
			// We have the current product version (>= min version specified in feed). So parse the feed.
			ArrayList<ZoneParser> pending = new ArrayList<ZoneParser>(mZones);
			try {
				for (ZoneParser zone : mZones) {
					zone.begin();
				}
				parse(xml);

				// Commit changes to db.
				while (pending.isEmpty() == false) {
					ZoneParser zone = pending.get(0);
					pending.remove(0);

					try {
						zone.commit();
					} catch (Exception ex) {
						log.error("Exception committing zone '" + zone.getType() + "'", ex);
						throw ex;
					}
				}
			} catch (Throwable t) {
				// Roll back the zones that have not been committed.
				log.error("Error parsing data", t);

				for (ZoneParser zone : pending) {
					try {
						zone.rollback();
					} catch (Exception ex) {
						log.error("Exception rolling back zone '" + zone.getType() + "'", ex);
					}
				}

				// Rethrow exception.
				throw new RuntimeException(t);
			}
		}
	}

	public void updateFinished() {
		for (ZoneParser zone: mZones) {
			zone.updateFinished();
		}
	}

	// Internal class for pasing "zone" tags and forwarding to correct zone parsers.
	private class ZoneTagHandler extends TagHandler {
		protected ZoneTagHandler(Context context) {
			super(context);
		}

		@Override
		public void handleTag(XmlPullParser xml, String tag)
			throws XmlPullParserException, IOException
		{
			// Find zone parser for this tag's type.
			String type = xml.getAttributeValue(null, "type");
			ZoneParser zone = mZonesByType.get(type);
			if (zone != null) {
				zone.handleTag(xml, tag);
			}
			else {
				log.warn("Unhandled Zone type: " + type);
			}
		}
	}
}
