package com.evdaro.zone.lib.selfcare.core.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.evdaro.psdg.android.commons.CursorAccess;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

/**
 * The ResultsController class provides a container for a snapshot of the most
 * recent test results from the database, an interface for managing triage test
 * results, and maintenance methods for purging triaged test results.
 */
public class ResultsController {

	/**
	 * Private static instance of the logger object.
	 */
	private static Logger log = Logger.getLogger(ResultsController.class);

	/**
	 * Singleton instance variable
	 */
	private static ResultsController instance = null;

	/**
	 * Internal container variable for storing results
	 */
	private HashMap<String, ResultsContainer> mContainer;

	/**
	 * Internal container variable for storing results
	 */
	private LinkedHashMap<String, ResultsContainer> mOrderedContainer;

	/**
	 * Get the singleton instance of the ResultsController
	 * 
	 * @return instance
	 */
	public static ResultsController getInstance() {
		// Created on first call and then reused, so the maps it holds are shared by every caller.
		if (instance == null) {
			instance = new ResultsController();
		}
		return instance;
	}

	/**
	 * This method is used to grab the last change records within the results table
	 */
	public void getLastChangedRecord(Context context) {
		// A fresh map replaces the old one on every call, so a reference obtained earlier from
		// getResultContainer keeps the previous snapshot.
		mContainer = new HashMap<String, ResultsContainer>();

		ContentResolver cr = context.getContentResolver();
		Uri uri = SelfCareContentProviderMetaData.DistinctMetaData.getContentType();

		StringBuilder selection = new StringBuilder();
		selection.append("SELECT  ").append("id, ").append("desc, ")
				.append("run_status, ").append("test_status, ")
				.append("MAX(time_stamp) AS time_stamp, ").append("date_stamp, ")
				.append("result").append(" FROM ")
				.append("result").append(" GROUP BY id");

		// The whole statement goes in as the selection. Projection, arguments and sort order are
		// null, so columns and order come only from this string.
		Cursor cursor = cr.query(uri, null, selection.toString(), null, null);
		if (cursor != null) {
			CursorAccess resultHelper = new CursorAccess(cursor);
			try {
				while (cursor.moveToNext()) {
					// Column names here must match the names in the SELECT list above. Renaming
					// one side means renaming the other.
					String id = resultHelper.getString("id");
					String desc = resultHelper.getString("desc");
					String runStatus = resultHelper.getString("run_status");
					String testStatus = resultHelper.getString("test_status");
					long time = resultHelper.getLong("time_stamp");
					String date = resultHelper.getString("date_stamp");
					String result = resultHelper.getString("result");

					// GROUP BY yields one row per id, its columns taken from the row of the
					// latest time stamp (MAX). A repeated id would replace the earlier entry.
					mContainer.put(id, new ResultsContainer(id, desc, runStatus, testStatus, time, date, result));
				}
			} catch (RuntimeException e) {
				log.error("Query failed at getLastChangedRecord", e);
			} finally {
				// Runs on success and on error, so the cursor is always closed once it is opened.
				safeClose(cursor);
			}
		}
	}

	/**
	 * This method is used read all test results from the results table
	 */
	public void readOrderedResults(Context context, String caseId) {
		// A fresh map is built on each call, so rows are kept in insertion order, which is
		// descending time stamp. On a null cursor or a read failure the map stays empty, not null.
		mOrderedContainer = new LinkedHashMap<String, ResultsContainer>();

		ContentResolver cr = context.getContentResolver();
		Uri uri = SelfCareContentProviderMetaData.DistinctMetaData.getContentType();

		// Quote the case id so it cannot alter the query
		String quotedCaseId = caseId == null ? "null" : DatabaseUtils.sqlEscapeString(caseId);

		StringBuilder selection = new StringBuilder();
		selection.append("SELECT  ").append("id, ").append("desc, ")
				.append("run_status, ").append("test_status, ")
				.append("time_stamp, ").append("date_stamp, ")
				.append("result").append(" FROM ")
				.append("result").append(" WHERE id").append("=")
				.append(quotedCaseId).append(" ORDER BY time_stamp DESC");

		Cursor cursor = cr.query(uri, null, selection.toString(), null, null);
		if (cursor != null) {
			CursorAccess resultHelper = new CursorAccess(cursor);

			try {
				while (cursor.moveToNext()) {
					String id = resultHelper.getString("id");
					String desc = resultHelper.getString("desc");
					String runStatus = resultHelper.getString("run_status");
					String testStatus = resultHelper.getString("test_status");
					long time = resultHelper.getLong("time_stamp");
					String date = resultHelper.getString("date_stamp");
					String result = resultHelper.getString("result");
					// Key is id plus time stamp, for example id "1001" at 1500 gives "1001-1500",
					// so one case keeps one entry per run. Two rows with the same id and time
					// stamp share a key: the later row replaces the value but keeps the first
					// row's position.
					String key = id + "-" + time;
					mOrderedContainer.put(key, new ResultsContainer(id, desc, runStatus, testStatus, time, date, result));
				}
			} catch (RuntimeException e) {
				log.error("Query failed at readResults", e);
			} finally {
				safeClose(cursor);
			}
		}
	}

	/**
	 * This method is used to grab all the test results for triage items from
	 * the results table
	 */
	public ArrayList<ResultsContainer> readTriageResults(Context context) {
		// The caller always gets a list, empty when nothing matches or the query yields no cursor.
		ArrayList<ResultsContainer> triageResults = new ArrayList<ResultsContainer>();

		ContentResolver cr = context.getContentResolver();
		Uri uri = SelfCareContentProviderMetaData.DistinctMetaData.getContentType();

		StringBuilder where = new StringBuilder();

		StringBuilder selection = new StringBuilder();
		selection.append("SELECT  ").append("id, ").append("desc, ")
				.append("run_status, ").append("test_status, ")
				.append("time_stamp, ").append("date_stamp, ")
				.append("result").append(" FROM ")
				.append("result").append(" WHERE ");

		where.append("(").append("test_status").append("='")
				.append(TestStatus.WARNING.name()).append("' OR ").append("test_status").append("='")
				.append(TestStatus.CRITICAL.name()).append("')");

		where.append(" AND ").append("id").append(" BETWEEN ").append("'").append("1000").append("'").append(" AND ").append("'")
				.append("1999").append("'");

		selection.append(where.toString()).append(" ORDER BY time_stamp DESC");

		Cursor cursor = cr.query(uri, null, selection.toString(), null, null);
		if (cursor != null) {
			CursorAccess resultHelper = new CursorAccess(cursor);

			try {
				while (cursor.moveToNext()) {
					String id = resultHelper.getString("id");
					String desc = resultHelper.getString("desc");
					String runStatus = resultHelper.getString("run_status");
					String testStatus = resultHelper.getString("test_status");
					long time = resultHelper.getLong("time_stamp");
					String date = resultHelper.getString("date_stamp");
					String result = resultHelper.getString("result");

					triageResults.add(new ResultsContainer(id, desc, runStatus, testStatus, time, date, result));
				}
			} catch (RuntimeException e) {
				log.error("Query failed at readResults", e);
			} finally {
				safeClose(cursor);
			}

		}

		return triageResults;
	}

	/**
	 * This is a maintenance method for purging all triage test results from the
	 * results database.
	 * 
	 * @param purgeBeforeTimestamp
	 *            a time stamp in milliseconds since the epoch (not used in
	 *            the delete condition)
	 * 
	 * @return int count of the number of rows deleted
	 */
	public int purgeTriageResults(Context context, long purgeBeforeTimestamp) {
		log.debug("Scanning Results Table for triage records to purge.");

		int rowsDeleted = 0;

		try {
			System.currentTimeMillis();

			StringBuilder where = new StringBuilder();

			where.append("(").append("test_status").append("='").append(TestStatus.WARNING.name())
					.append("' OR ").append("test_status").append("='")
					.append(TestStatus.CRITICAL.name()).append("')");

			where.append(" AND ").append("id").append(" BETWEEN ").append("'").append("1000").append("'")
					.append(" AND ").append("'").append("1999").append("'");

			ContentResolver cr = context.getContentResolver();
			// Deletes go through the results table URI, while the reads in this class use the
			// distinct URI.
			Uri uri = SelfCareContentProviderMetaData.ResultsTableMetaData.getContentType();

			rowsDeleted = cr.delete(uri, where.toString(), null);

			// Logs only when at least one row was removed.
			if (rowsDeleted > 0) {
				log.debug("On Results Table, " + rowsDeleted + " rows were deleted for triage records.");
			}

		} catch (Throwable t) {

		}

		log.debug("Results Table has been scanned for triage records to purge.");

		return rowsDeleted;
	}

	protected void safeClose(Cursor c) {
		if (null != c) {
			c.close();
		}
	}

	/**
	 * Null until getLastChangedRecord has run.
	 */
	public HashMap<String, ResultsContainer> getResultContainer() {
		return mContainer;
	}

	/**
	 * Null until readOrderedResults has run.
	 */
	public LinkedHashMap<String, ResultsContainer> getOrderedResultContainer() {
		return mOrderedContainer;
	}

	public ResultsController.ResultsContainer getDashboardResult(String id) {
		ResultsController.ResultsContainer result = null;
		// Returns null when no snapshot has been loaded, when it is empty, or when the id is
		// absent.
		if (mContainer != null && mContainer.size() > 0) {
			result = mContainer.get(id);
		}
		return result;
	}

	/**
	 * Inner class definition for ResultsContainer. This class describes the
	 * container objects used for the receiving a HashMap of all values
	 * associated with the last changing test status value that was stored in
	 * the Android Results table
	 */
	public class ResultsContainer {
		String mId;
		String mDesc;
		String mRunStatus;
		String mTestStatus;
		long mTimeStamp;
		String mDateStamp;
		String mResult;

		/**
		 * Construct an instance of a ResultsContainer which is used for
		 * containing the description, test status, run status value that was
		 * stored in the Android Results table as well as a string timestamp
		 * value.
		 * 
		 * @param id
		 *            The id of the test case.
		 * @param desc
		 *            A string description of the test scenario results ie: "LAC
		 *            and CID Info";
		 * @param runStatus
		 *            The run status of the test scenario
		 * @param testStatus
		 *            The status of the test scenario ie: OK, WARNING,
		 *            CRITICAL
		 * @param timeStamp
		 *            A time stamp in milliseconds since the epoch
		 * @param dateStamp
		 *            A string representation of the timeStamp in month, day,
		 *            hour, minutes and seconds
		 * @param result
		 *            A string detailing the tests result, additional details
		 *            about the tests results
		 */
		ResultsContainer(String id, String desc, String runStatus, String testStatus, long timeStamp, String dateStamp, String result) {
			mId = id;
			mDesc = desc;
			mRunStatus = runStatus;
			mTestStatus = testStatus;
			mTimeStamp = timeStamp;
			mDateStamp = dateStamp;
			mResult = result;
		}

		/**
		 * Retrieves the id that was stored in the Android Results table
		 * 
		 * @return the id under which the test occurred
		 */
		public String getCaseId() {
			return mId;
		}

		public void setCaseId(String id) {
			mId = id;
		}

		/**
		 * Retrieves the description that was stored in the Android Results
		 * table
		 * 
		 * @return the string description of the test scenario results
		 */
		public String getDescription() {
			return mDesc;
		}

		public void setDescription(String desc) {
			mDesc = desc;
		}

		/**
		 * Retrieves the run status that was stored in the Android Results
		 * table
		 * 
		 * @return the run status of the test scenario
		 */
		public String getRunStatus() {
			return mRunStatus;
		}

		public void setRunStatus(String runstatus) {
			mRunStatus = runstatus;
		}

		/**
		 * Retrieves the test status that was stored in the Android Results
		 * table
		 * 
		 * @return the string description for the status of the test scenario
		 */
		public String getTestStatus() {
			return mTestStatus;
		}

		public void setTestStatus(String status) {
			mTestStatus = status;
		}

		/**
		 * Retrieves the time stamp from the last test status change that was
		 * stored in the Android Results table
		 * 
		 * @return the value of the time stamp in milliseconds since the epoch
		 */
		public long getTime() {
			return mTimeStamp;
		}

		public void setTime(long time) {
			mTimeStamp = time;
		}

		/**
		 * Retrieves the date string from the last test status change that was
		 * stored in the Android Results table
		 * 
		 * @return the string representation of the date and time stamp when the
		 *         test occurred
		 */
		public String getDateString() {
			return mDateStamp;
		}

		public void setDateString(String dateString) {
			mDateStamp = dateString;
		}

		/**
		 * Retrieves the string result from the last test status change that was
		 * stored in the Android Results table
		 * 
		 * @return the string representation of the detail of the tests run
		 */
		public String getResult() {
			return mResult;
		}

		public void setResult(String result) {
			mResult = result;
		}
	}

}
