/*
 * Collects the shared string keys and values used across the self-care code. These cover short
 * payload tags, test case ids, database table and column names, broadcast action names, checkbox
 * bundle keys and URL templates. Levels maps named levels to integers.
 */
package com.evdaro.zone.lib.selfcare.utils;

public class Constants {    

	/**
	 * Keys for the customer id and for the extra that selects which test cases to run.
	 */
	public static final String CUST_ID_TAG = "customer.id";
	public static final String EXECUTE_SELECTED_TESTCASES_KEY = "dtc_key";
	// information tags
	public static final String SELF_CARE_TAG = "SelfCare";

	public static final String VERSION_TAG = "version";
	public static final String TIMESTAMP_TAG = "timestamp";
	public static final String ENABLED_TAG = "enabled";
	/**
	 * One-letter tags are compact aliases for case id, timestamp, status and detail.
	 */
	public static final String CASE_ID_SHORT_TAG = "c";
	public static final String TIMESTAMP_SHORT_TAG = "t";
	public static final String STATUS_SHORT_TAG = "s";
	public static final String DETAIL_SHORT_TAG = "d";
	public static final String DATA_TAG = "data";

	// content tags
	public static final String TEST_CASE_000 = "000";
	/**
	 * Test case ids are kept as strings, so they compare with equals rather than as numbers.
	 */
	public static final String TEST_CASE_1000 = "1000";
	public static final String TEST_CASE_1001 = "1001";
	public static final String TEST_CASE_1002 = "1002";
	public static final String TEST_CASE_1003 = "1003";
	public static final String TEST_CASE_1004 = "1004";
	public static final String TEST_CASE_1005 = "1005";
	public static final String TEST_CASE_1006 = "1006";
	public static final String TEST_CASE_1007 = "1007";
	public static final String TEST_CASE_1008 = "1008";
	public static final String TEST_CASE_1009 = "1009";
	public static final String TEST_CASE_1010 = "1010";
	public static final String TEST_CASE_1999 = "1999";
	public static final String TEST_CASE_300 = "300";
	public static final String TEST_CASE_301 = "301";
	public static final String TEST_CASE_400 = "400";
	public static final String TEST_CASE_401 = "401";
	public static final String TEST_CASE_402 = "402";
	public static final String TEST_CASE_403 = "403";
	public static final String TEST_CASE_901 = "901";
	public static final String TEST_CASE_903 = "903";
	public static final String TEST_CASE_902 = "902";
	public static final String TEST_CASE_700 = "700";
	public static final String TEST_CASE_701 = "701";
	public static final String TEST_CASE_702 = "702";
	public static final String TEST_CASE_802 = "802";
	public static final String TEST_CASE_803 = "803";

	/**
	 * Extra key that holds the parameters for the selected test cases.
	 */
	public static final String SELECTED_TESTCASE_PARAMS = "dtc_params"; 

	/**
	 * Table names; the results table shares the name "result" with DB_COL_RESULT.
	 */
	public static final String DB_TABLE_RESULTS = "result";
	public static final String DB_TABLE_NOTIFICATIONS = "notifications";

	/**
	 * Column names; the case id column is stored as "id".
	 */
	public static final String DB_COL_CASEID = "id";
	public static final String DB_COL_TIMESTAMP = "time_stamp";
	public static final String DB_COL_DATESTAMP = "date_stamp";
	public static final String DB_COL_DESC = "desc";
	public static final String DB_COL_RESULT = "result";
	public static final String DB_COL_TYPE = "type";
	public static final String DB_COL_URI = "uri";
	public static final String DB_COL_TEXT = "text";
	public static final String DB_COL_ACTION = "action";
	public static final String DB_COL_RUNSTATUS = "run_status";
	public static final String DB_COL_TESTSTATUS = "test_status";
	public static final String DB_COL_EXTRA = "extra";
	public static final String DB_COL_EXPIRATION = "expiration";
	public static final String DB_COL_SHOW_NOTIFICATION = "show_notify";
    public static final String DB_COL_IMG_ID = "imgId";
    public static final String DB_COL_TITLE = "title";
    public static final String DB_COL_VIEWED = "viewed";
    public static final String DB_COL_SEQUENCE = "sequence";
    public static final String DB_COL_STATUS = "status";
    public static final String DB_COL_HEADER = "header";
    public static final String DB_COL_EXPIRES = "expires";
    public static final String DB_COL_STYLESHEET = "stylesheet";

	/**
	 * Intent actions for running all or selected test cases, reporting their results and
	 * signalling that the receiver started.
	 */
	public static final String ACTION_EXECUTE_ALL_TESTCASES = "com.evdaro.zone.action.EXECUTE_ALL_TESTCASES";
	public static final String ACTION_EXECUTE_SELECTED_TESTCASES = "com.evdaro.zone.action.EXECUTE_SELECTED_TESTCASES";
	public static final String ACTION_SELFCARE_REPORT_DTC_RESULTS = "com.evdaro.zone.action.SELFCARE_REPORT_DTC_RESULTS";
	
	public static final String ACTION_SELFCARE_RECEIVER_STARTED = "com.evdaro.zone.action.SELFCARE_RECEIVER_STARTED";
	
	/**
	 * Integer flag values for the viewed state.
	 */
	public static final int VIEWED = 1;
	public static final int UNVIEWED = 0;
	/**
	 * The leading space lets it follow a number directly, e.g. "2.5" plus this gives "2.5 mi".
	 */
	public static final String DISTANCE_UNIT = " mi";

	/**
	 * Not final, so it can be changed at run time; the shown code reads it nowhere.
	 */
	public static long LIST_ANIMATION_DURATION = 500;
	/**
	 * Utils.openNavigation replaces the four brace placeholders with text coordinates.
	 */
	public static final String NAVIGATION_URL_TEMPLATE = "http://maps.google.com/maps?saddr={userLat},{userLng}&daddr={storeLat},{storeLng}";
	public static final String STORE_EXTRA_KEY = "com.evdaro.zone.lib.selfcare.utils.storeExtraKey";
	/**
	 * Bundle keys for passing checkbox position and checked state, plus values for selecting or
	 * clearing all.
	 */
	public static final String CHECKBOX_BUNDLE_KEY = "bundle_key";
	public static final String CHECKBOX_POSITION_KEY = "position_key";
	public static final String CHECKBOX_CHECKED_KEY = "checked_key";
	public static final String CHECKBOX_SELECT_ALL = "check_all";
	public static final String CHECKBOX_UNSELECT_ALL = "uncheck_all";
	/**
	 * The {latitude} and {longitude} placeholders are meant for plain string replacement.
	 */
	public static final String GEOCODE_TEMPLATE = "http://maps.googleapis.com/maps/api/geocode/json?latlng={latitude},{longitude}&sensor=true";
	
	
	/**
	 * getLevel differs from ordinal: UNKNOWN has ordinal 0 but level -1, and HIGH has ordinal 3
	 * but level 2.
	 */
	public enum Levels {
		UNKNOWN(-1), LOW(0), MEDIUM(1), HIGH(2);

		private int mLevel;

		Levels(int level) {
			setLevel(level);
		}

		public int getLevel() {
			return mLevel;
		}

		public void setLevel(int level) {
			mLevel = level;
		}
	}
}
