package com.evdaro.zone.lib.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.evdaro.psdg.android.appupdater.AppUpdaterService;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.psdg.android.commons.xml.TagHandler;
import com.evdaro.psdg.android.http.HttpClient;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.ContentDB;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Notification;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;
import com.evdaro.zone.lib.core.data.Style;
import com.evdaro.zone.lib.core.data.Stylesheet;
import com.evdaro.zone.lib.core.service.AutoUpdateService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Zone parser implementation for "core" zones.  Extends ZoneParser and loads the
 * parsed content into the {@link ContentDB}.
 */
public class CoreZoneParser extends ZoneParser {
    public static final String XML_NAMESPACE = "";

    //mapping of template name to JsonLoader implementation instance
    private static HashMap<String,JsonLoader> sJsonLoaders = new HashMap<String,JsonLoader>();

    //Logger instance
    private Logger log = Logger.getLogger(CoreZoneParser.class);

    private ContentDB mDb;

    //instance of current Content, built through parsing
    private Content mContent = null;

    //last report item sent to zone server, used when clearing local report items DB table
    private ReportItem mLastReportItem = null;

    //current Page object while parsing current display page
    private Page mCurrentPage = null;

    //current Stylesheet object while parsing a stylesheet
    private Stylesheet mCurrentStylesheet = null;

    //set of Item ids that existed before this update
    private HashSet<String> mExistingItemIds = new HashSet<String>();

    //set of existing Notification ids, used to determine which Notifications are recently fetched
    private HashSet<String> mExistingNotificationIds = new HashSet<String>();

    // processed after parsing is complete
    private LinkedList<JsonLoader.Data> mJsonLoaders = new LinkedList<JsonLoader.Data>();

    // set to version parsed from zone file, null value indicates no new version available
    private Integer mLatestVersion = null;

    // set to download URL of parsed app version, null value indicates no new version available
    private String mVersionUrl = null;

    //set to the new notification setting if it differs from the last reported value, sent in "report" section of request
    private Boolean mReportedNotificationSetting = null;

    /**
     * With zone version number sent in request, zone server will return custom XML based on the
     * zone version number.  When the response is parsed, ContentVersionChanged will construct a new Content object.
     */
    private class ContentVersionChanged implements VersionChangeListener {

        /**
         * When zone version changed in response from server, construct a new Content object with the
         * new version and the "mainPage" attribute.  The image base URL is taken from the
         * "imgBaseUrl" attribute, or from the parser default if the attribute is empty.
         */
        @Override
        public void onVersionChanged(XmlPullParser xpp, String fragment, String oldVersion, String newVersion) {
            String mainPage = xpp.getAttributeValue(null, "mainPage");
            mContent = new Content(newVersion, mainPage);
            String imgBaseUrl = xpp.getAttributeValue(null, "imgBaseUrl");
            if (Util.isNonEmptyString(imgBaseUrl)) {
                mContent.setImageBaseUrl(imgBaseUrl);
            } else {
                // An empty or missing imgBaseUrl attribute falls back to the parser default.
                mContent.setImageBaseUrl(getImgBaseUrl());
            }
        }
    }

    /**
     * Constructor.  Invokes super constructor with context and zone type, then configures
     * TagHandler instances to parse the XML based on the root element of the response.
     * @param context Android context required to process zone response
     * @param zoneType string representing zone type, used in registered TagHandlers
     */
    public CoreZoneParser(Context context, String zoneType) {
        super(context, zoneType);
        // Each parser opens its own ContentDB; commit and rollback close it.
        mDb = new ContentDB(context);
        // tag for the changing version fragment "content"
        VersionedTagHandler vth = new VersionedTagHandler(mDb, "content", new ContentVersionChanged());
        // tag handlers apply to the fragment "content" set above
        vth.addTagHandler("page", new PageTagHandler(context));
        vth.addTagHandler("stylesheet", new StylesheetTagHandler(context));
        vth.addTagHandler("notification", new NotificationTagHandler(context));
        // Page, stylesheet and notification tags are handled only inside the versioned "content"
        // fragment.
        addTagHandler(vth.getVersionedTag(), vth);
    }

    /**
     * Add JsonLoader implementation for specified template.
     * @param template string representing template attribute in item tag
     * @param loader implementation of JsonLoader interface used to process zone data items
     */
    public static void addJsonLoader(String template, JsonLoader loader) {
        // The map is static and shared by all parsers; registering a template again replaces its
        // loader.
        sJsonLoaders.put(template, loader);
    }

    /**
     * Loads existing item and notification IDs from database to later determine new content.
     */
    @Override public void begin() {
        // Clearing mContent prevents a previous run's content from being committed if this
        // response carries no changed content. The id snapshots are later compared with the DB to
        // find new items and notifications.
        mContent = null;
        mExistingItemIds = mDb.loadExistingItemIds();
        mExistingNotificationIds = mDb.loadExistingNotificationIds();
    }

    /**
     * At successful completion of request, persist Content to the {@link ContentDB}, notify CoreZone, and post
     * a status bar notification, if appropriate.
     */
    @Override public void commit() {
        try {
            log.debug("mContent: " + mContent);
            Prefs prefs = new Prefs(getContext());

            if (mContent != null) {
                int currentVersion = Util.getVersionCode(getContext());

                // This pairs with addVersionTag: the stored app version lets the next request keep
                // its fragment version instead of resetting it to "0".
                prefs.setLastAppVersionForContent(currentVersion);

                log.debug("mLatestVersion: " + mLatestVersion + " currentVersion: " + currentVersion);

                if (mLatestVersion != null) {
                    prefs.setLatestVersion(mLatestVersion);
                    prefs.setLatestVersionPath(mVersionUrl);
                    checkForUpdate(currentVersion, prefs);
                } else {
                    prefs.clearLatestVersion();
                    prefs.clearLatestVersionPath();
                }

                // Loaders run only after parsing completes. A failing loader is logged and does
                // not stop the remaining loaders or the commit.
                for (JsonLoader.Data d : mJsonLoaders) {
                    try {
                        d.execute(getContext());
                    } catch (Throwable t) {
                        log.error( "Error loading version " + d.getVersion() + " from '"
                                + d.getUrl() + "' for '" + d.getType() + "'", t );
                    }
                }

                // Builtin content is recognised only by the presence of a page with id
                // "builtin_apk_content".
                boolean isBuiltinContent = mContent.getPage("builtin_apk_content") != null;

                Content content;
                /*
                 * if this is the builtin_apk_content then there is no need to download images,
                 * since they will be loaded from local APK resources
                 */
                if (!isBuiltinContent) {
                    // The image updates and saveContent are committed together; if anything throws
                    // before setTransactionSuccessful, endTransaction in the finally block
                    // discards all of them.
                    mDb.beginTransaction();
                    try {
                        String baseUrl = mContent.getImageBaseUrl();
                        // An empty content image base URL falls back to the one stored in prefs.
                        if (Util.isEmptyString(baseUrl)) {
                            baseUrl = prefs.getImageBaseUrl();
                            log.debug( "Using APK imgBaseUrl of " + baseUrl );
                        } else {
                            log.debug( "Using content imgBaseUrl of " + baseUrl );
                        }

                        HttpClient httpClient = new HttpClient();

                        // The first pass fills bitmaps from the local image cache, so the second
                        // pass downloads only images that are not cached.
                        for (Image img : mContent.getCachedImages()) {
                            if (img.getBitmap() == null) {
                                try {
                                    Image cachedImg = mDb.loadImage( img.getImageUrl() );
                                    if (cachedImg != null) {
                                        mContent.updateCachedImage( cachedImg );
                                    }
                                } catch (Throwable t) {
                                    log.error( "Unable to load cached image: imgUrl='" + img.getImageUrl() + "'", t );
                                }
                            }
                        }

                        for (Image img : mContent.getCachedImages()) {
                            boolean updated = false;
                            if (img.getBitmap() == null) {
                                try {
                                    Bitmap bmp = httpClient.getPhotoBitmap(baseUrl, img.getImageUrl(), getContext());
                                    if (bmp != null) {
                                        updated = true;
                                        img.setBitmap(bmp);
                                    }
                                } catch (Exception ex) {
                                    log.error( "Unable to download image: baseUrl='" + baseUrl + "', imgUrl='" + img.getImageUrl() + "'", ex );
                                }
                            }

                            // An image is written when it got a new bitmap or still has key -1L,
                            // so such an image reaches the DB even when its download failed.
                            if (updated || img.getKey() == -1L) {
                                mDb.updateImage(img);
                                mContent.updateCachedImage(img);
                            }
                        }
                        mDb.saveContent(mContent);
                        mDb.setTransactionSuccessful();
                    } finally {
                        mDb.endTransaction();
                    }
                    // The content is reloaded from the DB so CoreZone receives the stored form,
                    // including the image keys.
                    content = mDb.loadContent();

                } else {
                    /*
                     * user is running the builtin APK. Here we need to load these images
                     * from APK resources.
                     */
                    long key = -1;
                    content = mContent;
                    for (Image img : content.getCachedImages()) {
                        if (img.getBitmap() == null) {
                            try {
                                Bitmap bmp = ContentDB.loadResourceImage( getContext(), img.getImageUrl() );
                                if (bmp != null) {
                                    img.setBitmap(bmp);
                                    // Pre-decrementing from -1 gives -2, -3, and so on, so each
                                    // image loaded from resources gets its own key. These images
                                    // are never written to the DB.
                                    img.setKey(--key);
                                    content.updateCachedImage(img);
                                }
                            } catch (Exception ex) {
                                log.error( "Unable to download image: imgUrl='" + img.getImageUrl() + "'", ex );
                            }
                        }
                    }
                }

                // Content is set on CoreZone before the status bar notification is built from it.
                CoreZone.setContent(content);
                Notifier.displayNotification( getContext(), content, mDb, R.drawable.ic_stat_notify_app, R.drawable.ic_launcher_app );

                // apply new notifications to report items if there are notifications
                // on Content that were not previously there
                long timestamp = System.currentTimeMillis();
                // Notification ids now in the DB that were not in the snapshot taken by begin()
                // are reported as received, all with one shared timestamp. When the lock is not
                // acquired, nothing is recorded.
                ReportingDB reportingDb = new ReportingDB(getContext());
                try {
                    if (reportingDb.acquireLock()) {
                        for (String id : mDb.loadExistingNotificationIds()) {
                            if (!mExistingNotificationIds.contains(id)) {
                                reportingDb.insertReportItem( ReportItem.createNotificationReceived( id, timestamp ) );
                            }
                        }
                    }
                } finally {
                    reportingDb.close();
                }
            } else {
                // The response carried no changed content, so the update check uses the latest
                // version remembered in prefs from an earlier response.
                mLatestVersion = prefs.getLatestVersion();
                checkForUpdate(Util.getVersionCode(getContext()), prefs);

                Content content = CoreZone.getContent();
                //re-load images
                if (content != null) {
                    // Only images still lacking a bitmap are retried; each successful download is
                    // written at once without a transaction.
                    java.util.LinkedList<Image> need = new java.util.LinkedList<Image>();
                    for (Image img : content.getCachedImages()) {
                        if (img.getBitmap() == null) {
                            need.add(img);
                        }
                    }
                    log.debug("IMAGES to reload: " + need.size());
                    if (!need.isEmpty()) {
                        boolean updated = false;
                        HttpClient httpClient = new HttpClient();

                        String baseUrl = content.getImageBaseUrl();
                        if (Util.isEmptyString(baseUrl)) {
                            baseUrl = prefs.getImageBaseUrl();
                            log.debug( "Using APK imgBaseUrl of " + baseUrl );
                        } else {
                            log.debug( "Using content imgBaseUrl of " + baseUrl );
                        }

                        //iterate over images and attempt a re-download
                        for (Image img : need) {
                            log.debug( "Attempting to re-download image " + img.getImageUrl() );
                            if (img.getBitmap() == null) {
                                try {
                                    Bitmap bmp = httpClient.getPhotoBitmap(baseUrl, img.getImageUrl(), getContext());
                                    if (bmp != null) {
                                        updated = true;
                                        img.setBitmap(bmp);
                                        mDb.updateImage(img);
                                    }
                                } catch (Exception ex) {
                                    log.error( "Unable to download image: baseUrl='" + baseUrl + "', imgUrl='" + img.getImageUrl() + "'", ex );
                                }
                            }
                        }
                        // The content is reloaded and republished only if at least one image was
                        // downloaded.
                        if (updated) {
                            // if something changed, re-load
                            content = mDb.loadContent();
                            CoreZone.setContent( content );
                        }
                    }
                }
            }
        } finally {
            // This runs on every exit path, including exceptions, so CoreZone always learns that
            // the update ended and the DB is closed.
            CoreZone.noteUpdateFinished();
            if (mDb != null) {
                mDb.close();
            }
        }
    }

    /**
     * Check if the latest known app version differs from the running one.  If so and auto-update
     * is enabled, update the app; otherwise post an update notification when the version has not
     * been acknowledged yet or a week has passed since the last acknowledgement.
     * @param currentVersion version code of currently running app
     * @param prefs shared prefs instance of app
     */
    private void checkForUpdate(int currentVersion, Prefs prefs) {
        // mLatestVersion is unboxed in this comparison, so it must be set before the call. The
        // check fires whenever the versions differ, including when the latest version is lower
        // than the running one.
        if (currentVersion != mLatestVersion) {

            if (prefs.isAutoUpdateZone()) {
                log.debug("Auto updating Zone");
                // The version is acknowledged before the update starts, so later checks do not
                // post a notification for the same version.
                prefs.setLatestVersionAcknowledged(mLatestVersion, System.currentTimeMillis());
                AutoUpdateService.performUpdate(getContext());
            } else {
                log.debug("NOT auto updating Zone");
                int curLatestVersionAcknowledged = prefs.getLatestVersionAcknowledged();
                // 7 days is 604800000 ms, added to the time of the last acknowledgement.
                long latestVersionAcknowledgedTimestamp = prefs.getLatestVersionAcknowledgedTimestamp()
                    + (7L * 24L * 60L * 60L * 1000L);  // + 7 days

                // A notification is posted at once for a version newer than the acknowledged one;
                // otherwise it is posted again only after a week. Example: acknowledged 42 at time
                // t with latest 42 means the next post comes at t + 604800000 ms; latest 43 posts
                // immediately.
                if (mLatestVersion > curLatestVersionAcknowledged || System.currentTimeMillis() >= latestVersionAcknowledgedTimestamp) {
                    prefs.setLatestVersionAcknowledged(mLatestVersion, System.currentTimeMillis());
                    AppUpdaterService.postNotification(getContext());
                }
            }
        }
    }

    /**
     * Clears content and disconnects database on error or cancel.
     */
    @Override public void rollback() {
        // Report items are not cleared on rollback, so they are sent again with the next request.
        mContent = null;
        if (mDb != null) {
            mDb.close();
        }
    }

    /**
     * Simple call to {@link CoreZone#noteUpdateFinished}
     */
    @Override public void updateFinished() {
        CoreZone.noteUpdateFinished();
    }

    /**
     * Generate request XML to send to zone server.  Include  current version tag and reporting items,
     * if any.  If the notification display preference differs from the last reported value, report
     * it and remember it in instance field mReportedNotificationSetting, so it can be recorded as
     * reported when the request is accepted.
     */
    @Override public void createXmlRequest(XmlSerializer xs) throws IOException {
        xs.startTag(XML_NAMESPACE, "zone");
        xs.attribute(XML_NAMESPACE, "type", "core");

        addVersionTag(xs, "content");

        xs.startTag(XML_NAMESPACE, "report");

        // The pattern gives day, abbreviated month, year, 24-hour time and zone name. It uses the
        // default locale and time zone, so month and zone names follow the device settings.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss zzz");
        Prefs prefs = new Prefs(getContext());
        // mReportedNotificationSetting is recorded as reported only in xmlRequestAccepted, so a
        // failed request reports the setting again next time.
        if (prefs.mayDisplayNotifications() != prefs.getMayDisplayNotificationsReported()) {
            mReportedNotificationSetting = prefs.mayDisplayNotifications();
            xs.startTag(XML_NAMESPACE, "setting");
            xs.attribute(XML_NAMESPACE, "id", "displayNotifications");
            xs.attribute(XML_NAMESPACE, "action", mReportedNotificationSetting.toString());
            String dt = formatter.format(new Date());
            xs.attribute(XML_NAMESPACE, "time", dt);
            xs.endTag(XML_NAMESPACE, "setting");
        }

        ReportingDB rdb = new ReportingDB(getContext());
        try {
            // This makes up to six lock attempts, sleeping 100 ms between them (about 500 ms at
            // most). If the lock is never taken, the report element is sent with only the optional
            // setting.
            boolean locked = rdb.acquireLock();
            if (!locked) {
                for (int attempt=0; attempt<5; attempt++) {
                    Thread.sleep(100);
                    locked = rdb.acquireLock();
                    if (locked) {
                        break;
                    }
                }
            }
            if (locked) {
                ArrayList<ReportItem> items = rdb.getReportItems();
                for (ReportItem item : items) {
                    // This is assigned before the type is mapped, so an item with an unmapped type
                    // still becomes the last item passed to clearReportItems, although no element
                    // was written for it.
                    mLastReportItem = item;
                    String elem = null;
                    // map report item type to request element name
                    switch (mLastReportItem.getType()) {
                    case 0: {
                        elem = "Airplane_Mode";
                    } break;
                    case 1: {
                        elem = "app";
                    } break;
                    case 2: {
                        elem = "promo";
                    } break;
                    case 3: {
                        elem = "notification";
                    } break;
                    case 4: {
                        elem = "poll";
                    } break;
                    case 5: {
                        elem = "webview";
                    } break;
                    default:
                        break;
                    }

                    if (elem != null) {
                        xs.startTag(XML_NAMESPACE, elem);
                        String id = item.getId();
                        if (Util.isNonEmptyString(id)) {
                            xs.attribute(XML_NAMESPACE, "id", id);
                        }
                        String act = item.getAction();
                        if (Util.isNonEmptyString(act)) {
                            xs.attribute(XML_NAMESPACE, "action", act);
                        }
                        String dt = formatter.format(new Date(item.getTimestamp()));
                        xs.attribute(XML_NAMESPACE, "time", dt);

                        final Integer slot = item.getSlot();
                        if (slot != null) {
                            // The slot attribute is written only when the item has a slot.
                            xs.attribute(XML_NAMESPACE, "slot", slot.toString());
                        }

                        String data = item.getData();
                        if (Util.isNonEmptyString(data)) {
                            // The item data is written as element text, after all attributes.
                            xs.text(data);
                        }
                        
                        xs.endTag(XML_NAMESPACE, elem);
                    }
                }
            }
        } catch (InterruptedException e) {
            // stop waiting for the lock and close the request without further report items
        } finally {
            if (rdb != null) {
                rdb.close();
            }
        }

        xs.endTag(XML_NAMESPACE, "report");
        xs.endTag(XML_NAMESPACE, "zone");
    }

    /**
     * Write the version tag indicating the last known fragment version (ie content,  messages, etc).
     * If the app version changed since the content was stored, the fragment version is reset to "0".
     *
     * @param xs XmlSerializer used to generate Xml request
     * @param fragment fragment tag name
     * @throws IOException on error generating request
     */
    private void addVersionTag(XmlSerializer xs, String fragment) throws IOException  {
        Prefs prefs = new Prefs(getContext());

        int lastAppVersionForContent = prefs.getLastAppVersionForContent();
        int currentAppVersion = Util.getVersionCode(getContext());
        String version = "0";
        // When the app version code differs from the one stored by the last commit, the stored
        // fragment version is reset to "0" so the server returns full content; commit then stores
        // the current app version code.
        if (lastAppVersionForContent == currentAppVersion) {
            version = mDb.loadFragment(fragment);
        } else {
            log.info("lastAppVersionForContent="+lastAppVersionForContent+", currentAppVersion="+currentAppVersion);
            mDb.setFragment(fragment, version);
        }

        // loadFragment may return null for a fragment that was never stored; "0" is sent in that
        // case.
        if (version == null) {
            version = "0";
        }

        xs.startTag(XML_NAMESPACE, "version");
        xs.attribute(XML_NAMESPACE, "tag", fragment);
        xs.attribute(XML_NAMESPACE, "value", version);
        xs.endTag(XML_NAMESPACE, "version");
    }

    /**
     * When HTTP request and response are successful, record the reported value of the display
     * preference item, if necessary, and delete the sent reporting items locally with a call to
     * ReportingDB.clearReportItems.
     */
    @Override public void xmlRequestAccepted() {
        //remember the reported notification setting
        if (mReportedNotificationSetting != null) {
            Prefs prefs = new Prefs(getContext());
            prefs.setDisplayNotificationsReported(mReportedNotificationSetting);
        }

        //clear report items from DB
        ReportingDB reportingDb = new ReportingDB(getContext());
        try {
            boolean locked = reportingDb.acquireLock();
            if (locked && mLastReportItem != null) {
                // If the lock is not taken here, the report items stay in the DB and are sent
                // again with the next request.
                reportingDb.clearReportItems(mLastReportItem);
            }
        } finally {
            reportingDb.close();
        }
    }

    /**
     * Tag handler for item.  Processes display items on core zones and creates new Item object
     * for each parsed item.
     */
    private class ItemTagHandler extends TagHandler {
        /**
         * Default constructor.
         * @param context context instance required for TagHandler
         */
        protected ItemTagHandler(Context context) {
            super(context);
        }

        /**
         * Process item tag, create new Item object and add to current Page object.  "template"
         * attribute used to set loader for json items.
         * <pre>
         * &lt;item id="1" type="url-open" title="" header="" text="" img="banner.jpg" uri="http://scores.example/scores.php"/&gt;
         * </pre>
         * Not all attributes are required, depending on type.
         * @param xpp XmlPullParser that parses incoming data stream
         * @param tagName name of the current XmlPullParser tag
         * @throws XmlPullParserException if exception occurs in XML parse or the "type" attribute is missing
         * @throws IOException if zone server returns illegal response
         */
        @Override
            public void handleTag(XmlPullParser xpp, String tagName)
            throws XmlPullParserException, IOException {
            // Items outside a page are dropped with a warning instead of failing the parse.
            if (mCurrentPage == null) {
                log.warn("Item with no current page.");
            } else {
                String id = xpp.getAttributeValue(null, "id");
                String type = xpp.getAttributeValue(null, "type");
                // A missing type aborts the whole parse, not just this item.
                if (type == null) {
                    throw new XmlPullParserException("Missing attribute 'type' for item id '" + id + "'");
                }
                String template = xpp.getAttributeValue(null, "template");
                String title = xpp.getAttributeValue(null, "title");
                String header = xpp.getAttributeValue(null, "header");
                String text = xpp.getAttributeValue(null, "text");
                String img = xpp.getAttributeValue(null, "img");
                // The image is looked up before the type check, so data_loader, app_version and
                // ignore items also call getImage. All handlers rely on mContent having been
                // created by ContentVersionChanged.
                Image image = mContent.getImage(img, true);
                String action = xpp.getAttributeValue(null, "action");
                String uri = xpp.getAttributeValue(null, "uri");
                String extra = xpp.getAttributeValue(null, "extra");
                String cost = xpp.getAttributeValue(null, "cost");
                Integer rating = null;
                String ratingStr = xpp.getAttributeValue(null, "rating");
                if (Util.isNonEmptyString(ratingStr)) {
                    // A non-numeric rating throws NumberFormatException out of handleTag.
                    rating = Integer.parseInt(ratingStr);
                }

                String stylesheetName = xpp.getAttributeValue(null, "stylesheet");
                Stylesheet stylesheet = null;
                if ( Util.isNonEmptyString( stylesheetName ) ) {
                    stylesheet = mContent.getStylesheet(stylesheetName, true);
                }

                if ( "data_loader".equals( type ) ) {
                    // A data_loader item whose template has no registered loader is silently
                    // skipped.
                    JsonLoader loader = sJsonLoaders.get(template);
                    if (loader != null) {
                        try {
                            // For data_loader items, "extra" holds the version; a missing or
                            // non-numeric value is logged and the item is skipped.
                            long version = Long.parseLong(extra);
                            // The image base URL is captured at parse time from the current
                            // Content.
                            JsonLoader.Data d = new JsonLoader.Data(template, uri, version, loader, mContent.getImageBaseUrl());
                            mJsonLoaders.add(d);
                        } catch (Throwable t) {
                            log.error( "Error parsing json_data_loader '" + type + "', '" + template + "', '" + extra + "'", t );
                        }
                    }
                } else if ( "app_version".equals( type ) ) {
                    log.debug("parsing app_version");
                    log.debug("uri: " + uri + " extra: " + extra);
                    // Both uri and extra are required; a later app_version item overwrites an
                    // earlier one, and a parse failure keeps the previous values.
                    if (Util.isNonEmptyString(uri) && Util.isNonEmptyString(extra)) {
                        try {
                            int version = Integer.parseInt(extra);
                            mLatestVersion = version;
                            mVersionUrl = uri;
                        } catch (Throwable t) {
                            log.error( "Error parsing app_version '" + extra + "' '" + uri + "'", t );
                        }
                    }
                } else {
                    if ("ignore".equals(type)) {
                        // do nothing, ignore this item
                    } else {
                        mCurrentPage.addItem(new Item(id, type, template, title, header, text, 
                                                      image, action, uri, extra, cost, rating, stylesheet));
                    }
                }
            }
        }
    }

    /**
     * Standard TagHandler that processes notification tags.
     */
    private class NotificationTagHandler extends TagHandler {
        /**
         * Default constructor.
         * @param context context instance required for TagHandler
         */
        protected NotificationTagHandler(Context context) {
            super(context);
        }

        /**
         * Create a new notification object and add to Content.
         * <pre>
         * &lt;notification id="1" img="smallnot.jpg" header="Update App" text="New updated version of app available" expires="..."/&gt;
         * </pre>
         * The "expires" attribute is parsed by {@link Util#parseExpirationDate}.
         * @param xpp XmlPullParser instance parsing incoming response
         * @param tagName name of current tag instance is handling
         * @throws XmlPullParserException if exception occurs in XML parse
         * @throws IOException if zone server returns illegal response
         */
        @Override
            public void handleTag(XmlPullParser xpp, String tagName)
            throws XmlPullParserException, IOException {
            String id = xpp.getAttributeValue(null, "id");
            String title = xpp.getAttributeValue(null, "title");
            String header = xpp.getAttributeValue(null, "header");
            String text = xpp.getAttributeValue(null, "text");
            String img = xpp.getAttributeValue(null, "img");
            Image image = mContent.getImage(img, true);
            String action = xpp.getAttributeValue(null, "action");
            String uri = xpp.getAttributeValue(null, "uri");
            String extra = xpp.getAttributeValue(null, "extra");
            long timestamp = Util.parseExpirationDate(xpp.getAttributeValue(null, "expires"));

            String stylesheetName = xpp.getAttributeValue(null, "stylesheet");
            Stylesheet stylesheet = null;
            if ( Util.isNonEmptyString( stylesheetName ) ) {
                stylesheet = mContent.getStylesheet(stylesheetName, true);
            }

            mContent.addNotification( new Notification(
                                                       id, title, header, text, image, action, uri, extra, timestamp, stylesheet ) );
        }
    }

    /**
     * Standard TagHandler that processes page tags.
     */
    private class PageTagHandler extends TagHandler {
        /**
         * Creates PageTagHandler instance and registers child ItemTagHandler instance.
         * @param context context instance required for TagHandlers
         */
        protected PageTagHandler(Context context) {
            super(context);
            addTagHandler("item", new ItemTagHandler(context));
        }

        /**
         * Parse attributes of Page and create a new Page object to add to parsed Content. Loop while
         * ItemTagHandler instance processes child items.
         * <pre>
         * &lt;page id="main" type="feed" title="My Zone" stylesheet="main" img="ctn-my-zone.png"&gt;
         * </pre>
         * @param xpp XmlPullParser instance parsing incoming response
         * @param tagName name of current tag instance is handling
         * @throws XmlPullParserException if exception occurs in XML parse
         * @throws IOException if zone server returns illegal response
         */
        @Override public void handleTag(XmlPullParser xpp, String tagName) throws XmlPullParserException, IOException {
            String id = xpp.getAttributeValue(null, "id");
            String type = xpp.getAttributeValue(null, "type");
            // A missing type or title is replaced by "missing" instead of failing the parse.
            if (type == null) {
                type = "missing";
            }

            String template = xpp.getAttributeValue(null, "template");

            String title = xpp.getAttributeValue(null, "title");
            if (title == null) {
                title = "missing";
            }

            String stylesheetName = xpp.getAttributeValue(null, "stylesheet");
            Stylesheet stylesheet = null;
            if ( Util.isNonEmptyString( stylesheetName ) ) {
                stylesheet = mContent.getStylesheet(stylesheetName, true);
            }

            String img = xpp.getAttributeValue(null, "img");
            Image image = mContent.getImage(img, true);

            // mCurrentPage is set before parse(xpp) so nested item tags attach to this page; it
            // remains set after the page ends.
            mCurrentPage = new Page(id, type, template, title, image, stylesheet);
            mContent.addPage(mCurrentPage);

            parse(xpp);
        }
    }

    /**
     * Standard TagHandler that processes style tags.
     */
    private class StyleTagHandler extends TagHandler {
        /**
         * Default constructor.
         * @param context context instance required for TagHandler
         */
        protected StyleTagHandler(Context context) {
            super(context);
        }

        /**
         * Parse and add attribute to current Stylesheet.
         * @param xpp XmlPullParser instance parsing incoming response
         * @param tagName name of current tag instance is handling
         * @throws XmlPullParserException if exception occurs in XML parse
         * @throws IOException if zone server returns illegal response
         */
        @Override
            public void handleTag(XmlPullParser xpp, String tagName)
            throws XmlPullParserException, IOException {
            String tag = xpp.getAttributeValue(null, "tag");
            Style style = new Style( tag );

            int attrCount = xpp.getAttributeCount();
            for ( int attr=0;attr < attrCount;attr++ ) {
                String attrName = xpp.getAttributeName( attr );
                // "tag" names the style itself, so every other attribute is copied onto it.
                if ( ! attrName.equals( "tag" ) ) {
                    style.setAttribute(attrName, xpp.getAttributeValue(attr));
                }
            }
            // This relies on an enclosing stylesheet tag having set mCurrentStylesheet.
            mCurrentStylesheet.addStyle( style );

            parse( xpp );
        }
    }

    /**
     * Standard TagHandler that processes stylesheet tags and registers StyleTagHandler instance to
     * process style children of stylesheet tags.
     */
    private class StylesheetTagHandler extends TagHandler {
        /**
         * Constructor creates new StyleTagHandler instance to handle children style tags.
         * @param context context instance required for TagHandler
         */
        protected StylesheetTagHandler(Context context) {
            super(context);
            addTagHandler("style", new StyleTagHandler(context));
        }

        /**
         * Get (or create) the Stylesheet with the parsed id from the current Content, make it
         * the current Stylesheet and read its style children into it.
         * <pre>
         * &lt;stylesheet id="main">
         * &lt;/stylesheet>
         * </pre>
         * @param xpp XmlPullParser instance parsing incoming response
         * @param tagName name of current tag instance is handling
         * @throws XmlPullParserException if exception occurs in XML parse
         * @throws IOException if zone server returns illegal response
         */
        @Override
            public void handleTag(XmlPullParser xpp, String tagName)
            throws XmlPullParserException, IOException {
            String id = xpp.getAttributeValue(null, "id");
            // Passing true means a stylesheet already created by an earlier page or item reference
            // is reused, so styles fill in that same object.
            mCurrentStylesheet = mContent.getStylesheet(id, true);
            parse(xpp);
        }
    }

    /**
     * Factory class that creates new instances of CoreZoneParser.
     */
    public static class Factory implements ZoneParserFactory {
        /**
         * Create new Core Zone parser instance.
         * @param context context instance required to initialize parser
         * @param zoneType string indicating type of zone.
         * @return new Core Zone parser instance
         */
        @Override
        public ZoneParser createZoneParser(Context context, String zoneType) {
            return new CoreZoneParser(context, zoneType);
        }
    }
}
