package com.evdaro.zone.lib.selfcare;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * A class to handle content (web content) authentication for WDS
 * 
 */
public class WDSAuthenticator {

    /* public static final constants */
    public static final String TAG = "Zone-Care";

    /* private variables (static) */
    private static WDSAuthenticator sWDSAuthenticator = null;
    private static HttpResponse sResponse = null;

    /**
     * Public accessor, retrieves an instance of the WDSAuthenticator object
     * 
     */
    @Deprecated
    public static WDSAuthenticator getInstance() {
        // Created lazily on the first call and reused afterwards.
        if (sWDSAuthenticator == null) {
            sWDSAuthenticator = new WDSAuthenticator();
        }
        return sWDSAuthenticator;
    }

    /* protected methods (dynamic) */

    /**
     * Prepares an authentication request
     * 
     * @param user
     *            the user name to post
     * @param pass
     *            the password to post
     * @param url
     *            the url to perform a WDS credential post to
     * @throws IOException
     *             when an error occurs
     */
    @Deprecated
    protected DefaultHttpClient prepareRequest(String user, String pass, String url)
            throws UnsupportedEncodingException, ClientProtocolException, IOException {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        UsernamePasswordCredentials creds = new UsernamePasswordCredentials(user, pass);
        // The credentials are offered for any auth challenge and also sent in the form body below.
        httpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, creds);
        HttpPost post = new HttpPost(url);
        HttpEntity entity = new StringEntity("Username=" + URLEncoder.encode(creds.getUserName(), "UTF-8")
                + "&Password=" + URLEncoder.encode(creds.getPassword(), "UTF-8"));
        post.setEntity(entity);
        Log.i(TAG, "Client attempting to authenticate on WDS...");
        HttpResponse response = httpClient.execute(post);
        Log.i(TAG, "Client authentication completed.");
        Log.i(TAG, "Response code:" + response.getStatusLine().getStatusCode());
        // Reads the body to the end, discarding it, so the connection is released before the
        // client is handed back.
        EntityUtils.toString(response.getEntity()); // deallocate entity
        setHttpResponse(response);
        // The returned client keeps the cookie store filled by this post, so callers can reuse the
        // session.
        return httpClient;
    }

    /**
     * Sets the http response from a credential post
     * 
     */
    @Deprecated
    protected void setHttpResponse(HttpResponse response) {
        // The latest response is kept; getHttpResponse reports the most recent post.
        sResponse = response;
    }

    /**
     * Get the http response from a credential post
     * 
     */
    @Deprecated
    public static int getHttpResponse() {
        // Reports 404 when no credential post has been recorded yet.
        if (sResponse != null)
            return sResponse.getStatusLine().getStatusCode();
        else
            return 404;
    }
}
