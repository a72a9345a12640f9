/*
 * Exposes a local SQLite database of user views, notifications and items through a content
 * provider whose authority is built at runtime from the app package name. initialize must run
 * before any URI is matched, because it sets the authority and fills the static UriMatcher that
 * delete, getType, insert, query and update all switch on; getAuthority throws until then. Plain
 * table URIs map to ordinary table operations. Several pseudo-table URIs instead choose a
 * different write mode on insert, or make query run the SQL passed in the selection. The nested
 * helper defines the three tables and is created once per provider in onCreate.
 */
package com.evdaro.zone.lib.core.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.evdaro.psdg.android.commons.DatabaseHelper;
import com.evdaro.zone.lib.core.data.AuxillaryContentDBProviderMetaData.DistinctItemsTableMetaData;
import com.evdaro.zone.lib.core.data.AuxillaryContentDBProviderMetaData.ItemsTableMetaData;
import com.evdaro.zone.lib.core.data.AuxillaryContentDBProviderMetaData.NotificationsTableMetaData;
import com.evdaro.zone.lib.core.data.AuxillaryContentDBProviderMetaData.PurgeFeaturesViewMetaData;
import com.evdaro.zone.lib.core.data.AuxillaryContentDBProviderMetaData.PurgeNotificationsMetaData;
import com.evdaro.zone.lib.core.data.AuxillaryContentDBProviderMetaData.UserViewsTableInsertOrThrowMetaData;
import com.evdaro.zone.lib.core.data.AuxillaryContentDBProviderMetaData.UserViewsTableMetaData;

import org.apache.log4j.Logger;

public class AuxillaryContentDBProvider extends ContentProvider {

	/**
	 * Static, so the provider methods and initialize share one logger.
	 */
	private static Logger log = Logger
			.getLogger(AuxillaryContentDBProvider.class);

	/**
	 * Set in onCreate; every operation opens its database through it, so no call may come before
	 * the platform creates the provider.
	 */
	private DatabaseHelper mOpenHelper;

	/**
	 * Null until initialize runs; read by getAuthority and, through it, by every content URI the
	 * metadata classes build.
	 */
	private static String sAuthority = null;

	/**
	 * Throws instead of returning null, so no caller can build a URI from an authority that was
	 * never set.
	 */
	public static String getAuthority() {
		if (sAuthority == null)
			throw new IllegalStateException(
					"No Authority ContentProvider has been initialized yet.");
		return sAuthority;
	}

	public static void initialize(Context context) {
		sAuthority = context.getPackageName() + ".AuxillaryContentDBProvider";
		log
				.debug("################## Inititalizing AuxillaryContentDBProvider with authority "
						+ sAuthority);

		// With NO_MATCH as the root code, an unregistered URI makes match return -1, which every
		// switch below sends to its default branch and an IllegalArgumentException.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(sAuthority, AuxillaryContentDBHelper.DB_TABLE_USER_VIEWS,
				UriType.USER_VIEWS_TABLE);
		// The # wildcard matches only a numeric last segment, so user_views/7 matches
		// USER_VIEWS_TABLE_ID but user_views/abc matches nothing.
		sUriMatcher
				.addURI(sAuthority,
						AuxillaryContentDBHelper.DB_TABLE_USER_VIEWS + "/#",
						UriType.USER_VIEWS_TABLE_ID);

		sUriMatcher
				.addURI(
						sAuthority,
						AuxillaryContentDBHelper.DB_TABLE_NOTIFICATIONS,
						UriType.NOTIFICATIONS_TABLE);
		sUriMatcher
				.addURI(
						sAuthority,
						AuxillaryContentDBHelper.DB_TABLE_NOTIFICATIONS + "/#",
						UriType.NOTIFICATIONS_TABLE_ID);

		// Pseudo-table path with no table of that name: insert turns it into a replaceOrThrow on
		// notifications, and query runs the selection as raw SQL.
		sUriMatcher
				.addURI(
						sAuthority,
						AuxillaryContentDBProviderMetaData.DUMMY_NOTIFICATIONS_TABLE,
						UriType.DISTINCT_NOTIFICATIONS_TABLE);

		sUriMatcher.addURI(sAuthority, AuxillaryContentDBHelper.DB_TABLE_ITEMS, UriType.ITEMS_TABLE);
		sUriMatcher
				.addURI(sAuthority,
						AuxillaryContentDBHelper.DB_TABLE_ITEMS + "/#",
						UriType.ITEMS_TABLE_ID);

		// insert maps this path to insertOrThrow on items; query has no case for it.
		sUriMatcher
				.addURI(
						sAuthority,
						AuxillaryContentDBProviderMetaData.DUMMY_ITEMS_TABLE,
						UriType.DISTINCT_ITEMS_TABLE);

		// This path and the one below are handled by query, which executes the selection string
		// with execSQL and returns a null cursor.
		sUriMatcher.addURI(sAuthority,
				AuxillaryContentDBProviderMetaData.DUMMY_PURGEFEATUREVIEW_TABLE,
				UriType.DISTINCT_PURGEFEATURES_TABLE);

		sUriMatcher.addURI(sAuthority,
				AuxillaryContentDBProviderMetaData.DUMMY_PURGENOTIFICATIONVIEW_TABLE,
				UriType.DISTINCT_PURGENOTIFICATIONS_TABLE);

		// insert maps this path to insertOrThrow on user_views.
		sUriMatcher
				.addURI(
						sAuthority,
						AuxillaryContentDBProviderMetaData.DUMMY_USERVIEWS_TABLE,
						UriType.USER_VIEWS_TABLE_INSERT_OR_THROW);

	}

	/**
	 * Null until initialize runs. A match before then throws NullPointerException, which only
	 * query catches, turning it into a null cursor.
	 */
	private static UriMatcher sUriMatcher;

	/**
	 * Codes returned by sUriMatcher.match. They only need to differ from each other and from
	 * UriMatcher.NO_MATCH, which is -1.
	 */
	public static final class UriType {

		public static final int NOTIFICATIONS_TABLE = 4;

		public static final int NOTIFICATIONS_TABLE_ID = 5;

		public static final int DISTINCT_NOTIFICATIONS_TABLE = 6;

		public static final int ITEMS_TABLE = 7;

		public static final int ITEMS_TABLE_ID = 8;

		public static final int DISTINCT_ITEMS_TABLE = 9;

		public static final int DISTINCT_PURGEFEATURES_TABLE = 10;

		public static final int DISTINCT_PURGENOTIFICATIONS_TABLE = 11;

		public static final int USER_VIEWS_TABLE = 1;

		public static final int USER_VIEWS_TABLE_ID = 2;

		public static final int USER_VIEWS_TABLE_INSERT_OR_THROW = 3;

	}

	/**
	 * Deletes only through the three whole-table URIs; id URIs such as items/7 throw, so callers
	 * narrow the rows with where and whereArgs. The change is notified on the URI passed in, even
	 * when count is 0.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {

		case UriType.ITEMS_TABLE:
			count = db.delete(AuxillaryContentDBHelper.DB_TABLE_ITEMS, where,
					whereArgs);
			break;

		case UriType.NOTIFICATIONS_TABLE:
			count = db.delete(
					AuxillaryContentDBHelper.DB_TABLE_NOTIFICATIONS, where,
					whereArgs);
			break;

		case UriType.USER_VIEWS_TABLE:
			count = db.delete(AuxillaryContentDBHelper.DB_TABLE_USER_VIEWS,
					where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Answers every code that initialize registers except DISTINCT_NOTIFICATIONS_TABLE, which
	 * falls to the default branch and throws.
	 */
	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {

		case UriType.ITEMS_TABLE:
			return ItemsTableMetaData.CONTENT_TYPE;

		case UriType.ITEMS_TABLE_ID:
			return ItemsTableMetaData.CONTENT_ITEM_TYPE;

		case UriType.DISTINCT_ITEMS_TABLE:
			return DistinctItemsTableMetaData.CONTENT_TYPE;

		case UriType.DISTINCT_PURGEFEATURES_TABLE:
			return PurgeFeaturesViewMetaData.CONTENT_TYPE;

		case UriType.DISTINCT_PURGENOTIFICATIONS_TABLE:
			return PurgeNotificationsMetaData.CONTENT_TYPE;

		case UriType.NOTIFICATIONS_TABLE:
			return NotificationsTableMetaData.CONTENT_TYPE;

		case UriType.NOTIFICATIONS_TABLE_ID:
			return NotificationsTableMetaData.CONTENT_ITEM_TYPE;

		case UriType.USER_VIEWS_TABLE:
			return UserViewsTableMetaData.CONTENT_TYPE;

		case UriType.USER_VIEWS_TABLE_ID:
			return UserViewsTableMetaData.CONTENT_ITEM_TYPE;

		case UriType.USER_VIEWS_TABLE_INSERT_OR_THROW:
			return UserViewsTableInsertOrThrowMetaData.CONTENT_TYPE;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

	}

	/**
	 * Picks the table and the insert flavour from the URI, then turns the new row id into the
	 * returned URI. Whole-table and id URIs use insert, which reports failure as -1. The
	 * pseudo-table URIs use insertOrThrow or replaceOrThrow, which throw SQLException to the
	 * caller instead. The id segment of an id URI is not used; the row gets whatever id the
	 * database assigns.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Uri resultUri = null;
		long id = -1;

		switch (sUriMatcher.match(uri)) {

		case UriType.ITEMS_TABLE:
			resultUri = ItemsTableMetaData.getContentType();
			id = (db.insert(AuxillaryContentDBHelper.DB_TABLE_ITEMS, null,
					values));
			break;

		case UriType.ITEMS_TABLE_ID:
			resultUri = ItemsTableMetaData.getContentType();
			id = (db.insert(AuxillaryContentDBHelper.DB_TABLE_ITEMS, null,
					values));
			break;

		case UriType.DISTINCT_ITEMS_TABLE:
			// Unlike insert, insertOrThrow reports a constraint failure, such as a NOT NULL column
			// left out, as an SQLException instead of id -1.
			resultUri = ItemsTableMetaData.getContentType();
			id = (db.insertOrThrow(AuxillaryContentDBHelper.DB_TABLE_ITEMS,
					null, values));
			break;

		case UriType.NOTIFICATIONS_TABLE:
			resultUri = NotificationsTableMetaData.getContentType();
			id = (db.insert(AuxillaryContentDBHelper.DB_TABLE_NOTIFICATIONS,
					null, values));
			break;

		case UriType.NOTIFICATIONS_TABLE_ID:
			resultUri = NotificationsTableMetaData.getContentType();
			id = (db.insert(AuxillaryContentDBHelper.DB_TABLE_NOTIFICATIONS,
					null, values));
			break;

		case UriType.DISTINCT_NOTIFICATIONS_TABLE:
			resultUri = NotificationsTableMetaData.getContentType();
			// replaceOrThrow deletes any row whose unique key conflicts before inserting. In the
			// notifications schema below only _id is unique, so a replacement happens only when
			// the values carry an existing _id.
			id = (db.replaceOrThrow(
					AuxillaryContentDBHelper.DB_TABLE_NOTIFICATIONS, null,
					values));
			break;

		case UriType.USER_VIEWS_TABLE_INSERT_OR_THROW:
			resultUri = UserViewsTableMetaData.getContentType();
			id = (db.insertOrThrow(AuxillaryContentDBHelper.DB_TABLE_USER_VIEWS,
					null, values));
			break;

		case UriType.USER_VIEWS_TABLE_ID:
			resultUri = UserViewsTableMetaData.getContentType();
			id = (db.insert(AuxillaryContentDBHelper.DB_TABLE_USER_VIEWS,
					null, values));
			break;

		case UriType.USER_VIEWS_TABLE:
			resultUri = UserViewsTableMetaData.getContentType();
			id = (db.insert(AuxillaryContentDBHelper.DB_TABLE_USER_VIEWS,
					null, values));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		if (id > 0) {
			Uri notificationUri = ContentUris.withAppendedId(resultUri, id);
			getContext().getContentResolver().notifyChange(notificationUri, null);
			return notificationUri;
		}
		// Callers therefore get either a row URI or an exception, never null.
		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Only constructs the helper; no database is opened here.
	 */
	@Override
	public boolean onCreate() {
		mOpenHelper = new AuxillaryContentDBHelper(getContext());
		return true;
	}

	/**
	 * Returns a cursor for the three whole-table URIs, a cursor over the caller's SQL for the
	 * distinct-notifications URI, and null for the purge URIs. Any RuntimeException, including the
	 * IllegalArgumentException for an unknown URI, is logged and becomes a null return, so callers
	 * must check for null.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteDatabase db;
		SQLiteQueryBuilder qb;

		Cursor c = null;
		// Set by the cases that bypass the builder, so the shared query and notification-URI step
		// below is skipped for them.
		boolean rawQuery = false;

		try {
			db = mOpenHelper.getReadableDatabase();
			qb = new SQLiteQueryBuilder();

			switch (sUriMatcher.match(uri)) {

			case UriType.ITEMS_TABLE:

				// With a projection map set, the builder translates requested column names through
				// it. A column missing from the map makes the builder throw, which this method
				// logs before returning null.
				qb.setTables(AuxillaryContentDBHelper.DB_TABLE_ITEMS);
				qb
						.setProjectionMap(AuxillaryContentDBProviderUtil.sItemsTablesProjectionMap);
				break;

			case UriType.NOTIFICATIONS_TABLE:

				qb.setTables(AuxillaryContentDBHelper.DB_TABLE_NOTIFICATIONS);
				qb
						.setProjectionMap(AuxillaryContentDBProviderUtil.sNotificationsTablesProjectionMap);
				break;

			case UriType.USER_VIEWS_TABLE:

				qb.setTables(AuxillaryContentDBHelper.DB_TABLE_USER_VIEWS);
				qb
						.setProjectionMap(AuxillaryContentDBProviderUtil.sUserViewsTablesProjectionMap);
				break;

			// For the following URIs the selection carries a complete SQL statement.
			case UriType.DISTINCT_PURGEFEATURES_TABLE:

				rawQuery = true;
				// execSQL returns nothing, so c stays null for this URI, and projection,
				// selectionArgs and sortOrder are not used.
				db.execSQL(selection);

				break;

			case UriType.DISTINCT_PURGENOTIFICATIONS_TABLE:

				rawQuery = true;
				db.execSQL(selection);

				break;

			case UriType.DISTINCT_NOTIFICATIONS_TABLE:

				rawQuery = true;
				// The selection is the whole SQL text and no bind arguments are passed. This
				// cursor gets no notification URI, so it is not told of later changes.
				c = db.rawQuery(selection, null);
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}

			if (!rawQuery) {
				c = qb.query(db, projection, selection, selectionArgs, null, null,
						sortOrder);

				// Registering the request URI lets the cursor hear the notifyChange calls that
				// insert, update and delete make, including row URIs such as items/12 beneath a
				// cursor on items.
				c.setNotificationUri(getContext().getContentResolver(), uri);

			}
		} catch (RuntimeException re) {
			log.error("Database Query err:" + re);

		}

		return c;
	}

	/**
	 * Like delete, accepts only whole-table URIs and notifies on the given URI whatever the count.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case UriType.ITEMS_TABLE:
			count = db.update(AuxillaryContentDBHelper.DB_TABLE_ITEMS, values,
					where, whereArgs);
			break;

		case UriType.NOTIFICATIONS_TABLE:
			count = db.update(AuxillaryContentDBHelper.DB_TABLE_NOTIFICATIONS,
					values, where, whereArgs);
			break;

		case UriType.USER_VIEWS_TABLE:
			count = db.update(AuxillaryContentDBHelper.DB_TABLE_USER_VIEWS,
					values, where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Names the tables and columns shared with the provider and defines the schema created in
	 * onCreate. The constructor passes the database name and version from the metadata class.
	 */
	protected static class AuxillaryContentDBHelper extends DatabaseHelper {

		private Logger log = Logger.getLogger(AuxillaryContentDBHelper.class);

		public static final String DB_TABLE_USER_VIEWS = "user_views";

		public static final String DB_TABLE_NOTIFICATIONS = "notifications";

		public static final String DB_TABLE_ITEMS = "items";

		/**
		 * Used by onUpgrade to drop every table before recreating the schema.
		 */
		public static final String[] ALL_TABLES = new String[] {
				DB_TABLE_USER_VIEWS, DB_TABLE_NOTIFICATIONS, DB_TABLE_ITEMS };

		/**
		 * items and notifications use this as their autoincrement key; user_views does not declare
		 * it.
		 */
		public static final String DB_COL_KEY_ID = BaseColumns._ID;

		public static final String DB_COL_TYPE = "type";

		public static final String DB_COL_VERSION = "version";

		public static final String DB_COL_ID = "id";

		public static final String DB_COL_NAME = "name";

		public static final String DB_COL_TITLE = "title";

		public static final String DB_COL_HEADER = "header";

        public static final String DB_COL_STYLESHEET = "stylesheet";

        public static final String DB_COL_TEXT = "text";

		public static final String DB_COL_ACTION = "action";

		public static final String DB_COL_URI = "uri";

		public static final String DB_COL_EXTRA = "extra";

		public static final String DB_COL_IMG_ID = "imgId";

		public static final String DB_COL_TIMESTAMP = "timestamp";

		public static final String DB_COL_ENABLED = "enabled";

		public static final String DB_COL_BITMAP = "bitmap";

		public static final String DB_COL_VALUE = "value";

		public static final String DB_COL_TEMPLATE = "template";

		public static final String DB_COL_PAGE = "page";

		public static final String DB_COL_SEQUENCE = "sequence";

		public static final String DB_COL_RATING = "rating";

		public static final String DB_COL_COST = "cost";

		public static final String DB_COL_EXPIRES = "expires";

		public static final String DB_COL_FEATURE_ID = "featureId";

		/**
		 * Private, so only the enclosing provider's onCreate creates the helper.
		 */
		private AuxillaryContentDBHelper(Context context) {
			super(context, AuxillaryContentDBProviderMetaData.DB_NAME,
					null,
					AuxillaryContentDBProviderMetaData.DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// Column specs are SQL fragments for each table definition. user_views has only type,
			// id and timestamp, all required. items requires id, page, sequence and type, while
			// notifications requires nothing beyond its key.
			TableSpec[] createTables = new TableSpec[] {
					new TableSpec(DB_TABLE_USER_VIEWS,
							new String[] { DB_COL_TYPE + " TEXT NOT NULL",
									DB_COL_ID + " TEXT NOT NULL",
									DB_COL_TIMESTAMP + " INTEGER NOT NULL" }

					),

					new TableSpec(DB_TABLE_ITEMS, new String[] {
							DB_COL_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT",
							DB_COL_ID + " TEXT NOT NULL",
							DB_COL_PAGE + " TEXT NOT NULL",
							DB_COL_SEQUENCE + " INTEGER NOT NULL",
							DB_COL_TYPE + " TEXT NOT NULL",
							DB_COL_TEMPLATE + " TEXT",
							DB_COL_TITLE + " TEXT", DB_COL_HEADER + " TEXT",
							DB_COL_TEXT + " TEXT",
							DB_COL_ACTION + " TEXT", DB_COL_URI + " TEXT",
                            DB_COL_EXTRA + " TEXT",
                            DB_COL_COST + " TEXT", DB_COL_RATING + " INTEGER",
                            DB_COL_IMG_ID + " INTEGER",
                            DB_COL_STYLESHEET + " TEXT" }

					),

					new TableSpec(DB_TABLE_NOTIFICATIONS,
							new String[] { DB_COL_KEY_ID
									+ " INTEGER PRIMARY KEY AUTOINCREMENT",
									DB_COL_ID + " TEXT", DB_COL_SEQUENCE + " INTEGER",
									DB_COL_TITLE + " TEXT",
									DB_COL_HEADER + " TEXT",
									DB_COL_TEXT + " TEXT", DB_COL_ACTION + " TEXT",
									DB_COL_URI + " TEXT",
									DB_COL_EXTRA + " TEXT",
									DB_COL_EXPIRES + " INTEGER",
									DB_COL_IMG_ID + " INTEGER",
									DB_COL_STYLESHEET + " TEXT" }

					) };

			// A failure is logged and swallowed, so tables created before the failing one stay and
			// later ones are skipped, leaving a partial schema without any exception.
			try {
				for (TableSpec createT : createTables) {
					createT.create(db);
				}

			} catch (SQLException e) {
				log.error("SQL Exception - Failed to create database", e);

			}

		}

		/**
		 * Existing tables and rows are kept across a version change: the try block only logs, and
		 * the drop-and-recreate in the catch runs only if that logging throws.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			log.info("Zone upgrading database from " + oldVersion + " to "
					+ newVersion);
			try {
				log.info("Zone database upgraded from version " + oldVersion + " to " + newVersion);
			} catch (Exception ex) {
				log.error("Error upgrading Zone database from version "
						+ oldVersion + " to " + newVersion, ex);
				// Drops all three tables first, so onCreate starts from an empty schema.
				dropTables(db, ALL_TABLES);
				onCreate(db);
			}

			log.info("Database upgraded from " + oldVersion + " to " + newVersion
					+ ".");
		}
	}
}
