/*
 * Reads a named column of a Cursor's current row as a string, giving null instead of throwing when
 * the column is absent or the read fails; failures are logged.
 */
package com.evdaro.zone.lib.util;

import android.database.Cursor;

import org.apache.log4j.Logger;

public class DBUtils {


	private static final int INVALID_INDEX = -1;
	private static Logger sLog = Logger.getLogger(DBUtils.class);



	public static final String getColumnString(Cursor cursor, String  columnName)
	{
		int col = cursor.getColumnIndex(columnName);

		return getStringOrNull(cursor, col);

	}


	private static final String getStringOrNull(Cursor cursor, int col)
	{
		String s = null;

		// getColumnIndex reports a missing column as -1, so that case skips the read and returns
		// null.
		if (col != INVALID_INDEX) {
			try {
				s = cursor.getString(col);
			} catch (Exception e) {
				sLog.error("unexpected error retrieving valid column from cursor, did the remote process die?", e);
			}
		}
		return s;
	}





}
