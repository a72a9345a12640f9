package com.evdaro.zone.lib.selfcare;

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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * One WDS result section (title, url and result count), plus the loader that fetches and parses a
 * query.
 */
public class WDSData {
	
	/* private static final constants */
	private static final String TAG = "Zone-Care";
	
	/* private fields */
    private String mTitle;
    private String mUrl;
    private int mNumFound = -1;
   
    /**
     * @param title the Section items title
     * @param url the url for this item
     * @param numFound the number of results
     */
    public WDSData(String title, String url, int numFound) {
        this.mTitle = title;
        this.mUrl = url;
        this.mNumFound = numFound;
    }

    /**
     * Returns the url for this item
     */
    public String getUrl() {
        return mUrl;
    }
    
    /**
     * Returns the title for this item
     */
    public String getTitle() {
        return mTitle;
    }
    
    /**
     * For paging data sections, this is the number of results related to this particular search 
     */
    public int getNumFound() {
        return mNumFound;
    }
    
    /**
     * Fetches the given query url and parses the response into WDS data items.
     *
     * @param queryUrl the url to query
     * @return the parsed items
     * @throws Exception when the server does not answer with status 200 or the request fails
     */
    public static synchronized List<WDSData> loadWDSContent(String queryUrl) throws ClientProtocolException, IOException, Exception {
        DefaultHttpClient client = new DefaultHttpClient();
        InputStream is = null;
        try {
            HttpGet get = new HttpGet(queryUrl);
            HttpResponse response = client.execute(get);
            int statuscode = response.getStatusLine().getStatusCode();
            // Any status other than exactly 200, other 2xx included, throws before the body is
            // read.
            if (statuscode != 200) {
                throw new Exception("Zone WDS-Gateway Server Response="+statuscode);
            }
            Log.i(TAG, "Performing a WDS query now.");
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            // The body is always decoded as UTF-8, whatever charset the response declares, and
            // copied in 1024-char chunks.
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 1024);
            int count;
            while ((count = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, count);
            }
            String content = writer.toString();
            // Parsing starts only after the whole body has been read into a string.
            List<WDSData> wdsData = WDSParser.getInstance().parse(content);
            return wdsData;
        } finally {
            // Closes the stream after success, a read error or a parse error. On a non-200 status
            // it was never opened.
            if (is != null) {
                is.close();
            }
        }
    }
}
