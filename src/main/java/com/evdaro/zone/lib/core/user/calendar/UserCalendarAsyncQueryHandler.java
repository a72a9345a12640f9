/*
 * Runs calendar provider queries, inserts and deletes off the main thread through
 * AsyncQueryHandler and passes the results to a listener. Each static entry point builds a fresh
 * handler, sets its listener and starts one operation, so every call gets its own result list. For
 * queries, onQueryComplete turns visible calendars into CalendarItem objects, keeps only named
 * ones the user owns, and hands the list to the listener; insert and delete results are forwarded
 * unchanged. The listener is held weakly, so once it is collected the result is dropped silently.
 */
package com.evdaro.zone.lib.core.user.calendar;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.evdaro.zone.lib.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserCalendarAsyncQueryHandler extends AsyncQueryHandler {

	/**
	 * Weak so a pending operation does not keep the listener alive; every static entry point sets
	 * it before starting its operation, and the completion callbacks read it.
	 */
	private WeakReference<AsyncQueryListener> mListener;
	/**
	 * Filled by this handler's single query; the listener receives this same list object.
	 */
	private List<CalendarItem> mCalendarList = new ArrayList<CalendarItem>();

	public static interface AsyncQueryListener {
		/**
		 * token and cookie come back exactly as given when the operation started, letting one
		 * listener tell concurrent calls apart.
		 */
		void onQueryComplete(int token, Object cookie, Object result);	
		void onInsertComplete(int token, Object cookie, Uri result);
		void onDeleteComplete(int token, Object cookie, int result);
	}

	private interface CalendarQuery {

		/**
		 * Column order fixes the index constants below; changing one requires changing the other.
		 */
		final String[] PROJECTION = new String[] { Calendars._ID,
				Calendars.ACCOUNT_NAME, Calendars.CALENDAR_DISPLAY_NAME,
				Calendars.MAX_REMINDERS, Calendars.CALENDAR_ACCESS_LEVEL };

		int _ID = 0;
		int ACCOUNT_NAME = 1;
		int DISPLAY_NAME = 2;
		int MAX_REMINDERS = 3;
		int CALENDAR_ACCESS_LEVEL = 4;
	}

	public UserCalendarAsyncQueryHandler(ContentResolver cr) {
		super(cr);
	}

	private void setListener(AsyncQueryListener listener) {
		mListener = new WeakReference<AsyncQueryListener>(listener);
	}

	private void addCalendarItem(CalendarItem calendarItem) {
		if (mCalendarList != null) {
			mCalendarList.add(calendarItem);
		}
	}

	public List<CalendarItem> getCalendarList() {
		return mCalendarList;
	}

	public static class CalendarItem {

		long mId;
		String mAccountName;
		String mDisplayName;
		int mMaxReminders;

		public long getId() {
			return mId;
		}

		public String getDisplayName() {
			return mDisplayName;
		}

		public String getAccountName() {
			return mAccountName;
		}

		public int getMaxReminders() {
			return mMaxReminders;
		}

	}

	public final static void getUserCalendars(final Context context,
			final AsyncQueryListener listener, int token) {
		final UserCalendarAsyncQueryHandler queryHandler = new UserCalendarAsyncQueryHandler(
				context.getContentResolver());
		queryHandler.setListener(listener);
		// Selection keeps visible calendars only and orders them by ID ascending; the null cookie
		// reaches the listener as is.
		queryHandler.startQuery(token, null, Calendars.CONTENT_URI,
				CalendarQuery.PROJECTION, Calendars.VISIBLE + " = 1", null,
				Calendars._ID + " ASC");
	}
	
	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// With a null cursor no items are built and the listener is never called.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CalendarItem calendarItem = new CalendarItem();
				calendarItem.mId = cursor.getLong(CalendarQuery._ID);
				calendarItem.mAccountName = cursor
						.getString(CalendarQuery.ACCOUNT_NAME);
				calendarItem.mDisplayName = cursor
						.getString(CalendarQuery.DISPLAY_NAME);
				// Both columns are read as strings and parsed; a null max reminders value is left
				// unset, while a null access level or any non-numeric value throws
				// NumberFormatException.
				if (!cursor.isNull(CalendarQuery.MAX_REMINDERS)) {
					calendarItem.mMaxReminders = Integer.parseInt(cursor
							.getString(CalendarQuery.MAX_REMINDERS));
				}
				
				int accessLevel = Integer.parseInt(cursor
						.getString(CalendarQuery.CALENDAR_ACCESS_LEVEL));
				
				// only calendars with a name that the user owns
				if (Utils.isStringValid(calendarItem.mDisplayName)
						&& accessLevel == Calendars.CAL_ACCESS_OWNER) {
					// Items are appended in cursor order, so the list stays sorted by ascending
					// ID.
					addCalendarItem(calendarItem);
				}

			}

			cursor.close();

			// AsyncQueryHandler delivers this callback on the thread whose Looper created the
			// handler, normally the one that called getUserCalendars.
			AsyncQueryListener listener = mListener.get();
			if (listener != null) {
				listener.onQueryComplete(token, cookie, getCalendarList());
			}
			
			// Runs after the cursor is closed and the listener has been notified.
			super.onQueryComplete(token, cookie, cursor);

		}
	}
	
	public final static void addEvents(final Context context,
			final AsyncQueryListener listener, int token, ContentValues values) {
		final UserCalendarAsyncQueryHandler queryHandler = new UserCalendarAsyncQueryHandler(
				context.getContentResolver());
		queryHandler.setListener(listener);
		// The inserted row's URI arrives in onInsertComplete, which addReminders shares, so
		// callers tell the two apart by token.
		queryHandler.startInsert(token, null, Events.CONTENT_URI, values);
	}

	public final static void addReminders(final Context context,
			final AsyncQueryListener listener, int token, ContentValues values) {
		
		final UserCalendarAsyncQueryHandler queryHandler = new UserCalendarAsyncQueryHandler(
				context.getContentResolver());
		queryHandler.setListener(listener);
		queryHandler.startInsert(token, null, Reminders.CONTENT_URI, values);
	}

	public final static void removeEvent(final Context context,
			final AsyncQueryListener listener, int token, long eventId) {
		final UserCalendarAsyncQueryHandler queryHandler = new UserCalendarAsyncQueryHandler(
				context.getContentResolver());
		queryHandler.setListener(listener);
		// Example: eventId 42 gives Events.CONTENT_URI with /42 appended, so no selection is
		// needed to target that single row.
		Uri eventUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId);
		queryHandler.startDelete(token, null, eventUri, null, null);
	}
	
	@Override
	protected void onInsertComplete(int token, Object cookie, Uri uri) {
		AsyncQueryListener listener = mListener.get();
		if (listener != null) {
			listener.onInsertComplete(token, cookie, uri);
		}
		super.onInsertComplete(token, cookie, uri);
	}

	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {
		// result is the row count the provider reports as deleted, 0 when no event had that ID.
		AsyncQueryListener listener = mListener.get();
		if (listener != null) {
			listener.onDeleteComplete(token, cookie, result);
		}
		super.onDeleteComplete(token, cookie, result);
	}
	
}
