/*
 * Wraps outgoing HTTP calls and image loading for the app. get and post build a response handler
 * for the URL and run the request through HTTPRequestHelper in one of two ways: on the calling
 * thread, returning the response text, or on a new thread, returning null at once. post follows
 * one redirect when the helper's result starts with "302". getPhotoBitmap maps a name either to a
 * bundled drawable or to a URL resolved against a base URL, then downloads and decodes the image
 * and keeps the bitmap in a per-instance map keyed by the resolved URL.
 */
package com.evdaro.psdg.android.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evdaro.psdg.android.commons.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ResponseHandler;
import org.apache.log4j.Logger;

public class HttpClient {
    
    public Logger log = Logger.getLogger(HttpClient.class);
	
    /**
     * Copy buffer size for copyStream: 4 * 1024 = 4096 bytes per read.
     */
    private static final int IO_BUFFER_SIZE = 4 * 1024;
    
    /**
     * Connect and read timeout for image downloads, in milliseconds: 12 * 1000 = 12 seconds.
     */
    private static final int HTTP_TIMEOUT = 12 * 1000;
    
    /**
     * Decoded images keyed by the unencoded full URL; entries are only ever added here, never
     * removed, so the map grows for the life of this instance.
     */
    private HashMap<String, Bitmap> mBitmapCache = new HashMap<String, Bitmap>();
    
    public String get(final boolean async, final String url, final String authToken, final String authTokenSecret, final Map<String, String> additionalHeaders) {
    	// The handler is built once and used by whichever branch runs; in the async branch the
    	// thread captures it.
    	ResponseHandler<String> responseHandler = HTTPRequestHelper.getResponseHandlerInstance(url);
    	String results;
    	if (async) { //If asynchronous call is made, call the thread
			// The thread's return value is dropped, so the async form always returns null and the
			// response is seen only through what the handler does with it.
			Thread asyncThread = new Thread() {
				@Override
				public void run() {	
					HTTPRequestHelper helper = new HTTPRequestHelper(responseHandler);
					helper.performGet(url, authToken, authTokenSecret, additionalHeaders);
				}
			};
			asyncThread.start();
			results = null;
		} else {
			HTTPRequestHelper helper = new HTTPRequestHelper(responseHandler);
			results = helper.performGet(url, authToken, authTokenSecret, additionalHeaders);
		}
		return results;
    }
    
    public String post(final boolean async, final String contentType, final String url, final String authToken, final String authTokenSecret, final Map<String, String> additionalHeaders, final Map<String, String> params, final String json) {
    	log.debug("MyHttpClient.post(): " + url);
    	ResponseHandler<String> responseHandler = HTTPRequestHelper.getResponseHandlerInstance(url);
    	String results;
    	if (async) { //If asynchronous call is made, call the thread
			Thread asyncThread = new Thread() {
				@Override
				public void run() {	
					HTTPRequestHelper helper = new HTTPRequestHelper(responseHandler);
					helper.performPost(contentType, url, authToken, authTokenSecret, additionalHeaders, params, json);
				}
			};
			asyncThread.start();
			results = null;
		} else {
			HTTPRequestHelper helper = new HTTPRequestHelper(responseHandler);
			
			// a "302" result carries the redirect target after the status code; re-post there
    		results = helper.performPost(contentType, url, authToken, authTokenSecret, additionalHeaders, params, json);
			if (results == null) {
				results = null;
			} else if (results.startsWith("302")) {
				String redirectUrl = results.substring(4);
				results = helper.performPost(contentType, redirectUrl, authToken, authTokenSecret, additionalHeaders, params, json);
			}
		}
    	return results;
    }
	
    /**
     * Copies until read returns -1, writing only the bytes each read filled; neither stream is
     * closed or flushed, so the caller owns both.
     */
    public static void copyStream(InputStream in, OutputStream out)
            throws IOException {
        byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    
    public Bitmap getPhotoBitmap(String baseUrl, String url, Context context) {
    	log.debug("Downloading photo bitmap: " + baseUrl + " / " + url);
        Bitmap bm = null;
        // Two fixed names load bundled drawables instead of fetching; every other name except res:
        // ones goes through the cache and network path below.
        if (url.equals("icon.png")) {
        	InputStream in = null;
        	try {
        		in = context.getResources().openRawResource(R.drawable.ic_app_item_logo);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true; //allows the system to reclaim memory
                bm = BitmapFactory.decodeStream(in, null, options);
                
                // If decoding the raw stream yields null, fall back to the drawable the resources
                // build, which only gives a bitmap when it is a BitmapDrawable.
                if (bm == null) {
                	Drawable d = context.getResources().getDrawable(R.drawable.ic_app_item_logo);
                	if (d instanceof BitmapDrawable) {
                		BitmapDrawable bd = (BitmapDrawable) d;
                		bm = bd.getBitmap();
                	}
                }
                
            } catch (Throwable t) {
            	log.error("Loading bitmap factory", t);
            } finally {
            	if (in != null) {
            		try { 
            			in.close(); 
            		} catch (IOException ioe) {
            			
            		}
                }
            }
        } else if (url.equals("alert_icon.png")) {
        	bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_stat_notify_app);
        } else if (url.startsWith("res:")) {
        	// res: URLs are not supported
        	bm = null;
        } else {
        	String fullUrl;
        	String accessedUrl;
        	// Absolute http(s) and file: URLs are used as given; anything else is a relative name
        	// resolved against the directory part of baseUrl.
        	if (url.startsWith("http") || url.startsWith("file:")) {
        		fullUrl = url;
                accessedUrl = fullUrl;
        	} else {
	        	if (!baseUrl.endsWith("/")) {
	        		fullUrl = baseUrl.substring(0, baseUrl.lastIndexOf("/") + 1);
	        	} else {
	        		fullUrl = baseUrl;
	        	}
	        	String encUrl = url;
	        	try {
	        		// note: this approach only works for files - if the whole URL is encoded then slashes in the domain name are also encoded
	        		encUrl = encUrl.replace(" ","%20");
	        	} catch (Throwable t) {
	        		log.error("encoding '" + url + "'", t);
	        	}
	        	accessedUrl = fullUrl + encUrl;
	        	fullUrl = fullUrl + url;
        	}
        	
        	// The cache is checked before any connection is opened, so a hit skips the download
        	// entirely.
        	bm = mBitmapCache.get(fullUrl);
        	if ( bm != null) {
                log.debug("Using cached image " + fullUrl);
            } else {
            	InputStream in = null; 
            	try {
            		log.debug("Downloading image " + fullUrl + " accessed=" + accessedUrl);
            		URL urlObj = new URL(accessedUrl);
					URLConnection connection = urlObj.openConnection();
					// Starts as OK so that non-HTTP connections, such as file: URLs, are read
					// directly without a status check.
					int responseCode = HttpURLConnection.HTTP_OK;
					if (connection instanceof HttpURLConnection) {
						HttpURLConnection httpConnection = (HttpURLConnection) connection;
						httpConnection.setConnectTimeout(HTTP_TIMEOUT);
						httpConnection.setReadTimeout(HTTP_TIMEOUT);
						httpConnection.setDoInput(true);
						httpConnection.setDoOutput(false);
						httpConnection.setUseCaches(false);
						httpConnection.setRequestMethod("GET");
						responseCode = httpConnection.getResponseCode();
					}
					log.debug("HTTP Response " + responseCode);
					// Any status other than 200 leaves bm null and nothing is cached, so a later
					// call tries the download again.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						in = connection.getInputStream();
						BitmapFactory.Options options = new BitmapFactory.Options();
	                    options.inPurgeable = true; //allows the system to reclaim memory
	            		bm = BitmapFactory.decodeStream(in, null, options);
					}
                    if (bm != null) {
                    	mBitmapCache.put(fullUrl, bm);
                    }
            	} catch (IOException e) {
            		// Malformed URLs and network failures end up here; the method returns null and
            		// the cache is left unchanged.
            		log.error("Could not load icon: " + fullUrl, e);
            	} finally {
            		if (in != null) {
            			try {
            				in.close();
            			} catch (IOException ioe) {
            				log.error("IO Exception ", ioe);
            			}
            		}
            	}
            }
        }
        return bm;
    }

}
