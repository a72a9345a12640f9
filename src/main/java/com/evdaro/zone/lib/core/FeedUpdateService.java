/*
 * Runs feed updates as an intent service: each start intent may first wipe the content database,
 * then may load built-in XML content, then posts a request built by FeedParser to the configured
 * base URL and parses the XML reply into content. Success records the update time and schedules
 * the next run through AlarmManager from the poll interval, while failure schedules a retry after
 * the retry interval. Results reach registered FeedUpdateListener objects through the handler
 * created in onStartCommand and a static listener set guarded by its own lock. The request, the
 * latest response and, when the content version changes, the content itself are saved as private
 * files with timestamp companions. readLocalFile reads the content file back, or serializes the
 * built-in resource when none exists.
 */
package com.evdaro.zone.lib.core;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.widget.Toast;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.psdg.android.http.HTTPRequestHelper;
import com.evdaro.zone.lib.core.action.RefreshAction;
import com.evdaro.zone.lib.core.data.BrandData;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.ContentDB;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class FeedUpdateService extends IntentService {

	/** Retry interval when the previous update failed.  Default one hour. */
	public static final long DEFAULT_RETRY_INTERVAL = 1 * 60 * 60 * 1000;
	/** Update interval when the previous update succeeded.  Default one day. */
	public static final long DEFAULT_UPDATE_INTERVAL = 24 * 60 * 60 * 1000;
	/**
	 * Private file names written by saveLocalFile; each one also gets a companion file with the
	 * same name plus ".timestamp", and CONTENT_FILENAME is the one readLocalFile reads back.
	 */
	public static final String CONTENT_FILENAME = "FeedUpdateService_content.xml";
	public static final String REQUEST_FILENAME = "FeedUpdateService_request.xml";
	public static final String RECENT_FILENAME = "FeedUpdateService_recent.xml";
	private static Logger log = Logger.getLogger(FeedUpdateService.class);
	/**
	 * Set through setHasInitialLocalContent; when true and the database is not yet marked
	 * initialized, onHandleIntent loads the built-in resource before contacting the server.
	 */
	private static boolean sInitialLocalContent = false;
	/**
	 * True only while a successful update is being reported to listeners on the handler, so a
	 * listener calling showUpdateToast during onFeedUpdate gets one toast.
	 */
	private static boolean sShowUpdateToast = false;
	/**
	 * Listeners shared by all service instances; every access locks on the set itself, and
	 * notification works from a copy so a listener may remove itself while being called, as
	 * RefreshHandler does.
	 */
	private static HashSet<FeedUpdateListener> sUpdateRegistrations = new HashSet<FeedUpdateListener>();
	/**
	 * Source codes passed to performUpdate and to listeners; a failure report carries
	 * UNKNOWN_SOURCE if an exception occurs before either source is chosen.
	 */
	public static final int REMOTE_SERVER = 0;
	public static final int LOCAL_RESOURCE = 1;
	public static final int UNKNOWN_SOURCE = -1;
	
	/**
	 * Created in onStartCommand, which runs on the main thread, so results computed on the worker
	 * thread of onHandleIntent can be posted back for toasts and listener calls.
	 */
	private Handler mHandler = null;
	
	
	public FeedUpdateService() {
		super("FeedUpdateService");
	}
	
	public static void setHasInitialLocalContent(boolean hasLocalContent) {
		sInitialLocalContent = hasLocalContent;
	}
	
	/**
	 * Both start helpers only queue an intent; the work runs later on the service's worker thread,
	 * one intent at a time.
	 */
	public static void startUpdateService(Context context, boolean manualUpdate) {
		Intent service = new Intent(context, FeedUpdateService.class);
		service.putExtra("com.evdaro.extra.MANUAL_UPDATE", manualUpdate);
		context.startService(service);
	}

	/**
	 * After deleting the database, a clear request still goes on to run a full update, because
	 * onHandleIntent does not return after clearing.
	 */
	public static void clearFeedServiceContent(Context context) {
		Intent service = new Intent(context, FeedUpdateService.class);
		service.putExtra("com.evdaro.extra.CLEAR_DB", true);
		context.startService(service);
	}

	/**
	 * Picks the next run from the last successful update plus the brand poll interval. Example: a
	 * last update at 0 with a one day interval gives next_run 86,400,000; if now is already past
	 * that, the run is set two minutes from now, otherwise an initial call runs two seconds from
	 * now and other calls are moved by Util.findOffHoursTime.
	 */
	public static void scheduleUpdate(Context context, boolean initial) {
		Prefs prefs = new Prefs(context);
		long ms_interval = BrandData.instance().getPollInterval(DEFAULT_UPDATE_INTERVAL);
		// Caps the interval at 604,800,000 ms (seven days); the product fits in an int.
		if (ms_interval > 7 * 24 * 60 * 60 * 1000) {
			ms_interval = 7 * 24 * 60 * 60 * 1000;
		}
		long last_update_ms = prefs.getLastUpdate();
		long next_run = last_update_ms + ms_interval;
		long now = System.currentTimeMillis();
		if (next_run < now) {
			log.info(context.getPackageName()+" scheduling update immediately since next_run ("+
					next_run+") < now ("+now+")");
			next_run = now + 2*60*1000;
		} else {			
			if (initial) {
				next_run = now + 2*1000;
			} else {
				next_run = Util.findOffHoursTime(context, next_run);
			}
		}
		scheduleUpdate(context, next_run);
		log.info(context.getPackageName()+" schedule feed update: interval="+ms_interval+", now="+now+", last_update_ms="+last_update_ms+", next_run="+next_run);
	}
	
	/**
	 * Replaces any pending alarm: the PendingIntent matches earlier ones built from the same
	 * extra-free intent, so cancel drops the prior schedule, and a disabled app ends with no
	 * alarm. The alarm intent carries no extras, so alarm-driven runs count as automatic, not
	 * manual, and RTC does not wake a sleeping device.
	 */
	public static void scheduleUpdate(Context context, long next_run) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(context, FeedUpdateService.class);
		PendingIntent pending = PendingIntent.getService(context, 0, intent, 0);
		alarmManager.cancel(pending);
		if (ZoneApplication.isEnabled(true)) {
			log.info(context.getPackageName()+" schedule next_run="+next_run+" "+pending.toString());
			alarmManager.set(AlarmManager.RTC, next_run, pending);
			Prefs prefs = new Prefs(context);
			prefs.setNextScheduledUpdate(next_run);
		} else {
			log.info(context.getPackageName()+" is disabled.  Update not scheduled.");
		}
	}
	
    public static void addUpdateListener(FeedUpdateListener listen) {
    	synchronized (sUpdateRegistrations) {
    		sUpdateRegistrations.add(listen);
    	}
    }
    
    public static void removeUpdateListener(FeedUpdateListener listen) {
    	synchronized (sUpdateRegistrations) {
    		sUpdateRegistrations.remove(listen);
    	}
    }
	
	/**
	 * Cached once resolved; the platform default charset is used only if UTF-8 cannot be loaded.
	 */
	static private Charset sCharset;
	
	private static Charset getCharset() {
		Charset result = null;
		if (sCharset == null) {
			try {
				result = Charset.forName("UTF-8");
				sCharset = result;
			} catch (Throwable t) {
				log.error("Cannot load UTF-8 charset", t);
				if (sCharset == null) {
					sCharset = Charset.defaultCharset();
				}
				result = sCharset;
			}
		} else {
			result = sCharset;
		}
		return result;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The handler exists before super queues the intent, so onHandleIntent finds it when the
		// work runs.
		if (mHandler == null) {
			mHandler = new Handler(); 
		}		
		return super.onStartCommand(intent, flags, startId);
	}
		
	/**
	 * Any non-empty message counts as failure, because performUpdate returns null on success.
	 */
	private boolean isContentError(String errMsg) {
		return Util.isNonEmptyString(errMsg);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Don't do anything if the application is disabled
		if (!ZoneApplication.isEnabled(true)) {
			log.info(getPackageName()+" is disabled.  Update will not run.");
			return;
		}

		final boolean manual = intent.getBooleanExtra("com.evdaro.extra.MANUAL_UPDATE", false);
		
		final Prefs prefs = new Prefs(this);
		final boolean clearDb = intent.getBooleanExtra("com.evdaro.extra.CLEAR_DB", false);
		if (clearDb) {
			// Marking the database uninitialized first lets this same run reload built-in content
			// when sInitialLocalContent is set.
			prefs.setDbInit(false);
			ContentDB db = null;
			try {
				db = new ContentDB(this);
				db.cleanContent();
				// Delete database file
				File dbFile = new File(db.getReadableDatabase().getPath());
				if (db != null) {
					db.close();
				}
				dbFile.delete();
			} catch (Throwable t) {
				log.error("Cleaning content", t);
			}
		}
		
		int source = UNKNOWN_SOURCE;
		try {
			String updateError = null;
			// Built-in content is loaded only for a database not yet initialized; its error is
			// logged but does not stop the remote update.
			if (!prefs.isDbInitialized() && sInitialLocalContent) {
				source = LOCAL_RESOURCE;
				updateError = performUpdate(source);
				if (isContentError(updateError)) {
    			    log.error("Content update error from built-in: "+updateError);
				}
			}
			// The remote update follows in every run that gets this far, and only its result
			// decides between retry and normal scheduling and what listeners hear.
			source = REMOTE_SERVER;
			updateError = performUpdate(source);
			if (isContentError(updateError)) {
				// Retry example: with the one hour default, a failure at time t schedules the next
				// run at t + 3,600,000 ms, bypassing the poll interval cap and off-hours
				// placement.
				long ms_interval = prefs.getRetryInterval(DEFAULT_RETRY_INTERVAL);
				long next_run = System.currentTimeMillis() + ms_interval;
			    log.error("Content update error, retrying in "+ms_interval+" ms at "+next_run+": "+updateError);
				scheduleUpdate(getApplicationContext(), next_run);
			} else {
				// Success marks the database initialized and records the time from which
				// scheduleUpdate(Context, boolean) measures the next poll.
				prefs.setDbInit(true);
				prefs.setLastUpdate(System.currentTimeMillis());
				scheduleUpdate(getApplicationContext(), false);
			}
			final String errMsgToReport = updateError;
			final int sourceToReport = source;
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Context ctx = FeedUpdateService.this;
						// The toast appears only for manual runs; listeners get the generic
						// message, with the raw error appended when prefs allow.
						if (Util.isNonEmptyString(errMsgToReport)) {
							String errMsg = ctx.getString(R.string.content_update_error);
							if (manual) {
								// Show error message if manual update
								Toast.makeText(ctx, errMsg, Toast.LENGTH_SHORT).show();
							}
							// Show detailed error if enabled in prefs
							if (prefs.showErrorDetails()) {
								errMsg += errMsgToReport;
							}
							// Notify listeners of the error
							notifyUpdateFailed(manual, sourceToReport, errMsg);
						} else {
							sShowUpdateToast = true;
							// Listeners are called from a copy made under the lock, and each call
							// is guarded, so one listener throwing does not stop the rest.
							LinkedList<FeedUpdateListener> registrations = new LinkedList<FeedUpdateListener>();
							synchronized (sUpdateRegistrations) {
								for (FeedUpdateListener reg : sUpdateRegistrations) {
									registrations.add(reg);
								}
							}
							for (FeedUpdateListener listen : registrations) {
								try {
									listen.onFeedUpdate(manual, sourceToReport);
								} catch (Exception ex) {
									log.error("Error notifying of feed update", ex);
								}
							}
							sShowUpdateToast = false;    			
						}
					}
				});
			} else {
				// Without a handler, the failure is reported directly on the worker thread.
				String errMsg = "Update Service Handler is null";
				notifyUpdateFailed(manual, source, errMsg);
				log.error(errMsg);
			}
		} catch (Exception ex) {
			String errMsg = "Caught exception in FeedUpdateService";
			notifyUpdateFailed(manual, source, errMsg);
			log.error(errMsg, ex);
		}
	}

	/**
	 * Reports a failure to every listener registered at call time, on the calling thread: the main
	 * thread when posted through mHandler, the worker thread from the fallback paths in
	 * onHandleIntent.
	 */
	private void notifyUpdateFailed(final boolean manual, final int source, final String errMsg) {
		LinkedList<FeedUpdateListener> registrations = new LinkedList<FeedUpdateListener>();
		synchronized (sUpdateRegistrations) {
			for (FeedUpdateListener reg : sUpdateRegistrations) {
				registrations.add(reg);
			}
		}
		for (FeedUpdateListener listen : registrations) {
			try {
				listen.onFeedUpdateError(manual, source, errMsg);
			} catch (Exception ex) {
				log.error("Error notifying of feed update", ex);
			}
		}			
	}
	
	/**
	 * Loads content from the given source.  Returns an error message, or null on success.
	 */
	protected String performUpdate(int source) {
		log.warn("UpdateService.performUpdate(): start running");

		// Any exception from either loader becomes "Exception: " plus its toString, so the caller
		// sees a non-empty string.
		String result = null;
	    try {
    		Prefs prefs = new Prefs(this);
		    switch(source) {
		    case REMOTE_SERVER:
	        	String baseUrl = prefs.getBaseUrl();
				// The test flag adds a query parameter; the http option swaps every "https:" in
				// the URL for "http:".
				if (prefs.isTestContent()) {
		            baseUrl = Util.appendToUrl(baseUrl, "test=true");
				}
				if (prefs.useHttpForFeed()) {
		            baseUrl = baseUrl.replace("https:", "http:");
				}
					downloadContent(baseUrl);
				break;
		    case LOCAL_RESOURCE:
				loadLocalContent(R.xml.builtin_data);
				break;
		    // An unknown source is logged, but result stays null, which callers treat as success.
		    default: log.error("Invalid source for performUpdate("+source+")");
		    }
		} catch (Exception ex) {
			log.error("FeedUpdateService.performUpdate(): Error performing update...", ex);

			StringBuilder error = new StringBuilder("Exception: ");
			if (ex != null) {
				error.append(ex.toString());
			} else {
				error.append(ex);
			}
			
			result = error.toString();
		} finally {
				log.debug("FeedUpdateService finished update");
		}
		return result;
	}
	
	/**
	 * The resource is read twice: once as a string for the debug log, and once as a compiled XML
	 * parser that FeedParser consumes.
	 */
	protected void loadLocalContent(int configResource) throws Exception {
		String localXML = getResources().getString(configResource);
		log.debug("Local XML content: " + localXML);

		log.debug("MCC: " + getResources().getConfiguration().mcc + ", MNC: " + getResources().getConfiguration().mnc);
		
		XmlPullParser parser = getResources().getXml(configResource);
		
    	FeedParser zoneParser = new FeedParser(this);
		zoneParser.parse(parser);
	}

	/** All exceptions are thrown, and converted into a string to return by performUpdate(). */
	protected void downloadContent(String baseUrl) throws Exception {
    	// The same parser builds the request and parses the reply; updateFinished runs in the
    	// outer finally whether the exchange succeeds or throws.
    	FeedParser zoneParser = new FeedParser(this);
		try {
			String zoneData = zoneParser.createXmlRequest();
			String xmlResults = null;
			byte[] data = zoneData.getBytes(getCharset());
			
			// Save request to local file
			saveLocalFile(getApplicationContext(), REQUEST_FILENAME, data);
			
			// Version before this update, compared after parsing to decide whether the content
			// file is rewritten.
			String version0 = null;
			Content content0 = CoreZone.getContent();
			if (content0 != null) {
				version0 = content0.getVersion();
			}
			HttpURLConnection conn = null;
			try {
				log.debug("Update Service Request: " + baseUrl);
				log.debug("Update Service Request: " + zoneData);
				
		    	conn = HTTPRequestHelper.preparePostRequest(baseUrl);
		    	
		        HTTPRequestHelper.writePostData(conn, data);
		        int rc = conn.getResponseCode();
		        // Only HTTP 200 yields a body, decoded as UTF-8; any other code throws, and
		        // disconnect runs in the finally either way.
		        if (rc == HttpURLConnection.HTTP_OK) {
			        byte[] result = HTTPRequestHelper.readResult(conn);
		        	String strResult = new String(result, "UTF-8");
					xmlResults = strResult;
		        } else {
		        	throw new Exception("HTTP protocol error: "+rc);
		        }
			} finally {
		        if (conn != null) {
		        	conn.disconnect();
		        }
			}

			log.debug("Update Service Request: " + baseUrl);
			log.debug("Update Service Response: " + xmlResults);
			
			if (xmlResults == null) {
				log.error("FeedUpdateService: xml results are null");
				throw new Exception("Null result");
			} else if (xmlResults.startsWith("HTTP protocol error: ")) {
				throw new Exception(xmlResults);
			} else {
				// xmlRequestAccepted is called once a usable reply exists, before parsing it.
				zoneParser.xmlRequestAccepted();
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(false);
				XmlPullParser xpp = factory.newPullParser();
				StringReader stringReader = new StringReader(xmlResults);
				xpp.setInput(stringReader);

				zoneParser.parse(xpp);
				
				// Save response to local file
				saveLocalFile(getApplicationContext(), RECENT_FILENAME, xmlResults);
				
				Content content = CoreZone.getContent();
				if (content != null) {
					String version = content.getVersion();
					if (version0 == null || !version0.equals(version)) {
						// Update content file if version changed
						saveLocalFile(getApplicationContext(), CONTENT_FILENAME, xmlResults);
					}
				}
			}
	    } finally {
			zoneParser.updateFinished();
		}
	}

	public static void saveLocalFile(Context context, String name, String value) {
		saveLocalFile(context, name, value.getBytes(getCharset()));
	}
	
	/**
	 * Replaces the private file's contents, then writes name.timestamp with a readable date on the
	 * first line and epoch milliseconds on the second. Failures are rethrown unchecked.
	 */
	public static void saveLocalFile(Context context, String name, byte[] value) {
		try {
			long now = System.currentTimeMillis();
			FileOutputStream stream = context.openFileOutput(name, Context.MODE_PRIVATE);
			stream.write(value);
			stream.close();
			PrintStream ps = new PrintStream(context.openFileOutput(name + ".timestamp", Context.MODE_PRIVATE));
			ps.println(new Date(now).toString());
			ps.println(now);
			ps.close();
		} catch (Exception ex) {
			log.warn("Error saving file version of downloaded content.", ex);
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Returns the saved content file, or the built-in resource rebuilt as XML text if the file was
	 * never written. Bytes are read in 1024-byte chunks and decoded with the platform default
	 * charset.
	 */
	public static String readLocalFile(Context context) {
		String result;
		try {
			StringBuilder contentBuf = new StringBuilder();
			FileInputStream fi = context.openFileInput(CONTENT_FILENAME);
		    BufferedInputStream buf = new BufferedInputStream(fi);
			byte[] buffer = new byte[1024];
			while (true) {
				int count = buf.read(buffer);
				if (count == -1) {
					break;
				}
				String s = new String(buffer, 0, count);
				contentBuf.append(s);
			}
			fi.close();
			result = contentBuf.toString();
		} catch (FileNotFoundException fnfe) {
			try {
				result = readXmlResource(context, R.xml.builtin_data);
			} catch (Exception ex) {
				log.warn("Error reading built-in content.", ex);
				throw new RuntimeException(ex);
			}
		} catch (Exception ex) {
			log.warn("Error reading file version of downloaded content.", ex);
			throw new RuntimeException(ex);
		}
        return result;
    }

	/**
	 * Rebuilds XML text from a compiled resource by copying start tags with their attributes, end
	 * tags and text events into a serializer; the parser is closed in finally.
	 */
	private static String readXmlResource(Context context, int resId) throws Exception {
		XmlResourceParser parser = context.getResources().getXml(resId);
		try {
			StringWriter writer = new StringWriter();
			XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", null);
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					serializer.startTag(parser.getNamespace(), parser.getName());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						serializer.attribute(parser.getAttributeNamespace(i), parser.getAttributeName(i), parser.getAttributeValue(i));
					}
				} else if (event == XmlPullParser.END_TAG) {
					serializer.endTag(parser.getNamespace(), parser.getName());
				} else if (event == XmlPullParser.TEXT) {
					serializer.text(parser.getText());
				}
				event = parser.next();
			}
			serializer.endDocument();
			return writer.toString();
		} finally {
			parser.close();
		}
	}
    
    /**
     * Shows the toast only when called during a success report, and clears the flag so at most one
     * toast appears per report.
     */
    public static void showUpdateToast(Context context) {
    	if (sShowUpdateToast) {
    		sShowUpdateToast = false;
    		Toast.makeText(context, context.getString(R.string.content_updated), Toast.LENGTH_SHORT).show();
    	}
    }

    public static void showErrorDialog(Context context, String errMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.content_update_error_title))
			.setMessage(errMsg)
	        .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            }
	        });
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    public static class RefreshHandler implements RefreshAction.Handler {
        public String getName() {
        	return "FeedUpdateService";
        }
        /**
         * Starts a manual update. With a callback, a one-shot listener runs it after the first
         * success or failure report and then unregisters itself, which is allowed because
         * listeners are called from a copy.
         */
        public void refresh(final Context context, final Runnable callback) {
        	if (callback != null) {
		        FeedUpdateListener l = new FeedUpdateListener() {
					public boolean onFeedUpdateError(final boolean manual, final int source, final String errorMsg) {
						callback.run();
						removeUpdateListener(this);
						return false;
					}
					public void onFeedUpdate(boolean manual, int source) {
						callback.run();
						removeUpdateListener(this);
					}
		        };
		        FeedUpdateService.addUpdateListener(l);
        	}
			FeedUpdateService.startUpdateService(context, true);
        }
    }
}
