/*
 * Holds string keys for entertainment pages and apps, a title/artist/URI/image record, and static
 * network helpers. loadImageFromURL and loadJson open an HTTP connection with a 10-second connect
 * timeout. Both turn any non-2xx status or any thrown error into a null result, and disconnect in
 * finally whenever a connection was opened. checkConnection tells callers whether a non-roaming
 * mobile, WiMAX or Wi-Fi network is available.
 */
package com.evdaro.zone.lib.entertainment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class DeepLinkConstants {



	
	private static Logger log = Logger.getLogger(DeepLinkConstants.class);
	
	private static String _title;
	private static String _artist;
	private static String _uri;
	private static String _img;
	/**
	 * Page and app identifiers; the instance getters below do nothing but return these constants.
	 */
	static public final String ENT_ZONE_PAGE = "zone_ent_main";
	static public final String ENT_ZONE_MUSIC = "zone_ent_music";
	static public final String ENT_ZONE_TV = "zone_ent_tv";
	static public final String ENT_ZONE_MUSIC_PLUS = "sprint-music:home";
	static public final String ENT_ZONE_SHAZAM = "com.shazam.android";
	static public final String ENT_ZONE_SLACKER = "com.slacker.radio";
	static public final String ENT_ZONE_FREE_TV = "sprinttv://vod/1317478";
	
	private static final String ns = null;
	

	public DeepLinkConstants(String title, String artist, String uri, String img) {
		_title = title;
		_artist = artist;
		_uri = uri;
		_img = img;

	}
	public DeepLinkConstants(){
		;
	}
    
    public String getTitle() {
        return _title;
    }
    public String getArtist() {
        return _artist;
    }
    public String getSongUri() {
        return _uri;
    }
    public String getAlbumArt() {
        return _img;
    }
    
    public String getEntZonePage() {
    	return ENT_ZONE_PAGE;
    }
    
    public String getEntMusicPage() {
    	return ENT_ZONE_MUSIC;
    }
    
    public String getEntTVPage() {
    	return ENT_ZONE_TV;
    }

    public String getEntMusicPlus() {
    	return ENT_ZONE_MUSIC_PLUS;
    }

    public String getEntShazam() {
    	return ENT_ZONE_SHAZAM;
    }
    public String getEntSlacker() {
        return ENT_ZONE_SLACKER;
    }
    
    public static Bitmap loadImageFromURL(String urlStr) {

		HttpURLConnection con = null;
		Bitmap b = null;
		try {
			URL url = new URL(urlStr);

			con = (HttpURLConnection) url.openConnection();
			// Only the connect phase is bounded here.
			con.setConnectTimeout(10000);
			con.connect();
			int http_status = con.getResponseCode();

			// Integer division keeps the status class: 200 or 204 give 2 and continue, while 304
			// gives 3 and 404 gives 4, both returning null.
			if ((http_status / 100) != 2)
				return null;

			// A stream that does not decode to an image yields null, the same result as a failed
			// request.
			b = BitmapFactory.decodeStream(con.getInputStream());

		} catch (SocketTimeoutException e) {

		} catch (Exception e) {
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}

		return b;
	}
    
    public static JSONObject loadJson(Context context, String urlStr) {

		HttpURLConnection con = null;
		Log.e("loadJson method","fires");

		try {
			URL url = new URL(urlStr);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(10000);
			con.connect();
			int http_status = con.getResponseCode();
			Log.e("response",""+http_status);

			if ((http_status / 100) != 2)
				return null;

			InputStream in = con.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(in);
			// Starts at 1000 bytes and grows as 1024-byte chunks are appended, so the whole body
			// is held in memory before parsing.
			ByteArrayBuffer baf = new ByteArrayBuffer(1000);
			int current = 0;
			int bufferSize = 1024;
			byte[] buff = new byte[bufferSize];


			// read returns -1 at end of stream; each pass appends only the number of bytes
			// actually read.
			while ((current = bis.read(buff)) != -1) {
				baf.append(buff,0,current);
			}
			// Bytes are decoded with the platform default charset.
			String str=new String(baf.toByteArray());
			Log.e("sObject",str);
			// Malformed JSON throws here and is caught below, ending in a null result.
			JSONObject sObject = new JSONObject(str);
			return sObject;


		} catch (SocketTimeoutException e) {

		} catch (Throwable t) {
			Log.e("loadJson catch",t+"");
			log.error("Loading resource data from " + urlStr, t);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}

		return null;
	}
    
 
	public static boolean checkConnection(Context context) {
		boolean connected = false;
		ConnectivityManager connManager = (ConnectivityManager)context.getApplicationContext().
            getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connManager.getActiveNetworkInfo();
		// With no active network the result stays false.
		if(ni != null) {
			// Three conditions must all hold: a matching network type, availability, and not
			// roaming; for example, a roaming mobile connection returns false.
			connected = (ni.getType() == ConnectivityManager.TYPE_MOBILE ||
							ni.getType() == ConnectivityManager.TYPE_WIMAX ||
							ni.getType() == ConnectivityManager.TYPE_WIFI) && ni.isAvailable() && !ni.isRoaming();
		}

		return connected;
	}
}
