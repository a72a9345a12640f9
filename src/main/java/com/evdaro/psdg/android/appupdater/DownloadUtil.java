package com.evdaro.psdg.android.appupdater;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParamBean;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-off utility to download URL and optionally wait for network as needed.
 */
public class DownloadUtil {
	/** default timeout for open HTTP connection */
	public final static int CONNECTION_TIMEOUT = 30000; // 30 sec
	/** default timeout for reading HTTP response */
	public final static int SOCKET_READ_TIMEOUT = 30000; // 30 sec
	/** default number of milliseconds to wait for network */
	public final static int NETWORK_WAIT_TIMEOUT = 25000; // 25 sec
	/** default number of milliseconds between network polls */
	public final static int NETWORK_POLL_INTERVAL = 1000; // 1 sec

	/** logger instance */
	private static Logger log = Logger.getLogger(DownloadUtil.class);
	
	/** reuse existing HTTP connection */
	private static DefaultHttpClient sHttpClient;
	
	/** log tag and flag for debug messages */
	public static String TAG = "SprintUpdater";
	public static boolean debug = true;

	/** colleciton of RFC 822 date formats for parsing 'valid-until' */
	public static final SimpleDateFormat RFC_822_DATE_FORMATS[] = new SimpleDateFormat[] {
		// with seconds
		new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z"),
		new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z"),
		// without seconds
		new SimpleDateFormat("EEE, d MMM yyyy HH:mm z"),
		new SimpleDateFormat("EEE, d MMM yyyy HH:mm Z"),
		// with seconds and AM/PM
		new SimpleDateFormat("EEE, d MMM yyyy hh:mm:ss a z"),
		new SimpleDateFormat("EEE, d MMM yyyy hh:mm:ss a Z"),
		// without seconds and AM/PM
		new SimpleDateFormat("EEE, d MMM yyyy hh:mm a z"),
		new SimpleDateFormat("EEE, d MMM yyyy hh:mm a Z"),
		// without day-of-week
		new SimpleDateFormat("d MMM yyyy HH:mm z"),
		new SimpleDateFormat("d MMM yyyy HH:mm:ss z")
	};
		
	/**
	 * Download the update check response from the given URL.
	 * 
	 * @param context
	 * @param altUrl -
	 *            URL to check
	 * @return Response, or null if the server does not answer with status 200
	 */
	public static Response checkForUpdate(Context context, String altUrl) {
		try {
			// use the shared client when no URL is provided
			boolean preferUconf = (altUrl == null);
			// A null URL selects the shared client; any given URL gets a new client with the same
			// timeouts.
			DefaultHttpClient httpClient = getHttpClient(context, preferUconf);
			if (debug) {
				log.debug("Opening URL: " + altUrl);
			}
			HttpGet getr = new HttpGet(altUrl);
			HttpResponse resp = httpClient.execute(getr);
			// Any status but 200, other 2xx included, returns null, which AppUpdaterService
			// reports as a connection failure.
			if (200 != resp.getStatusLine().getStatusCode()) {
				log.error("server says: " + resp.getStatusLine());
				return null;
			}
			log.debug("server says: " + resp.getStatusLine());
			InputStream instream = resp.getEntity().getContent();
			// copy contents to a StringBuilder
			byte[] buf = new byte[4096];
			StringBuilder sb = new StringBuilder();
            while (true) {
            	int c = instream.read(buf);
            	if (-1 == c) break;
            	sb.append(new String(buf,0,c));
            };
            Response r = parseJsonResponse(sb.toString());
            // Stored intervals change only after a successful parse. This call also reschedules
            // the next run, even when nothing changed.
            handleIntervalChanges(context, r.ttl, r.retryInterval, r.maxRetryCount);
            return r;
		} catch ( Exception e) {
			// Any failure, JSON errors included, yields a Response with error set and entries left
			// null.
			log.error("Error", e);
			Response r = new Response();
			r.error = e;
			return r;
		}
	}

	protected static Response parseJsonResponse(String s) throws JSONException {
		Response response = new Response();
        JSONObject root = new JSONObject(s);
        JSONObject resp = root.getJSONObject("response");
        // Values are in minutes. A missing ttl or retryInterval defaults to 1440, one day,
        // matching the service defaults.
        response.ttl = resp.optInt("ttl", 1440);
        response.retryInterval = resp.optInt("retryInterval", 1440);
        response.maxRetryCount = resp.optInt("maxRetryCount", 3);
        // Both response and entries are required; a missing one throws JSONException. An empty
        // array gives an empty list.
        JSONArray entries = resp.getJSONArray("entries");
        int num = entries.length();
        List<Entry> list = new ArrayList<Entry>();
        for (int i = 0; i < num; i++) {
        	JSONObject entry = entries.getJSONObject(i);
        	list.add(new Entry(entry));
        }
        response.entries = list;
		return response;
	}

	protected static void handleIntervalChanges(Context ctx, long ttl,
			long retryInterval, int maxRetryCount) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        // handle update interval change
		long interval = sp.getLong(AppUpdaterService.KEY_UPDATE_INTERVAL,
				AppUpdaterService.DEFAULT_UPDATE_INTERVAL);
		// Minutes to milliseconds: 1440 * 60 * 1000 = 86,400,000. A ttl of 0 stores a zero
		// interval.
		long newUpdateInterval = ttl * 60L * 1000;
		if (interval != newUpdateInterval) {
			sp.edit().putLong(AppUpdaterService.KEY_UPDATE_INTERVAL,
					newUpdateInterval).commit();
		}
		// handle retry interval change
		long currentRetryInterval = sp.getLong(AppUpdaterService.KEY_RETRY_INTERVAL,
				AppUpdaterService.DEFAULT_RETRY_INTERVAL);
		long newRetryInterval = retryInterval * 60L * 1000;
		if (currentRetryInterval != newRetryInterval) {
			sp.edit().putLong(AppUpdaterService.KEY_RETRY_INTERVAL, newRetryInterval).commit();
		}
		// handle max retry count change
		int currentMaxRetryCount = sp.getInt(AppUpdaterService.KEY_MAX_RETRY_COUNT,
				AppUpdaterService.DEFAULT_MAX_RETRY_COUNT);
		// Negative counts are ignored; zero and positive values are stored as sent.
		if (maxRetryCount >= 0 && maxRetryCount != currentMaxRetryCount) {
			sp.edit().putInt(AppUpdaterService.KEY_MAX_RETRY_COUNT, maxRetryCount).commit();
		}
		// update schedule using new interval
        AppUpdaterService.scheduleUpdate(ctx, false);
	}

	/** Parse multiple flavors of RFC 822 dates */
	public static Date parseInternetDate(String s) {
        Date d = null;
        // Patterns are tried in order and the first that parses wins, so forms with seconds
        // precede forms without. Day and month names follow the default locale. parse accepts
        // trailing text after a matched date. A null s throws NullPointerException, which this
        // loop does not catch. When no pattern matches, null is returned.
        for (int i = 0; i < RFC_822_DATE_FORMATS.length; i++) {
	        try {
	            d = RFC_822_DATE_FORMATS[i].parse(s);
	            break; // parsing worked
	        } catch (ParseException e) {
	            continue; // try next format
	        }
        }
        return d;
	}

    /**
     * Return an HTTP client. In shared mode a singleton client is created once
     * and reused; otherwise a new client is created.
     * 
     * @param context -
     *            Android context
     * @param sharedMode -
     *            shared mode (else a new client is created)
     * @return HttpClient
     */
	public static DefaultHttpClient getHttpClient(Context context,
			boolean sharedMode) {
		DefaultHttpClient httpclient = null;
		if (sharedMode == false) {
			httpclient = new DefaultHttpClient();
			HttpConnectionParamBean hcpb = new HttpConnectionParamBean(
					httpclient.getParams());
			hcpb.setSoTimeout(SOCKET_READ_TIMEOUT);
			hcpb.setConnectionTimeout(CONNECTION_TIMEOUT);
		} else {
			// The class lock ensures concurrent first callers build only one shared client.
			synchronized (DownloadUtil.class) {
				if (sHttpClient == null) {
					sHttpClient = new DefaultHttpClient();
					HttpConnectionParamBean hcpb = new HttpConnectionParamBean(
							sHttpClient.getParams());
					hcpb.setSoTimeout(SOCKET_READ_TIMEOUT);
					hcpb.setConnectionTimeout(CONNECTION_TIMEOUT);
				}
			}
			httpclient = sHttpClient;
		}
		return httpclient;
	}

	/**
	 * Wait for network to be available. If not, poll until it becomes
	 * available or the timeout expires.
	 * 
	 * @param context
	 * @param wifiOk -
	 *            true to accept any network type, false to require MOBILE
	 * @return true on success
	 */
	public static boolean waitForNetwork(Context context, boolean wifiOk) {
		return waitForNetwork(context, NETWORK_WAIT_TIMEOUT,
				NETWORK_POLL_INTERVAL, wifiOk);
	}

	protected static boolean waitForNetwork(Context context, int millisTimeout,
			int millisPollInterval, boolean wifiOk) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			boolean connected = false;
			// Runs about millisTimeout / millisPollInterval passes: 25,000 / 1,000 = 25 checks
			// with a one-second sleep after each. millisPollInterval must be positive.
			for (int i = 0; i < millisTimeout; i += millisPollInterval) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni == null) {
					// no active network yet
					log.warn("NetworkInfo is null");
				} else if (ni.isAvailable()) {
					// wifiOk accepts any available network type, not only WiFi.
					if (wifiOk
							|| ni.getType() == ConnectivityManager.TYPE_MOBILE) {
						// network is available
						log.info("Network is available");
						connected = true;
						break;
					} else {
						log.warn("Network type is not MOBILE");
					}
				} else {
					// not available now
					NetworkInfo.DetailedState state = ni.getDetailedState();
					log.info("Network state: " + state);
				}
				log.warn("Network is not available");
				try {
					// Interrupts are ignored, so the wait always runs until connected or timed
					// out.
					Thread.sleep(millisPollInterval);
				} catch (InterruptedException e) {
					// ignore
				}
			}
			if (!connected) {
				log.error("Network not available after " + millisTimeout + " ms");
				return false;
			}
		} else {
			// Without a ConnectivityManager, the network counts as unavailable.
			return false;
		}
		return true;
	}
}
