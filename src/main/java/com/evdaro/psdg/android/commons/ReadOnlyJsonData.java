package com.evdaro.psdg.android.commons;

import android.content.Context;
import android.content.res.Resources;

import com.evdaro.psdg.android.http.HTTPRequestHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/*********************************************************************
 * Read-only access to JSON data that can come from a locally cached
 * file, from a raw resource packaged into the application, or from
 * a URL.
 *
 * The cached file is used unless the packaged resource has a newer
 * version or a different brand, in which case the resource data
 * replaces the cached file.
 *
 * Loading from a URL performs an HTTP request and should not be
 * executed on the UI thread.
 *
 **********************************************************************/
public class ReadOnlyJsonData {

	private static Logger log = Logger.getLogger(ReadOnlyJsonData.class);

	/**
	 * This method will initialize the data from the local file cache
	 * and the packaged raw resource. The resource data is used and
	 * saved to the cache when there is no cached data, or when the
	 * resource has a newer version or a different brand.
	 * 
	 * @param applicationContext context used for files and resources
	 * @param fileName name of the local cache file
	 * @param defaultResource raw resource id of the packaged data
	 * @param clear true to delete the cache file first
	 * @return the data, or null if none could be read
	 */
	protected static JSONObject initialize(Context applicationContext, String fileName, int defaultResource, boolean clear) {
		InputStream fis = null;
		JSONObject fileData = null;
		Resources resources = applicationContext.getResources();
		// After clearing, the resource data is always used and saved, provided the resource can be
		// read.
		if (clear) {
			applicationContext.deleteFile(fileName);
		}
		try {
			File f = applicationContext.getFileStreamPath(fileName);
			if (f.exists()) {
				fis = new FileInputStream(f);
				fileData = readInputStream(fis);
			}
		} catch (Throwable t) {
			log.error("Loading data from " + fileName,  t);
		}
		finally
		{
			if (fis != null) {
				try {
					fis.close();
				} catch (Throwable t) {
					log.debug("Error closing input stream: ", t);
				}
			}
		}
		JSONObject fileResource = null;
		fis = null;
		try {
			fis = resources.openRawResource(defaultResource);
			fileResource = readInputStream(fis);
		} catch (Throwable t) {
			log.error("Initializing resource data from " + defaultResource,  t);
		}
		finally
		{
			if (fis != null) {
				try {
					fis.close();
				} catch (Throwable t) {
					log.debug("Error closing input stream: ", t);
				}
			}
		}
		boolean saveData = false;
		// If the resource cannot be read or parsed, the cached data is returned unchanged and
		// nothing is saved.
		if (fileData != null) {
			if (fileResource != null) {
				long fileVersion = fileData.optLong("version", 0);
				long resourceVersion = fileResource.optLong("version", 0);
				// The packaged resource wins when its version is higher or its brand differs. A
				// missing version counts as 0 and a missing brand as "", so two files without a
				// brand match. For example, cached 3 and resource 5 replaces the cache, but cached
				// 5 and resource 3 with the same brand keeps it.
				if ( (fileVersion < resourceVersion) ||
					 ( !( (fileData.optString("brand", "").equals(fileResource.optString("brand", ""))) ) ) ) 
				{
					fileData = fileResource;
					saveData = true;
					// Removes the stale cache before rewriting it below.
					applicationContext.deleteFile(fileName);
				}
			}
		} else if (fileResource != null) {
			fileData = fileResource;
			saveData = true;
		}
		if (saveData && fileData != null) {
			FileOutputStream fos = null;
			try {
				String data = fileData.toString();
				fos = applicationContext.openFileOutput(fileName, Context.MODE_PRIVATE);
				// Written with the default charset, which matches the default charset the
				// InputStreamReader in readInputStream uses to read it back.
				fos.write(data.getBytes());
			} catch (Throwable t) {
				log.error("saving JSON data to " + fileName, t);
			}
			finally
			{
				if (fos != null) {
					try {
						fos.close();
					} catch (Throwable t) {
						log.debug("Error closing output stream: ", t);
					}
				}
			}
		}
		return fileData;
	}
	
	/**
	 * Loads the JSON data from the URL provided and records the
	 * resolved URL under "source".
	 * 
	 * @param applicationContext context used to resolve the URL
	 * @return the loaded data, or null if the load failed.
	 */
	protected static JSONObject loadJsonFromUrl(Context applicationContext, String url) {
		HttpURLConnection connection = null;
		JSONObject data = null;
		try {
			url = Util.resolveUrl(applicationContext, url);
			connection = HTTPRequestHelper.prepareGetRequest(url);
			int responseCode = connection.getResponseCode();
			if (responseCode == 200) {
				byte[] responseData = null;
				responseData = HTTPRequestHelper.readResult(connection);
				String responseString = new String(responseData, "UTF-8");
				JSONTokener jt = new JSONTokener(responseString);
				// A non-object response fails the cast and is logged, so the method returns null.
				data = JSONObject.class.cast(jt.nextValue());
				if (data != null) {
					data.put("source", url);
				}
			} else {
				// Any status other than 200, including redirects, goes through the same logging
				// path and returns null.
				throw new Exception("HTTP protocol error: " + responseCode);
			}
		} catch (Throwable t) {
			log.error("Loading resource data from " + url,  t);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return data;
	}
	
	protected static void saveJsonData(Context applicationContext, String fileName, JSONObject data) throws FileNotFoundException, IOException {
		// Null data writes nothing. Unlike initialize, write errors reach the caller.
		if (data != null) {
			FileOutputStream fos = null;
			try {
				String dataString = data.toString();
				fos = applicationContext.openFileOutput(fileName, Context.MODE_PRIVATE);
				fos.write(dataString.getBytes());
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Throwable t) {
						log.debug("Error closing output stream: ", t);
					}
				}
			}
		}
	}
	
	private Context mApplicationContext;
	private JSONObject mData;
	private String mSource;
	private long mVersion;
	
	//This constructor initializes the values based on the data.
	protected ReadOnlyJsonData(Context applicationContext, JSONObject data)  {
		if (applicationContext != null) {
			// Only the application context is kept, so this object does not hold on to an
			// Activity.
			mApplicationContext = applicationContext.getApplicationContext();
		} else {
			mApplicationContext = null;
		}
		// An empty object keeps the getters free of null checks. Source becomes "missing" and
		// version becomes 0.
		if (data == null) {
			data = new JSONObject();
		}
		mData = data;
		mSource = data.optString("source", "missing");
		mVersion = data.optLong("version", 0);
	}
	
	public Context getApplicationContext() {
		return mApplicationContext;
	}
	

	public JSONObject  getData() {
		return mData;
	}
	
	public String getString(String name, String defaultValue) {
		return mData.optString(name, defaultValue);
	}
	
	public String getSource() {
		return mSource;
	}
	
	/**
	 * Changes only this field; the "source" value in mData stays as it was.
	 */
	public void setSource(String source) {
		mSource = source;
	}
	
	public long getVersion() {
		return mVersion;
	}
	
	public void setVersion(long version) {
		mVersion = version;
	}
	
	/**
	 * Creates default JSON data with version 0 and source "default".
	 * @return the default data
	 */
	protected static JSONObject createDefaultData() {
		JSONObject data = new JSONObject();
		try {
			data.put("version", 0L);
			data.put("source", "default");
		} catch (JSONException e) {
			log.error("Error creating default object", e);
		}
		return data;
	}

	/** 
	 * Method used to read a text stream into a JSONObject.
	 * 
	 * @param is : Inputstream that represents the file
	 * @return the parsed JSONObject, or null if parsing fails
	 */
	private static JSONObject readInputStream( InputStream is ) throws IOException {
		// Build the JSONObject
		JSONObject returnJson = null;
		StringBuilder sb = new StringBuilder();
		BufferedReader br = new BufferedReader( new InputStreamReader( is ) );
		try 
		{
			String read = br.readLine();
			while (read != null) {
				// Restoring the line break keeps tokens on adjacent lines from being joined.
				sb.append( read + "\n" );
				read = br.readLine();
			}
		}
		finally 
		{  // Clean up even if exception occurs
			// This also closes the stream the caller passed in.
			br.close();
		}
		// Each line is in sb. 
		String jsonString = sb.toString();
		JSONTokener jsonTok = new JSONTokener( jsonString );
		try 
		{
			Object obj = jsonTok.nextValue();
			// A top-level value that is not an object throws ClassCastException here and yields
			// null. Read errors above propagate to the caller instead.
			returnJson = JSONObject.class.cast( obj );
		}
		catch( Throwable t )
		{
			log.error("Parsing JSON:" + jsonString, t);
		}
		return returnJson;
	}
}
