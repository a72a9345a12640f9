/*
 * Holds shared constants for a content provider: integer codes that tell whole-table and
 * single-row requests apart for a results table and a notifications table, and one static column
 * map per table. Each map sends every column name to the same name, so a projection built from it
 * passes the listed columns through unchanged. Both maps are filled once, in static initialisers,
 * when the class loads.
 */
package com.evdaro.zone.lib.selfcare.core.data;

import java.util.HashMap;

public class SelfCareContentProviderUtil {

	/**
	 * Codes 1 to 4 pair up by table, odd for the whole table and even for one row, so no two codes
	 * here may share a value.
	 */
	public static final int RESULTS_TABLE_COLLECTION_URI_INDICATOR = 1;
	public static final int SINGLE_RESULTS_TABLE_URI_INDICATOR = 2;
	public static final int NOTIFICATIONS_TABLE_COLLECTION_URI_INDICATOR = 3;
	public static final int SINGLE_NOTIFICATIONS_TABLE_URI_INDICATOR = 4;
	public static final int DISTINCT = 5;

	/**
	 * Public and not final, so any caller can change the map that every later lookup sees.
	 */
	public static HashMap<String, String> sResultsTableProjectionMap;
	static {
		sResultsTableProjectionMap = new HashMap<String, String>();
		sResultsTableProjectionMap.put("_id", "_id");
		sResultsTableProjectionMap.put("id", "id");
		sResultsTableProjectionMap.put("result", "result");
		sResultsTableProjectionMap.put("desc", "desc");
		sResultsTableProjectionMap.put("time_stamp", "time_stamp");
		sResultsTableProjectionMap.put("type", "type");
		sResultsTableProjectionMap.put("test_status", "test_status");
		sResultsTableProjectionMap.put("run_status", "run_status");
		sResultsTableProjectionMap.put("expiration", "expiration");
		sResultsTableProjectionMap.put("date_stamp", "date_stamp"); 
	};

	public static HashMap<String, String> sNotificationsTableProjectionMap;
	static {
		sNotificationsTableProjectionMap = new HashMap<String, String>();
		sNotificationsTableProjectionMap.put("_id", "_id");
		sNotificationsTableProjectionMap.put("id", "id");
		sNotificationsTableProjectionMap.put("result", "result");
		sNotificationsTableProjectionMap.put("header", "header");
		sNotificationsTableProjectionMap.put("title", "title");
		sNotificationsTableProjectionMap.put("status", "status");
		sNotificationsTableProjectionMap.put("text", "text");
		sNotificationsTableProjectionMap.put("action", "action");
		sNotificationsTableProjectionMap.put("uri", "uri");
		sNotificationsTableProjectionMap.put("extra", "extra");
		sNotificationsTableProjectionMap.put("expiration", "expiration");
		sNotificationsTableProjectionMap.put("imgId", "imgId");
		sNotificationsTableProjectionMap.put("stylesheet", "stylesheet");
		sNotificationsTableProjectionMap.put("viewed", "viewed");
		sNotificationsTableProjectionMap.put("time_stamp", "time_stamp");
		sNotificationsTableProjectionMap.put("date_stamp", "date_stamp");
	}
}
