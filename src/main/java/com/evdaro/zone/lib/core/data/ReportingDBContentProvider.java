/*
 * Stores two kinds of usage records in a local SQLite database and exposes them through a content
 * provider: report rows (type, action, timestamp, optional id, data and slot) and visit rows (page
 * and timestamp). The static helpers build ContentValues or selections and go through the
 * ContentResolver, which routes back into this provider's insert, query, update and delete. Those
 * map the URI through the matcher onto the reports or visits table. onCreate sets the shared
 * authority and matcher that every path reads, so it must run before any static helper is used.
 * Writes from the insert helpers are queued asynchronously, while reads and deletes block the
 * caller.
 */
package com.evdaro.zone.lib.core.data;

import android.content.AsyncQueryHandler;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.evdaro.psdg.android.commons.CursorAccess;
import com.evdaro.psdg.android.commons.DatabaseHelper;
import com.evdaro.zone.lib.core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.log4j.Logger;

public class ReportingDBContentProvider extends ContentProvider {

	private static final Logger log = Logger.getLogger(ReportingDBContentProvider.class);
	/**
	 * Token and cookie pairs handed to AsyncQueryHandler; the anonymous handlers below override no
	 * callbacks, so the pairs only tag each queued operation.
	 */
	private static final String REPORTS_COOKIE = "REPORTS_COOKIE";
	private static final String VISITS_COOKIE = "VISITS_COOKIE";
	private static final int REPORTS_TOKEN = 1;
	private static final int VISITS_TOKEN = 2;

	/**
	 * Shared by the provider instance and all static helpers; assigned only in onCreate, so it is
	 * null until the provider has been created.
	 */
	private static UriMatcher sUriMatcher;
	private DatabaseHelper mOpenHelper;
	private static String sAuthority;

	public static void insert(Context context, String action, ReportItem data) {
		insertReportItem(context, data);
	}

	public static void insert(Context context, ReportItem data) {
		insert(context, null, data);
	}

	/**
	 * Queues one report row for insertion and returns without waiting for the result; any failure
	 * while building the values, including a null context or item, is only logged.
	 */
	public static void insertReportItem(Context context, ReportItem data) {
		try {
			ContentValues values = new ContentValues();

			// A key of -1 marks an item with no key yet; the new key is stored back on the item,
			// so the caller's object carries the same value that is written to _id.
			if (data.getKey() == -1L) {
				/* this is one way of creating a unique id. */
				long uniqueKey = ReportingDB.nextKey();
				data.setKey(uniqueKey);
			}

			values.put("_id", data.getKey());
			values.put("type", data.getType());
			values.put("action", data.getAction());
			values.put("timestamp", data.getTimestamp());

			// id, data and slot are put only when non-null, leaving those columns NULL in the row,
			// while _id, type, action and timestamp are always written.
			String id = data.getId();
			if (id != null) {
				values.put("id", id);
			}

			String xml = data.getData();
			if (xml != null) {
				values.put("data", xml);
			}
			Integer slot = data.getSlot();
			if (slot != null) {
				values.put("slot", slot);
			}

			/*
			 * Asynchronous insert through our Content Provider; the cookie is
			 * just a constant for recognizing the token.
			 */
			ContentResolver cr = context.getContentResolver();
			AsyncQueryHandler queryHandler = new AsyncQueryHandler(cr) {
			};
			/*
			 * the URI of our Content Provider with which the caller wants to
			 * communicate
			 */
			Uri uri = ReportingContentProviderMetaData.ReportsTableMetaData.getContentURI(sAuthority);
			// The handler runs the insert on its worker thread, which reaches this provider's
			// insert with the reports directory URI (match code 1).
			queryHandler.startInsert(REPORTS_TOKEN, REPORTS_COOKIE, uri, values);
		} catch (Throwable t) {
			log.error("insertReportItem or update error=" + t);
		}
	}

	/**
	 * Records a page visit: a synchronous lookup by page decides between updating the timestamp of
	 * the matching rows and inserting a new row, and only the write itself is queued.
	 */
	public static void insertVisitItem(Context context, ClickItem data) {
		try {
			Uri uri = ReportingContentProviderMetaData.VisitsTableData.getContentURI(sAuthority);
			ContentValues values = new ContentValues();
			ContentResolver cr = context.getContentResolver();
			// The same clause and argument serve the lookup and the update, so the update targets
			// the rows that the lookup matched.
			String where = "page =  ? ";
			String[] selectionArgs = new String[] { data.getPage() };
			HashSet<ClickItem> items = getClickItems(context, where, selectionArgs);

			AsyncQueryHandler queryHandler = new AsyncQueryHandler(cr) {
			};
			if (items != null && items.size() > 0) {
				values.put("timestamp", data.getTimestamp());
				queryHandler.startUpdate(VISITS_TOKEN, VISITS_COOKIE, uri, values, where, selectionArgs);
			} else {
				// The row key comes from the wall clock in milliseconds instead of being left to
				// AUTOINCREMENT.
				values.put("_id", System.currentTimeMillis());
				values.put("page", data.getPage());
				values.put("timestamp", data.getTimestamp());
				queryHandler.startInsert(VISITS_TOKEN, VISITS_COOKIE, uri, values);
			}
		} catch (Throwable t) {
			log.error("insertVisitItem or update error=" + t);
		}
	}

	/**
	 * Reads every report row synchronously in _id order and rebuilds one ReportItem per row; the
	 * cursor is closed in finally even when reading throws.
	 */
	public static ArrayList<ReportItem> getReportItems(Context context) {
		ArrayList<ReportItem> items = new ArrayList<ReportItem>();

		Cursor cReports = null;
		try {
			String[] PROJECTION = new String[] { "_id", "type", "action", "timestamp", "id", "data", "slot" };

			ContentResolver cr = context.getContentResolver();

			Uri uri = ReportingContentProviderMetaData.ReportsTableMetaData.getContentURI(sAuthority);
			cReports = cr.query(uri, PROJECTION, null, null, "_id");
			// Values are fetched by column name; the AllowNull getters cover the three columns
			// that insertReportItem may leave NULL.
			CursorAccess cursorAccess = new CursorAccess(cReports);

			while (cReports.moveToNext()) {
				ReportItem item = new ReportItem(cursorAccess.getLong("_id"),
						cursorAccess.getInt("type"),
						cursorAccess.getString("action"),
						cursorAccess.getLong("timestamp"),
						cursorAccess.getStringAllowNull("id"), cursorAccess
								.getStringAllowNull("data"), cursorAccess
								.getIntegerAllowNull("slot"));
				items.add(item);
			}
		} finally {
			safeClose(cReports);
		}
		return items;
	}

	/**
	 * Maps each visited page to its timestamp; if two rows share a page, the one iterated last
	 * wins, and HashSet iteration order is unspecified.
	 */
	public static HashMap<String, Long> getClickPages(Context context) {
		HashMap<String, Long> pages = new HashMap<String, Long>();

		HashSet<ClickItem> clickItems = getClickItems(context, null, null);
		for (ClickItem item : clickItems) {
			pages.put(item.getPage(), item.getTimestamp());
		}

		return pages;
	}

	/**
	 * Queries the visits table with the caller's selection, or every row when it is null, ordered
	 * by _id; a null cursor yields an empty set.
	 */
	public static HashSet<ClickItem> getClickItems(Context context, String selection, String[] selectionArgs) {
		HashSet<ClickItem> items = new HashSet<ClickItem>();

		Cursor cVisits = null;
		try {
			String[] PROJECTION = new String[] { "page", "timestamp" };

			ContentResolver cr = context.getContentResolver();

			Uri uri = ReportingContentProviderMetaData.VisitsTableData.getContentURI(sAuthority);
			cVisits = cr.query(uri, PROJECTION, selection, selectionArgs, "_id");

			CursorAccess cursorAccess = new CursorAccess(cVisits);

			if (cVisits != null) {
				while (cVisits.moveToNext()) {
					ClickItem item = new ClickItem(cursorAccess.getString("page"),
							cursorAccess.getLong("timestamp"));
					items.add(item);
				}
			}
		} finally {
			safeClose(cVisits);
		}
		return items;
	}

	/**
	 * Null-tolerant close used by the read helpers' finally blocks.
	 */
	static void safeClose(Cursor c) {
		if (c != null) {
			c.close();
		}
	}

	/**
	 * Deletes report rows synchronously: given lastReport with key 42, rows 1 to 42 go and a row
	 * 43 added later stays; with null, every report row is removed.
	 */
	public static void clearReportItems(Context context, ReportItem lastReport) {
		String selection = null;
		String[] selectionArgs = null;
		if (lastReport != null) {
			selection = "_id <= ? ";
			selectionArgs = new String[] { Long.toString(lastReport.getKey()) };
		}
		ContentResolver cr = context.getContentResolver();
		Uri uri = ReportingContentProviderMetaData.ReportsTableMetaData.getContentURI(sAuthority);
		cr.delete(uri, selection, selectionArgs);
	}

	/**
	 * Null or empty input deletes nothing; otherwise one placeholder per page is bound to the
	 * pages array as arguments.
	 */
	public static void purgeVisitItems(Context context, String[] pages) {
		if (pages != null && pages.length > 0) {
			StringBuilder selection = new StringBuilder("page in (");
			for (String page : pages) {
				selection.append("?,");
			}
			// Drops the trailing comma from the loop, so three pages give "page in (?,?,?)".
			selection.deleteCharAt(selection.length() - 1);
			selection.append(")");
			ContentResolver cr = context.getContentResolver();
			Uri uri = ReportingContentProviderMetaData.VisitsTableData.getContentURI(sAuthority);
			cr.delete(uri, selection.toString(), pages);
		}
	}

	/**
	 * Match codes come from onCreate: 1 is all reports, 2 one report by id, 3 all visits. Any
	 * other code throws, but the catch logs it, so the method still notifies and returns 0.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		try {
			switch (sUriMatcher.match(uri)) {
			case 1:
				count = db.delete("reports", where, whereArgs);
				break;

			case 2:
				// Segment 1 is the numeric id accepted by the "#" pattern; a caller's where is
				// ANDed on in parentheses and its arguments are still bound.
				String rowId = uri.getPathSegments().get(1);
				// "_id="+rowId matches the numeric row key
				count = db.delete("reports", "_id=" + rowId
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case 3:
				count = db.delete("visits", where, whereArgs);
				break;

			default:
				throw new IllegalArgumentException("Unknown URI" + uri);
			}

		} catch (Exception e) {
			log.error("Database deletion error:" + e);
		}

		/*
		 * Gets a handle to the content resolver object for the current context,
		 * and notifies it that the data at uri has been changed.
		 */

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		switch (sUriMatcher.match(uri)) {
		case 1:
			type = "vnd.android.cursor.dir/vnd.sprintzone.reports";
			break;
		case 2:
			type = "vnd.android.cursor.item/vnd.sprintzone.reports";
			break;
		case 3:
			type = "vnd.android.cursor.dir/vnd.sprintzone.visits";
			break;
		case 4:
			type = "vnd.android.cursor.item/vnd.sprintzone.visits";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = 0;

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Uri contentUri = null;
		try {
			switch (sUriMatcher.match(uri)) {
			case 1:
				contentUri = ReportingContentProviderMetaData.ReportsTableMetaData.getContentURI(sAuthority);
				rowId = db.insert("reports", null, values);
				break;
			case 2:
				contentUri = ReportingContentProviderMetaData.ReportsTableMetaData.getContentURI(sAuthority);
				rowId = db.insert("reports", null, values);
				break;
			case 3:
				contentUri = ReportingContentProviderMetaData.VisitsTableData.getContentURI(sAuthority);
				rowId = db.insert("visits", null, values);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		} catch (Exception e) {
			log.error("Database insert error:" + e);
		}

		// db.insert returns -1 on failure and rowId stays 0 when the URI was unknown, so both
		// cases log and return null; success returns and notifies the table URI plus the id, such
		// as reports/17.
		if (rowId > 0) {
			Uri ruri = ContentUris.withAppendedId(contentUri, rowId);
			getContext().getContentResolver().notifyChange(ruri, null);
			return ruri;
		}
		log.error("Failed to insert row into " + uri);
		return null;
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new ReportingDBHelper(getContext());
		sAuthority = getContext().getResources().getString(R.string.reportingdb_provider);
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		sUriMatcher.addURI(sAuthority, "reports", 1);

		sUriMatcher.addURI(sAuthority, "reports/#", 2);

		sUriMatcher.addURI(sAuthority, "visits", 3);

		sUriMatcher.addURI(sAuthority, "visits/#", 4);

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String id = null;

		switch (sUriMatcher.match(uri)) {
		case 1:
			qb.setTables("reports");
			qb.setProjectionMap(ReportingContentProviderUtil.sReportsTablesProjectionMap);
			break;

		case 2:
			qb.setTables("reports");
			qb.setProjectionMap(ReportingContentProviderUtil.sReportsTablesProjectionMap);

			id = uri.getPathSegments().get(1);
			// appendWhere is combined with the caller's selection by AND, so both must hold.
			qb.appendWhere("_id=" + id);
			break;

		case 3:
			qb.setTables("visits");
			qb.setProjectionMap(ReportingContentProviderUtil.sVisitsTablesProjectionMap);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		Cursor c = null;
		// Query errors are logged and null is returned, so a caller may receive a null cursor.
		try {
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			/*
			 * Tells the Cursor what URI to watch, so it knows when its source
			 * data changes
			 */
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} catch (Throwable t) {
			log.error("Database Query err:" + t);
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		try {
			switch (sUriMatcher.match(uri)) {
			case 1:
				count = db.update("reports", values, where, whereArgs);
				break;
			case 2:
				String rowId = uri.getPathSegments().get(1);

				count = db.update("reports", values,
						"_id=" + rowId
								+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;
			case 3:
				count = db.update("visits", values, where, whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}

			getContext().getContentResolver().notifyChange(uri, null);
		} catch (Throwable t) {
			log.error("Database update err:" + t);
		}
		return count;
	}

	/**
	 * Fixes the database file name and schema version 2 for the provider and defines the table and
	 * column names used by its schema.
	 */
	protected static class ReportingDBHelper extends DatabaseHelper {
		public static final String DB_TABLE_REPORTS = "reports";
		public static final String DB_TABLE_VISITS = "visits";
		public static final String[] ALL_TABLES = { DB_TABLE_REPORTS, DB_TABLE_VISITS };

		public static final String DB_COL_KEY_ID = "_id";
		public static final String DB_COL_TYPE = "type";
		public static final String DB_COL_ACTION = "action";
		public static final String DB_COL_TIMESTAMP = "timestamp";
		public static final String DB_COL_ID = "id";
		public static final String DB_COL_DATA = "data";
		public static final String DB_COL_SLOT = "slot";

		public static final String DB_COL_PAGE_ID = "page";
		public static final String DB_COL_PAGE_TIMESTAMP = "timestamp";

		public static final String DB_COL_SEQUENCE = "sequence";

		public ReportingDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		ReportingDBHelper(Context context) {
			super(context, "reporting.db", null, 2);
		}

		/**
		 * Creates a new database.
		 * 
		 * @param db
		 *            the sqlite database to be created...
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				TableSpec[] TABLES = { new TableSpec(DB_TABLE_REPORTS, new String[] { DB_COL_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT",
						DB_COL_TYPE + " INTEGER NOT NULL", DB_COL_ACTION + " TEXT", DB_COL_TIMESTAMP + " INTEGER NOT NULL",
						DB_COL_ID + " TEXT", DB_COL_DATA + " TEXT", DB_COL_SLOT + " INTEGER" }),
						new TableSpec(DB_TABLE_VISITS, new String[] { DB_COL_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT",
								DB_COL_PAGE_ID + " TEXT", DB_COL_PAGE_TIMESTAMP + " INTEGER NOT NULL" }) };

				for (TableSpec table : TABLES) {
					table.create(db);
				}
			} catch (SQLException e) {
				log.error("SQL Exception - Failed to create database=" + e);
			}
		}

		/**
		 * Upgrades an existing database to the latest version.
		 * 
		 * @param db
		 *            the sqlite database to be upgraded
		 * @param oldVersion
		 *            the old version of the database
		 * @param newVersion
		 *            the new version of the database
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			log.info("Zone upgrading database from " + oldVersion + " to " + newVersion);
			try {

				log.info("Zone database upgraded from version " + oldVersion + " to " + newVersion);
				if (!isVisitsTableExists(db)) {
					db.execSQL("create table " + DB_TABLE_VISITS + " ("
							+ DB_COL_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + DB_COL_PAGE_ID + " TEXT NOT NULL, "
							+ DB_COL_PAGE_TIMESTAMP + " INTEGER NOT NULL);");
				}
			} catch (Exception ex) {
				log.error("Error upgrading Zone database from version " + oldVersion + " to " + newVersion, ex);

				// drop all tables and start fresh
				dropTables(db, ALL_TABLES);

				onCreate(db);
			}
			log.info("Database upgraded from " + oldVersion + " to " + newVersion + ".");
		}

		/**
		 * Counts sqlite_master entries of type table named visits; a count above zero means the
		 * table exists.
		 */
		private boolean isVisitsTableExists(SQLiteDatabase db) {
			Cursor c = null;
			try {
				c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] { "table", DB_TABLE_VISITS });
				if (c.moveToFirst()) {
					return c.getInt(0) > 0 ? true : false;
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return false;
		}
	}
}
