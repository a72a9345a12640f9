/*
 * Holds a title and url pair and fetches a list of them from a query URL. loadTrendingContent
 * sends a GET with 30-second connect and read timeouts and throws HttpResponseException for any
 * status other than 200. It reads the whole body as UTF-8 into a string and hands it to
 * TrendingParser's shared instance to build the list. The method is static and synchronized, so
 * calls from any thread run one at a time. The finally block closes the response stream whether
 * parsing succeeds or throws.
 */
package com.evdaro.zone.lib.selfcare.core;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TrendingData {
	private static final String TAG = "Zone-Care";
	private static final int HTTP_TIMEOUT = 30000; // sets connection timeout and socket timeout value at 30 seconds.
	
	private String mTitle;
	private String mUrl;
	
	public TrendingData(String title, String url) {
		mTitle = title;
		mUrl = url;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
    /**
     * Network, timeout and I/O errors are not caught here; they propagate to the caller.
     */
    public synchronized static List<TrendingData> loadTrendingContent(String queryUrl, Context context) throws ClientProtocolException, IOException, ConnectTimeoutException, HttpResponseException {
        
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIMEOUT);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpResponse response;
		int statuscode;
		
		InputStream is = null;

		try {
			HttpGet request = new HttpGet(queryUrl);		
			response = httpClient.execute(request);
            statuscode = response.getStatusLine().getStatusCode();
            // Any non-200 code is thrown with its status code, including other 2xx codes such as
            // 204.
            if (statuscode != 200) {
			   	throw new HttpResponseException(statuscode, "Zone WDS-Gateway Server");
            }
            Log.i(TAG, "Performing a WDS query now.");
		
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

	        // The body is read in 1024-char chunks; for example, a 2500-char body takes reads of
	        // 1024, 1024 and 452 chars before read returns -1.
	        final int BUFFER_SIZE = 1024;
	        int n;
	                       
	        Writer writer = new StringWriter();
	        char buffer[] = new char[BUFFER_SIZE];
	        // The body is decoded as UTF-8 whatever charset the response declares.
	        Reader in = new BufferedReader(new InputStreamReader(is, "UTF-8"), BUFFER_SIZE);
	        while (-1 != (n = in.read(buffer))) {
	            writer.write(buffer, 0, n);
	        }
	        String content = writer.toString();
	        // The parser receives the whole body at once, so the full response is held in memory
	        // first.
	        List<TrendingData> trendingData = TrendingParser.getInstance().parse(content, context);
    	        
	        return trendingData;
	     
        } finally {
        	// is stays null if execute or the status check throws, so only a stream that was
        	// actually opened gets closed.
        	if (is!=null) {
        		is.close();
        	}
        }
	}
}
