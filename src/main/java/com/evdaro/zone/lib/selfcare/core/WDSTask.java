/*
 * Runs one WDS content query on a background AsyncTask and reports to a single listener that can
 * be swapped or cleared at any time. start launches a Task only when none is pending and marks the
 * status RUNNING. onPreExecute reports a null list with isDirty false, doInBackground loads the
 * list or sets CANCELED and reports a status code, and onPostExecute clears the task reference and
 * reports the list with isDirty true. Callers read getWDSStatus to decide whether to detach their
 * listener.
 */
package com.evdaro.zone.lib.selfcare.core;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * WDSTask - A class that uses an AsyncTask to query the WDS server off the UI
 * thread, with support for canceling mid-query.
 */
public class WDSTask {
	private static final String TAG = "Zone-Care";

	/**
	 * Written from the background thread on failure and from the main thread in the pre and post
	 * callbacks.
	 */
	private com.evdaro.zone.lib.selfcare.core.WDSTask.Status mStatus = Status.STATUS_IDLE;

	/** Public interface for application to implement to receive notifications. */
	public interface iWDSTaskListener {
		/** Delivers the list of results of the task */
		public void reportWDSList(java.util.List<WDSData> wdsData, boolean isDirty);

		public void reportWDSData(String data);

		public void reportError(String error);

		public void reportStatus(int status);
	}

	/**
	 * May be null at any time; every callback checks it before calling.
	 */
	private iWDSTaskListener mListener = null;
	/**
	 * Non-null while a query is pending; start uses it to refuse a second concurrent query.
	 */
	private Task mTask = null;

	/** Allows Activity to be registered for events */
	public void setListener(iWDSTaskListener listener) {

		mListener = listener;
	}

	/**
	 * Returns this WDSTask back to its initial state and cancels any operation
	 * in progress.
	 */
	public void reset() {
		if (mTask != null) {
			// cancel(true) interrupts the worker, and a cancelled AsyncTask skips onPostExecute,
			// so the listener gets no final list.
			mTask.cancel(true);
			mTask = null;
		}
		mStatus = Status.STATUS_IDLE;
	}

	/**
	 * Cancels the running task, interrupting its thread if possible.
	 */
	public void cancel() {
		// Unlike reset, the status is left unchanged.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
	}

	/**
	 * Starts the asynchronous query for the given search URL, unless one is
	 * already running.
	 * 
	 * @param searchUrl
	 */
	public void start(String searchUrl) {

		// A call while a query is pending is ignored, even with a different URL.
		if (mTask == null) {

			mStatus = Status.STATUS_RUNNING;

			mTask = new Task();
			mTask.execute(searchUrl);

		}
	}

	public Status getWDSStatus() {

		return mStatus;
	}

	private class Task extends AsyncTask<String, Void, List<WDSData>> {

		@Override
		protected List<WDSData> doInBackground(String... url) {

			List<WDSData> wdsContent = null;

			String queryUrl = url[0];
			try {

				wdsContent = WDSData.loadWDSContent(queryUrl);

			} catch (HttpResponseException e) {
				// Only an HTTP response error passes the server's status code. Every other failure
				// reports 999, and all of them call the listener from the background thread.
				mStatus = WDSTask.Status.STATUS_CANCELED;
				Log.e(TAG,
						"WDSTask - Connection failed (HttpResponseException) Zone-WDS gateway server",
						e);
				if (mListener != null) {
					mListener.reportStatus(e.getStatusCode());
				}
			} catch (ClientProtocolException e) {
				mStatus = WDSTask.Status.STATUS_CANCELED;
				Log.e(TAG,
						"WDSTask - Connection failed (ClientProtocolException) Zone-WDS gateway server");
				if (mListener != null) {
					mListener.reportStatus(999);
				}
			} catch (ConnectTimeoutException e) {
				mStatus = WDSTask.Status.STATUS_CANCELED;
				Log.e(TAG,
						"WDSTask - Connection timed out (ConnectTimeoutException) Zone-WDS gateway server",
						e);
				if (mListener != null) {
					mListener.reportStatus(999);
				}
			} catch (IOException e) {
				mStatus = WDSTask.Status.STATUS_CANCELED;
				Log.e(TAG,
						"WDSTask - Connection failed (IOException) Zone-WDS gateway server");
				if (mListener != null) {
					mListener.reportStatus(999);
				}
			} catch (Exception e) {
				mStatus = WDSTask.Status.STATUS_CANCELED;
				Log.e(TAG,
						"WDSTask - Connection failed (Exception) Zone-WDS gateway server",
						e);
				if (mListener != null) {
					mListener.reportStatus(999);
				}
			}

			// Null after any failure, so onPostExecute reports null with isDirty true.
			return wdsContent;
		}

		@Override
		protected void onPostExecute(List<WDSData> wdsData) {

			// Clears the reference only if reset or cancel has not already replaced it.
			if (mTask == this) {
				mTask = null;
			}
			// With no listener attached, the status is not set to DONE and stays RUNNING, or
			// CANCELED after a failure.
			if (mListener != null) {
				mStatus = WDSTask.Status.STATUS_DONE;
				mListener.reportWDSList(wdsData, true);
			}
		}

		@Override
		protected void onPreExecute() {
			if (mListener != null) {
				mStatus = WDSTask.Status.STATUS_RUNNING;
				mListener.reportWDSList(null, false);
			}
		}
	}

	/**
	 * Specifies the four states of this WDSTask.
	 */

	public enum Status {
		STATUS_IDLE, STATUS_CANCELED, STATUS_RUNNING, STATUS_DONE
	}
}
