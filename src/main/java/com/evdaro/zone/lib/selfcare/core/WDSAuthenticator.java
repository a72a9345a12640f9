package com.evdaro.zone.lib.selfcare.core;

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
 * This class is used to authenticate a given client with the WDS server.
 */
public class WDSAuthenticator {
	public static final String TAG = "Zone-Care";
    private static WDSAuthenticator sWDSAuthenticator = null;

	private static HttpResponse sResponse = null;

    @Deprecated
    public static WDSAuthenticator getInstance() {
        if (sWDSAuthenticator == null)
            sWDSAuthenticator = new WDSAuthenticator();
        return sWDSAuthenticator;
    }

    @Deprecated
	protected DefaultHttpClient prepareRequest(String username, String password, String authUrl)
			throws UnsupportedEncodingException, ClientProtocolException, IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
		// AuthScope.ANY matches every host, port and realm, so this client answers any auth
		// challenge with these credentials, as well as sending them in the POST body.
		httpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, creds);

		HttpPost post = new HttpPost(authUrl);
		HttpEntity entity = new StringEntity("Username=" + URLEncoder.encode(creds.getUserName(), "UTF-8")
				+ "&Password=" + URLEncoder.encode(creds.getPassword(), "UTF-8"));
		post.setEntity(entity);

		Log.i(TAG, "Client attempting to authenticate on WDS...");
		HttpResponse response = httpClient.execute(post);
		Log.i(TAG, "Client authentication completed.");
		Log.i(TAG, "Response code:" + response.getStatusLine().getStatusCode());

		// Consume the response body
		EntityUtils.toString(response.getEntity());
		// The latest response replaces any earlier one, so the stored status code always comes
		// from the latest authentication.
		setHttpResponse(response);

        // The returned client holds the credentials and any cookies from this exchange, so later
        // requests on it carry the same session state.
        return httpClient;
	}

	/**
	 * Stores the response, replacing any previously stored one.
	 */
    @Deprecated
	protected void setHttpResponse(HttpResponse response) {
		sResponse = response;
	}

	/**
	 * Returns the status code of the stored response, or 404 if there is none.
	 */
    @Deprecated
	public static int getHttpResponse() {
		int statusCode = 404;
		if (sResponse != null) {
			statusCode = sResponse.getStatusLine().getStatusCode();
		}
		return statusCode;
	}

}
