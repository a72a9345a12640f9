/*
 * Stores diagnostic test results and user-facing notifications in two SQLite tables and serves
 * them through a content provider. It also offers static helpers that build the URIs and
 * ContentValues for callers. initialize must run first: it sets the authority that every content
 * URI is built from, and it registers the URI patterns that query, insert, update, delete and
 * getType dispatch on. sendResult is the main write path: it inserts a results row, purges expired
 * results, inserts a matching notification (which purges expired notifications), then posts the
 * outcome to the listeners registered for that case id. The read helpers filter notifications by
 * case id, WARNING status, a fourteen-day window and the viewed flag. The listener list is static
 * and shared, and every method that touches it is synchronized on the class.
 */
package com.evdaro.zone.lib.selfcare.core.data;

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
import android.os.Handler;

import com.evdaro.psdg.android.commons.CursorAccess;
import com.evdaro.psdg.android.commons.DatabaseHelper;
import com.evdaro.zone.lib.guardian.diagnostic.RunStatus;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.SelfCareNotification;
import com.evdaro.zone.lib.selfcare.core.service.DTCUpdateListener;
import com.evdaro.zone.lib.selfcare.core.testcases.DiagnosticTestResult;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCaseData;
import com.evdaro.zone.lib.selfcare.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This content provider uses a sqlite database to store and retrieve
 * diagnostic test results and notifications. Basic CRUD operations are
 * handled here.
 */
public class SelfCareContentProvider extends ContentProvider {

    private static Logger log = Logger.getLogger(SelfCareContentProvider.class);

    /**
     * Status codes sent to listeners as the Handler message's what value: 0 when the results
     * insert succeeded, -1 when it threw.
     */
    public static final int UPDATE_STATUS_SUCCESS = 0;
    public static final int UPDATE_STATUS_FAIL = -1;
    // records for a case id with a given status within a time_stamp range
    private static final String SELECTION =
            SelfCareDatabaseHelper.DB_COL_CASEID + "= ? AND " + SelfCareDatabaseHelper.DB_COL_STATUS + " = ? AND "
                    + SelfCareDatabaseHelper.DB_COL_TIMESTAMP + " BETWEEN ? AND ?";

    /**
     * Matches every notification row with the given case id, whatever its status or time; used by
     * updateNotificationGroupAsViewed.
     */
    private static final String UPDATE_SELECTION = SelfCareDatabaseHelper.DB_COL_CASEID + "=?";

    /*
     * records for a case id with a given status within a time_stamp range and
     * with a given viewed flag
     */
    private static final String UNVIEWED_UNVIEWED_COUNT_QUERY = SelfCareDatabaseHelper.DB_COL_CASEID + "= ? AND "
            + SelfCareDatabaseHelper.DB_COL_STATUS + " = ? AND " + SelfCareDatabaseHelper.DB_COL_TIMESTAMP
            + " BETWEEN ? AND ? AND " + SelfCareDatabaseHelper.DB_COL_VIEWED + " = ? ";

    /**
     * Null until initializeListeners runs, either from initialize or lazily from addListener or
     * removeListener; notifyListener does nothing while it is null.
     */
    private static ArrayList<DTCUpdateListener> sUpdateListeners;

    /**
     * Null until initialize runs, so a provider CRUD call made before then fails with a
     * NullPointerException on match.
     */
    private static UriMatcher sUriMatcher;
    /**
     * Read from a string resource by initialize; static, so it is shared by the helpers and every
     * provider instance.
     */
    private static String sAuthority = null;
    private DatabaseHelper mOpenDBHelper;

    /**
     * Throws instead of returning null, so the metadata URI builders fail at once when initialize
     * has not run.
     */
    public static String getAuthority() {

        if (sAuthority == null) {
            throw new IllegalStateException("No Authority SelfCareContentProvider has been initialized yet.");
        }
        return sAuthority;
    }

    /**
     * Calling this again clears all registered listeners and builds a fresh matcher. The authority
     * must be set before the addURI calls, which register patterns under it.
     */
    public static void initialize(Context ctx) {
        sAuthority = ctx.getApplicationContext().getResources().getString(R.string.selfcarecontent_provider);
        log.debug("####### Inititalizing SelfCareContentProvider with authority " + sAuthority);
        initializeListeners();

        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Expose the table of all test case results
        sUriMatcher.addURI(sAuthority, "result", SelfCareContentProviderUtil.RESULTS_TABLE_COLLECTION_URI_INDICATOR);

        // The # wildcard matches one numeric segment, such as result/42. The single-row codes are
        // handled only by getType and insert; query, update and delete reject them with
        // IllegalArgumentException.
        sUriMatcher.addURI(sAuthority, "result/#", SelfCareContentProviderUtil.SINGLE_RESULTS_TABLE_URI_INDICATOR);
        // Expose the list of all notifications

        sUriMatcher.addURI(sAuthority, "notifications", SelfCareContentProviderUtil.NOTIFICATIONS_TABLE_COLLECTION_URI_INDICATOR);

        sUriMatcher.addURI(sAuthority, "notifications/#", SelfCareContentProviderUtil.SINGLE_NOTIFICATIONS_TABLE_URI_INDICATOR);

        // The distinct path is handled only by query and getType.
        sUriMatcher.addURI(sAuthority, SelfCareContentProviderMetaData.sDISTINCT, SelfCareContentProviderUtil.DISTINCT);
    }

    /**
     * Reuses and empties an existing list rather than replacing it, so re-running initialize drops
     * every registration.
     */
    public static synchronized void initializeListeners() {

        if (sUpdateListeners != null) {
            sUpdateListeners.clear();
        } else {
            sUpdateListeners = new ArrayList<DTCUpdateListener>();
        }
    }

    /**
     * Removing first keeps at most one entry per listener (by equals). A re-added listener also
     * moves to the end of the notification order.
     */
    public static synchronized void addListener(DTCUpdateListener listener) {

        if (sUpdateListeners == null)
            initializeListeners();

        sUpdateListeners.remove(listener); // To make sure the same listener is
                                           // not added twice
        sUpdateListeners.add(listener);
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public static synchronized void removeListener(DTCUpdateListener listener) {

        if (sUpdateListeners == null)
            initializeListeners();
        if (sUpdateListeners.size() > 0)
            sUpdateListeners.remove(listener);
    }

    /**
     * Only listeners whose hasCaseId accepts caseId are told, and those with a null handler are
     * skipped. sendEmptyMessage only queues the status, so the listener handles it later on its
     * handler's thread, not while this class lock is held.
     */
    public static synchronized void notifyListener(String caseId, int status) {

        Handler h;

        if (sUpdateListeners != null)
            for (DTCUpdateListener listener : sUpdateListeners) {
                if (listener.hasCaseId(caseId)) {
                    h = listener.getHandler();
                    if (h != null)
                        h.sendEmptyMessage(status);
                }
            }
    }

    /**
     * Extracts appropriate data and saves it from a test case result. To be
     * more specific. It saves the information about the test, status, time, and
     * when the results expires.
     *
     * @param ctx
     *            a context of the current application. Needed to access the
     *            content resolver.
     * @param tcd
     *            the current TestCaseData instance for this test. This is used
     *            to keep the caseid and the type to identify what test it was.
     * @param notify
     *            a Notification object created in the test case that was run.
     *            The notification contains important information regarding the
     *            the test run. For example; the status of the test case, how
     *            long it holds up, etc.
     * @param test
     *            a TestStatus object which holds information about how the test
     *            was run.
     * @param runV
     *            a RunStatus describing how the test case run went.
     */
    public static synchronized void sendResult(Context ctx, TestCaseData tcd, SelfCareNotification notify, TestStatus test,
            RunStatus runV) {
        // Delegates with replaceNotification false; both overloads hold the class lock for the
        // whole write and notify sequence.
        sendResult(ctx, tcd, notify, test, runV, false);
    }

    /**
     * Extracts appropriate data and saves it from a test case result. To be
     * more specific. It saves the information about the test, status, time, and
     * when the results expires.
     *
     * @param ctx
     *            a context of the current application. Needed to access the
     *            content resolver.
     * @param tcd
     *            the current TestCaseData instance for this test. This is used
     *            to keep the caseid and the type to identify what test it was.
     * @param notify
     *            a Notification object created in the test case that was run.
     *            The notification contains important information regarding the
     *            the test run. For example; the status of the test case, how
     *            long it holds up, etc.
     * @param test
     *            a TestStatus object which holds information about how the test
     *            was run.
     * @param runV
     *            a RunStatus describing how the test case run went.
     * @param replaceNotification
     *            a boolean; not used at this time.
     */
    public static synchronized void sendResult(Context ctx, TestCaseData tcd, SelfCareNotification notify, TestStatus test,
            RunStatus runV, boolean replaceNotification) {

        // Only a failed results insert turns this into UPDATE_STATUS_FAIL; a failure in the purges
        // or in insertNotifications does not change it, because those methods swallow their
        // errors.
        int status = UPDATE_STATUS_SUCCESS;
        // Built here only so its toString can be logged.
        DiagnosticTestResult result = new DiagnosticTestResult(test, runV, tcd, notify);
        log.info(result.toString());

        ContentValues values;
        long time = System.currentTimeMillis();
        // The expiration offset is added to currentTimeMillis and later compared with
        // currentTimeMillis, so it is treated as milliseconds: time 1,000,000 and offset 3,600,000
        // give an expires value of 4,600,000.
        long expires = time + notify.getExpiration();
        values = new ContentValues();
        // Add case Id
        values.put(SelfCareDatabaseHelper.DB_COL_CASEID, tcd.getCaseId());
        // Add message
        values.put(SelfCareDatabaseHelper.DB_COL_DESC, notify.getText());
        // Add run and test status
        values.put(SelfCareDatabaseHelper.DB_COL_RUNSTATUS, runV.name());
        values.put(SelfCareDatabaseHelper.DB_COL_TESTSTATUS, test.name());
        // Add type
        values.put(SelfCareDatabaseHelper.DB_COL_TYPE, tcd.getType());
        // Add time
        values.put(SelfCareDatabaseHelper.DB_COL_TIMESTAMP, time);
        // date_stamp is a display string only; range queries and purges use the numeric time_stamp
        // and expiration columns.
        values.put(SelfCareDatabaseHelper.DB_COL_DATESTAMP, Utils.dateString(time, "MM/dd h:mm"));
        // Add the time it expires
        values.put(SelfCareDatabaseHelper.DB_COL_EXPIRATION, expires);

        // Add result
        values.put(SelfCareDatabaseHelper.DB_COL_RESULT, notify.getResult());

        try {
            ContentResolver cr = ctx.getContentResolver();
            // Despite its name, getContentType returns the collection content URI, which the
            // matcher maps to the results table.
            Uri url = SelfCareContentProviderMetaData.ResultsTableMetaData.getContentType();
            cr.insert(url, values);
            log.info("Test results inserted into Result table.");
        } catch (Throwable t) {
            status = UPDATE_STATUS_FAIL;
        }
        // The purge runs after the insert, so a result whose expiration offset is zero or negative
        // can be removed by this very purge.
        purgeResultsTable(ctx);
        // The notification row's status column takes the test status name, which is what the read
        // helpers compare against TestStatus.WARNING.toString().
        notify.setStatus(test.name());
        insertNotifications(ctx, notify);
        notifyListener(tcd.getCaseId(), status);
    }

    /**
     * Takes its own timestamp, so the notification's time can differ slightly from the results
     * row's time. The case id column is filled from notify.getId(), and viewed always starts as
     * false.
     */
    public static synchronized void insertNotifications(Context ctx, SelfCareNotification notify) {
        ContentValues values;
        long time = System.currentTimeMillis();
        long expires = time + notify.getExpiration();
        try {
            values = new ContentValues();
            // Add case Id
            values.put(SelfCareDatabaseHelper.DB_COL_CASEID, notify.getId());
            // Add message
            values.put(SelfCareDatabaseHelper.DB_COL_TEXT, notify.getText());
            // Add Title
            values.put(SelfCareDatabaseHelper.DB_COL_TITLE, notify.getTitle());
            // Add Header
            values.put(SelfCareDatabaseHelper.DB_COL_HEADER, notify.getHeader());
            // Add Action
            values.put(SelfCareDatabaseHelper.DB_COL_ACTION, notify.getAction());
            // Add Uri
            values.put(SelfCareDatabaseHelper.DB_COL_URI, notify.getUri());
            // Add Extra
            values.put(SelfCareDatabaseHelper.DB_COL_EXTRA, notify.getExtra());
            // Add image Id
            values.putNull(SelfCareDatabaseHelper.DB_COL_IMG_ID);
            // Add the time it expires
            values.put(SelfCareDatabaseHelper.DB_COL_EXPIRATION, expires);
            // Add the style sheet
            values.putNull(SelfCareDatabaseHelper.DB_COL_STYLESHEET);
            // Add the time
            values.put(SelfCareDatabaseHelper.DB_COL_TIMESTAMP, time);
            // date time string can be used for viewing both in caller side or
            // internally
            values.put(SelfCareDatabaseHelper.DB_COL_DATESTAMP, Utils.dateString(time, "MM/dd h:mm"));
            // Set a default viewed value
            values.put(SelfCareDatabaseHelper.DB_COL_VIEWED, false);
            // Set Status Value
            values.put(SelfCareDatabaseHelper.DB_COL_STATUS, notify.getStatus());
            // Set Result Value
            values.put(SelfCareDatabaseHelper.DB_COL_RESULT, notify.getResult());

            // The purge sits inside the try, so it is skipped when the insert throws. Any failure
            // here goes unreported to the caller.
            ContentResolver cr = ctx.getContentResolver();
            Uri uri = SelfCareContentProviderMetaData.NotificationsTableMetaData.getContentType();
            cr.insert(uri, values);
            log.info("Notifications table has been populated.");
            purgeNotificationsTable(ctx);
        } catch (Throwable t) {
            // Swallow errors
        }
    }

    /**
     * Counts unviewed notifications across all case ids, with no status or time filter. It returns
     * 0 if the query throws a RuntimeException, including the one from getCount on a null cursor.
     */
    public static long getNotificationsCount(Context ctx) {

        Cursor c = null;
        long count = 0;
        try {
            ContentResolver cr = ctx.getContentResolver();
            // ContentValues booleans are stored as 0 or 1, so viewed=0 selects rows inserted with
            // false.
            String strWhere = SelfCareDatabaseHelper.DB_COL_VIEWED + "=0";
            Uri uri = SelfCareContentProviderMetaData.NotificationsTableMetaData.getContentType();
            c = cr.query(uri, null, strWhere, null, null);
            count = c.getCount();

            log.debug("Counting Diagnotics Notifications:" + count);

        } catch (RuntimeException t) {
            // escape with the count so far
        } finally {

            safeClose(c);
        }

        return count;
    }

    /**
     * Deletes rows whose expiration is earlier than now. The time is written into the where clause
     * as a literal, and rows with a NULL expiration stay, since a comparison with NULL is never
     * true.
     */
    public static void purgeNotificationsTable(Context c) {
        log.debug("Scanning Notifications Table for expired record.");
        int count = 0;
        try {
            long now = System.currentTimeMillis();
            // With now = 4,600,001, a row that expires at 4,600,000 is deleted; one that expires
            // at exactly 4,600,001 stays until a later purge.
            String strWhere = SelfCareDatabaseHelper.DB_COL_EXPIRATION + "<" + now;

            ContentResolver cr = c.getContentResolver();

            Uri url = SelfCareContentProviderMetaData.NotificationsTableMetaData.getContentType();
            count = cr.delete(url, strWhere, null);

            if (count > 0) {
                log.debug("On Notifications Table, " + count + " rows were deleted for expired record.");
            }

        } catch (Throwable t) {
            // Swallow errors
        }
        log.debug("Notifications Table has been scanned for expired record.");
    }

    /**
     * Same rule as purgeNotificationsTable, applied to the results table; sendResult calls it
     * after each results insert.
     */
    public static void purgeResultsTable(Context c) {
        log.debug("Scanning Results Table for expired record.");
        int count = 0;
        try {
            long now = System.currentTimeMillis();
            String strWhere = SelfCareDatabaseHelper.DB_COL_EXPIRATION + "<" + now;

            ContentResolver cr = c.getContentResolver();

            Uri url = SelfCareContentProviderMetaData.ResultsTableMetaData.getContentType();

            count = cr.delete(url, strWhere, null);
            if (count > 0) {
                log.debug("On Results Table, " + count + " rows were deleted for expired record.");
            }
        } catch (Throwable t) {
            // Swallow errors
        }
        log.debug("Results Table has been scanned for expired record.");
    }

    /**
     * A null where clause marks every notification row as viewed, and the provider then notifies
     * observers of the notifications collection URI.
     */
    public static void updateNotificationTableAsViewed(Context ctx) {
        try {
            ContentValues values = new ContentValues();
            values.put("viewed", true);

            ContentResolver cr = ctx.getContentResolver();
            Uri uri = SelfCareContentProviderMetaData.NotificationsTableMetaData.getContentType();
            cr.update(uri, values, null, null);
        } catch (Throwable t) {
            // Swallow errors
        }
    }

    /**
     * Marks all rows for one case id as viewed and returns the number of rows changed, or 0 on any
     * error.
     */
    public static int updateNotificationGroupAsViewed(Context ctx, String dbColCaseId) {
        int ival = 0;
        try {
            Uri uri = SelfCareContentProviderMetaData.NotificationsTableMetaData.getContentType();
            ContentValues values = new ContentValues();
            // The string 1 is stored as integer 1, because the BOOLEAN column type gives the
            // column NUMERIC affinity in SQLite. This keeps it matching the viewed=1 filters.
            values.put(SelfCareDatabaseHelper.DB_COL_VIEWED, String.valueOf(1));
            ContentResolver cr = ctx.getContentResolver();
            String[] selectionArgs = { dbColCaseId };
            ival = cr.update(uri, values, UPDATE_SELECTION, selectionArgs);
            log.debug("updateNotificationGroupAsViewed->Rows Updated: " + ival);
        } catch (Throwable t) {
            // Swallow errors
        }
        return ival;
    }

    /**
     * Returns WARNING notifications for one case id from the last fourteen days. On an error or a
     * null cursor the list is empty, and a failure partway through returns the rows read so far.
     * The image id and stylesheet are not read back; 0 and null are passed in their place.
     */
    public static Iterable<SelfCareNotification> getNotification(Context ctx, String dbColCaseId) {
        SelfCareNotification notification;
        // Warning notifications of the last two weeks for the case id
        List<SelfCareNotification> notify = new ArrayList<SelfCareNotification>();
        Cursor c = null;

        // Fourteen days in milliseconds: 24 * 14 * 3600 * 1000 = 1,209,600,000, which still fits
        // in an int, so the product does not overflow before it is subtracted from the long time.
        // Both bounds are times in milliseconds, compared with time_stamp.
        long oldNotification = System.currentTimeMillis() - 24 * 14 * 3600 * 1000;
        String endDate = Long.toString(System.currentTimeMillis());
        String beginDate = Long.toString(oldNotification);
        String[] selectionArgs = new String[] { dbColCaseId, TestStatus.WARNING.toString(), beginDate, endDate };
        // Unviewed rows (0) come before viewed rows (1), and within each group the newest come
        // first.
        String orderBy = SelfCareDatabaseHelper.DB_COL_VIEWED + " ASC," + SelfCareDatabaseHelper.DB_COL_TIMESTAMP + " DESC";
        try {
            Uri uri = SelfCareContentProviderMetaData.NotificationsTableMetaData.getContentType();
            ContentResolver cr = ctx.getContentResolver();
            c = cr.query(uri, null, SELECTION, selectionArgs, orderBy);
            if (c != null) {
                CursorAccess cHelper = new CursorAccess(c);
                while (c.moveToNext()) {
                    // Any positive stored value counts as viewed.
                    Boolean viewed = (cHelper.getInt(SelfCareDatabaseHelper.DB_COL_VIEWED) > 0);
                    notification = new SelfCareNotification(cHelper.getString(SelfCareDatabaseHelper.DB_COL_CASEID), cHelper
                            .getString(SelfCareDatabaseHelper.DB_COL_TITLE), cHelper.getString(SelfCareDatabaseHelper.DB_COL_HEADER),
                            cHelper.getString(SelfCareDatabaseHelper.DB_COL_TEXT), null, cHelper
                                    .getString(SelfCareDatabaseHelper.DB_COL_ACTION), cHelper.getString(SelfCareDatabaseHelper.DB_COL_URI),
                            cHelper.getString(SelfCareDatabaseHelper.DB_COL_EXTRA), 0, null, cHelper
                                    .getString(SelfCareDatabaseHelper.DB_COL_STATUS), cHelper.getString(SelfCareDatabaseHelper.DB_COL_RESULT),
                            viewed);
                    // Shows the date string saved at insert time; it is not recomputed from
                    // time_stamp.
                    notification.setDatetime(cHelper.getString(SelfCareDatabaseHelper.DB_COL_DATESTAMP));
                    notify.add(notification);
                }
            }
        } catch (Throwable t) {
            // Swallow errors
        } finally {
            safeClose(c);
        }
        return notify;
    }

    /**
     * unViewed true counts rows with viewed 0, and false counts rows with viewed 1. Otherwise the
     * filter is the same as getNotification's. The time bounds are bound as strings, but SQLite
     * applies the INTEGER column's affinity to them, so time_stamp is compared numerically.
     */
    public static int getNotificationCount(Context ctx, String dbColCaseId, boolean unViewed) {

        int count = 0;
        Cursor c = null;
        int viewed = 1;
        if (unViewed)
            viewed = 0;
        // Same fourteen-day window as getNotification.
        long oldNotification = System.currentTimeMillis() - 24 * 14 * 3600 * 1000;
        String endDate = Long.toString(System.currentTimeMillis());
        String beginDate = Long.toString(oldNotification);
        String[] selectionArgs = new String[] { dbColCaseId, TestStatus.WARNING.toString(), beginDate, endDate,
                Integer.toString(viewed) };

        try {
            Uri uri = SelfCareContentProviderMetaData.NotificationsTableMetaData.getContentType();
            ContentResolver cr = ctx.getContentResolver();
            c = cr.query(uri, null, UNVIEWED_UNVIEWED_COUNT_QUERY, selectionArgs, null);
            count = c.getCount();
            log.debug("notification count=" + count);
        } catch (Throwable t) {
            count = 0;
        } finally {
            safeClose(c);
        }
        return count;
    }

    /**
     * Unlike getNotification, this has no case id, status or time filter. Because the projection
     * leaves out _id and the timestamps, notifications with identical content collapse into one
     * row. The returned objects are built without a viewed value.
     */
    public static Iterable<SelfCareNotification> getDistinctNotification(Context ctx, boolean unViewed) {
        SelfCareNotification d = null;
        List<SelfCareNotification> lst = new ArrayList<SelfCareNotification>();
        Cursor c = null;
        try {
            ContentResolver cr = ctx.getContentResolver();
            int viewed = 1;
            if (unViewed)
                viewed = 0;
            Uri strUri = SelfCareContentProviderMetaData.DistinctMetaData.getContentType();
            String[] projection = { SelfCareDatabaseHelper.DB_COL_CASEID, SelfCareDatabaseHelper.DB_COL_TITLE,
                    SelfCareDatabaseHelper.DB_COL_HEADER, SelfCareDatabaseHelper.DB_COL_TEXT, SelfCareDatabaseHelper.DB_COL_ACTION,
                    SelfCareDatabaseHelper.DB_COL_URI, SelfCareDatabaseHelper.DB_COL_EXTRA, SelfCareDatabaseHelper.DB_COL_STATUS,
                    SelfCareDatabaseHelper.DB_COL_RESULT };
            // This selection does not start with SELECT, so the provider's query takes the
            // query-builder path with DISTINCT rather than running it raw.
            String selection = SelfCareDatabaseHelper.DB_COL_VIEWED + "=?";
            String[] selectionArgs = { Integer.toString(viewed) };

            c = cr.query(strUri, projection, selection, selectionArgs, null);

            CursorAccess cHelper = new CursorAccess(c);
            while (c.moveToNext()) {
                d = new SelfCareNotification(cHelper.getString(SelfCareDatabaseHelper.DB_COL_CASEID), cHelper
                        .getString(SelfCareDatabaseHelper.DB_COL_TITLE), cHelper.getString(SelfCareDatabaseHelper.DB_COL_HEADER),
                        cHelper.getString(SelfCareDatabaseHelper.DB_COL_TEXT), null, cHelper.getString(SelfCareDatabaseHelper.DB_COL_ACTION),
                        cHelper.getString(SelfCareDatabaseHelper.DB_COL_URI), cHelper.getString(SelfCareDatabaseHelper.DB_COL_EXTRA), 0,
                        null, cHelper.getString(SelfCareDatabaseHelper.DB_COL_STATUS), cHelper.getString(SelfCareDatabaseHelper.DB_COL_RESULT));
                lst.add(d);
                log.debug("Notifications:Action=" + d.getAction() + ": Notification:extra=" + d.getExtra() + "Notification:uri="
                        + d.getUri());
            }
        } catch (Throwable t) {
            // Swallow errors
        } finally {
            safeClose(c);
        }
        return lst;
    }

    /**
     * Accepts the null cursor left behind when a query threw before assigning it.
     */
    protected static void safeClose(Cursor c) {
        if (c != null)
            c.close();
    }

    /**
     * Only the two collection URIs are accepted. Observers of the given URI are notified even when
     * no rows were deleted.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenDBHelper.getWritableDatabase();
        int count;

        switch (sUriMatcher.match(uri)) {
        case SelfCareContentProviderUtil.RESULTS_TABLE_COLLECTION_URI_INDICATOR:
            count = db.delete(SelfCareDatabaseHelper.DB_TABLE_RESULTS, where, whereArgs);
            break;
        case SelfCareContentProviderUtil.NOTIFICATIONS_TABLE_COLLECTION_URI_INDICATOR:
            count = db.delete(SelfCareDatabaseHelper.DB_TABLE_NOTIFICATIONS, where, whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI" + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * Collection URIs map to the dir MIME types and single-row URIs to the item types; the
     * distinct path has a dir type only.
     */
    @Override
    public String getType(Uri uri) {

        String type;
        switch (sUriMatcher.match(uri)) {
        case SelfCareContentProviderUtil.RESULTS_TABLE_COLLECTION_URI_INDICATOR:
            type = SelfCareContentProviderMetaData.ResultsTableMetaData.CONTENT_TYPE;
            break;
        case SelfCareContentProviderUtil.SINGLE_RESULTS_TABLE_URI_INDICATOR:
            type = SelfCareContentProviderMetaData.ResultsTableMetaData.CONTENT_ITEM_TYPE;
            break;
        case SelfCareContentProviderUtil.NOTIFICATIONS_TABLE_COLLECTION_URI_INDICATOR:
            type = SelfCareContentProviderMetaData.NotificationsTableMetaData.CONTENT_TYPE;
            break;
        case SelfCareContentProviderUtil.SINGLE_NOTIFICATIONS_TABLE_URI_INDICATOR:
            type = SelfCareContentProviderMetaData.NotificationsTableMetaData.CONTENT_ITEM_TYPE;
            break;
        case SelfCareContentProviderUtil.DISTINCT:
            type = SelfCareContentProviderMetaData.DistinctMetaData.CONTENT_TYPE;
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mOpenDBHelper.getWritableDatabase();
        long rowId;
        Uri table;
        Uri _uri;

        switch (sUriMatcher.match(uri)) {
        case SelfCareContentProviderUtil.RESULTS_TABLE_COLLECTION_URI_INDICATOR:
            table = SelfCareContentProviderMetaData.ResultsTableMetaData.getContentType();
            rowId = db.insert(SelfCareDatabaseHelper.DB_TABLE_RESULTS, null, values);
            break;
        case SelfCareContentProviderUtil.SINGLE_RESULTS_TABLE_URI_INDICATOR:
            table = SelfCareContentProviderMetaData.ResultsTableMetaData.getContentType();
            rowId = db.insert(SelfCareDatabaseHelper.DB_TABLE_RESULTS, null, values);
            break;
        case SelfCareContentProviderUtil.NOTIFICATIONS_TABLE_COLLECTION_URI_INDICATOR:
            table = SelfCareContentProviderMetaData.NotificationsTableMetaData.getContentType();
            rowId = db.insert(SelfCareDatabaseHelper.DB_TABLE_NOTIFICATIONS, null, values);
            break;
        case SelfCareContentProviderUtil.SINGLE_NOTIFICATIONS_TABLE_URI_INDICATOR:
            table = SelfCareContentProviderMetaData.NotificationsTableMetaData.getContentType();
            rowId = db.insert(SelfCareDatabaseHelper.DB_TABLE_NOTIFICATIONS, null, values);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // SQLiteDatabase.insert returns -1 when no row was written, so that case ends in the
        // SQLException below.
        if (rowId > 0) {
            _uri = ContentUris.withAppendedId(table, rowId);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Only creates the helper; the URI matcher and authority come from the static initialize,
     * which must run separately.
     */
    @Override
    public boolean onCreate() {
        // Intialize the DatabaseHelper that will be used to execute the query
        // and/or modification commands
        mOpenDBHelper = new SelfCareDatabaseHelper(getContext());
        log.debug("SelfCareContentProvider OpenDBHelper instantiated.");
        return true;
    }

    /**
     * Opens a readable database, and each matched case chooses the table and projection map before
     * one shared query call.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db;
        Cursor c;

        db = mOpenDBHelper.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)) {
        case SelfCareContentProviderUtil.RESULTS_TABLE_COLLECTION_URI_INDICATOR:
            qb.setTables(SelfCareDatabaseHelper.DB_TABLE_RESULTS);
            qb.setProjectionMap(SelfCareContentProviderUtil.sResultsTableProjectionMap);
            break;
        case SelfCareContentProviderUtil.NOTIFICATIONS_TABLE_COLLECTION_URI_INDICATOR:
            qb.setTables(SelfCareDatabaseHelper.DB_TABLE_NOTIFICATIONS);
            qb.setProjectionMap(SelfCareContentProviderUtil.sNotificationsTableProjectionMap);
            break;
        case SelfCareContentProviderUtil.DISTINCT:
            // A whole statement, as ResultsController sends, runs as it is.
            if (selection != null && selection.trim().regionMatches(true, 0, "SELECT", 0, 6)) {
                c = db.rawQuery(selection, selectionArgs);
                c.setNotificationUri(getContext().getContentResolver(), uri);
                return c;
            }
            // Distinct rows of the notifications table
            qb.setTables(SelfCareDatabaseHelper.DB_TABLE_NOTIFICATIONS);
            // Adds DISTINCT to the generated SELECT, so rows equal across every projected column
            // are returned once.
            qb.setDistinct(true);
            qb.setProjectionMap(SelfCareContentProviderUtil.sNotificationsTableProjectionMap);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // No GROUP BY or HAVING is used on any path.
        c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Tell the cursor what uri to watch, so it knows when its source data
        // changes
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * Accepts only the two collection URIs, and notifies observers of the given URI after the
     * update, whatever the count.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {

        SQLiteDatabase db = mOpenDBHelper.getWritableDatabase();
        int count;

        switch (sUriMatcher.match(uri)) {
        case SelfCareContentProviderUtil.RESULTS_TABLE_COLLECTION_URI_INDICATOR:
            count = db.update(SelfCareDatabaseHelper.DB_TABLE_RESULTS, values, where, whereArgs);
            break;
        case SelfCareContentProviderUtil.NOTIFICATIONS_TABLE_COLLECTION_URI_INDICATOR:
            count = db.update(SelfCareDatabaseHelper.DB_TABLE_NOTIFICATIONS, values, where, whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Holds the column names for both tables. id, result, expiration, time_stamp and date_stamp
     * exist in both; desc, run_status, test_status and type exist only in results, and status only
     * in notifications.
     */
    protected static class SelfCareDatabaseHelper extends DatabaseHelper {

        private Logger log = Logger.getLogger(SelfCareContentProvider.class);

        public static final String DB_TABLE_RESULTS = "result";

        public static final String DB_COL_RUNSTATUS = "run_status";
        public static final String DB_COL_TESTSTATUS = "test_status";
        public static final String DB_COL_TYPE = "type";
        public static final String DB_COL_RESULT = "result";
        public static final String DB_COL_STATUS = "status";
        public static final String DB_COL_DESC = "desc";
        public static final String DB_COL_EXPIRATION = "expiration";
        /**
         * The case id column is named id and is separate from the autoincrement _id primary key.
         */
        public static final String DB_COL_CASEID = "id";
        public static final String DB_COL_TIMESTAMP = "time_stamp";
        public static final String DB_COL_DATESTAMP = "date_stamp";

        // Notification Table
        public static final String DB_TABLE_NOTIFICATIONS = "notifications";

        public static final String DB_COL_TITLE = "title";
        public static final String DB_COL_HEADER = "header";
        public static final String DB_COL_TEXT = "text";
        public static final String DB_COL_ACTION = "action";
        public static final String DB_COL_URI = "uri";
        public static final String DB_COL_EXTRA = "extra";
        public static final String DB_COL_IMG_ID = "imgId";
        public static final String DB_COL_STYLESHEET = "stylesheet";
        public static final String DB_COL_VIEWED = "viewed";

        /**
         * Used by onUpgrade's fallback drop when dropAllTables throws.
         */
        public static final String[] ALL_TABLES = { DB_TABLE_RESULTS, DB_TABLE_NOTIFICATIONS };

        public SelfCareDatabaseHelper(Context context) {
            super(context, SelfCareContentProviderMetaData.DB_NAME, null, SelfCareContentProviderMetaData.DB_VERSION);
        }

        /**
         * Creates both tables from createTableSpecs; a SQLException from any table ends the loop
         * without being rethrown.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                TableSpec[] tableSpecs = createTableSpecs();
                for (TableSpec tableSpec : tableSpecs) {
                    tableSpec.create(db);
                }
            } catch (SQLException e) {
            }
        }

        /**
         * Builds a fresh array on each call, so onCreate and dropAllTables always work on the same
         * table names.
         */
        private TableSpec[] createTableSpecs() {

            // Create results table columns
            String[] resTableCols = { "_id INTEGER PRIMARY KEY AUTOINCREMENT", DB_COL_CASEID + " TEXT", DB_COL_RESULT + " TEXT", DB_COL_DESC + " TEXT",
                    DB_COL_EXPIRATION + " INTEGER", DB_COL_RUNSTATUS + " TEXT", DB_COL_TESTSTATUS + " TEXT", DB_COL_TYPE + " TEXT",
                    DB_COL_TIMESTAMP + " INTEGER", DB_COL_DATESTAMP + " TEXT" };
            // Create Notifications table columns
            String[] notificationCols = { "_id INTEGER PRIMARY KEY AUTOINCREMENT", DB_COL_CASEID + " TEXT", DB_COL_HEADER + " TEXT", DB_COL_TITLE + " TEXT",
                    DB_COL_STATUS + " TEXT", DB_COL_TEXT + " TEXT", DB_COL_ACTION + " TEXT", DB_COL_URI + " TEXT",
                    DB_COL_EXTRA + " TEXT", DB_COL_EXPIRATION + " INTEGER", DB_COL_IMG_ID + " INTEGER", DB_COL_STYLESHEET + " TEXT",
                    DB_COL_VIEWED + " BOOLEAN NOT NULL", DB_COL_RESULT + " TEXT", DB_COL_TIMESTAMP + " INTEGER",
                    DB_COL_DATESTAMP + " TEXT", };

            TableSpec[] tableSpecs = {
                    // Create results table
                    new TableSpec(DB_TABLE_RESULTS, resTableCols),
                    // Create Notifications table
                    new TableSpec(DB_TABLE_NOTIFICATIONS, notificationCols), };
            return tableSpecs;
        }

        /**
         * Rebuilds, and so erases, both tables only when the old version is below
         * INITIAL_DB_VERSION (2012). Any other upgrade leaves the schema and data unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            log.info("Zone-SelfCare upgrading database from " + oldVersion + " to " + newVersion);

            if (oldVersion < SelfCareContentProviderMetaData.INITIAL_DB_VERSION) {

                try {
                    // Recreate all our tables
                    dropAllTables(db);
                    onCreate(db);
                } catch (Exception exc) {
                    // If drop all fails, we'll explicitly try and drop all
                    // tables and then create them
                    dropTables(db, ALL_TABLES);
                    onCreate(db);
                }

            }
        }

        /**
         * Drops each table named by createTableSpecs, which are the same two tables listed in
         * ALL_TABLES.
         */
        protected void dropAllTables(SQLiteDatabase db) {
            TableSpec[] tables = createTableSpecs();
            for (TableSpec table : tables) {
                dropTable(db, table.getTableName());
            }
        }
    }

}
