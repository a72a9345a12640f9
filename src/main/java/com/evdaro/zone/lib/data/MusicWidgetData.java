/*
 * Parses a music widget JSON document, fetched by loadFromUrl, into one song entry and up to four
 * side-button entries, and saves each parsed value to the "music_widget" preferences. Each of the
 * optional fields "window" and "sidebutton1" to "sidebutton4" that is present adds exactly one
 * object to its own static list and map; an absent field leaves that list empty. The lists and
 * maps are static, so getters on any instance see the latest load. showPrevious refills all five
 * lists from the saved preferences, so the last data can be shown without downloading.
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

public class MusicWidgetData {
	private static Logger log = Logger.getLogger(MusicWidgetData.class);
	
	private static final String FIELD_FREE_SONG = "window";
	private static final String FIELD_SIDE_BUTTON_1 = "sidebutton1";
	private static final String FIELD_SIDE_BUTTON_2 = "sidebutton2";
	private static final String FIELD_SIDE_BUTTON_3 = "sidebutton3";
	private static final String FIELD_SIDE_BUTTON_4 = "sidebutton4";
	public static final String JSON_LOADER_TYPE = "song_of_the_day"; 
	
	/*** Shared Preferences */
	private static final String MUSIC_WIDGET_SHARED = "music_widget";
	
	/*** Contains free song information */
	private static String mSrc;
	/**
	 * These parsed statics outlive clearInstance: when an array is empty, the object built after
	 * its loop reuses values from the last load that had elements, or nulls if none did.
	 */
	private static String mUri;
	private static String mArtist;
	private static String mTitle;
	
	/*** Sidebar Button Information */
	private static String s1Uri;
	private static String s1Src;
	private static String s2Uri;
	private static String s2Src;
	private static String s3Uri;
	private static String s3Src;
	private static String s4Uri;
	private static String s4Src;
	
	/*** Song and sidebutton information */
	private static HashMap<String, MusicWidgetInfo> mMusicInfo = new HashMap<String, MusicWidgetInfo>();
	/**
	 * Holds at most one entry after each load, and exactly one after showPrevious.
	 */
	private static ArrayList<MusicWidgetInfo> mMusicOrder = new ArrayList<MusicWidgetInfo>();
	private static HashMap<String, SidebarInfo> mSidebarOneInfo = new HashMap<String, SidebarInfo>();
	private static ArrayList<SidebarInfo> mSideBarOneOrder = new ArrayList<SidebarInfo>();
	private static HashMap<String, SidebarInfo> mSidebarTwoInfo = new HashMap<String, SidebarInfo>();
	private static ArrayList<SidebarInfo> mSideBarTwoOrder = new ArrayList<SidebarInfo>();
	private static HashMap<String, SidebarInfo> mSidebarThreeInfo = new HashMap<String, SidebarInfo>();
	private static ArrayList<SidebarInfo> mSideBarThreeOrder = new ArrayList<SidebarInfo>();
	private static HashMap<String, SidebarInfo> mSidebarFourInfo = new HashMap<String, SidebarInfo>();
	private static ArrayList<SidebarInfo> mSideBarFourOrder = new ArrayList<SidebarInfo>();

	/***
	* Returns Music Episode Information.
	*/
	public ArrayList<MusicWidgetInfo> getMusicInfo() {
		// Returns the shared list itself, so a later load changes what an earlier caller holds.
		return mMusicOrder;
	}
	
	/***
	* Returns the side buttons for the sidebar Menu
	*/
	public ArrayList<SidebarInfo> getSidebarOne() {
		return mSideBarOneOrder;
	}
	
	public ArrayList<SidebarInfo> getSidebarTwo() {
		return mSideBarTwoOrder;
	}
	
	public ArrayList<SidebarInfo> getSidebarThree() {
		return mSideBarThreeOrder;
	}
	
	public ArrayList<SidebarInfo> getSidebarFour(){
		return mSideBarFourOrder;
	}
	
	/**
	 * Assigned only in loadFromUrl, and only after a constructor call finishes without throwing.
	 */
	private static MusicWidgetData mInstance = null;

	/**
	 * @param context
	 *            The calling context used to store the widget data in shared preferences.
	 */
	protected MusicWidgetData(Context context, JSONObject data)
			throws JSONException {
		// The editor is obtained before the null check, so the commit at the end runs even for
		// null data, with no edits pending.
		SharedPreferences mWidgetPrefs = context.getSharedPreferences(
				MUSIC_WIDGET_SHARED, Context.MODE_PRIVATE);
		SharedPreferences.Editor widgetEdit = mWidgetPrefs.edit();

		if (data != null) {	
			JSONObject json = data;
			// Clearing before parsing means a JSONException partway through leaves earlier fields
			// rebuilt and later ones empty. For example, a "sidebutton2" item without "src" leaves
			// the song and sidebar one filled, leaves lists two to four empty, and writes no
			// preferences.
			clearInstance();
			
				/*** Window */
				if (json.has(FIELD_FREE_SONG)) {
					JSONArray freeSongSettings = json.getJSONArray(FIELD_FREE_SONG);
					// Each element overwrites the four statics, so only the last element builds
					// the entry: a two-element array titled A then B yields one entry titled B.
					for (int i = 0, count = freeSongSettings.length(); i < count; i++) {
						JSONObject free = freeSongSettings.getJSONObject(i);
						mTitle = free.getString("title");
						mArtist = free.getString("artist");
						mUri = free.getString("uri");
						mSrc = free.getString("src");
					}
					/*** Store variables in my classes */
					MusicWidgetInfo mw = new MusicWidgetInfo(mTitle,mArtist,mUri,mSrc);
					
					/*** Add to arraylist */	
					mMusicOrder.add(mw);		
					// Keyed by title; a null title, from an empty array with no earlier load, is
					// accepted as a HashMap key.
					mMusicInfo.put(mw.getTitle(), mw);
					
					/*** Store variables to shared preferences */
					widgetEdit.putString("title", mw.getTitle());
					// Saved under the bare keys title, artist, uri and src, which showPrevious
					// reads back.
					widgetEdit.putString("artist", mw.getArtist());
					widgetEdit.putString("uri", mw.getUri());
					widgetEdit.putString("src", mw.getSrc());
				}

				/*** Sidebutton*/
				if (json.has(FIELD_SIDE_BUTTON_1)) {
					JSONArray episodeSetings = json.getJSONArray(FIELD_SIDE_BUTTON_1);
					for (int i = 0, count = episodeSetings.length(); i < count; i++) {
						JSONObject item = episodeSetings
								.getJSONObject(i);
						// Same last-element-wins rule as the window loop; side buttons two to four
						// work the same way, each keyed by its uri.
						s1Uri = item.getString("uri");	
						s1Src = item.getString("src");
					}
					/*** Store variables in my class */
					SidebarInfo ms = new SidebarInfo(s1Uri,s1Src);
					
					/*** Add to arraylist */	
					mSideBarOneOrder.add(ms);		
					mSidebarOneInfo.put(ms.getSidebarUri(), ms);
					
					/*** Save to preferences */
					widgetEdit.putString("sb1_uri", ms.getSidebarUri());
					widgetEdit.putString("sb1_src", ms.getSidebarSrc());
				}
				if (json.has(FIELD_SIDE_BUTTON_2)) {
					JSONArray episodeSetings = json.getJSONArray(FIELD_SIDE_BUTTON_2);
					for (int i = 0, count = episodeSetings.length(); i < count; i++) {
						JSONObject item = episodeSetings.getJSONObject(i);
						s2Uri = item.getString("uri");	
						s2Src = item.getString("src");
					}
					/*** Store variables in my class */
					SidebarInfo ms = new SidebarInfo(s2Uri,s2Src);
					
					/*** Add to arraylist */	
					mSideBarTwoOrder.add(ms);		
					mSidebarTwoInfo.put(ms.getSidebarUri(), ms);
					
					/*** Save to preferences */
					widgetEdit.putString("sb2_uri", ms.getSidebarUri());
					widgetEdit.putString("sb2_src", ms.getSidebarSrc());
				}

				if (json.has(FIELD_SIDE_BUTTON_3)) {
					JSONArray episodeSetings = json.getJSONArray(FIELD_SIDE_BUTTON_3);
					for (int i = 0, count = episodeSetings.length(); i < count; i++) {
						JSONObject item = episodeSetings
								.getJSONObject(i);
						s3Uri = item.getString("uri");	
						s3Src = item.getString("src");
					}
					/*** Store variables in my class */
					SidebarInfo ms = new SidebarInfo(s3Uri,s3Src);
					
					/*** Add to arraylist */	
					mSideBarThreeOrder.add(ms);		
					mSidebarThreeInfo.put(ms.getSidebarUri(), ms);
					
					/*** Save to preferences */
					widgetEdit.putString("sb3_uri", ms.getSidebarUri());
					widgetEdit.putString("sb3_src", ms.getSidebarSrc());
				}

				if (json.has(FIELD_SIDE_BUTTON_4)) {
					JSONArray episodeSetings = json.getJSONArray(FIELD_SIDE_BUTTON_4);
					for (int i = 0, count = episodeSetings.length(); i < count; i++) {
						JSONObject item = episodeSetings
								.getJSONObject(i);
						s4Uri = item.getString("uri");	
						s4Src = item.getString("src");
					}
					/*** Store variables in my class */
					SidebarInfo ms = new SidebarInfo(s4Uri,s4Src);
					
					/*** Add to arraylist */	
					mSideBarFourOrder.add(ms);		
					mSidebarFourInfo.put(ms.getSidebarUri(), ms);
					
					/*** Save to preferences */
					widgetEdit.putString("sb4_uri", ms.getSidebarUri());
					widgetEdit.putString("sb4_src", ms.getSidebarSrc());
				}	
			
		}
				/*** Save the values above to shared Preferences */
				widgetEdit.commit();		
	}

	/**
	 * Returns the last object built by loadFromUrl, or null; showPrevious leaves it unchanged.
	 */
	public static MusicWidgetData instance() {
		return mInstance;	
	}

	/**
	 * Loads the widget data from the given url and makes it the current instance.
	 * 
	 * @param context
	 *            The calling context.
	 * @return The current instance, or null if none has been loaded.
	 */
	public static MusicWidgetData loadFromUrl(Context context, String url) {
		// When loadJson yields null, nothing is parsed and the previous instance, possibly null,
		// is returned.
		JSONObject jsonData = DeepLinkConstants.loadJson(context, url);
		if (jsonData != null) {
			try {
				MusicWidgetData result = new MusicWidgetData(context, jsonData);
					mInstance = result;
			} catch (Throwable t) {
				// Any Throwable is logged and swallowed; mInstance keeps the older object even
				// though the shared lists may already be partly rebuilt.
				log.error("Creating MusicWidgetData", t);
				
			}
		}
		return mInstance;
	}
	
	/**
	 * Empties all ten shared collections; the parsed static strings keep their values.
	 */
	protected static void clearInstance(){
		mMusicOrder.clear();
		mMusicInfo.clear();
		mSidebarOneInfo.clear();
		mSideBarOneOrder.clear();
		mSidebarTwoInfo.clear();
		mSideBarTwoOrder.clear();
		mSideBarThreeOrder.clear();
		mSidebarThreeInfo.clear();
		mSideBarFourOrder.clear();
		mSidebarFourInfo.clear();
	}
	
	/**
	 * Unlike a load, this always puts exactly one entry in each of the five lists, using defaults
	 * for keys never saved, so a sidebar list that a load left empty gets an entry here.
	 */
	public static void showPrevious(Context context){
		SharedPreferences mWidgetPrefs = context.getSharedPreferences(
				MUSIC_WIDGET_SHARED, Context.MODE_PRIVATE);
		
		
		String myTitle = mWidgetPrefs.getString("title","no");
		String myArtist = mWidgetPrefs.getString("artist","no");
		String myUri = mWidgetPrefs.getString("uri","no");
		String mySrc = mWidgetPrefs.getString("src","no");	
		// The first sidebar uri falls back to "zone_ent_music", while every other key here falls
		// back to "no".
		String mySb1Uri = mWidgetPrefs.getString("sb1_uri","zone_ent_music");
		String mySb1Src = mWidgetPrefs.getString("sb1_src","no");
		String mySb2Uri = mWidgetPrefs.getString("sb2_uri","no");
		String mySb2Src = mWidgetPrefs.getString("sb2_src","no");
		String mySb3Uri = mWidgetPrefs.getString("sb3_uri","no");
		String mySb3Src = mWidgetPrefs.getString("sb3_src","no");
		String mySb4Uri = mWidgetPrefs.getString("sb4_uri","no");
		String mySb4Src = mWidgetPrefs.getString("sb4_src","no");

		// Built before clearInstance, which then empties the lists so each holds only these
		// objects.
		MusicWidgetInfo mw = new MusicWidgetInfo(myTitle,myArtist,myUri,mySrc);
		SidebarInfo side1 = new SidebarInfo(mySb1Uri,mySb1Src);
		SidebarInfo side2 = new SidebarInfo(mySb2Uri,mySb2Src);
		SidebarInfo side3 = new SidebarInfo(mySb3Uri,mySb3Src);
		SidebarInfo side4 = new SidebarInfo(mySb4Uri,mySb4Src);
		
		clearInstance();
		/*** Add to arraylist */
		mMusicOrder.add(mw);		
		mMusicInfo.put(mw.getTitle(), mw);
		
		mSideBarOneOrder.add(side1);
		mSidebarOneInfo.put(side1.getSidebarUri(), side1);
		
		mSideBarTwoOrder.add(side2);
		mSidebarTwoInfo.put(side2.getSidebarUri(), side2);
		

		mSideBarThreeOrder.add(side3);
		mSidebarThreeInfo.put(side3.getSidebarUri(), side3);

		mSideBarFourOrder.add(side4);
		mSidebarFourInfo.put(side4.getSidebarUri(), side4);
		
	}

}
