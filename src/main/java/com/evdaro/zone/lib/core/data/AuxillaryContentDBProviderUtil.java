/*
 * Builds, once at class load, identity projection maps for the items, notifications and user views
 * tables of AuxillaryContentDBProvider. Each map lists exactly the columns that a query on its
 * table may name, and maps each of them to itself, so a column passed through a map keeps its name
 * unchanged.
 */
package com.evdaro.zone.lib.core.data;

import com.evdaro.zone.lib.core.data.AuxillaryContentDBProvider.AuxillaryContentDBHelper;

import java.util.HashMap;

/**
 * Projection maps of the AuxillaryContentDBProvider tables. Each maps a column name that a
 * caller may ask for to the same column of the table.
 */
public class AuxillaryContentDBProviderUtil {

	/**
	 * The widest map, with sixteen columns; the maps are single static instances that all callers
	 * share.
	 */
	public static final HashMap<String, String> sItemsTablesProjectionMap = projectionMap(
			AuxillaryContentDBHelper.DB_COL_KEY_ID,
			AuxillaryContentDBHelper.DB_COL_ID,
			AuxillaryContentDBHelper.DB_COL_PAGE,
			AuxillaryContentDBHelper.DB_COL_SEQUENCE,
			AuxillaryContentDBHelper.DB_COL_TYPE,
			AuxillaryContentDBHelper.DB_COL_TEMPLATE,
			AuxillaryContentDBHelper.DB_COL_TITLE,
			AuxillaryContentDBHelper.DB_COL_HEADER,
			AuxillaryContentDBHelper.DB_COL_TEXT,
			AuxillaryContentDBHelper.DB_COL_ACTION,
			AuxillaryContentDBHelper.DB_COL_URI,
			AuxillaryContentDBHelper.DB_COL_EXTRA,
			AuxillaryContentDBHelper.DB_COL_COST,
			AuxillaryContentDBHelper.DB_COL_RATING,
			AuxillaryContentDBHelper.DB_COL_IMG_ID,
			AuxillaryContentDBHelper.DB_COL_STYLESHEET);

	/**
	 * Shares most of the item columns, but has no page, type, template, cost or rating column, and
	 * adds expires.
	 */
	public static final HashMap<String, String> sNotificationsTablesProjectionMap = projectionMap(
			AuxillaryContentDBHelper.DB_COL_KEY_ID,
			AuxillaryContentDBHelper.DB_COL_ID,
			AuxillaryContentDBHelper.DB_COL_SEQUENCE,
			AuxillaryContentDBHelper.DB_COL_TITLE,
			AuxillaryContentDBHelper.DB_COL_HEADER,
			AuxillaryContentDBHelper.DB_COL_TEXT,
			AuxillaryContentDBHelper.DB_COL_ACTION,
			AuxillaryContentDBHelper.DB_COL_URI,
			AuxillaryContentDBHelper.DB_COL_EXTRA,
			AuxillaryContentDBHelper.DB_COL_EXPIRES,
			AuxillaryContentDBHelper.DB_COL_IMG_ID,
			AuxillaryContentDBHelper.DB_COL_STYLESHEET);

	/**
	 * User views carry only the type, the id and the timestamp of the view.
	 */
	public static final HashMap<String, String> sUserViewsTablesProjectionMap = projectionMap(
			AuxillaryContentDBHelper.DB_COL_TYPE,
			AuxillaryContentDBHelper.DB_COL_ID,
			AuxillaryContentDBHelper.DB_COL_TIMESTAMP);

	/**
	 * Puts each column in as both key and value; a name listed twice just overwrites itself, so
	 * neither order nor duplicates change the result.
	 */
	private static HashMap<String, String> projectionMap(String... columns) {
		HashMap<String, String> result = new HashMap<String, String>();
		for (String column : columns) {
			result.put(column, column);
		}
		return result;
	}
}
