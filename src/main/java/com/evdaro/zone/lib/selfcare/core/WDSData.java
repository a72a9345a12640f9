package com.evdaro.zone.lib.selfcare.core;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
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

/**
 * The WDSData holds one WDS entry: its title, its url and the number of results found.
 */
public class WDSData {

	/**
	 * In milliseconds; used for both the connect timeout and the socket read timeout.
	 */
	private final static int HTTP_TIMEOUT = 30000; // 30 secs.
    private final static String TAG = "Zone-Care";

    private String mTitle = null;
    private String mUrl = null;
    private int mNumFound = -1;
	
    public WDSData(String title, String url, int numFound) {
    	mTitle = title;
    	mUrl = url;
    	mNumFound = numFound;
    }

	/**
	 * Gets the url.
	 */
	public String getUrl(){
		return mUrl;
	}
	
	/**
	 * Gets the title.
	 */
	public String getTitle(){
		return mTitle;
	}
	
    /**
     * Gets the number of results found.
     */
    public int getNumFound() {
        return mNumFound;
    }
	
	/**
	 * This method is used to perform a WDS query.
	 * @param queryUrl A URL containing the query with query arguments.
	 * @return The list of WDSData objects parsed from the response.
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws ConnectTimeoutException
	 * @throws HttpResponseException if the server does not answer with HTTP 200
	 */
	public static synchronized List<WDSData> loadWDSContent(String queryUrl) 
			throws ClientProtocolException, IOException, ConnectTimeoutException, HttpResponseException {
		
		// Stays null only if parsing yields null; every failure path throws instead.
		List<WDSData> wdsData = null;
		

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		InputStream is = null;
		try{
			HttpGet get = new HttpGet(queryUrl);
	        HttpResponse response = client.execute(get);
	        int statuscode = response.getStatusLine().getStatusCode();
	        // Any status other than 200, including other 2xx codes, throws before the body is
	        // read, so the parser never sees an error page.
	        if(statuscode != HttpURLConnection.HTTP_OK){
	        	throw new HttpResponseException(statuscode, "Zone WDS-Gateway Server");
	        }
	        Log.i(TAG, "Performing a WDS query now.");
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			// The body is decoded as UTF-8 whatever charset the server declares.
			Reader reader = new BufferedReader(
					new InputStreamReader(is, "UTF-8"), 1024);
			int n;
			// The whole body is buffered into memory in 1024-char chunks before parsing.
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
			String content = writer.toString();
			wdsData =  WDSParser.getInstance().parse(content);

		}finally{		
			// Null when execute or the status check threw. Closing the content stream also
			// releases the client's connection.
			if( is != null ){
				is.close();
			}
		}
		
        return wdsData;

	}
}
