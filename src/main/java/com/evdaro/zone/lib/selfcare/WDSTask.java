package com.evdaro.zone.lib.selfcare;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * WDS Task<br>
 * Loads WDS content in the background and reports the result to a listener.
 */
public class WDSTask
{

    public enum Status {
        STATUS_IDLE,
        STATUS_CANCELED,
        STATUS_RUNNING,
        STATUS_DONE
    }

    private final static String TAG = "Zone-Care";

    /**
     * Status of this task
     */
    private Status mStatus = Status.STATUS_IDLE;

    /**
     * task
     */
    private Task mTask = null;

    /**
     * Listener to callback with the task status
     */
    private iWDSTaskListener mListener = null;

    /**
     * Sets the listener for task status
     * 
     * @param listener
     *            the listener to set
     */
    public void setListener(iWDSTaskListener listener)
    {
        mListener = listener;
    }

    /**
     * Resets this task
     */
    public void reset()
    {
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        } 
        mStatus = Status.STATUS_IDLE;
    }

    /**
     * Cancels this task
     */
    public void cancel()
    {
        // Unlike reset(), this leaves mStatus as it was. A cancelled AsyncTask skips
        // onPostExecute, so the listener gets no final reportWDSList.
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
    }

    /**
     * Starts this task
     */
    public void start(String url)
    {
        // only run one task at a time, wait for it to finish. This will prevent
        // frequent calls to
        // request for the same data if there is data latency
        //
        if (mTask == null) {
            // mTask is cleared by reset(), cancel(), or when the task finishes. Calls made
            // while a task is running do nothing.
            mStatus = Status.STATUS_RUNNING;
            mTask = new Task();
            mTask.execute(new String[] {
                url
            });
        }
    }

    /**
     * Gets this tasks status
     * 
     * @return the status of this task
     */
    public Status getWDSStatus()
    {
        return mStatus;
    }

    /**
     * The listener interface for receiving task status.<br>
     * 
     */
    public interface iWDSTaskListener
    {
        /**
         * Callback for task status
         * 
         * @param status
         */
        void reportStatus(int status);

        /**
         * Callback for task result data
         * 
         * @param data
         */
        void reportWDSData(String data);
        
        /**
         * @param data
         * @param isCurrent
         *            whether the data is for the current search url
         */
        public void reportWDSList(List<WDSData> data, boolean isCurrent);

        /**
         * @param errMsg
         */
        void reportError(String errMsg);
    }

    private class Task extends AsyncTask<String, Void, List<WDSData>>
    {
        @Override
        protected List<WDSData> doInBackground(String... url)
        {
                // start() always passes exactly one URL.
                String myURL = url[0];
                
                List<WDSData> wdsContent = null;

                try {
                    wdsContent = WDSData.loadWDSContent(myURL);
                } catch (ClientProtocolException cpe) {
                    // Every failure reports through reportError on the background thread and
                    // returns null. onPostExecute then still sends reportWDSList(null, true) and,
                    // with a listener set, replaces STATUS_CANCELED with STATUS_DONE.
                    mStatus = WDSTask.Status.STATUS_CANCELED;
                    Log.e(TAG, "WDSTask - Connection failed (ClientProtocolException) Zone-WDS gateway server");
                    if (mListener != null) {
                        mListener.reportError("Connection failed (ClientProtocolException) Zone-WDS gateway server:" + cpe.getMessage());
                    }
                } catch (IOException ioe) {
                    mStatus = WDSTask.Status.STATUS_CANCELED;
                    Log.e(TAG, "WDSTask - Connection failed (IOException) Zone-WDS gateway server");
                    if (mListener != null) {
                        mListener.reportError("Connection failed (IOException) Zone-WDS gateway server:" + ioe.getMessage());
                    }
                } catch (Exception iae) {
                    mStatus = WDSTask.Status.STATUS_CANCELED;
                    Log.e(TAG, "WDSTask - Connection failed (Exception) Zone-WDS gateway server", iae);
                    if (mListener != null) {
                        mListener.reportError(iae.getMessage());
                    }
                }
                return wdsContent;
        }

        @Override
        protected void onPostExecute(List<WDSData> wdsData)
        {
            if (mTask == this) {
                mTask = null;
            }
            if (mListener != null) {
                // The status becomes STATUS_DONE only when a listener is set; otherwise it keeps
                // its earlier value.
                mStatus = WDSTask.Status.STATUS_DONE;
                mListener.reportWDSList(wdsData, true);
            }
        }

        @Override
        protected void onPreExecute() {
            if (mListener != null) {
                mStatus = WDSTask.Status.STATUS_RUNNING;
                // This runs on the UI thread before loading. The null list with isCurrent false
                // marks that no result for this URL is ready yet.
                mListener.reportWDSList(null, false);
            }
        }
    }
}
