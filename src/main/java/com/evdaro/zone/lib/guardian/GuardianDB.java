/*
 * Stores package update records in a single SQLite table inside guardian.db, through the
 * DatabaseHelper base. onCreate builds the package_updates table from a TableSpec. insert writes
 * one PackageUpdate per row, loadPackageUpdates reads every row back into PackageUpdate objects,
 * and clearPackageInstallEvents empties the table. Guardian.exportData opens an instance only to
 * find and copy the database file.
 */
package com.evdaro.zone.lib.guardian;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evdaro.psdg.android.commons.CursorAccess;
import com.evdaro.psdg.android.commons.DatabaseHelper;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class GuardianDB extends DatabaseHelper
{
	public static final String DB_NAME = "guardian.db";

	public static final int DB_VERSION = 1;

	public static final String DB_COL_KEY_ID = "_id";
	public static final String DB_COL_PACKAGE_NAME = "package_name";
	public static final String DB_COL_APP_NAME = "app_name";
	public static final String DB_COL_VERSION_CODE = "version_code";
	public static final String DB_COL_VERSION_NAME = "version_name";
	public static final String DB_COL_APP_STATUS = "app_status";
	public static final String DB_COL_TIMESTAMP = "timestamp";

	public static final String DB_TABLE_PACKAGE_UPDATES = "package_updates";
	
	/**
	 * Lists the tables dropped on the recreate path in onUpgrade, so a new table must be added
	 * here as well as in onCreate.
	 */
	public static final String[] ALL_TABLES = new String[] { "package_updates" }; 

	private Logger log = Logger.getLogger(GuardianDB.class);

	/**
	 * The prefix is prepended to the file name, so prefix "test_" opens test_guardian.db; the
	 * one-argument constructor passes no prefix and opens guardian.db itself.
	 */
	public GuardianDB(Context context, String prefix)
	{
		super(context, prefix + DB_NAME, null, DB_VERSION);
	}
	
	public GuardianDB(Context context)
	{
		this(context, "");
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		try
		{
			// Only package_name is NOT NULL; _id is assigned by SQLite and never written by
			// insert.
			TableSpec[] allTables = new TableSpec[] {
				new TableSpec(DB_TABLE_PACKAGE_UPDATES, new String[] {
					DB_COL_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT",
					DB_COL_PACKAGE_NAME + " TEXT NOT NULL",
					DB_COL_APP_NAME + " TEXT",
					DB_COL_VERSION_CODE + " INTEGER",
					DB_COL_VERSION_NAME + " TEXT",
					DB_COL_APP_STATUS + " TEXT",
					DB_COL_TIMESTAMP + " INTEGER"
				})
			};

			for (TableSpec table : allTables) table.create(db);

			log.info("Initialized guardian database");
		}
		catch (SQLException error)
		{
			// A SQLException is logged and not rethrown, so a creation failure does not reach the
			// caller.
			log.error("SQL Exception - Failed to create Guardian database", error);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		log.info("Guardian upgrading database from " + oldVersion + " to " + newVersion);

		try
		{
			log.info("Guardian database upgraded from version " + oldVersion + " to " + newVersion);
		}
		catch (Exception error)
		{
			log.error("Error upgrading Guardian database from version " + oldVersion + " to "
					+ newVersion, error);

			dropTables(db, ALL_TABLES);

			onCreate(db);
		}

	}
	
	public void insert(PackageUpdate packageUpdate)
	{
		ContentValues values = new ContentValues();
		
		values.put(DB_COL_PACKAGE_NAME, packageUpdate.getPackageName());
		values.put(DB_COL_APP_NAME, packageUpdate.getAppName());
		
		// Timestamp and version name are left out when null so their columns stay NULL;
		// loadPackageUpdates reads both with the AllowNull getters.
		Long timestamp = packageUpdate.getTimestamp();
		if (timestamp != null)
		{
			values.put(DB_COL_TIMESTAMP, timestamp);
		}
		
		String versionName = packageUpdate.getVersionName();
		if (versionName != null)
		{
			values.put(DB_COL_VERSION_NAME, versionName);
		}
		
		values.put(DB_COL_VERSION_CODE, packageUpdate.getVersionCode());
		values.put(DB_COL_APP_STATUS, packageUpdate.getAppStatus());
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.insert(GuardianDB.DB_TABLE_PACKAGE_UPDATES, null, values);
	}
	
	public ArrayList<PackageUpdate> loadPackageUpdates()
	{
		ArrayList<PackageUpdate> packageUpdates = new ArrayList<PackageUpdate>();
		
		Cursor cursor = null;
		
		try
		{
			// Columns are read by name through CursorAccess, so this order need not match the
			// argument order of the PackageUpdate constructor.
			final String[] PROJECTION = new String[] {
				DB_COL_PACKAGE_NAME,
				DB_COL_APP_NAME,
				DB_COL_VERSION_CODE,
				DB_COL_VERSION_NAME,
				DB_COL_APP_STATUS,
				DB_COL_TIMESTAMP
			};
			
			// With no selection and no ORDER BY, every row comes back, in whatever order SQLite
			// returns them.
			cursor = this.getReadableDatabase().query(DB_TABLE_PACKAGE_UPDATES, PROJECTION, null, null, null, null, null);
			
			CursorAccess helper = new CursorAccess(cursor);
			
			while (cursor.moveToNext())
			{
				PackageUpdate packageUpdate = new PackageUpdate(
						helper.getString(DB_COL_PACKAGE_NAME),
						helper.getString(DB_COL_APP_NAME),
						helper.getStringAllowNull(DB_COL_VERSION_NAME),
						helper.getInt(DB_COL_VERSION_CODE),
						helper.getString(DB_COL_APP_STATUS),
						helper.getLongAllowNull(DB_COL_TIMESTAMP));
				
				packageUpdates.add(packageUpdate);
			}
		}
		finally
		{
			// Closes the cursor even when a read throws; the exception itself still propagates to
			// the caller.
			safeClose(cursor);
		}
		
		return packageUpdates;
	}
	
	public void clearPackageInstallEvents()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		// A null where clause deletes all rows; the table itself remains.
		db.delete(DB_TABLE_PACKAGE_UPDATES, null, null);
	}
}
