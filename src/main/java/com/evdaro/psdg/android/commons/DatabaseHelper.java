/*
 * Base class for SQLite helpers. Subclasses supply table creation and upgrade through
 * SQLiteOpenHelper, while this class adds column-type fragments, table SQL builders and thin
 * wrappers around the writable database. The fragments start with a space so they can be appended
 * straight to a column name; for example, DB_COL_KEY_ID + INTEGER_PK_AI gives "_id INTEGER PRIMARY
 * KEY AUTOINCREMENT". acquireLock and close share mLock, which caches the writable database once
 * it has opened.
 */
package com.evdaro.psdg.android.commons;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelper extends SQLiteOpenHelper {
	private Context mContext;
	/**
	 * Null until acquireLock opens the database successfully; close resets it.
	 */
	private SQLiteDatabase mLock = null;
	public static final String TEXT_PK = " TEXT PRIMARY KEY";
	public static final String TEXT = " TEXT";
	public static final String TEXT_NOT_NULL = " TEXT NOT NULL";
	public static final String INTEGER_PK_AI = " INTEGER PRIMARY KEY AUTOINCREMENT";
	public static final String INTEGER_PK = " INTEGER PRIMARY KEY";
	public static final String INTEGER = " INTEGER";
	public static final String INTEGER_NOT_NULL = " INTEGER NOT NULL";
	public static final String ICON_BLOB = " ICON BLOB";
	public static final String BOOLEAN_NOT_NULL = " BOOLEAN NOT NULL";
	public static final String DB_COL_KEY_ID = "_id";

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public void close() {
		if (mLock != null) {
			mLock = null;
		}
		super.close();
	}

	/**
	 * Returns true if the writable database is already held or can be opened now. An
	 * SQLiteException leaves mLock null and returns false, so a later call tries again.
	 */
	public boolean acquireLock() {
		if (mLock == null) {
			try {
				mLock = getWritableDatabase();
			}
			catch (SQLiteException e) {
				mLock = null;
			}
		}
		return mLock != null;
	}

	/**
	 * An inner, non-static class, so each instance belongs to a DatabaseHelper object. create only
	 * runs the built SQL and does not check whether the table already exists.
	 */
	public class TableSpec {
		private String[] mColumns;
		private String mTableName;

		public TableSpec(String tableName, String[] columns) {
			mTableName = tableName;
			mColumns = columns;
		}

		public String getTableName() {
			return mTableName;
		}

		public String[] getColumns() {
			return mColumns;
		}

		public void create(SQLiteDatabase db) {
			String statement = createTableSQL(mTableName, mColumns);
			db.execSQL(statement);
		}
	}

	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}

	/**
	 * Each wrapper fetches the writable database again. SQLiteOpenHelper returns its cached open
	 * instance, so begin, setTransactionSuccessful and end all reach the same connection. Ending
	 * without marking success rolls the transaction back.
	 */
	public void beginTransaction() {
		getWritableDatabase().beginTransaction();
	}

	public void endTransaction() {
		getWritableDatabase().endTransaction();
	}

	public void setTransactionSuccessful() {
		getWritableDatabase().setTransactionSuccessful();
	}

	protected static void safeClose(Cursor c) {
		if (c != null) {
			c.close();
		}
	}

	/**
	 * Joins the columns with ", ": ("t", {"_id INTEGER", "n TEXT"}) gives "CREATE TABLE t (_id
	 * INTEGER, n TEXT);". An empty array gives "CREATE TABLE t ();", which SQLite rejects.
	 */
	protected static final String createTableSQL(String tableName, String[] cols) {
		StringBuilder sql = new StringBuilder("");
		sql.append("CREATE TABLE " + tableName);
		sql.append(" (");
		for (int i = 0; i < cols.length; i++) {
			sql.append(cols[i]);
			if (i < (cols.length - 1)) {
				sql.append(", ");
			}
		}
		sql.append(");");
		return sql.toString();
	}

	protected static void dropTables(SQLiteDatabase db, String[] tables) {
		for (String tableName : tables) {
			dropTable(db, tableName);
		}
	}

	protected static void dropTable(SQLiteDatabase db, String tableName) {
		// IF EXISTS lets callers drop tables that were never created without raising an error.
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
	}

	protected static void clearTables(SQLiteDatabase db, String[] tables) {
		for (String tableName : tables) {
			clearTable(db, tableName);
		}
	}

	protected static void clearTable(SQLiteDatabase db, String tableName) {
		// A null where clause deletes every row but keeps the table and its schema.
		db.delete(tableName, null, null);
	}
}
