/*
 * Parses a JSON feed into one list of featured episodes and three lists of side buttons, keeps
 * them in static collections, and saves the last entry of each group to private shared preferences
 * so that showPrevious can rebuild the lists without the feed. loadFromUrl fetches the JSON
 * through DeepLinkConstants.loadJson, runs the constructor and keeps the result as the shared
 * instance. The getters hand back the live static lists, so every instance and caller sees the
 * same contents. The constructor and showPrevious both call clearInstance first, so each load
 * replaces what was held before instead of adding to it.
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

public class TVWidgetData {
    private static Logger log = Logger.getLogger(TVWidgetData.class);

    private static final String FIELD_SIDE_BUTTON1 = "sidebutton1";

    private static final String FIELD_SIDE_BUTTON2 = "sidebutton2";

    private static final String FIELD_SIDE_BUTTON3 = "sidebutton3";

    private static final String FIELD_FEATURED_EPISODE = "episode";

    private static final String TV_WIDGET_SHARED = "tv_widget";

    /**
     * Episode lookup keyed by episode title. A repeated title replaces the earlier map entry,
     * while tTVOrder keeps both objects in feed order.
     */
    private static HashMap<String, TVWidgetInfo> tTVInfo = new HashMap<String, TVWidgetInfo>();

    private static ArrayList<TVWidgetInfo> tTVOrder = new ArrayList<TVWidgetInfo>();

    /**
     * Each sidebar map is keyed by the button's uri and pairs with the order list below it.
     * Duplicates follow the same rule as episodes.
     */
    private static HashMap<String, SidebarInfo> tSidebarOneInfo = new HashMap<String, SidebarInfo>();

    private static ArrayList<SidebarInfo> tSideBarOneOrder = new ArrayList<SidebarInfo>();

    private static HashMap<String, SidebarInfo> tSidebarTwoInfo = new HashMap<String, SidebarInfo>();

    private static ArrayList<SidebarInfo> tSideBarTwoOrder = new ArrayList<SidebarInfo>();

    private static HashMap<String, SidebarInfo> tSidebarThreeInfo = new HashMap<String, SidebarInfo>();

    private static ArrayList<SidebarInfo> tSideBarThreeOrder = new ArrayList<SidebarInfo>();

    /**
     * Stays null until loadFromUrl builds a TVWidgetData, and a failed load leaves the previous
     * value in place.
     */
    private static TVWidgetData mTVinstance = null;

    /**
     * Returns the shared static list itself, so changes made by a caller or by a later load show
     * up in it.
     */
    public ArrayList<TVWidgetInfo> getTVWidgetInfo() {
        return tTVOrder;
    }

    public ArrayList<SidebarInfo> getSidebarOne() {
        return tSideBarOneOrder;
    }

    public ArrayList<SidebarInfo> getSidebarTwo() {
        return tSideBarTwoOrder;
    }

    public ArrayList<SidebarInfo> getSidebarThree() {
        return tSideBarThreeOrder;
    }

    /**
     * When data is null, nothing is cleared or parsed and the commit writes an empty edit. A
     * missing episodetitle, uri or src key in any item throws JSONException out of the
     * constructor.
     */
    protected TVWidgetData(Context context, JSONObject data) throws JSONException {
        SharedPreferences tvData = context.getSharedPreferences(TV_WIDGET_SHARED,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor turnon = tvData.edit();

        if (data != null) {
            JSONObject json = data;
            clearInstance();
            // A missing section is skipped, so its lists stay empty after the clear above.
            if (json.has(FIELD_FEATURED_EPISODE)) {
                JSONArray episodeSetings = json.getJSONArray(FIELD_FEATURED_EPISODE);
                int count = episodeSetings.length();
                for (int i = 0; i < count; i++) {
                    JSONObject item = episodeSetings.getJSONObject(i);
                    TVWidgetInfo mi = new TVWidgetInfo(item.getString("episodetitle"), item
                            .getString("uri"), item.getString("src"));
                    tTVOrder.add(mi);
                    tTVInfo.put(mi.getEpisode(), mi);
                    // The same three keys are overwritten on each pass, so only the last episode
                    // of the array is saved. With items A and B, the preferences end up holding
                    // B's title, uri and src.
                    turnon.putString("title", mi.getEpisode());
                    turnon.putString("uri", mi.getTVUri());
                    turnon.putString("src", mi.getTVSrc());
                }
            }
            // The side button arrays follow the episode pattern, but each builds a SidebarInfo
            // from uri and src only and saves it under keys with the sb1_, sb2_ or sb3_ prefix.
            if (json.has(FIELD_SIDE_BUTTON1)) {
                JSONArray sideButtonSettings = json.getJSONArray(FIELD_SIDE_BUTTON1);
                int count = sideButtonSettings.length();
                for (int i = 0; i < count; i++) {
                    JSONObject item = sideButtonSettings.getJSONObject(i);

                    SidebarInfo ms = new SidebarInfo(item.getString("uri"), item.getString("src"));
                    tSideBarOneOrder.add(ms);
                    tSidebarOneInfo.put(ms.getSidebarUri(), ms);
                    turnon.putString("sb1_uri", ms.getSidebarUri());
                    turnon.putString("sb1_src", ms.getSidebarSrc());
                }
            }
            if (json.has(FIELD_SIDE_BUTTON2)) {
                JSONArray sideButtonSettings = json.getJSONArray(FIELD_SIDE_BUTTON2);
                int count = sideButtonSettings.length();
                for (int i = 0; i < count; i++) {
                    JSONObject item = sideButtonSettings.getJSONObject(i);

                    SidebarInfo ms = new SidebarInfo(item.getString("uri"), item.getString("src"));
                    tSideBarTwoOrder.add(ms);
                    tSidebarTwoInfo.put(ms.getSidebarUri(), ms);
                    turnon.putString("sb2_src", ms.getSidebarSrc());
                    turnon.putString("sb2_uri", ms.getSidebarUri());
                }
            }
            if (json.has(FIELD_SIDE_BUTTON3)) {
                JSONArray sideButtonSettings = json.getJSONArray(FIELD_SIDE_BUTTON3);
                int count = sideButtonSettings.length();
                for (int i = 0; i < count; i++) {
                    JSONObject item = sideButtonSettings.getJSONObject(i);

                    SidebarInfo ms = new SidebarInfo(item.getString("uri"), item.getString("src"));
                    tSideBarThreeOrder.add(ms);
                    tSidebarThreeInfo.put(ms.getSidebarUri(), ms);
                    turnon.putString("sb3_src", ms.getSidebarSrc());
                    turnon.putString("sb3_uri", ms.getSidebarUri());
                }
            }

        }
        // commit writes synchronously, and the values saved here are what showPrevious reads back.
        turnon.commit();

    }

    public static TVWidgetData instance() {
        return mTVinstance;
    }

    /**
     * Returns the new instance on success. If the JSON is null or construction throws, the error
     * is logged and the previous instance, possibly null, is returned instead.
     */
    public static TVWidgetData loadFromUrl(Context context, String url) {
        JSONObject jsonData = DeepLinkConstants.loadJson(context, url);
        if (jsonData != null) {
            try {
                TVWidgetData result = new TVWidgetData(context, jsonData);
                // Set only after the constructor finishes, so a parse that throws never becomes
                // the instance.
                mTVinstance = result;
            } catch (Throwable t) {
                log.error("Creating TVWidgetData", t);
            }
        }
        return mTVinstance;
    }

    /**
     * Empties all eight static collections but leaves mTVinstance set.
     */
    protected static void clearInstance() {
        tTVOrder.clear();
        tTVInfo.clear();
        tSidebarOneInfo.clear();
        tSideBarOneOrder.clear();
        tSidebarTwoInfo.clear();
        tSideBarTwoOrder.clear();
        tSideBarThreeOrder.clear();
        tSidebarThreeInfo.clear();
    }

    /**
     * Rebuilds exactly one episode and one button per sidebar from the saved preferences, without
     * touching mTVinstance. Keys that were never saved fall back to the defaults below, so each
     * list holds one entry even before any feed has loaded.
     */
    public static void showPrevious(Context context) {
        SharedPreferences tvData = context.getSharedPreferences(TV_WIDGET_SHARED,
                Context.MODE_PRIVATE);
        String myTitle = tvData.getString("title", "no");
        String myUri = tvData.getString("uri", "no");
        String mySrc = tvData.getString("src", "no");
        String mySb1Uri = tvData.getString("sb1_uri", "zone_ent_tv");
        String mySb1Src = tvData.getString("sb1_src", "no");
        String mySb2Uri = tvData.getString("sb2_uri", "no");
        String mySb2Src = tvData.getString("sb2_src", "no");
        String mySb3Uri = tvData.getString("sb3_uri", "no");
        String mySb3Src = tvData.getString("sb3_src", "no");

        TVWidgetInfo mi = new TVWidgetInfo(myTitle, myUri, mySrc);
        SidebarInfo side1 = new SidebarInfo(mySb1Uri, mySb1Src);
        SidebarInfo side2 = new SidebarInfo(mySb2Uri, mySb2Src);
        SidebarInfo side3 = new SidebarInfo(mySb3Uri, mySb3Src);

        clearInstance();
        tTVOrder.add(mi);
        tTVInfo.put(mi.getEpisode(), mi);
        tSideBarOneOrder.add(side1);
        tSidebarOneInfo.put(side1.getSidebarUri(), side1);
        tSideBarTwoOrder.add(side2);
        tSidebarTwoInfo.put(side2.getSidebarUri(), side2);
        tSideBarThreeOrder.add(side3);
        tSidebarThreeInfo.put(side3.getSidebarUri(), side3);
    }
}
