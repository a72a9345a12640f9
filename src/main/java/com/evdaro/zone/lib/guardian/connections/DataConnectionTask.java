/*
 * Runs one HTTP GET against the data test URL on a background thread and reports whether the
 * server answered with status 200. start() builds an inner AsyncTask that reads the PRL value from
 * prefs on the calling thread. It then appends the device make, model, build display string and
 * PRL as query parameters and fetches the body. The outer object holds the status, response code
 * and body that the task's onPostExecute writes. The registered Listener is called only when the
 * task that finishes is still the current one.
 */
package com.evdaro.zone.lib.guardian.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.evdaro.psdg.android.commons.Prefs;
import com.evdaro.psdg.android.http.HTTPRequestHelper;
import com.evdaro.zone.lib.guardian.data.GuardianData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;

/**
 * Requests the data test URL with the device details and reports
 * whether the server answered with HTTP 200.
 */
public class DataConnectionTask {
	private Logger log = Logger.getLogger(DataConnectionTask.class);
    public enum Status {
        STATUS_IDLE(0),
        STATUS_RUNNING(1),
        STATUS_SUCCESS(2),
        STATUS_CANCELED(3),
        STATUS_FAILURE(4),
        STATUS_UNAVAILABLE(5);

        private int mStatus;

        private Status(int status) {
            mStatus = status;
        }

        /**
         * The int code of this status, as it is sent in test case parameters.
         */
        public int getStatus() {
            return mStatus;
        }

        /**
         * This changes the code stored on the shared enum constant, so every holder of that
         * constant sees the new value.
         */
        public void setStatus(int status) {
            mStatus = status;
        }
    }

    public interface Listener {
        abstract void onTaskComplete(DataConnectionTask context);
    };

    // The current status of the task
    private Status mStatus = Status.STATUS_IDLE;
    /**
     * Body of the last accepted response; it keeps its old value across reset() and cancel().
     */
    private String mResult = null;
    /**
     * Non-null while a request is outstanding. start() will not launch another while it is set,
     * and cancel(), reset() and onPostExecute clear it.
     */
    private Task mTask = null;
    private Listener mListener = null;
    private int mHttpResponseCode = 0;

    public Status getStatus() {
        return mStatus;
    }

    protected void setStatus(Status status) {
        mStatus = status;
    }

    protected Listener getListener() {
        return mListener;
    }

    /**
     * The HTTP response code of the last completed request, 0 before the first one.
     */
    public int getHttpResponseCode() {
        return mHttpResponseCode;
    }

    public String getResult() {
        return mResult;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Unlike cancel(), this returns the status to STATUS_IDLE. Either way the dropped task no
     * longer matches mTask, so its result is ignored.
     */
    public void reset() {
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        mStatus = Status.STATUS_IDLE;
    }

    /**
     * The URL is read from GuardianData each time a new task starts, so a changed URL applies to
     * the next run.
     */
    public void start(Context context) {
        if (mTask == null) {
            mStatus = Status.STATUS_RUNNING;
            mTask = new Task(context);
            mTask.execute(GuardianData.instance().getDataTestUrl());
        }
    }

    public void cancel() {
        if (mTask != null) {
            mStatus = Status.STATUS_CANCELED;
            mTask.cancel(true);
            mTask = null;
        }
    }

    private static class Result {
        int mResponseCode;
        String mContent;

        Result(int rc, String content) {
            mResponseCode = rc;
            mContent = content;
        }
    }

    private class Task extends AsyncTask<String, Integer, Result> {
        private String mPrl;

        public Task(Context context) {
            // The PRL is read here on the constructing thread, before doInBackground runs.
            Prefs prefs = new Prefs(context);
            mPrl = prefs.getPrl();
        }

        @Override
        protected Result doInBackground(String ... params) {
            String dataUrl = params[0];
            // The pairs are URL-encoded and joined with '&' in insertion order, giving a query
            // like make=...&model=...&fwVer=...&swVer=...&prlVer=....
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(4);
            nameValuePairs.add(new BasicNameValuePair("make", Build.MANUFACTURER));
            nameValuePairs.add(new BasicNameValuePair("model", Build.MODEL));   
            String fwVersion = Build.DISPLAY;
            nameValuePairs.add(new BasicNameValuePair("fwVer", fwVersion));
            // swVer carries the same Build.DISPLAY value as fwVer.
            nameValuePairs.add(new BasicNameValuePair("swVer", fwVersion));
            nameValuePairs.add(new BasicNameValuePair("prlVer", mPrl));
            String urlParameters = URLEncodedUtils.format(nameValuePairs, "UTF-8");

            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(dataUrl + "?" + urlParameters);
            log.info("Test URL = " + dataUrl + "?" + urlParameters);
            // The default is 500, so when execute() throws, the run still ends with a non-200 code
            // and is reported as a failure.
            int responseCode = HttpStatus.SC_INTERNAL_SERVER_ERROR;
            String content = null;
            try {
            	HttpResponse httpResponse = httpClient.execute(httpGet);
            	responseCode = httpResponse.getStatusLine().getStatusCode();
            	HttpEntity resEntity = httpResponse.getEntity();
            	if (resEntity != null)  {
            		InputStream in = resEntity.getContent();
	                if (in != null) {
	                	content = HTTPRequestHelper.inputStreamToString(in);
	                }
            	}
            	log.debug("Data Connection Task Content = " + content);
            } catch (Exception e) {
            	log.error("Data Connection Task", e);
            }

            return new Result(responseCode, content);
        }

        @Override
        protected void onPostExecute(Result result) {
            // See if we need to fire the completion listener
            if (mStatus == DataConnectionTask.Status.STATUS_RUNNING && mTask == this) {
                mTask = null;
                // The status is set to failure first and raised only for a 200. For example, a 404
                // leaves STATUS_FAILURE with mHttpResponseCode 404 and the 404 body stored.
                mStatus = DataConnectionTask.Status.STATUS_FAILURE;
                if (result != null) {
                	mHttpResponseCode = result.mResponseCode;
                	if (result.mResponseCode == HttpStatus.SC_OK) {
                		mStatus = DataConnectionTask.Status.STATUS_SUCCESS;
                	}
                    mResult = result.mContent;
                }
                // mTask is already cleared at this point, so the listener may call start() again
                // from inside the callback.
                if (mListener != null) {
                    mListener.onTaskComplete(DataConnectionTask.this);
                }
            }
        }
    }
}
