/*
 * Stores ReportItem events in one SQLite table, reports, whose columns mirror the ReportItem
 * fields, in a database file named with an optional owner prefix. Events are written either
 * through the static insert, which opens a helper, takes its lock, inserts and closes, or through
 * insertReportItem on an open helper. getReportItems reads all rows in key order, and
 * clearReportItems deletes every row up to a given item's key, so a batch that is read and then
 * cleared by its last item removes that batch and anything older. Row keys come from nextKey, a
 * sequence shared by every instance in the process.
 */
package com.evdaro.zone.lib.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evdaro.psdg.android.commons.CursorAccess;
import com.evdaro.psdg.android.commons.DatabaseHelper;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * The Class ReportingDB provides a database for saving activity events
 * for synchronization with a server.
 */
public class ReportingDB extends DatabaseHelper
{
    public static final String DB_NAME = "reporting.db";
    public static final int DB_VERSION = 1;

    public static final String DB_TABLE_REPORTS = "reports";

    public static final String DB_COL_KEY_ID = "_id";
    public static final String DB_COL_TYPE = "type";
    public static final String DB_COL_ACTION = "action";
    public static final String DB_COL_TIMESTAMP = "timestamp";
    public static final String DB_COL_ID = "id";
    public static final String DB_COL_SLOT = "slot";
    public static final String DB_COL_DATA = "data";

    public static final String DB_COL_SEQUENCE = "sequence";

    public static final String[] ALL_TABLES = { DB_TABLE_REPORTS };

    private Logger log = Logger.getLogger(ReportingDB.class);

    /**
     * Highest key handed out in this process; static so every instance shares one sequence.
     */
    private static long lastKey = 0;

    /**
     * Uses the clock in milliseconds but never repeats or goes back: if lastKey is 1000 and the
     * clock reads 1000 or 998, the key is 1001. Synchronized so two threads cannot receive the
     * same key.
     */
    static synchronized long nextKey()
    {
        long key = System.currentTimeMillis();
        if (key <= lastKey) {
            key = lastKey + 1;
        }
        lastKey = key;
        return key;
    }

    /**
     * Instantiates a new reporting database.
     * 
     * @param context the context
     * @param owner prefix for the database file name, may be null
     */
    public ReportingDB(Context context, String owner)
    {
        // A null owner counts as empty, so both give "reporting.db"; owner "main" gives
        // "mainreporting.db", a separate database.
        super(context, (owner == null ? "" : owner) + DB_NAME, null, DB_VERSION);
    }

    public ReportingDB(Context context)
    {
        this(context, "");
    }

    /* @see android.database.sqlite.SQLiteOpenHelper#close() */
    @Override
    public void close()
    {
        super.close();
    }

    /* @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase) */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // A failure to create the table is only logged, not rethrown.
        try {
            TableSpec[] tables = {
                    new TableSpec(DB_TABLE_REPORTS, new String[] { 
                            DB_COL_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT", 
                            DB_COL_TYPE + " INTEGER NOT NULL",
                            DB_COL_ACTION + " TEXT", 
                            DB_COL_TIMESTAMP + " INTEGER NOT NULL", 
                            DB_COL_ID + " TEXT",
                            DB_COL_DATA + " TEXT",
                            DB_COL_SLOT + " INTEGER" })
            };

            for (TableSpec table : tables) {
                table.create(db);
            }
        } catch (SQLException e) {
            log.error("SQL Exception - Failed to create database", e);
        }
    }

    /* @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int) */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        log.info("Zone upgrading database from " + oldVersion + " to " + newVersion);
        try {
            log.info("Zone database upgraded from version " + oldVersion + " to " + newVersion);
        } catch (Exception ex) {
            // This path drops every table in ALL_TABLES and rebuilds it through onCreate, so any
            // stored reports are lost.
            log.error("Error upgrading Zone database from version " + oldVersion + " to " + newVersion, ex);
            dropTables(db, ALL_TABLES);
            onCreate(db);
        }
        log.info("Database upgraded from " + oldVersion + " to " + newVersion + ".");
    }
    
    /**
     * Each call opens and closes its own helper, and the finally block closes it whether or not
     * the insert ran. When acquireLock returns false, the item is not written and nothing signals
     * that.
     */
    public static void insert(Context context, String owner, ReportItem item)
    {
        ReportingDB db = new ReportingDB(context, owner);
        try {
            if (db.acquireLock()) {
                db.insertReportItem(item);
            }
        } finally {
            db.close();
        }
    }

    public static void insert(Context context, ReportItem item)
    {
        insert(context, null, item);
    }

    public void insertReportItem(ReportItem item)
    {
        try {
            ContentValues values = new ContentValues();
            
            // An unstored item gets the current time in milliseconds as its key, or one more than
            // the last key given when that is not higher, written back into
            // the item, so the caller's object carries the key used. Keys then rise with insertion
            // time, which getReportItems ordering and clearReportItems rely on.
            if (item.getKey() == ReportItem.NO_KEY) {
                long key = nextKey();
                item.setKey(key);
            }
            values.put(DB_COL_KEY_ID, item.getKey());
            values.put(DB_COL_TYPE, item.getType());
            values.put(DB_COL_ACTION, item.getAction());
            values.put(DB_COL_TIMESTAMP, item.getTimestamp());

            // Null id, data and slot are left out of the values, so those columns stay NULL.
            String v = item.getId();
            if (v != null) {
                values.put(DB_COL_ID, v);
            }

            v = item.getData();
            if (v != null) {
                values.put(DB_COL_DATA, v);
            }
            
            Integer slot = item.getSlot();
            if (slot != null) {
                values.put(DB_COL_SLOT, slot);
            }
            
            getWritableDatabase().insertOrThrow(DB_TABLE_REPORTS, null, values);
        } catch (Throwable t) {
            log.error("insertReportItem error", t);
        }
    }

    public ArrayList<ReportItem> getReportItems() {
        ArrayList<ReportItem> result = new ArrayList<ReportItem>();

        // If the lock is not acquired the result is an empty list, the same as when the table is
        // empty.
        if (acquireLock()) {
            Cursor cReports = null;

            try {
                final String[] PROJECTION = { DB_COL_KEY_ID, DB_COL_TYPE, DB_COL_ACTION, DB_COL_TIMESTAMP, 
                        DB_COL_ID, DB_COL_DATA, DB_COL_SLOT };

                // Ascending _id puts the highest key last, which is the item to pass to
                // clearReportItems for the whole batch.
                cReports = getReadableDatabase().query(DB_TABLE_REPORTS, PROJECTION, null, null, null, null, 
                        DB_COL_KEY_ID);
                CursorAccess cursorAccess = new CursorAccess(cReports);

                while (cReports.moveToNext()) {
                    ReportItem item = new ReportItem(
                            cursorAccess.getLong(DB_COL_KEY_ID), 
                            cursorAccess.getInt(DB_COL_TYPE), 
                            cursorAccess.getString(DB_COL_ACTION), 
                            cursorAccess.getLong(DB_COL_TIMESTAMP), 
                            cursorAccess.getStringAllowNull(DB_COL_ID), 
                            cursorAccess.getStringAllowNull(DB_COL_DATA), 
                            cursorAccess.getIntegerAllowNull(DB_COL_SLOT));
                    result.add(item);
                }
            } finally {
                safeClose(cReports);
            }
        }

        return result;
    }

    public void clearReportItems(ReportItem lastItem) {
        String where = null;
        String[] whereArgs = null;
        
        // With a null lastItem the where clause stays null and SQLite deletes every row. Otherwise
        // rows with _id at or below the item's key are removed; for example, key 1001 removes 1000
        // and 1001 but keeps 1002.
        if (lastItem != null) {
            where = DB_COL_KEY_ID + " <= ? ";
            whereArgs = new String[] { Long.toString(lastItem.getKey()) }; 
        }
        getWritableDatabase().delete(DB_TABLE_REPORTS, where, whereArgs);
    }
}
