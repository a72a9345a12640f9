/*
 * Opens and caches one SQLite database holding a SearchHistory table of recent search terms,
 * shared through a single process-wide instance. getWritableDatabase works out a file path and
 * opens the file there, then creates or rebuilds the table when the stored schema version differs
 * from DATABASE_VERSION. The path is either the app's database directory or a copy of the
 * same-named assets file in the app's files directory. The opened handle is kept in mDatabase, and
 * the query and update methods use it directly, so an open method must succeed before they are
 * called. Bitmap and serialization helpers convert values to and from byte arrays.
 */
package com.evdaro.zone.lib.entertainment.util;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.BaseColumns;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import org.apache.log4j.Logger;

/**
 * Discovery DB(검색 기록)을 내부/외부 저장소에 생성하거나 assets에서 복사해 연다.
 */
public class DiscSQLHelper {

	private static Logger log = Logger.getLogger(DiscSQLHelper.class);
	private static final boolean IS_DEBUG_MODE = false;

	/**
	 * db은 내부/외부에 생성된다.
	 */
	public static final int CREATE_DB_IN_EXTERNAL = 1;
	public static final int CREATE_DB_IN_INTERNAL = 0;
	public static final int CREATE_DB_IN_EXTERNAL_FIRST = 3;
	/**
	 * getPath switches on these numeric values: 0 resolves the database-directory path, 1 copies
	 * the bundled assets file into internal files storage, and 2 leaves the path empty.
	 */
	public static final int CREATE_DB_BY_COMMAND = 0;
	public static final int CREATE_DB_BY_COPY_FILE = 1;
	public static final int CREATE_DB_DEPENDS = 2;
	/**
	 * Any database whose stored version differs from this number has SearchHistory dropped and
	 * recreated on the next writable open, e.g. a file at version 4 is rebuilt and stamped 5.
	 */
	private static final int DATABASE_VERSION = 5;
	private static final String DISC_DB_NAME = "Discovery.db";

	private final Context mContext;
	private final String databaseName;
	private final SQLiteDatabase.CursorFactory mFactory;
	/**
	 * Cached open handle returned by the open methods; replaced only after a successful open, with
	 * the previous handle closed first.
	 */
	private SQLiteDatabase mDatabase = null;
	/**
	 * Set while an open is in progress so that re-entrant open calls and close() throw instead of
	 * touching a half-built handle.
	 */
	private boolean mIsInitializing = false;
	/**
	 * Process-wide instance; it keeps the Context passed on the first getInstance call.
	 */
	private static DiscSQLHelper mySQLHelper = null;

	/**
	 * 외부 클래스에서 new을 호출하지 못하게
	 */
	private DiscSQLHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// Rejects versions below 1 before any state is stored.
		if (version < 1)
			throw new IllegalArgumentException("Version must be >= 1, was "
					+ version);
		mContext = context;
		databaseName = name;
		mFactory = factory;
	}

	/** single instance */
	public static synchronized DiscSQLHelper getInstance(Context context, SQLiteDatabase.CursorFactory factory) {
		// Only the first call builds the instance, using the fixed database name and a null cursor
		// factory; later calls return it and their arguments have no effect.
		if (mySQLHelper == null)
			mySQLHelper = new DiscSQLHelper(context, DISC_DB_NAME, null, DATABASE_VERSION);
		return mySQLHelper;
	}

	/**
	 * Returns the cached handle if it is open and writable; otherwise opens the file chosen by
	 * mCreate_DB_at, brings its schema to DATABASE_VERSION and caches it. Any exception while
	 * opening is logged and swallowed, and the previously cached handle, possibly null, is
	 * returned instead.
	 */
	public synchronized SQLiteDatabase getWritableDatabase(int mCreate_DB_at) {
		if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
			return mDatabase; // The database is already open for business
		}
		// A call made from inside onCreate, onUpgrade or onOpen would arrive here while the first
		// open is unfinished.
		if (mIsInitializing) {
			throw new IllegalStateException("getWritableDatabase called recursively");
		}

		boolean success = false;
		SQLiteDatabase db = null;
		String DBPATH = "";
		try {
			mIsInitializing = true;
			// With no name an in-memory database is created and no version handling runs.
			if (databaseName == null)
				db = SQLiteDatabase.create(null);
			else {
				DBPATH = getPath(mCreate_DB_at);
				log.debug("getWritableDatabase DB path: " + DBPATH);
				db = SQLiteDatabase.openOrCreateDatabase(DBPATH, mFactory);
				int version = db.getVersion();
				log.debug("getWritableDatabase oldversion: " + version + " DATABASE_VERSION:" + DATABASE_VERSION);
				// A fresh file reports version 0 and gets onCreate; any other mismatch, higher or
				// lower, goes through onUpgrade.
				if (version != DATABASE_VERSION) {
					try {
						if (version == 0) {
							onCreate(db);
						} else {
							onUpgrade(db, version,
									DATABASE_VERSION);
							DBPATH = getPath(mCreate_DB_at);
							log.debug("getWritableDatabase DB path: " + DBPATH);
						}
						// Stamped only after create or upgrade returned normally, so if they throw
						// the old version stays and the next open retries.
						db.setVersion(DATABASE_VERSION);
					} finally {
					}
				}
			}
			onOpen(db);
			success = true;
			// The finally block runs before this value is returned, caching db and closing any
			// earlier handle.
			return db;
		} catch (Exception e) {
			log.error("getWritableDatabase Error");
			e.printStackTrace();
		} finally {
			mIsInitializing = false;
			// Only a fully initialised database replaces the cache; a failed one is closed and the
			// cache is left as it was.
			if (success) {
				if (mDatabase != null) {
					try {
						mDatabase.close();
					} catch (Exception e) {
					}
				}
				mDatabase = db;
				log.debug("getWritableDatabase  DB create success");
			} else {
				if (db != null) {
					db.close();
					log.debug("getWritableDatabase  DB create fail");
				}
			}
		}
		return mDatabase;
	}

	/**
	 * Returns an empty string for 2 and for any value not handled.
	 */
	private String getPath(int mCreate_DB_at) {
		String ret = "";
		switch (mCreate_DB_at) {
		case CREATE_DB_DEPENDS: {
			break;
		}
		case CREATE_DB_IN_INTERNAL: {
			ret = createPath(CREATE_DB_IN_INTERNAL);
			break;
		}
		case CREATE_DB_BY_COPY_FILE: {
			ret = copyDatabase(CREATE_DB_IN_INTERNAL);
			break;
		}
		}
		return ret;
	}
	
	/**
	 * Copies the assets file of the same name into the app's private files directory, overwriting
	 * any existing copy, and returns that path even when the copy failed.
	 */
	private String copyDatabase() {
		InputStream is;
		FileOutputStream fos;
		int length;
		String DBPATH = mContext.getFilesDir() + "/" + databaseName;
		try {
			is = mContext.getAssets().open(databaseName);
			fos = mContext.openFileOutput(databaseName, Context.MODE_PRIVATE);
			byte buffer[] = new byte[1024];
			while ((length = is.read(buffer)) > 0) {
				fos.write(buffer, 0, length);
			}
			fos.flush();
			fos.close();
			is.close();
		} catch (Exception e) {
			log.error("copyDatabase() Error");
		}
		log.debug("copyDatabase() DBpath:" + DBPATH);
		return DBPATH;
	}

	/**
	 * Resolves the target file for DBPathType and copies the bundled assets file there only when
	 * no file exists yet; an existing file is returned untouched. Copy errors are logged and the
	 * path is still returned, so the caller may get a missing or partial file.
	 */
	private String copyDatabase(int DBPathType) {
		InputStream is;
		FileOutputStream fos;
		int length;
		String DBPATH = "";
		log.debug("copyDatabase() databaseName:" + databaseName);
		try {
			switch (DBPathType) {
			case CREATE_DB_IN_INTERNAL: {
				File file = mContext.getFileStreamPath(databaseName);
				log.debug("copyDatabase() file path:" + file.getAbsolutePath() + "  :" + file.getPath());
				if (file != null && file.exists()) {
					DBPATH = file.getAbsolutePath();
					return DBPATH;
				}
				fos = mContext.openFileOutput(databaseName, Context.MODE_PRIVATE);
				DBPATH = file.getAbsolutePath();
				break;
			}
			case CREATE_DB_IN_EXTERNAL: {
				DBPATH = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/Discovery/";
				File f = new File(DBPATH);
				if (!f.exists()) {
					f.mkdirs();
				}
				DBPATH = DBPATH + databaseName;
				File dbFile = new File(DBPATH);
				if (dbFile.exists()) {
					return DBPATH;
				}
				fos = new FileOutputStream(DBPATH);
				break;
			}
			// Tries the external Discovery folder first; if it still doesn't exist after mkdirs,
			// falls back to the internal files directory.
			case CREATE_DB_IN_EXTERNAL_FIRST: {
				DBPATH = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/Discovery/";
				File f = new File(DBPATH);
				if (!f.exists()) {
					f.mkdirs();
				}
				if (!f.exists()) {
					File file = mContext.getFileStreamPath(databaseName);
					if (file.exists()) {
						DBPATH = file.getAbsolutePath();
						return DBPATH;
					}else{
					fos = mContext.openFileOutput(databaseName,
							Context.MODE_PRIVATE);
						DBPATH = file.getAbsolutePath();
					}
				} else {
					DBPATH = DBPATH + databaseName;
					File dbFile = new File(DBPATH);
					if (dbFile.exists()) {
						return DBPATH;
					}
					fos = new FileOutputStream(DBPATH);
				}
				break;
			}
			// Any other type prefers internal storage and switches to the external Discovery
			// folder only when the internal file can't be opened for writing.
			default: {
				try {
					File file = mContext.getFileStreamPath(databaseName);
					if (file.exists()) {
						DBPATH = file.getAbsolutePath();
						return DBPATH;
					}
					fos = mContext.openFileOutput(databaseName,
							Context.MODE_PRIVATE);
					DBPATH = file.getAbsolutePath();
				} catch (FileNotFoundException e) {
					DBPATH = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/Discovery/";
					File f = new File(DBPATH);
					if (!f.exists()) {
						f.mkdirs();
					}
					DBPATH = DBPATH + databaseName;
					File dbFile = new File(DBPATH);
					if (dbFile.exists()) {
						return DBPATH;
					}
					fos = new FileOutputStream(DBPATH);
				}
				break;
			}
			}
			is = mContext.getAssets().open(databaseName);
			// Streams in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
			byte buffer[] = new byte[1024];
			while ((length = is.read(buffer)) > 0) {
				fos.write(buffer, 0, length);
			}
			fos.flush();
			fos.close();
			is.close();
		} catch (Exception e) {
			log.error("copyDatabase() Error");
		}
		log.debug("copyDatabase() DBpath:" + DBPATH);
		return DBPATH;
	}

	/**
	 * Returns a path without creating the file: 0 gives the app's database-directory path, 1 gives
	 * Discovery under external storage (creating the folder), and any other value gives null.
	 */
	public String createPath(int DBPathType) {
		String ret = null;
		String DBPATH = "";
		switch (DBPathType) {
			case CREATE_DB_IN_INTERNAL: {
				try {
					File file = mContext.getDatabasePath(databaseName);
					log.debug("createPath() file path:" + file.getAbsolutePath());
					ret = file.getAbsolutePath();
				} catch (Exception e) {}
				break;
			}
			case CREATE_DB_IN_EXTERNAL: {
				DBPATH = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/Discovery/";
				File f = new File(DBPATH);
				if (!f.exists()) {
					f.mkdirs();
				}
				ret = DBPATH + databaseName;
				break;
			}
		}
		return ret;
	}

	/**
	 * Any open cached handle is returned, even a writable one; otherwise it delegates to
	 * getWritableDatabase with the internal database path.
	 */
	public synchronized SQLiteDatabase getReadableDatabase() {
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}

		if (mIsInitializing) {
			throw new IllegalStateException("getReadableDatabase called recursively");
		}

		try {
			return getWritableDatabase(CREATE_DB_IN_INTERNAL);
		} catch (SQLiteException e) {
			if (databaseName == null)
				throw e;

			log.error("Couldn't open " + databaseName
					+ " for writing (will try read-only):", e);
			SQLiteDatabase db = null;
			try {
				mIsInitializing = true;
				String path = createPath(CREATE_DB_IN_INTERNAL);
				db = SQLiteDatabase.openDatabase(path, mFactory,
						SQLiteDatabase.OPEN_READWRITE);

				if (db.getVersion() != DATABASE_VERSION) {
					throw new SQLiteException(
							"Can't upgrade read-only database from version "
									+ db.getVersion() + " to " + DATABASE_VERSION + ": " + path);
				}

				onOpen(db);
				mDatabase = db;
				return mDatabase;
			} finally {
				mIsInitializing = false;
				// Closes the fallback handle whenever it was not cached, i.e. when the version
				// check or onOpen threw.
				if (db != null && db != mDatabase)
					db.close();
			}
		}
	}

	/**
	 * Throws if called mid-open; otherwise closes and clears the cache so the next open call
	 * reopens the file.
	 */
	public synchronized void close() {
		if (mIsInitializing)
			throw new IllegalStateException("Closed during initialization");

		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
			mDatabase = null;
		}
	}

	/**
	 * Rows are keyed by the pair (_id, suggest_text_1), so the same text may appear under
	 * different ids; insert_date defaults to the current timestamp and is what getSuggestList
	 * sorts on.
	 */
	public void onCreate(SQLiteDatabase db) {
		log.debug("onCreate()");
		String sql = "CREATE TABLE SearchHistory (" 
				+ " _id INTEGER  DEFAULT NULL,"
				+ " suggest_text_1 TEXT  DEFAULT NULL,"
				+ " insert_date  DATETIME DEFAULT ( CURRENT_TIMESTAMP )," 
				+ " Primary Key(_id,"
				+ " suggest_text_1))";

		log.debug("SQL:" + sql);
		db.execSQL(sql);
	}

	/**
	 * Drops and recreates SearchHistory for any version change, upgrade or downgrade, so stored
	 * history is lost.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		log.debug("onUpgrade()");
		if (newVersion > oldVersion) {
			log.debug("onUpgrade() newVresion:" + newVersion);
		}
		db.execSQL("DROP TABLE IF EXISTS " + "SearchHistory");
		onCreate(db);
	}

	/**
	 * Called after each successful open, including the fallback in getReadableDatabase; its body
	 * is empty.
	 */
	public void onOpen(SQLiteDatabase db) {
	}

	/**
	 * Plain DROP TABLE without IF EXISTS, so execSQL throws when the table is absent.
	 */
	public void dropTable(SQLiteDatabase db, String tableName) {
		String sql = "drop TABLE " + tableName;
		log.debug("dropTable: " + sql);
		db.execSQL(sql);
	}

	/**
	 * Uses the cached handle directly, so an open method must have run first or this throws
	 * NullPointerException; the null where clause deletes all rows.
	 */
	public void deleteCountry() {
		mDatabase.delete("Country", null, new String[] {});
	}
	/**
	 * SQLiteDatabase.insert signals failures such as a duplicate primary key by returning -1,
	 * which is discarded here.
	 */
	public synchronized void insert(String table,ContentValues values){
		mDatabase.insert(table, null, values);	
	}
	
	public synchronized boolean hasHeadendId(String headendId) {
		// True when at least one Source row has the given HeadendId; the cursor is closed before
		// returning.
		Cursor cursor = mDatabase.query("Source", new String[] { "HeadendId" }, "HeadendId=? ", new String[] { headendId }, null, null, null);
		boolean hasHeadendId = false;
		if (cursor.getCount() > 0) {
			hasHeadendId = true;
		}
		cursor.close();
		return hasHeadendId;
	}

	/** Keyword로 시작하는 최근 검색어를 최대 10개까지 검색 제안 컬럼 형식으로 돌려준다. */
	public Cursor getSuggestList(String Keyword) {
		// This resource id is formatted into the SQL as a literal, so every row carries the same
		// history icon in the icon column.
		int suggest_icon = android.R.drawable.ic_menu_recent_history;
		// suggest_text_1 is also exposed as the intent data id, and group by collapses repeated
		// texts into one row; the caller owns the returned cursor and must close it.
		String query = String.format("select %s, %s, %s as %s, suggest_text_1 as %s from SearchHistory where suggest_text_1 like ? group by suggest_text_1 order by insert_date desc LIMIT 10",
				BaseColumns._ID,
				SearchManager.SUGGEST_COLUMN_TEXT_1, 
				suggest_icon, 
				SearchManager.SUGGEST_COLUMN_ICON_1,
				SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
		// The pattern is bound through a placeholder, e.g. "rock" becomes "rock%", so the keyword
		// is never spliced into the SQL, though % or _ inside it still act as wildcards.
		Cursor cursor = mDatabase.rawQuery(query, new String[] { Keyword + "%" });
		log.debug("getSuggestList query: " + query + " cursor.size:" + cursor.getCount());
		return cursor;
	}

	public int updateProgramRate(String programId, String SeriesId,
			String RatingProgram, String RatingSeries) {
		ContentValues values = new ContentValues();
		values.put("Rating_Program_Average", RatingProgram);
		values.put("Rating_Series_Average", RatingSeries);
		// Returns the number of Program rows matching both ids, 0 when none match.
		int howmanyRowProgram = mDatabase.update("Program", values,
				"ProgramId=? and SeriesId=?", new String[] { programId, SeriesId });
		return howmanyRowProgram;
	}

	@SuppressWarnings("unused")
	private byte[] covertDrawableToByte(Drawable icon) {
		// Throws ClassCastException for any drawable that is not a BitmapDrawable; JPEG at quality
		// 100 drops any transparency.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
		Bitmap bitmap = bitmapDrawable.getBitmap();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}

	@SuppressWarnings("unused")
	private byte[] covertBitmapToByte(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Same JPEG encoding at quality 60, giving smaller but lossier bytes than the drawable
		// variant.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
		return stream.toByteArray();
	}

	/**
	 * Decodes at full size (sample size 1); BitmapFactory returns null for bytes it cannot decode,
	 * and a null array throws NullPointerException.
	 */
	public static Bitmap covertByteToBitmap(byte[] iconBinary) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		Bitmap bitMapImage = BitmapFactory.decodeByteArray(iconBinary, 0,
				iconBinary.length, options);
		return bitMapImage;
	}

	@SuppressWarnings("unused")
	private byte[] covertObjectToBlob(Object object) {
		ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
		try {
			ObjectOutputStream out = new ObjectOutputStream(bOutputStream);
			out.writeObject(object);
			out.flush();
			out.close();
		} catch (Exception e) {
		}
		return bOutputStream.toByteArray();
	}

	@SuppressWarnings("unused")
	private Object getObjectFromBlob(Cursor cursor, String indexName) {
		Object object = null;
		ByteArrayInputStream bIinputStream = new ByteArrayInputStream(
				cursor.getBlob(cursor.getColumnIndex(indexName)));
		try {
			ObjectInputStream input = new ObjectInputStream(bIinputStream);
			object = input.readObject();
		} catch (StreamCorruptedException e) {
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {

		}
		return object;
	}
}
