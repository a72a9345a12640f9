/*
 * Stores a content snapshot in a local SQLite database and rebuilds it. The snapshot holds a
 * version, main page, image base URL, stylesheets, images, pages with their items, and
 * notifications. User-view records and mirrored copies of items and notifications go through a
 * separate auxiliary content provider. saveContent clears the old rows, then writes fragments,
 * stylesheets, unsaved images, pages with items and notifications, and ends by purging orphaned
 * view records and images. loadContent reads images first, so rows that carry an imgId resolve
 * from the in-memory Content before any further database lookup. Each auxiliary provider call sits
 * in a try block that logs any Throwable, so provider failures do not propagate to callers.
 */
package com.evdaro.zone.lib.core.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.evdaro.psdg.android.commons.CursorAccess;
import com.evdaro.psdg.android.commons.DatabaseHelper;
import com.evdaro.psdg.android.commons.Util;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The onCreate and onUpgrade overrides below receive their SQLiteDatabase from DatabaseHelper, and
 * every other method here gets its database through getReadableDatabase or getWritableDatabase.
 */
public class ContentDB extends DatabaseHelper {
	private static Logger log = Logger.getLogger(ContentDB.class);

	public static final String DB_NAME = "zone.db";

	/**
	 * Both version constants are 101, so onUpgrade drops and recreates the schema only when the
	 * stored version is below 101; any other upgrade leaves the tables unchanged.
	 */
	public static final int INITIAL_DB_VERSION = 101;
	public static final int DB_VERSION = 101;

	public static final String DB_TABLE_FRAGMENTS = "fragments";
	public static final String DB_TABLE_PAGES = "pages";
	public static final String DB_TABLE_ITEMS = "items";
	public static final String DB_TABLE_NOTIFICATIONS = "notifications";
	public static final String DB_TABLE_DICTIONARY = "dictionary";
	public static final String DB_TABLE_STYLESHEETS = "stylesheets";
	public static final String DB_TABLE_IMAGES = "images";

	/**
	 * Tables dropped when a database upgrade fails.
	 */
	public static final String[] ALL_TABLES = { DB_TABLE_NOTIFICATIONS, DB_TABLE_DICTIONARY, DB_TABLE_ITEMS,
			DB_TABLE_PAGES, DB_TABLE_FRAGMENTS, DB_TABLE_IMAGES };

	public static final String DB_COL_ID = "id";
	public static final String DB_COL_IMG_ID = "imgId";
	public static final String DB_COL_TYPE = "type";
	public static final String DB_COL_NAME = "name";
	public static final String DB_COL_VALUE = "value";
	/**
	 * "_id" is the autoincrement row key in most tables, while "id" holds the content's own string
	 * identifier; items link to pages through the page's "id" string, not its "_id".
	 */
	public static final String DB_COL_KEY_ID = "_id";
	public static final String DB_COL_TEMPLATE = "template";
	public static final String DB_COL_STYLESHEET = "stylesheet";
	public static final String DB_COL_PAGE = "page";
	public static final String DB_COL_TITLE = "title";
	public static final String DB_COL_HEADER = "header";
	public static final String DB_COL_TEXT = "text";
	public static final String DB_COL_TIMESTAMP = "timestamp";
	public static final String DB_COL_IMG_URL = "imgUrl";
	public static final String DB_COL_BITMAP = "bitmap";
	public static final String DB_COL_ENABLED = "enabled";
	public static final String DB_COL_RATING = "rating";
	public static final String DB_COL_FEATURE_ID = "featureId";

	public static final String DB_COL_SEQUENCE = "sequence";

	public static final String DB_COL_VERSION = "version";
	public static final String DB_COL_ACTION = "action";
	public static final String DB_COL_URI = "uri";
	public static final String DB_COL_EXTRA = "extra";
	public static final String DB_COL_TAG = "tag";
	public static final String DB_COL_EXPIRES = "expires";

	public static final String DB_COL_COST = "cost";

	/**
	 * The content version is stored under the fragment name "content"; the main page and image
	 * base URL use the two names below.
	 */
	private static final String MAIN_PAGE = "mainPage";

	private static final String IMAGE_BASE_URL = "imgBaseUrl";

	public ContentDB(Context context) {
		this(context, "");
	}

	/**
	 * A null prefix is treated as empty; a prefix of "test" gives the database file name
	 * "testzone.db", so prefixed instances use separate files.
	 */
	public ContentDB(Context context, String prefix) {

		super(context, (prefix == null ? "" : prefix) + DB_NAME, null, DB_VERSION);
	}

	@Override
	public void close() {
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A SQLException is logged rather than rethrown, so tables created before the failing spec
		// remain and the later ones are missing.
		try {
			TableSpec[] tables = createTableSpecs();
			for (TableSpec table : tables) {
				table.create(db);
			}
		} catch (SQLException ex) {
			log.error("SQL Exception - Failed to create database", ex);
		}
	}

	/**
	 * Column definitions for all seven tables; fragments and dictionary are keyed by name, so a
	 * replace on an existing name overwrites its row, while the other tables get a fresh
	 * autoincrement _id per insert.
	 */
	private TableSpec[] createTableSpecs() {
		//@formatter:off
		TableSpec[] tables = {
				new TableSpec(DB_TABLE_FRAGMENTS
					,new String[] {DB_COL_NAME + " STRING PRIMARY KEY", DB_COL_VALUE + " TEXT"}),
				new TableSpec(DB_TABLE_STYLESHEETS
					,new String[] {DB_COL_KEY_ID +" INTEGER PRIMARY KEY AUTOINCREMENT", DB_COL_STYLESHEET + " TEXT NOT NULL", DB_COL_TAG + " TEXT NOT NULL", DB_COL_NAME + " TEXT NOT NULL", DB_COL_VALUE + " TEXT"}),
				new TableSpec(DB_TABLE_PAGES
					,new String[] {DB_COL_KEY_ID +" INTEGER PRIMARY KEY AUTOINCREMENT", DB_COL_ID + " TEXT NOT NULL", DB_COL_TYPE + " TEXT NOT NULL", DB_COL_TEMPLATE + " TEXT", DB_COL_TITLE + " TEXT NOT NULL", DB_COL_IMG_ID + " INTEGER", DB_COL_STYLESHEET + " TEXT"}),
				new TableSpec(DB_TABLE_ITEMS
					,new String[] {DB_COL_KEY_ID +" INTEGER PRIMARY KEY AUTOINCREMENT", DB_COL_ID + " TEXT NOT NULL", DB_COL_PAGE + " TEXT NOT NULL", DB_COL_SEQUENCE + " INTEGER NOT NULL", DB_COL_TYPE + " TEXT NOT NULL", DB_COL_TEMPLATE + " TEXT", DB_COL_TITLE + " TEXT", DB_COL_HEADER + " TEXT", DB_COL_TEXT + " TEXT", DB_COL_ACTION + " TEXT", DB_COL_URI + " TEXT", DB_COL_EXTRA + " TEXT", DB_COL_COST + " TEXT", DB_COL_RATING + " INTEGER", DB_COL_IMG_ID + " INTEGER", DB_COL_STYLESHEET + " TEXT"}),
				new TableSpec(DB_TABLE_NOTIFICATIONS
					,new String[] {DB_COL_KEY_ID +" INTEGER PRIMARY KEY AUTOINCREMENT", DB_COL_ID + " TEXT", DB_COL_SEQUENCE + " INTEGER", DB_COL_TITLE + " TEXT", DB_COL_HEADER + " TEXT", DB_COL_TEXT + " TEXT", DB_COL_ACTION + " TEXT", DB_COL_URI + " TEXT",  DB_COL_EXTRA + " TEXT",  DB_COL_EXPIRES + " INTEGER", DB_COL_IMG_ID + " INTEGER", DB_COL_STYLESHEET + " TEXT"}),
				new TableSpec(DB_TABLE_DICTIONARY
					,new String[] {DB_COL_NAME + " TEXT PRIMARY KEY", DB_COL_VALUE + " TEXT"}),
				new TableSpec(DB_TABLE_IMAGES
					,new String[] { DB_COL_KEY_ID +" INTEGER PRIMARY KEY AUTOINCREMENT", DB_COL_IMG_URL + " TEXT NOT NULL", DB_COL_BITMAP + " ICON BLOB"}),
		};
		//@formatter:on
		return tables;
	}

	private void addTable(SQLiteDatabase db, TableSpec table) {
		table.create(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any exception in the migration path falls to the catch block, which drops the ALL_TABLES
		// set and calls onCreate again.
		log.info("Zone upgrading database from " + oldVersion + " to " + newVersion);
		try {
			if (oldVersion < INITIAL_DB_VERSION) {
				// Older versions are not migrated: drop all tables and
				// recreate them
				dropAllTables(db);
				// Recreating through onCreate reuses the same table specs as a fresh install, so
				// the upgraded schema matches a new database.
				onCreate(db);
			}

			log.info("Zone database upgraded from version " + oldVersion + " to " + newVersion);
		} catch (Exception ex) {
			log.error("Error upgrading Zone database from version " + oldVersion + " to " + newVersion, ex);
			// This recovery path drops only the tables listed in ALL_TABLES, whereas dropAllTables
			// drops every table in createTableSpecs.
			dropTables(db, ALL_TABLES);
			onCreate(db);
		}

		log.info("Database upgraded from " + oldVersion + " to " + newVersion + ".");

	}

	/**
	 * Drops tables by the names from createTableSpecs, so a table added there is also dropped
	 * here.
	 */
	protected void dropAllTables(SQLiteDatabase db) {
		for (TableSpec table: createTableSpecs()) {
			dropTable(db, table.getTableName());
		}
	}

	public static void addColumn(SQLiteDatabase db, String tableName, String
			colName, String colType) {
		// For example, addColumn(db, "items", "cost", "TEXT") executes "ALTER TABLE items ADD
		// COLUMN cost TEXT;"; the names are concatenated unquoted, so they must be valid SQL
		// identifiers.
		String sqlAlterTable = "ALTER TABLE " + tableName + " ADD COLUMN " +
				colName + " " + colType + ";";
		log.info(sqlAlterTable);
		db.execSQL(sqlAlterTable);
	}

	// ================================
	// Fragments

	public String loadFragment(String type) {
		// Returns the value of the first fragment row whose name matches, or null when no such row
		// exists; loadContent relies on that null to tell that no content has been saved.
		Cursor cFragements = null;
		String result = null;
		try {
			final String[] PROJECTION = new String[] { DB_COL_VALUE };

			String whereClause = DB_COL_NAME + " = ? ";
			String[] whereArgs = new String[] { type };

			cFragements = getReadableDatabase().query(DB_TABLE_FRAGMENTS, PROJECTION, whereClause, whereArgs, null,
					null, null);

			if (cFragements.moveToFirst()) {
				result = cFragements.getString(0);
			}
		} finally {
			safeClose(cFragements);
		}
		return result;
	}

	/**
	 * Because name is the primary key, replaceOrThrow overwrites any existing fragment with the
	 * same name instead of adding a second row.
	 */
	public void setFragment(String name, String value) {
		ContentValues values = new ContentValues();

		values.put(DB_COL_NAME, name);
		values.put(DB_COL_VALUE, value);

		// Will throw exception if the insert fails...
		getWritableDatabase().replaceOrThrow(DB_TABLE_FRAGMENTS, null, values);

	}

	public void removeFragment(String name) {
		String[] whereArgs = new String[] { name };
		// Deleting a name that has no row removes nothing and does not throw.
		getWritableDatabase().delete(DB_TABLE_FRAGMENTS, REMOVE_FRAGMENT_WHERE_CLAUSE, whereArgs);
	}

	private static final String REMOVE_FRAGMENT_WHERE_CLAUSE = DB_COL_NAME + " = ? ";

	// ================================
	// Content

	public void saveContent(Content content) {
		// This check runs before cleanContent, so content without its main page leaves the
		// previously saved content untouched.
		if (content.getPage(content.getMainPage()) == null) {
			// Do not save the content to the database if the main page
			// cannot be found.
			throw new RuntimeException(
					"Cannot find main page '" + content.getMainPage() + "' in version '" + content.getVersion() + "'");
		}

		// Pages, items, stylesheets and notifications are deleted wholesale before reinsertion;
		// images are not deleted here but purged at the end once their references are known.
		cleanContent(); // Clear the content first

		setFragment("content", content.getVersion());
		setFragment(MAIN_PAGE, content.getMainPage());
		// The image base URL fragment is not removed by cleanContent; the replace in setFragment
		// overwrites it.
		setFragment(IMAGE_BASE_URL, content.getImageBaseUrl());

		// Stylesheets are written before pages so that page and item rows can store stylesheet ids
		// that resolve on reload.
		for (Stylesheet stylesheet : content.getStylesheets()) {
			insertStylesheet(stylesheet);
		}

		// Unsaved images must get their keys before pages, items and notifications are inserted,
		// because those rows store image.getKey() in imgId.
		createCachedImageKeys(content);

		for (Page page : content.getPages()) {
			insertPage(page);
		}

		// Sequence starts at 1 for the first notification and fixes the order used by
		// loadNotifications.
		int sequence = 0;
		for (Notification notification : content.getNotifications()) {
			sequence++;
			insertNotification(notification, sequence);
		}

		// Remove view records that no longer have corresponding pages, items, or
		// notifications.
		purgeFeatureViews();
		// The view purges run after the new items and notifications are in place, so view records
		// are checked against the new ids.
		purgeNotificationViews();

		// Purge images left orphaned after deleting the items and/or pages.
		purgeImages();
	}

	/**
	 * Removes the stored version and main-page fragments, which makes loadContent return null
	 * until content is saved again.
	 */
	public void cleanContent() {
		removeFragment("content");
		removeFragment(MAIN_PAGE);
		cleanPages();
		clearStylesheets();
		clearNotifications();
	}

	public Content loadContent() {
		Content result = null;
		String version = loadFragment("content");
		// A missing version fragment means nothing was saved, and the method returns null without
		// reading any table.
		if (version != null) {
			String mainPage = loadFragment(MAIN_PAGE);
			result = new Content(version, mainPage);
			String imageBaseUrl = loadFragment(IMAGE_BASE_URL);
			result.setImageBaseUrl(imageBaseUrl);
			// Images are loaded before pages, stylesheets and notifications so that resolveImage
			// finds them in the Content cache instead of querying each one again.
			loadImages(result);
			loadPages(result);
			loadStylesheets(result);
			// Expired notifications are deleted using the current time in milliseconds before
			// loading, so they never reach the returned Content.
			removeExpiredNotifications(System.currentTimeMillis());
			loadNotifications(result);
		}
		return result;
	}

	// ================================
	// Pages

	private void cleanPages() {
		// Both local deletes and the provider delete share one try block, so a failure in any of
		// them is logged and the remaining steps are skipped.
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.delete(DB_TABLE_PAGES, null, null);
			db.delete(DB_TABLE_ITEMS, null, null);
			ContentResolver cr = getContext().getContentResolver();
			Uri uri = AuxillaryContentDBProviderMetaData.ItemsTableMetaData.getContentType();
			cr.delete(uri, null, null);
		} catch (Throwable t) {
			// Failures of the Auxillary Content Provider must not affect
			// the normal flow
			log.error("Error deleting Items/Pages tables", t);
		}
	}

	/**
	 * loadPages and the item loop read these columns by name through CursorAccess, so the column
	 * order does not matter.
	 */
	private static final String[] PAGE_PROJECTION = new String[] { DB_COL_KEY_ID, DB_COL_ID, DB_COL_TITLE, //$NON-NLS-1$
			DB_COL_TYPE, DB_COL_TEMPLATE, DB_COL_IMG_ID, DB_COL_STYLESHEET };

	private static final String[] ITEM_PROJECTION = new String[] { DB_COL_KEY_ID, //$NON-NLS-1$
			DB_COL_ID, DB_COL_TYPE, DB_COL_TEMPLATE, DB_COL_TITLE, DB_COL_HEADER, //$NON-NLS-1$
			DB_COL_TEXT, DB_COL_ACTION, DB_COL_URI, DB_COL_EXTRA, DB_COL_COST, //$NON-NLS-1$
			DB_COL_RATING, DB_COL_IMG_ID, DB_COL_STYLESHEET };

	/**
	 * Selection used by loadStylesheet to fetch every row of one stylesheet id.
	 */
	private static final String STYLESHEET_WHERE_CLASS = String.format("%s = ? ", DB_COL_STYLESHEET);

	/**
	 * Passed as the orderBy argument in loadStylesheets, not as a group-by, so all rows are kept
	 * but sorted by stylesheet and tag.
	 */
	private static final String STYLESHEET_GROUP_BY = String.format("%s, %s", DB_COL_STYLESHEET, DB_COL_TAG);

	private static final String ITEM_WHERE_CLAUSE = DB_COL_PAGE + " = ? ";

	/**
	 * Builds each page from a pages row, then queries that page's items ordered by sequence and
	 * attaches them. Images and stylesheets come from resolveImage and resolveStylesheet, and each
	 * item's viewed flag comes from the "item" view records.
	 */
	private void loadPages(Content content) {
		Cursor cPages = null;
		Cursor cItems = null;
		try {
			// If the provider query fails, loadUserViews returns whatever it collected, possibly
			// an empty set.
			UserViews views = loadUserViews("item");

			cPages = getReadableDatabase().query(DB_TABLE_PAGES, PAGE_PROJECTION, null,
					null, null, null, null);

			if (cPages.getCount() == 0) {
				log.warn("No pages in the database.");
			} else {
				// One argument array is reused for each page's item query, with its single slot
				// overwritten by the current page id.
				String[] whereArgs = new String[1];
				CursorAccess pageHelper = new CursorAccess(cPages);
				while (cPages.moveToNext()) {
					Image image = resolveImage(content, cPages, DB_COL_IMG_ID);
					Stylesheet stylesheet = resolveStylesheet(content, cPages, DB_COL_STYLESHEET);

					long pageKey = pageHelper.getLong(DB_COL_KEY_ID);
					Page page = new Page(pageKey, pageHelper.getString(DB_COL_ID), pageHelper.getString(DB_COL_TYPE),
							pageHelper.getString(DB_COL_TEMPLATE), pageHelper.getString(DB_COL_TITLE), image,
							stylesheet);
					whereArgs[0] = page.getId();
					cItems = getReadableDatabase().query(DB_TABLE_ITEMS, ITEM_PROJECTION, ITEM_WHERE_CLAUSE,
							whereArgs, null, null, DB_COL_SEQUENCE);
					CursorAccess itemHelper = new CursorAccess(cItems);
					while (cItems.moveToNext()) {
						// Resolve items
						Image itemImage = resolveImage(content, cItems, DB_COL_IMG_ID);
						Item item = new Item(itemHelper.getLong(DB_COL_KEY_ID), itemHelper.getString(DB_COL_ID),
								itemHelper.getString(DB_COL_TYPE), itemHelper.getString(DB_COL_TEMPLATE),
								itemHelper.getString(DB_COL_TITLE), itemHelper.getString(DB_COL_HEADER),
								itemHelper.getString(DB_COL_TEXT), itemImage, itemHelper.getString(DB_COL_ACTION),
								itemHelper.getString(DB_COL_URI), itemHelper.getString(DB_COL_EXTRA),
								itemHelper.getString(DB_COL_COST), itemHelper.getIntegerAllowNull(DB_COL_RATING),
								resolveStylesheet(content, cItems, DB_COL_STYLESHEET));
						item.setViewed(views.isViewed(item.getId()));
						page.addItem(item);
					}
					// The items cursor is closed and cleared after each page so the finally block
					// only closes a cursor that an exception left open mid-page.
					safeClose(cItems);
					cItems = null;

					// Add page to content
					content.addPage(page);
				}
			}
		} finally {
			safeClose(cPages);
			safeClose(cItems);
		}
	}

	private void insertPage(Page page) {
		ContentValues values = new ContentValues();

		// Putting null for _id lets SQLite assign the autoincrement key, which insertOrThrow
		// returns.
		values.putNull(DB_COL_KEY_ID);
		values.put(DB_COL_ID, page.getId());
		values.put(DB_COL_TYPE, page.getType());
		if (page.getTemplate() != null) {
			values.put(DB_COL_TEMPLATE, page.getTemplate());
		}
		values.put(DB_COL_TITLE, page.getTitle());
		if (page.getImage() != null) {
			values.put(DB_COL_IMG_ID, page.getImage().getKey());
		}
		if (page.getStylesheet() != null) {
			values.put(DB_COL_STYLESHEET, page.getStylesheet().getId());
		}

		// Will throw exception if the insert fails...
		long pageKey = getWritableDatabase().insertOrThrow(DB_TABLE_PAGES, null, values);
		// The generated key is stored on the page before its items are inserted.
		page.setKey(pageKey);

		// Add items
		int sequence = 0;
		// Items get sequence 1, 2, 3… in the order of page.getItems(), and loadPages sorts by this
		// column to restore that order.
		for (Item item : page.getItems()) {
			sequence++;
			insertItem(item, page, sequence);
		}
	}

	/**
	 * Null optional fields are left out of the values, so those columns stay NULL. The same values
	 * are then mirrored to the auxiliary provider's distinct-items table.
	 */
	private void insertItem(Item item, Page page, int sequence) {
		ContentValues values = new ContentValues();
		values.putNull(DB_COL_KEY_ID);
		values.put(DB_COL_ID, item.getId());
		values.put(DB_COL_PAGE, page.getId());
		// The sequence is per page and starts at 1; the page column holds the page's string id,
		// which is how loadPages finds the item again.
		values.put(DB_COL_SEQUENCE, sequence);
		values.put(DB_COL_TYPE, item.getType());
		if (item.getTemplate() != null)
			values.put(DB_COL_TEMPLATE, item.getTemplate());
		if (item.getTitle() != null)
			values.put(DB_COL_TITLE, item.getTitle());
		if (item.getHeader() != null)
			values.put(DB_COL_HEADER, item.getHeader());
		if (item.getText() != null)
			values.put(DB_COL_TEXT, item.getText());
		if (item.getAction() != null)
			values.put(DB_COL_ACTION, item.getAction());
		if (item.getUri() != null)
			values.put(DB_COL_URI, item.getUri());
		if (item.getExtra() != null)
			values.put(DB_COL_EXTRA, item.getExtra());
		if (item.getCost() != null)
			values.put(DB_COL_COST, item.getCost());
		if (item.getRating() != null)
			values.put(DB_COL_RATING, item.getRating());
		if (item.getImage() != null)
			values.put(DB_COL_IMG_ID, item.getImage().getKey());
		if (item.getStylesheet() != null)
			values.put(DB_COL_STYLESHEET, item.getStylesheet().getId());

		// Will throw exception if the insert fails...
		long featureKey = getWritableDatabase().insertOrThrow(DB_TABLE_ITEMS, null, values);
		// The local row is already committed at this point, so a provider failure only loses the
		// mirrored copy and the item still receives its key.
		try {
			ContentResolver cr = getContext().getContentResolver();
			Uri uri = AuxillaryContentDBProviderMetaData.DistinctItemsTableMetaData.getContentType();
			cr.insert(uri, values);
		} catch (Throwable t) {
			// Failures of the Auxillary Content Provider must not affect the
			// normal flow; just log them.
			log.error("Auxillary Content Provider failed to insert values in Items Table:", t);
		}
		item.setKey(featureKey);
	}

	private static final String[] ID_PROJECTION = new String[] { DB_COL_ID };

	/**
	 * Returns the distinct "id" strings of all page rows; an empty table gives an empty set.
	 */
	public HashSet<String> loadExistingPageIds() {
		return loadExistingIds(DB_TABLE_PAGES);
	}

	public HashSet<String> loadExistingItemIds() {
		return loadExistingIds(DB_TABLE_ITEMS);
	}

	/**
	 * The table must have an "id" column, because ID_PROJECTION selects only that column and
	 * column 0 is read.
	 */
	private HashSet<String> loadExistingIds(String table) {
		HashSet<String> result = new HashSet<String>();

		Cursor cItems = null;
		try {
			cItems = getReadableDatabase().query(table, ID_PROJECTION, null, null, null, null, null);
			while (cItems.moveToNext()) {
				result.add(cItems.getString(0));
			}
		} finally {
			safeClose(cItems);
		}
		return result;
	}

	// ================================
	// Notifications

	public HashSet<String> loadExistingNotificationIds() {
		return loadExistingIds(DB_TABLE_NOTIFICATIONS);
	}

	/**
	 * Unlike insertItem, every field is put even when null, and the local replace and the provider
	 * insert share one try block. A failure in either is logged, and the notification's key is
	 * left unset.
	 */
	private void insertNotification(Notification notification, int sequence) {
		ContentValues values = new ContentValues();

		values.put(DB_COL_ID, notification.getId());
		values.put(DB_COL_SEQUENCE, sequence);
		values.put(DB_COL_TITLE, notification.getTitle());
		values.put(DB_COL_HEADER, notification.getHeader());
		values.put(DB_COL_TEXT, notification.getText());
		values.put(DB_COL_ACTION, notification.getAction());
		values.put(DB_COL_URI, notification.getUri());
		values.put(DB_COL_EXTRA, notification.getExtra());
		// Expiration is compared against System.currentTimeMillis() in loadContent, so it must be
		// in milliseconds since the epoch.
		values.put(DB_COL_EXPIRES, notification.getExpiration());

		if (notification.getImage() != null)
			values.put(DB_COL_IMG_ID, notification.getImage().getKey());
		if (notification.getStylesheet() != null)
			values.put(DB_COL_STYLESHEET, notification.getStylesheet().getId());

		try {
			long notificationKey = getWritableDatabase().replaceOrThrow(DB_TABLE_NOTIFICATIONS, null, values);
			ContentResolver cr = getContext().getContentResolver();
			Uri uri = AuxillaryContentDBProviderMetaData.DistinctNotificationsTableMetaData.getContentType();
			cr.insert(uri, values);
			// The key is set only after both the local replace and the provider insert succeed.
			notification.setKey(notificationKey);
		} catch (Throwable t) {
			log.error("Err inserting notifications:", t);
		}
	}

	public void removeExpiredNotifications(long now) {
		String[] selectionArgs = new String[] { Long.toString(now) };
		try {
			// With now = 2000, a row with expires 1500 is deleted while one with 2000 or NULL is
			// kept, since "<" is strict and NULL comparisons are false.
			getWritableDatabase().delete(DB_TABLE_NOTIFICATIONS, "expires < ? ", selectionArgs);
			ContentResolver cr = getContext().getContentResolver();
			Uri uri = AuxillaryContentDBProviderMetaData.NotificationsTableMetaData.getContentType();
			cr.delete(uri, "expires < ? ", selectionArgs);
		} catch (Throwable t) {
			log.error("Error removing expired notifications", t);
		}
	}

	private static final String[] NOTIFICATION_PROJECTION = new String[] { DB_COL_KEY_ID, DB_COL_ID, DB_COL_TITLE,
			DB_COL_HEADER, DB_COL_TEXT, DB_COL_ACTION, DB_COL_URI, DB_COL_EXTRA, DB_COL_IMG_ID, DB_COL_STYLESHEET,
			DB_COL_EXPIRES };

	/**
	 * Reads notifications in sequence order, resolves each one's image and stylesheet against the
	 * Content, and marks it viewed if its id appears among the "notification" view records.
	 */
	private void loadNotifications(Content content) {
		Cursor cNotifications = null;
		try {
			UserViews views = loadUserViews("notification");

			// Ordering by sequence restores the order in which saveContent inserted the
			// notifications.
			cNotifications = getReadableDatabase().query(DB_TABLE_NOTIFICATIONS,
					NOTIFICATION_PROJECTION, null, null, null, null,
					DB_COL_SEQUENCE);
			while (cNotifications.moveToNext()) {
				Image image = resolveImage(content, cNotifications, DB_COL_IMG_ID);
				Stylesheet stylesheet = resolveStylesheet(content, cNotifications, DB_COL_STYLESHEET);
				CursorAccess notificationHelper = new CursorAccess(cNotifications);

				Notification notification = new Notification(notificationHelper.getLong(DB_COL_KEY_ID),
						notificationHelper.getString(DB_COL_ID),
						notificationHelper.getString(DB_COL_TITLE),
						notificationHelper.getString(DB_COL_HEADER),
						notificationHelper.getString(DB_COL_TEXT),
						image,
						notificationHelper.getString(DB_COL_ACTION),
						notificationHelper.getString(DB_COL_URI),
						notificationHelper.getString(DB_COL_EXTRA),
						notificationHelper.getLong(DB_COL_EXPIRES),
						stylesheet);
				notification.setViewed(views.isViewed(notification.getId()));

				// Add notification to content
				content.addNotification(notification);
			}
		} finally {
			safeClose(cNotifications);
		}
	}

	/**
	 * The local delete and the provider delete share one try block, so a failure of the local
	 * delete also skips the provider delete.
	 */
	private void clearNotifications() {
		try {
			getWritableDatabase().delete(DB_TABLE_NOTIFICATIONS, null, null);
			ContentResolver cr = getContext().getContentResolver();
			Uri uri = AuxillaryContentDBProviderMetaData.NotificationsTableMetaData.getContentType();
			cr.delete(uri, null, null);
		} catch (Throwable t) {
			log.error("Error deleting NotificationsTable", t);
		}
	}

	/**
	 * Gets the ids of all the notifications which haven't been displayed.
	 */
	public HashSet<String> loadUndisplayedNotificationIds() {
		HashSet<String> result = new HashSet<String>();

		Cursor cIds = null;
		try {
			// The SELECT picks notification ids that have no user_views row with the same id and
			// type "notification".
			String sql = String.format(Locale.US,
					"select id from %1$s as A where not exists (select * from %2$s as B where B.%3$s = A.%3$s and B.%4$s = '%5$s')",
					DB_TABLE_NOTIFICATIONS, "user_views", DB_COL_ID, DB_COL_TYPE,
					"notification");
			ContentResolver cr = getContext().getContentResolver();
			Uri uri = AuxillaryContentDBProviderMetaData.DistinctNotificationsTableMetaData.getContentType();
			// The whole SQL statement is passed as the selection argument of the provider query;
			// any failure is logged and the ids collected so far are returned.
			cIds = cr.query(uri, null, sql, null, null);
			while (cIds.moveToNext()) {
				result.add(cIds.getString(0));
			}
		} catch (Throwable t) {
			log.error("Auxillary ContentProvider failed to perform rawQuery", t);
		} finally {
			safeClose(cIds);
		}
		return result;
	}

	// ================================
	// Stylesheets

	private void clearStylesheets() {
		// Unlike the page and notification cleanup, this delete has no catch, so a failure
		// propagates to cleanContent and saveContent.
		getWritableDatabase().delete(DB_TABLE_STYLESHEETS, null, null);
	}

	/**
	 * Writes one row per tag and attribute pair; for example, style "h1" with attributes color and
	 * size produces two rows that share the stylesheet id and the tag.
	 */
	private void insertStylesheet(Stylesheet stylesheet) {
		ContentValues styleValues = new ContentValues();
		// One ContentValues is reused: the stylesheet id stays fixed, while tag, name and value
		// are overwritten before each insert.
		styleValues.put(DB_COL_STYLESHEET, stylesheet.getId());
		for (Style style : stylesheet.getStyles().values()) {
			styleValues.put(DB_COL_TAG, style.getTag());

			for (Map.Entry<String, String> attr : style.getAttributes().entrySet()) {
				styleValues.put(DB_COL_NAME, attr.getKey());
				styleValues.put(DB_COL_VALUE, attr.getValue());

				// Will throw exception if the insert fails...
				getWritableDatabase().insertOrThrow(DB_TABLE_STYLESHEETS, null, styleValues);
			}
		}
		// The dirty flag is cleared only after every attribute row is inserted; an insert failure
		// throws first and leaves it set.
		stylesheet.setIsDirty(false);
	}

	/**
	 * Rebuilds every stylesheet in one pass over rows sorted by stylesheet and tag. A change of
	 * stylesheet id starts a new Stylesheet, a change of tag starts a new style in the current
	 * one, and each row adds one attribute.
	 */
	private void loadStylesheets(Content content) {
		Stylesheet stylesheet = null;
		Cursor cStyles = null;
		try {
			final String[] PROJECTION = new String[] { DB_COL_STYLESHEET, DB_COL_TAG, DB_COL_NAME, DB_COL_VALUE };
			// Rows are ordered by stylesheet and tag so each group is read in one pass
			cStyles = getReadableDatabase().query(DB_TABLE_STYLESHEETS, PROJECTION, null,
					null, null, null, STYLESHEET_GROUP_BY);

			if (cStyles.getCount() == 0) {
				log.trace("No Styles in the database.");
			} else {
				if (cStyles.moveToFirst()) {
					int idIndex = cStyles.getColumnIndex(DB_COL_STYLESHEET);
					int tagIndex = cStyles.getColumnIndex(DB_COL_TAG);
					int nameIndex = cStyles.getColumnIndex(DB_COL_NAME);
					int valueIndex = cStyles.getColumnIndex(DB_COL_VALUE);

					// Appending "_XYZ" makes both trackers differ from the first row's values, so
					// the first row always takes the new-stylesheet branch and lastStyle is never
					// null when the first attribute is set.
					String lastId = cStyles.getString(idIndex) + "_XYZ";
					String lastTag = cStyles.getString(tagIndex) + "_XYZ";
					Style lastStyle = null;

					while (!cStyles.isAfterLast()) {
						String id = cStyles.getString(idIndex);
						String tag = cStyles.getString(tagIndex);
						// Example rows (a,h1,color), (a,h1,size), (a,p,color), (b,h1,color): row 1
						// creates a with style h1, row 2 adds to h1, row 3 switches to style p,
						// and row 4 creates b.
						if (!id.equals(lastId)) {
							stylesheet = new Stylesheet(id);
							content.addStylesheet(stylesheet);
							lastStyle = stylesheet.getStyle(tag, true);
						} else if (!tag.equals(lastTag)) {
							lastStyle = stylesheet.getStyle(tag, true);
						}
						lastId = id;
						lastTag = tag;

						String name = cStyles.getString(nameIndex);
						String value = cStyles.getString(valueIndex);
						// The attribute goes into the style chosen for the current tag; rows with
						// the same stylesheet and tag all add to one style.
						lastStyle.setAttribute(name, value);

						cStyles.moveToNext();
					}
				}
			}
		} finally {
			safeClose(cStyles);
		}
	}

	/**
	 * Loads one stylesheet by id and returns null when it has no rows; rows are read by position
	 * in the order tag, name, value.
	 */
	private Stylesheet loadStylesheet(String id) {
		Stylesheet result = null;
		String[] whereArgs = new String[] { id };
		Cursor cStyles = null;
		try {
			final String[] PROJECTION = new String[] { DB_COL_TAG, DB_COL_NAME, DB_COL_VALUE };
			cStyles = getReadableDatabase().query(DB_TABLE_STYLESHEETS, PROJECTION, STYLESHEET_WHERE_CLASS, whereArgs, null, null, null);
			if (cStyles.getCount() == 0) {
				log.trace("No Styles for '" + id + "' in the database.");
			} else {
				if (cStyles.moveToFirst()) {
					result = new Stylesheet(id);
					// The "_XYZ" suffix forces the first row to fetch its style, so lastStyle is
					// set before the first setAttribute.
					String lastTag = cStyles.getString(0) + "_XYZ";
					Style lastStyle = null;

					while (!cStyles.isAfterLast()) {
						String tag = cStyles.getString(0);
						// lastTag is compared but not reassigned in this loop, so the style for
						// the row's tag is fetched again from the stylesheet on every row.
						if (!tag.equals(lastTag)) {
							lastStyle = result.getStyle(tag, true);
						}

						String name = cStyles.getString(1);
						String value = cStyles.getString(2);
						lastStyle.setAttribute(name, value);

						cStyles.moveToNext();
					}
				}
			}
		} finally {
			safeClose(cStyles);
		}
		return result;
	}

	/**
	 * getColumnIndexOrThrow fails if the cursor lacks the column, whereas resolveImage uses
	 * getColumnIndex.
	 */
	private Stylesheet resolveStylesheet(Content content, Cursor cursor, String columnName) {
		return resolveStylesheet(content, cursor, cursor.getColumnIndexOrThrow(columnName));
	}

	/**
	 * A NULL column yields null; otherwise the Content is checked first, and a stylesheet loaded
	 * from the database is added to the Content so later rows reuse it.
	 */
	private Stylesheet resolveStylesheet(Content content, Cursor cursor, int index) {
		Stylesheet result = null;
		if (!cursor.isNull(index)) {
			String stylesheetId = cursor.getString(index);
			// First, look for currently loaded stylesheet..
			result = content.getStylesheet(stylesheetId, false);
			if (result == null) {
				// During loadContent, pages are loaded before loadStylesheets, so stylesheets
				// referenced by pages or items are fetched individually here first.
				result = loadStylesheet(stylesheetId);
				if (result != null) {
					content.addStylesheet(result);
				}
			}
		}
		return result;
	}

	// =========================================================
	// Images

	/**
	 * Saves any cached images which have not yet been saved.
	 */
	private void createCachedImageKeys(Content content) {
		for (Image image : content.getCachedImages()) {
			// A key of -1 marks an image not yet written; images that already have a key are
			// skipped.
			if (image.getKey() == -1L) {
				insertImage(image);
			}
		}
	}

	/**
	 * An image row survives only if some page, item or notification row has its _id in imgId.
	 */
	private void purgeImages() {
		// The UNION gathers imgId values from items, notifications and pages; an image is deleted
		// when none of them equals its _id.
		String sql = String.format(
				Locale.US,
				"delete from %1$s where not exists (select %2$s from %4$s as I where I.%2$s = %1$s.%3$s union select %2$s from %5$s as N where N.%2$s = %1$s.%3$s union select %2$s from %6$s as P where P.%2$s = %1$s.%3$s)",
				DB_TABLE_IMAGES, DB_COL_IMG_ID, DB_COL_KEY_ID, DB_TABLE_ITEMS, DB_TABLE_NOTIFICATIONS, DB_TABLE_PAGES);
		getWritableDatabase().execSQL(sql);
	}

	private Image resolveImage(Content content, Cursor cursor, String columnName) {
		// getColumnIndex returns -1 for a column missing from the cursor, and that index is then
		// passed on to cursor.isNull.
		return resolveImage(content, cursor, cursor.getColumnIndex(columnName));
	}

	/**
	 * Looks up the image in the Content by key first; on a miss it loads the row by _id and adds
	 * the result to the Content, and a NULL column gives null.
	 */
	private Image resolveImage(Content content, Cursor cursor, int columnIndex) {
		Image result = null;
		if (!cursor.isNull(columnIndex)) {
			long imageId = cursor.getLong(columnIndex);
			result = content.getImageById(imageId);
			if (result == null) {
				result = loadImage(imageId);
				if (result != null) {
					content.addImage(result);
				}
			}
		}
		return result;
	}

	/**
	 * Loads all images in batches, retrying and skipping unreadable rows.
	 */
	private void loadImages(Content content) {
		// Reads images in _id order, twenty at a time, and adds each one to the Content. Each
		// batch resumes after the last _id read, and loading stops when a batch returns fewer than
		// twenty rows.
		Cursor cImages = null;
		try {
			final String[] PROJECTION = new String[] { DB_COL_KEY_ID, DB_COL_IMG_URL, DB_COL_BITMAP };

			// Images are fetched in blocks of ROW_LIMIT rows, which requires
			// an ORDER BY clause.
			String ORDER_BY = DB_COL_KEY_ID + " ASC";
			// With 45 images the batches return 20, 20 and 5 rows, and the short batch ends the
			// loop; with exactly 40 the third query returns 0 rows and ends it.
			Integer ROW_LIMIT = 20;
			String LIMIT = ROW_LIMIT.toString();
			int count = 0;
			boolean moreRows = true;
			int MAX_RETRIES = 5;

			// lastId stays null until the first query, which then runs without a where clause;
			// afterwards it always holds the last _id read.
			Long lastId = null;
			// retries counts IllegalStateException failures over the whole load, not per batch, so
			// five failures in total end the loop.
			int retries = 0;

			while (moreRows && retries < MAX_RETRIES) {
				try {
					int batchCount = 0;
					String where = null;
					try {
						if (lastId != null) {
							StringBuilder clause = new StringBuilder(DB_COL_KEY_ID);
							// Keyset paging on _id, where the next batch starts with "_id >
							// lastId", keeps already-read rows out even when earlier rows fail
							// partway.
							clause.append(" > ").append(lastId);
							where = clause.toString();
						} else {
							lastId = 0L;
							where = null;
						}
						log.debug("CLAUSE: " + where);

						cImages = getReadableDatabase().query(DB_TABLE_IMAGES, PROJECTION, where, null, null,
								null, ORDER_BY, LIMIT);

						final int imageCount = cImages.getCount();

						log.debug("Image cursor length=" + imageCount);
						CursorAccess imageHelper = new CursorAccess(cImages);
						while (cImages.moveToNext()) {
							count++;
							batchCount++;
							Bitmap bitmap = null;
							long id = imageHelper.getLong(DB_COL_KEY_ID);
							lastId = id;
							String imageUrl = imageHelper.getString(DB_COL_IMG_URL);
							// A stored blob is decoded; with no blob, only a "res:" URL yields a
							// bitmap, and any other URL produces an Image with a null bitmap.
							byte[] iconByte = imageHelper.getBlobAllowNull(DB_COL_BITMAP);
							if (iconByte != null) {
								// Allows the system to free up memory when
								// needed
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inPurgeable = true;
								options.inInputShareable = true;
								bitmap = BitmapFactory.decodeByteArray(iconByte, 0, iconByte.length, options);
							} else if (imageUrl.startsWith("res:")) {
								// Load image from Resource
								bitmap = loadResourceImage(imageUrl);
							}
							log.debug("Loaded _id=" + id + ", url=" + imageUrl + ", count=" + count + ", batchCount="
									+ batchCount);
							Image image = new Image(id, imageUrl, bitmap);
							content.addImage(image);
						}

						// A batch shorter than ROW_LIMIT means the table has no more rows past
						// lastId.
						if (imageCount < ROW_LIMIT) {
							moreRows = false;
						}

					} catch (IllegalStateException er) {
						// If rows were read in this batch, lastId already points at the last good
						// row, and the next pass resumes after it without skipping.
						log.error("Error readingimage, position=" + count + ", retries=" + retries, er);
						retries++;
						if (retries >= MAX_RETRIES) {
							// Give up..
							log.error("Abandoning reading images, retries max reached (" + retries + ")");
							moreRows = false;
						} else {
							// If we didn't make any progress, try skipping this
							// image...
							if (batchCount == 0) {
								// With no progress in this batch, lastId is moved to the next
								// existing _id, so the next query's "_id > lastId" skips that row.
								Cursor c = null;
								try {
									String query = "select min(_id) from images where _id > " + lastId;
									log.debug("QUERY FOR ID: " + query);
									c = getReadableDatabase().rawQuery(query, null);
									if (c.moveToFirst()) {
										lastId = c.getLong(0);
										log.error("SKIPPING IMAGE ID: " + lastId);
									} else {
										log.error("NO NEW LAST_ID AVAILABLE AFTER " + lastId);
										moreRows = false; // No new last id
															// found, cursor
															// empty...
									}
								} catch (Throwable eee) {
									// If finding the next id fails, incrementing lastId by one
									// still moves the next query past the current position.
									lastId += 1;
									log.error("ERROR GETTING LAST ID, incrementing to " + lastId, eee);
								} finally {
									safeClose(c);
								}
							}
						}
					}
				} finally {
					// The cursor is closed and cleared after every pass, whether it succeeded or
					// failed, so each retry opens a new query.
					safeClose(cImages);
					cImages = null;
				}
			}
		} catch (IllegalStateException er) {
			// Load as much as we can...
		} finally {
			safeClose(cImages);
		}
	}

	/**
	 * Returns the first row whose imgUrl matches, decoded as in loadImages, or null when there is
	 * no match or a RuntimeException is thrown while decoding.
	 */
	public Image loadImage(String imageUrl) {
		Image result = null;
		Cursor cImage = null;
		try {
			final String[] PROJECTION = new String[] { DB_COL_KEY_ID, DB_COL_BITMAP };
			String whereClause = DB_COL_IMG_URL + " = ? ";
			String[] whereArgs = new String[] { imageUrl };

			cImage = getReadableDatabase().query(DB_TABLE_IMAGES, PROJECTION, whereClause, whereArgs,
					null, null, null);
			if (cImage.moveToFirst()) {
				Bitmap bitmap = null;
				// The key is read with getInt here, while loadImages reads it as a long.
				int id = cImage.getInt(0);

				if (!cImage.isNull(1)) {
					// Allows the system to free up memory when needed
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;
					options.inInputShareable = true;
					byte[] iconByte = cImage.getBlob(1);
					bitmap = BitmapFactory.decodeByteArray(iconByte, 0,
							iconByte.length, options);
				} else if (imageUrl.startsWith("res:")) {
					// Load image from Resource
					bitmap = loadResourceImage(imageUrl);
				}
				result = new Image(id, imageUrl, bitmap);
			}
		} catch (RuntimeException e) {
			log.error("Exception decoding icon", e);
		} finally {
			safeClose(cImage);
		}
		return result;
	}

	/**
	 * Resolves through this database helper's Context, so it finds drawables in the same
	 * application package.
	 */
	public Bitmap loadResourceImage(String imageUrl) {
		return ContentDB.loadResourceImage(getContext(), imageUrl);
	}

	public static Bitmap loadResourceImage(Context context, String imageUrl) {
		Bitmap bitmap = null;
		// replace removes every "res:" occurrence, so "res:icon" becomes the drawable name "icon".
		String resName = imageUrl.replace("res:", "");
		int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());

		log.debug("resource name: " + resName);
		log.debug("package name: " + context.getPackageName());

		// getIdentifier returns 0 when no drawable has that name, so the bitmap stays null in that
		// case.
		if (resId > 0) {
			try {
				// Allows the system to free up memory when needed
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
			} catch (RuntimeException e) {
				log.error("Exception decoding icon", e);
			}
		}
		return bitmap;
	}

	/**
	 * Only images with key -1 are written. Images from "res:" URLs and images without a bitmap
	 * store a NULL blob, and a "res:" bitmap is reloaded from resources on read.
	 */
	private void insertImage(Image image) {
		if (image.getKey() == -1L) {

			ContentValues values = new ContentValues();

			String imageUrl = image.getImageUrl();
			values.put(DB_COL_IMG_URL, imageUrl);
			// Images loaded from a resource are not written to the database;
			// only their name is stored and the bitmap is reloaded on
			// rehydration
			if (image.getBitmap() != null && !imageUrl.startsWith("res:")) {
				// Write image to the database
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument of 0 has no effect on the stored bytes.
				image.getBitmap().compress(Bitmap.CompressFormat.PNG, 0, out);

				values.put(DB_COL_BITMAP, out.toByteArray());
			} else {
				values.putNull(DB_COL_BITMAP);
			}
			// Will  throw exception if the insert fails...
			long rowId = getWritableDatabase().replaceOrThrow(DB_TABLE_IMAGES, null, values);
			image.setKey(rowId);
		}
	}

	/**
	 * With a known key, putting _id makes replaceOrThrow overwrite that row; with key -1 a new row
	 * is inserted, and its id becomes the image's key.
	 */
	public void updateImage(Image image) {
		ContentValues values = new ContentValues();

		if (image.getKey() != -1L) {
			values.put(DB_COL_KEY_ID, image.getKey());
		}
		String imageUrl = image.getImageUrl();
		values.put(DB_COL_IMG_URL, imageUrl);
		// Images loaded from a resource are not written to the database;
		// only their name is stored and the bitmap is reloaded on
		// rehydration
		if (image.getBitmap() != null && !imageUrl.startsWith("res:")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			image.getBitmap().compress(Bitmap.CompressFormat.PNG, 0, out);

			values.put(DB_COL_BITMAP, out.toByteArray());
		} else {
			values.putNull(DB_COL_BITMAP);
		}
		// Will throw exception if the insert fails...
		long rowId = getWritableDatabase().replaceOrThrow(DB_TABLE_IMAGES, null, values);
		image.setKey(rowId);
	}

	private Image loadImage(long key) {
		Image result = null;
		Cursor cImage = null;
		try {
			final String[] PROJECTION = new String[] { DB_COL_IMG_URL, DB_COL_BITMAP };
			String whereClause = DB_COL_KEY_ID + " = ? ";
			String[] whereArgs = new String[] { Long.toString(key) };

			cImage = getReadableDatabase().query(DB_TABLE_IMAGES, PROJECTION, whereClause, whereArgs,
					null, null, null);
			if (cImage.getCount() == 0) {
				log.trace("No image for " + key + " in the database.");
			} else {
				if (cImage.moveToFirst()) {
					String imageUrl = cImage.getString(0);
					Bitmap bitmap = null;

					if (!cImage.isNull(1)) {
						byte[] iconByte = cImage.getBlob(1);
						// Unlike the other decode paths, this one passes no purgeable options.
						bitmap = BitmapFactory.decodeByteArray(iconByte, 0,
								iconByte.length);
					} else if (imageUrl.startsWith("res:")) {
						// Load image from Resource
						bitmap = loadResourceImage(imageUrl);
					}

					result = new Image(key, imageUrl, bitmap);
				}
			}
		} catch (RuntimeException e) {
			log.error("Exception decoding icon", e);
		} finally {
			safeClose(cImage);
		}
		return result;
	}

	// ===================
	// Feature Page Views

	public UserViews loadUserViews(String type) {
		// Collects the ids of view records of the given type from the auxiliary provider; on any
		// failure the partly filled, possibly empty, set is returned.
		UserViews result = new UserViews();
		Cursor cViews = null;
		try {
			final String[] PROJECTION = new String[] { "id" };
			String[] whereArgs = new String[] { type };

			ContentResolver cr = getContext().getContentResolver();
			Uri uri = AuxillaryContentDBProviderMetaData.UserViewsTableMetaData.getContentType();
			cViews = cr.query(uri, PROJECTION, "type = ? ", whereArgs, null);
			while (cViews.moveToNext()) {
				result.addView(cViews.getString(0));
			}
		} catch (Throwable t) {
			log.error("AuxillaryContentProvider failed query operation:", t);
		} finally {
			safeClose(cViews);
		}
		return result;

	}

	public void addToView(Iterable<UserViewable> viewables, long timestamp) {
		// One ContentValues is reused: the timestamp is set once, and type and id are overwritten
		// for each viewable.
		ContentValues values = new ContentValues();
		values.put(DB_COL_TIMESTAMP, timestamp);
		for (UserViewable viewable : viewables) {
			if (!viewable.hasBeenViewed()) {
				try {
					// The viewed flag is set before the provider insert, so a failed insert still
					// leaves the object marked viewed in memory, and it is not retried on a later
					// call.
					viewable.setViewed(true);
					values.put(DB_COL_TYPE, viewable.getUserViewableType());
					values.put(DB_COL_ID, viewable.getId());
					ContentResolver cr = getContext().getContentResolver();
					Uri uri = AuxillaryContentDBProviderMetaData.UserViewsTableInsertOrThrowMetaData.getContentType();
					cr.insert(uri, values);
				} catch (Throwable t) {
					// Auxillary content provider failing hard -- better to fail
					// gracefully...
					log.error("addToView(id=" + viewable.getId() + ", type=" + viewable.getUserViewableType() + ")", t);
				}
			}
		}
	}

	/**
	 * A viewable already marked viewed is skipped, so repeated calls insert at most one record per
	 * object.
	 */
	public void addToView(UserViewable viewable, long timestamp) {
		if (!viewable.hasBeenViewed()) {
			try {
				viewable.setViewed(true);
				ContentValues values = new ContentValues();
				values.put(DB_COL_TIMESTAMP, timestamp);
				values.put(DB_COL_TYPE, viewable.getUserViewableType());
				values.put(DB_COL_ID, viewable.getId());
				ContentResolver cr = getContext().getContentResolver();
				Uri uri = AuxillaryContentDBProviderMetaData.UserViewsTableInsertOrThrowMetaData.getContentType();
				cr.insert(uri, values);
			} catch (Throwable t) {
				// Auxillary content provider failing hard -- better to fail
				// gracefully...
				log.error("addToView(id=" + viewable.getId() + ", type=" + viewable.getUserViewableType() + ")", t);
			}

		}
	}

	/**
	 * Builds a ContentDB for the default unprefixed database just to record the view.
	 */
	public static void addToView(Context context, UserViewable viewable, long timestamp) {
		ContentDB db = new ContentDB(context);
		db.addToView(viewable, timestamp);
	}

	public static void addToView(Context context, Iterable<UserViewable> viewables, long timestamp) {
		ContentDB db = new ContentDB(context);
		db.addToView(viewables, timestamp);
	}

	/**
	 * The delete removes "feature" view records unless an items row has the same id and type
	 * "feature". The statement is sent as the selection of a provider query on the purge URI.
	 */
	private void purgeFeatureViews() {
		String sql = String.format(
				Locale.US,
				"delete from %1$s " +
						"where %2$s = '%5$s'" +
						" and not exists (select * from %3$s as B where B.%4$s = %1$s.%4$s and B.%2$s = '%5$s')",
				"user_views", DB_COL_TYPE,
				DB_TABLE_ITEMS, DB_COL_ID,
				"feature");
		try {
			ContentResolver cr = getContext().getContentResolver();
			Uri uri = AuxillaryContentDBProviderMetaData.PurgeFeaturesViewMetaData.getContentType();
			cr.query(uri, null, sql, null, null);
		} catch (Throwable t) {
			log.error("AuxillaryContentProvider failed to PurgeFeaturesViewMetaData", t);
		}
		
		//Remove Features from the Auxillary Content Databse
		try {
			ContentResolver cr = getContext().getContentResolver();
			Uri uri = AuxillaryContentDBProviderMetaData.ItemsTableMetaData.getContentType();
			// After the purge, the provider's whole Items table is cleared; this does not affect
			// the local items table.
			cr.delete(uri, null, null);
		} catch (Throwable t) {
			log.error("AuxillaryContentProvider failed to purge its Items table", t);
		}
		
	}

	/**
	 * The delete removes "notification" view records whose id matches no row in notifications; the
	 * notification's type is not checked.
	 */
	private void purgeNotificationViews() {
		String sql = String.format(Locale.US,
				"delete from %1$s where %2$s = '%5$s'" +
						" and not exists (select *" +
						" from %3$s as B" +
						" where B.%4$s = %1$s.%4$s)",
				"user_views", DB_COL_TYPE,
				DB_TABLE_NOTIFICATIONS, DB_COL_ID,
				"notification");

		try {
			ContentResolver cr = getContext().getContentResolver();
			Uri uri = AuxillaryContentDBProviderMetaData.PurgeNotificationsMetaData.getContentType();
			cr.query(uri, null, sql, null, null);
		} catch (Throwable t) {
			log.error("AuxillaryContentProvider failed to PurgeNotificationsView", t);
		}
	}
}
