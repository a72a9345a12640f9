/*
 * Wraps an Android Cursor so columns can be read by index or by name. It adds getters that return
 * null for SQL NULL values instead of a primitive. It holds no position of its own: every call
 * reads the current row of the wrapped cursor. The caller therefore moves and closes the cursor.
 */
package com.evdaro.psdg.android.commons;

import android.database.Cursor;

public class CursorAccess {
	private Cursor mCursor;

	public CursorAccess(Cursor cursor) {
		mCursor = cursor;
	}

	public Cursor getCursor() {
		return mCursor;
	}

	public int getInt(int columnIndex) {
		return mCursor.getInt(columnIndex);
	}

	public int getInt(String columnName) {
		// getColumnIndex returns -1 for a name that is not in the result set. That index is passed
		// on unchecked, so every name-based getter depends on how the cursor handles -1.
		return mCursor.getInt(mCursor.getColumnIndex(columnName));
	}

	/**
	 * Plain getInt returns the cursor's own conversion of a NULL value, which a caller cannot tell
	 * apart from a stored 0. Checking isNull first avoids this: a NULL column yields null, while a
	 * stored 0 yields Integer 0.
	 */
	public Integer getIntegerAllowNull(int columnIndex) {
		Integer result = null;
		if (!mCursor.isNull(columnIndex)) {
			result = mCursor.getInt(columnIndex);
		}
		return result;
	}

	public Integer getIntegerAllowNull(String columnName) {
		// Resolves the name and delegates, so isNull also receives -1 for an unknown column.
		return getIntegerAllowNull(mCursor.getColumnIndex(columnName));
	}

	public long getLong(int columnIndex) {
		return mCursor.getLong(columnIndex);
	}

	public long getLong(String columnName) {
		return mCursor.getLong(mCursor.getColumnIndex(columnName));
	}

	/**
	 * Autoboxing happens only after the NULL check, so a NULL column is never turned into a
	 * default boxed value.
	 */
	public Long getLongAllowNull(int columnIndex) {
		Long result = null;
		if (!mCursor.isNull(columnIndex)) {
			result = mCursor.getLong(columnIndex);
		}
		return result;
	}

	public Long getLongAllowNull(String columnName) {
		return getLongAllowNull(mCursor.getColumnIndex(columnName));
	}

	public String getString(int columnIndex) {
		return mCursor.getString(columnIndex);
	}

	public String getString(String columnName) {
		return mCursor.getString(mCursor.getColumnIndex(columnName));
	}

	public String getStringAllowNull(int columnIndex) {
		String result = null;
		if (!mCursor.isNull(columnIndex)) {
			result = mCursor.getString(columnIndex);
		}
		return result;
	}

	public String getStringAllowNull(String columnName) {
		return getStringAllowNull(mCursor.getColumnIndex(columnName));
	}

	public byte[] getBlob(int columnIndex) {
		return mCursor.getBlob(columnIndex);
	}

	public byte[] getBlob(String columnName) {
		return mCursor.getBlob(mCursor.getColumnIndex(columnName));
	}

	public byte[] getBlobAllowNull(int columnIndex) {
		byte[] result = null;
		if (!mCursor.isNull(columnIndex)) {
			result = mCursor.getBlob(columnIndex);
		}
		return result;
	}

	public byte[] getBlobAllowNull(String columnName) {
		return getBlobAllowNull(mCursor.getColumnIndex(columnName));
	}

	public double getDouble(int columnIndex) {
		return mCursor.getDouble(columnIndex);
	}

	public double getDouble(String columnName) {
		return mCursor.getDouble(mCursor.getColumnIndex(columnName));
	}

	public Double getDoubleAllowNull(int columnIndex) {
		Double result = null;
		if (!mCursor.isNull(columnIndex)) {
			result = mCursor.getDouble(columnIndex);
		}
		return result;
	}

	public Double getDoubleAllowNull(String columnName) {
		return getDoubleAllowNull(mCursor.getColumnIndex(columnName));
	}

	public float getFloat(int columnIndex) {
		return mCursor.getFloat(columnIndex);
	}

	public float getFloat(String columnName) {
		return mCursor.getFloat(mCursor.getColumnIndex(columnName));
	}

	public Float getFloatAllowNull(int columnIndex) {
		Float result = null;
		if (!mCursor.isNull(columnIndex)) {
			result = mCursor.getFloat(columnIndex);
		}
		return result;
	}

	public Float getFloatAllowNull(String columnName) {
		return getFloatAllowNull(mCursor.getColumnIndex(columnName));
	}

	public short getShort(int columnIndex) {
		return mCursor.getShort(columnIndex);
	}

	public short getShort(String columnName) {
		return mCursor.getShort(mCursor.getColumnIndex(columnName));
	}

	public Short getShortAllowNull(int columnIndex) {
		Short result = null;
		if (!mCursor.isNull(columnIndex)) {
			result = mCursor.getShort(columnIndex);
		}
		return result;
	}

	public Short getShortAllowNull(String columnName) {
		return getShortAllowNull(mCursor.getColumnIndex(columnName));
	}
}
