/*
 * Runs one HTTP GET on a background AsyncTask and passes the response body to a listener. Set the
 * URL in the constructor, then add query parameters and headers and set the listener before
 * startAsyncTask, because the task reads those fields when it runs. connectToServer builds the
 * query string, applies the headers, requires status 200 and returns the body as a UTF-8 string,
 * or null on any failure. The task turns that null into onResultFailed(-2).
 */
package com.evdaro.zone.lib.core.webservice.rest;

import android.os.AsyncTask;

import com.evdaro.psdg.android.http.HTTPRequestHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;

public class AsyncRestClient {

    protected static Logger sLog = Logger.getLogger(AsyncRestClient.class);

    private IRestResponseListener mListener;
    private String mUrl;

    private List<NameValuePair> mRequestParams = new ArrayList<NameValuePair>();
    private List<NameValuePair> mRequestHeaders = new ArrayList<NameValuePair>();

    /**
     * The listener callbacks run on the background thread inside doInBackground, because no
     * onPostExecute is overridden.
     */
    public class RestAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            String result = connectToServer(mUrl);
            if (null != mListener) {
                if (null != result) {
                    mListener.onResultSuccess(result);
                } else {
                    // Every failure, including a non-200 status, reaches the listener only as -2;
                    // the cause is only logged.
                    mListener.onResultFailed(-2);
                }
            }
            return null;
        }
    }

    public AsyncRestClient(String url) {
        mUrl = url;
    }

    public void setListener(IRestResponseListener listener) {
        mListener = listener;
    }

    public void addRequestParam(String key, String value) {
        mRequestParams.add(new BasicNameValuePair(key, value));
    }

    public void addRequestHeader(String key, String value) {
        mRequestHeaders.add(new BasicNameValuePair(key, value));
    }

    /**
     * Each call starts a new request; the parameter and header lists are never cleared, so later
     * calls reuse what earlier calls added.
     */
    public void startAsyncTask() {

        RestAsyncTask asyncTask = new RestAsyncTask();
        asyncTask.execute();

    }

    private String connectToServer(String url) {
        sLog.debug("Loading resource data from " + url);

        HttpURLConnection conn = null;
        String resultStr = null;

        try {
            String requestUrl = url;
            if (!mRequestParams.isEmpty()) {
                requestUrl += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(mRequestParams, "UTF-8");
            }
            conn = HTTPRequestHelper.prepareGetRequest(requestUrl);
            for (NameValuePair header : mRequestHeaders) {
                conn.addRequestProperty(header.getName(), header.getValue());
            }

            int rc = conn.getResponseCode();
            // Only 200 counts as success; other 2xx codes are failures too.
            if (rc != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP protocol error: " + rc);
            }
            byte[] result = HTTPRequestHelper.readResult(conn);
            resultStr = new String(result, "UTF-8");

        } catch (Throwable e) {
            sLog.error("Failed Loading resource data from " + url, e);
            resultStr = null;
        } finally {
            // Runs on both success and failure, so the connection is released either way.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return resultStr;

    }
}
