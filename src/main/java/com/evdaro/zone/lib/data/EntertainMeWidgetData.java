/*
 * Parses a widget JSON document, fetched by loadFromUrl, into one EntertainMeInfo and one
 * EntertainMeSideInfo, and mirrors the parsed strings into the "ent_me_widget" preferences. The
 * "type" field picks the TV branch or the music branch. Parsed values land in static fields that
 * outlive each load, so a TV load keeps the music values from an earlier music load, and the
 * reverse. Results live in static lists and maps shared by every instance. showPrevious rebuilds
 * the same lists from preferences without downloading.
 */
package com.evdaro.zone.lib.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdaro.zone.lib.entertainment.DeepLinkConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntertainMeWidgetData {
private static Logger log = Logger.getLogger(EntertainMeWidgetData.class);
	
	private static final String WIDGET_TYPE = "type";
	private static final String TV_WIDGET_TYPE = "tvwidget";
	private static final String FIELD_TV_EPISODE = "episode";
	private static final String FIELD_SIDE_BUTTON_1 = "sidebutton1";
	private static final String FIELD_SIDE_BUTTON_2 = "sidebutton2";
	
	/** Tv Episode info */
	private static HashMap<String, EntertainMeInfo> entMeInfo = new HashMap<String, EntertainMeInfo>();
	private static ArrayList<EntertainMeInfo> entMeOrder = new ArrayList<EntertainMeInfo>();
	
	/** Tv Sidebar Button info */
	private static HashMap<String, EntertainMeSideInfo> entMeSideInfo = new HashMap<String, EntertainMeSideInfo>();
	private static ArrayList<EntertainMeSideInfo> entMeSideOrder = new ArrayList<EntertainMeSideInfo>();
	
	
	/*** Shared Preferences */
	private static final String ENT_WIDGET_SHARED = "ent_me_widget";
	
	/*** Contains episode information */
	private static String sTvUri;
	/**
	 * Like every parsed static string here, this is not reset by clearInstance: a field absent
	 * from a load keeps the value of the last load that had it, or null if none did.
	 */
	private static String sTvSrc;
	
	/*** Sidebar Button Information */
	private static String tvs1uri;
	private static String tvs2uri;
	private static String mus1uri;
	private static String mus2uri;
	
	/** Music Widget Variables **/
	private static final String MUSIC_WIDGET_TYPE = "musicwidget";
	private static final String FIELD_FREE_MUSIC = "window";
	private static String sMusicUri;
	private static String sMusicSrc;
	private static String sMusicArtist;
	
	
	/***
	* Returns Tv Episode Information.
	*/
	public ArrayList<EntertainMeInfo> getEZWidgetInfo() {
		// Returns the shared static list itself, so a caller holding it sees later loads replace
		// its contents.
		return entMeOrder;
	}
	
	/***
	* Returns the side buttons for Tv with uri and icon source.
	*/
	public ArrayList<EntertainMeSideInfo> getEZSideWidgetInfo() {
		return entMeSideOrder;
	}

	
	/**
	 * Assigned only in loadFromUrl after a constructor call finishes without throwing; it stays
	 * null until then.
	 */
	private static EntertainMeWidgetData entMeinstance = null;

	/**
	 * @param context
	 *            The calling context used to store the widget data in shared preferences.
	 */
	protected EntertainMeWidgetData(Context context, JSONObject data)
			throws JSONException {
		// With null data nothing is cleared or written, and the lists keep their previous
		// contents.
		if (data != null) {	
			JSONObject json = data;
			// Clearing comes before the type lookup, so a JSONException thrown later (a missing
			// "type", "uri" or "src") leaves the lists empty, and the pending preference edits are
			// never committed.
			clearInstance();
			
			/** Shared Preferences */
			SharedPreferences entMeWidgetPrefs = context.getSharedPreferences(
					ENT_WIDGET_SHARED, Context.MODE_PRIVATE);
			SharedPreferences.Editor widgetEdit = entMeWidgetPrefs.edit();

			/*** TV Part one, grab variables for episode info */
				if (json.get(WIDGET_TYPE).equals(TV_WIDGET_TYPE)) {
					// Each element overwrites sTvUri and sTvSrc, so only the last array element is kept;
					// an empty array keeps the values from the previous load.
					if (json.has(FIELD_TV_EPISODE)) {
						JSONArray episodeSetings = json.getJSONArray(FIELD_TV_EPISODE);
						for (int i = 0, count = episodeSetings.length(); i < count; i++) {
							JSONObject item = episodeSetings
									.getJSONObject(i);
							sTvUri = item.getString("uri");
							sTvSrc = item.getString("src");
							
							widgetEdit.putString("ent_tv_uri", sTvUri);
							widgetEdit.putString("ent_tv_src", sTvSrc);
						}
					}

					/*** Sidebutton*/
					if (json.has(FIELD_SIDE_BUTTON_1)) {
						// Only the last element's uri reaches tvs1uri and the ent_tv_sb1 key; the
						// other side-button arrays follow the same rule.
						JSONArray episodeSetings = json.getJSONArray(FIELD_SIDE_BUTTON_1);
						for (int i = 0, count = episodeSetings.length(); i < count; i++) {
							JSONObject item = episodeSetings
									.getJSONObject(i);
							tvs1uri = item.getString("uri");	

							/*** Write to shared */
							widgetEdit.putString("ent_tv_sb1", tvs1uri);
						}
					}
					if (json.has(FIELD_SIDE_BUTTON_2)) {
						JSONArray episodeSetings = json.getJSONArray(FIELD_SIDE_BUTTON_2);
						for (int i = 0, count = episodeSetings.length(); i < count; i++) {
							JSONObject item = episodeSetings
									.getJSONObject(i);
							tvs2uri = item.getString("uri");	

						
							/*** Write to shared */
							widgetEdit.putString("ent_tv_sb2", tvs2uri);
						}
					}
				}
				
				// Checked separately from the TV branch. A "type" matching neither value changes
				// no statics, yet one entry is still added, built from earlier values.
				if (json.get(WIDGET_TYPE).equals(MUSIC_WIDGET_TYPE)) {
					/*** Free Song Window*/
					if (json.has(FIELD_FREE_MUSIC)) {
						JSONArray freeSongSettings = json.getJSONArray(FIELD_FREE_MUSIC);
						for (int i = 0, count = freeSongSettings.length(); i < count; i++) {
							JSONObject free = freeSongSettings.getJSONObject(i);
							sMusicUri = free.getString("uri");
							sMusicSrc = free.getString("src");
							sMusicArtist = free.getString("artist");
						
							widgetEdit.putString("ent_mu_uri", sMusicUri);
							widgetEdit.putString("ent_mu_src", sMusicSrc);
							widgetEdit.putString("ent_mu_artist", sMusicArtist);
						}					
					}		
					
					/*** Sidebar buttons */
					if (json.has(FIELD_SIDE_BUTTON_1)) {
						JSONArray episodeSetings = json.getJSONArray(FIELD_SIDE_BUTTON_1);
						for (int i = 0, count = episodeSetings.length(); i < count; i++) {
							JSONObject item = episodeSetings
									.getJSONObject(i);
							mus1uri = item.getString("uri");	
		
							/*** Write to shared */
							widgetEdit.putString("ent_mu_sb1", mus1uri);
						}
					}
					if (json.has(FIELD_SIDE_BUTTON_2)) {
						JSONArray episodeSetings = json.getJSONArray(FIELD_SIDE_BUTTON_2);
						for (int i = 0, count = episodeSetings.length(); i < count; i++) {
							JSONObject item = episodeSetings
									.getJSONObject(i);
							mus2uri = item.getString("uri");	
		
							/*** Write to shared */
							widgetEdit.putString("ent_mu_sb2", mus2uri);
						}
					}

				}
			
			/*** Store variables in my classes */
			EntertainMeInfo em = new EntertainMeInfo(sTvUri,sTvSrc,sMusicArtist,sMusicUri,sMusicSrc);
			// Both objects mix this load's values with statics from earlier loads: after a TV load
			// followed by a music load, em carries the old TV uri and src plus the new music
			// values.
			EntertainMeSideInfo ems = new EntertainMeSideInfo(tvs1uri,tvs2uri,mus1uri,mus2uri);
			
			/*** Add to arraylist */
			entMeOrder.add(em);		
			// Keyed by the music artist here but by the TV uri in showPrevious; a null artist is
			// accepted as a HashMap key.
			entMeInfo.put(em.getEntMusicArtist(), em);
	
			entMeSideOrder.add(ems);	
			entMeSideInfo.put(ems.getTVSb1Uri(), ems);
		
			// Reached only after every field parsed, so a failed load applies none of its edits;
			// commit writes synchronously and its result is ignored.
			widgetEdit.commit();
		}
		
		
	}

	/**
	 * Returns the last object built by loadFromUrl, or null; showPrevious does not set it.
	 */
	public static EntertainMeWidgetData instance() {
		return entMeinstance;	
	}

	/**
	 * Loads the widget data from the given url and makes it the current instance.
	 * 
	 * @param context
	 *            The calling context.
	 * @return The current instance, or null if none has been loaded.
	 */
	public static EntertainMeWidgetData loadFromUrl(Context context,
			String url) {
		// When loadJson yields null, nothing is parsed and the current instance, possibly null, is
		// returned.
		JSONObject jsonData = DeepLinkConstants.loadJson(context, url);
		if (jsonData != null) {
		
			try {
				EntertainMeWidgetData result = new EntertainMeWidgetData(context, jsonData);
					entMeinstance = result;
			} catch (Throwable t) {
				// Any Throwable is logged and swallowed; entMeinstance keeps the older object even
				// though the shared lists may already be cleared.
				log.error("Creating TVWidgetData", t);
				
			}
		}
		return entMeinstance;
	}
	
	protected static void clearInstance(){
		entMeOrder.clear();
		entMeInfo.clear();
		entMeSideInfo.clear();
		entMeSideOrder.clear();
	}
	

	
	/**
	 * Rebuilds one entry in each list from stored preferences, using "no" for keys never written;
	 * with only a TV load stored, all music fields read "no".
	 */
	public static void showPrevious(Context context){

		
		SharedPreferences entMeWidgetPrefs = context.getSharedPreferences(
				ENT_WIDGET_SHARED, Context.MODE_PRIVATE);	
		String tvUri = entMeWidgetPrefs.getString("ent_tv_uri","no");	
		String tvSrc = entMeWidgetPrefs.getString("ent_tv_src","no");	
		String tvSb1u = entMeWidgetPrefs.getString("ent_tv_sb1","no");	
		String tvSb2u = entMeWidgetPrefs.getString("ent_tv_sb2","no");	
		/*** Music */
		String muUri = entMeWidgetPrefs.getString("ent_mu_uri","no");	
		String muSrc = entMeWidgetPrefs.getString("ent_mu_src","no");	
		String muArtist = entMeWidgetPrefs.getString("ent_mu_artist","no");	
		String muSb1u = entMeWidgetPrefs.getString("ent_mu_sb1","no");	
		String muSb2u = entMeWidgetPrefs.getString("ent_mu_sb2","no");	
	

		
		EntertainMeInfo em = new EntertainMeInfo(tvUri,tvSrc,muArtist,muUri,muSrc);
		EntertainMeSideInfo ems = new EntertainMeSideInfo(tvSb1u,tvSb2u,muSb1u,muSb2u);
		
		// The objects are built first and the lists cleared afterwards, so each list ends up
		// holding just this one entry; entMeinstance is untouched.
		clearInstance();
		/*** Add to arraylist */
		entMeOrder.add(em);		
		entMeInfo.put(em.getEntTVUri(), em);

		entMeSideOrder.add(ems);	
		entMeSideInfo.put(ems.getTVSb1Uri(), ems);
		
	}
}
