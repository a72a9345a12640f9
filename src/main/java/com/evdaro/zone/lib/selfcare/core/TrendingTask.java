/*
 * Runs one trending request on an AsyncTask and reports its progress to a single listener that can
 * be swapped or set to null. start launches the background load only when no task exists and marks
 * the status RUNNING. Before loading, the listener gets a null list with isDirty false. Errors go
 * to reportStatus from the background thread, carrying the HTTP status code or 999. When loading
 * ends, an attached listener gets the result, which is null after an error, with isDirty true.
 */
package com.evdaro.zone.lib.selfcare.core;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

public class TrendingTask {

    private static final String TAG = "Zone-Care";

    /**
     * Starts IDLE, becomes RUNNING on start, CANCELED on a load error, and DONE when a listener
     * receives the result.
     */
    private Status mStatus = Status.STATUS_IDLE;
    /**
     * When null, every callback is skipped, including the status changes made in onPreExecute and
     * onPostExecute.
     */
    private iTrendingTaskListener mListener = null;
    private Task mTask = null;
    private Context mContext;

    public static  enum Status {
        STATUS_IDLE, STATUS_CANCELED, STATUS_RUNNING, STATUS_DONE
    }

    public interface iTrendingTaskListener {
        public abstract void reportTrendingList(List<TrendingData> dataToReport, boolean isDirty);
        public abstract void reportTrendingData(String dataToReport);
        public abstract void reportError(String errorToReport);
        public abstract void reportStatus(int errorcode);
    }

    public TrendingTask(Context context) {
        mContext = context;
    }
    public void setListener(iTrendingTaskListener listener) {
        this.mListener = listener;
    }
    /**
     * Cancels any running load and returns to IDLE, so start can launch a new request.
     */
    public void reset() {
        if (this.mTask != null) {
            this.mTask.cancel(true);
            this.mTask = null;
        }
        mStatus = Status.STATUS_IDLE;
    }

    /**
     * Unlike reset, this leaves the status unchanged, so a cancelled RUNNING task still reports
     * RUNNING.
     */
    public void cancel() {
        if (this.mTask != null) {
            this.mTask.cancel(true);
            this.mTask = null;
        }
    }

    public void start(String searchUrl) {
        // A second call while a task exists does nothing, so one TrendingTask sends at most one
        // request until reset or cancel.
        if (this.mTask == null) {
            this.mStatus = Status.STATUS_RUNNING;
            this.mTask = new Task();
            this.mTask.execute(new String[]{ searchUrl });
        }
    }

    public Status getTrendingStatus() {
        return mStatus;
    }


    private class Task extends AsyncTask<String, Void, List<TrendingData>> {

        @Override
        protected void onPreExecute() {
            if (mListener != null) {
                mStatus = TrendingTask.Status.STATUS_RUNNING;
                // The null list with false tells the page item to show its loading placeholder.
                mListener.reportTrendingList(null, false);
            }
        }

        @Override
        protected List<TrendingData> doInBackground(String... url) {
            List<TrendingData> trendingContent = null;
            String queryUrl = url[0];
            try {
                trendingContent = TrendingData.loadTrendingContent(queryUrl, mContext);
            } catch (org.apache.http.client.HttpResponseException e) {
                mStatus = TrendingTask.Status.STATUS_CANCELED;
                Log.e(TAG,"TrendingTask - Connection failed (ClientProtocolException) Zone-WDS gateway server");
                if (mListener != null) {
                    mListener.reportStatus(e.getStatusCode());
                }
            } catch (ClientProtocolException e) {
                mStatus = TrendingTask.Status.STATUS_CANCELED;
                Log.e(TAG,"TrendingTask - Connection failed (ClientProtocolException) Zone-WDS gateway server");
                if (mListener != null) {
                    mListener.reportStatus(999);
                }
            } catch (ConnectTimeoutException e) {
                mStatus = TrendingTask.Status.STATUS_CANCELED;
                Log.e(TAG,"TrendingTask - Connection failed (IOException) Zone-WDS gateway server");
                if (mListener != null) {
                    mListener.reportStatus(999);
                }
            } catch (IOException e) {
                mStatus = TrendingTask.Status.STATUS_CANCELED;
                Log.e(TAG,"TrendingTask - Connection failed (IOException) Zone-WDS gateway server");
                if (mListener != null) {
                    mListener.reportStatus(999);
                }
            } catch (Exception e) {
                mStatus = TrendingTask.Status.STATUS_CANCELED;
                Log.e(TAG,"TrendingTask - Connection failed (Exception) Zone-WDS gateway server", e);
                if (mListener != null) {
                    mListener.reportStatus(999);
                }
            }
            return trendingContent;
        }

        @Override
        protected void onPostExecute(List<TrendingData> trendingData) {
            if (mListener != null) {
                // An attached listener changes the status to DONE even after an error, and then
                // gets the null result with true, which the page item shows as an error.
                mStatus = TrendingTask.Status.STATUS_DONE;
                mListener.reportTrendingList(trendingData,true);
            }
        }
    }
}
