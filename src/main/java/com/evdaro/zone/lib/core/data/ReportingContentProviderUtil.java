/*
 * Builds, once at class load, identity projection maps for the reports and visits tables of
 * ReportingDBContentProvider; each map lists the columns that a query on its table may name.
 */
package com.evdaro.zone.lib.core.data;

import com.evdaro.zone.lib.core.data.ReportingDBContentProvider.ReportingDBHelper;

import java.util.HashMap;

/**
 * Projection maps of the ReportingDBContentProvider tables. Each maps a column name that a
 * caller may ask for to the same column of the table.
 */
public class ReportingContentProviderUtil {

	/**
	 * Besides the key, reports carry the type, action, timestamp, id, data and slot.
	 */
	public static final HashMap<String, String> sReportsTablesProjectionMap = projectionMap(
			ReportingDBHelper.DB_COL_KEY_ID,
			ReportingDBHelper.DB_COL_TYPE,
			ReportingDBHelper.DB_COL_ACTION,
			ReportingDBHelper.DB_COL_TIMESTAMP,
			ReportingDBHelper.DB_COL_ID,
			ReportingDBHelper.DB_COL_DATA,
			ReportingDBHelper.DB_COL_SLOT);

	public static final HashMap<String, String> sVisitsTablesProjectionMap = projectionMap(
			ReportingDBHelper.DB_COL_KEY_ID,
			ReportingDBHelper.DB_COL_PAGE_ID,
			ReportingDBHelper.DB_COL_PAGE_TIMESTAMP);

	/**
	 * Maps each column to itself; a repeated name collapses into one entry.
	 */
	private static HashMap<String, String> projectionMap(String... columns) {
		HashMap<String, String> result = new HashMap<String, String>();
		for (String column : columns) {
			result.put(column, column);
		}
		return result;
	}
}
