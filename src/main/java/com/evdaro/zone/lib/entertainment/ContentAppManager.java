/*
 * Keeps a fixed catalogue of content apps, built once when the class loads, and answers lookups on
 * it by scheme name. Each AppInfo pairs display text and a drawable id with a scheme string.
 * Callers reach the manager through getInstance, but the list itself is static and shared by every
 * caller. Lookups return entries in registration order, so that order also decides display order.
 */
package com.evdaro.zone.lib.entertainment;

import com.evdaro.zone.sprint.dev.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ContentAppManager {
    private static ContentAppManager mInstance = null;
	/**
	 * Filled in the static block and not changed afterwards; its order is the order every lookup
	 * and getAppInfoNames follow.
	 */
	private static List<AppInfo> mApps = null;
	
	static{
		mApps = new ArrayList<AppInfo>();
		//name, text line1, text line2, image id, scheme name
		AppInfo app = new AppInfo("Sprint Music Plus", "Sprint Music Plus", "", R.drawable.ic_musicplus, "sprint-music");
		mApps.add(app);
		app = new AppInfo("Slacker", "Slacker", "", R.drawable.slacker, "slacker");
		mApps.add(app);
		app = new AppInfo("Rhapsody", "Rhapsody", "", R.drawable.rhapsody, "rhapsody");
		mApps.add(app);
		app = new AppInfo("Rumpus", "Rumpus", "", R.drawable.rumpus, "rumpus");
		mApps.add(app);
		app = new AppInfo("Spotify", "Spotify", "", R.drawable.spotify, "spotify");
		mApps.add(app);
		app = new AppInfo("YouTube", "YouTube", "", R.drawable.youtube, "vnd.youtube");
		mApps.add(app);
		app = new AppInfo("Pandora", "Pandora", "", R.drawable.pandora, "pandora");
		mApps.add(app);
	}
	
	/**
	 * Lazily creates the single manager on first call; the app list does not depend on it, since
	 * the list is static.
	 */
	public static ContentAppManager getInstance() {
		if (mInstance == null) {
			mInstance = new ContentAppManager();
		}
		return mInstance;
	}
	
	/**
	 * Get all app info that have scheme name contains in the schema names
	 */
	public List<AppInfo> getAppInfosFilterBySchemaNames(Set<String> schemeNames) {
		// The result keeps catalogue order rather than set order, and is empty when no scheme
		// matches; a null set throws NullPointerException.
		List<AppInfo> infos = new ArrayList<AppInfo>();
		for(AppInfo info: mApps) {
			if(schemeNames.contains(info.getSchemeName()))
				infos.add(info);
		}
		return infos;
	}
    
    public CharSequence[] getAppInfoNames() {
        // Array index matches catalogue position, so index 0 holds the first registered app's
        // line-one text.
        CharSequence[] chars = new CharSequence[mApps.size()];
        int index = 0;
        for(AppInfo info: mApps) {
            chars[index] = info.getDisplayedTextLine1();
            index++;
        }
        return chars;
        
    }
    
    public AppInfo getAppInfo(String schemeName) {
        for(AppInfo info: mApps) {
            // Returns the first match; a null or unknown scheme matches nothing and yields null.
            if(info.getSchemeName().equals(schemeName))
                return info;
        }
        return null;
    }

	/**
	 * Immutable record whose fields are all set once in the constructor.
	 */
	public static class AppInfo {
		private String mName;
		private String mDisplayedTextLine1;
		private String mDisplayedTextLine2;
		private int mImageId;
		private String mSchemeName;
		
		public AppInfo(String name, String displayedTextLine1, String displayedTextLine2, int imageId, String schemeName) {
			mName = name;
			mDisplayedTextLine1 = displayedTextLine1;
			mDisplayedTextLine2 = displayedTextLine2;
			mImageId = imageId;
			mSchemeName = schemeName;
		}
		
		public String getName() {
			return mName;
		}
		
		public String getDisplayedTextLine1(){
			return mDisplayedTextLine1;
		}
		
		public String getDisplayedTextLine2(){
			return mDisplayedTextLine2;
		}
		
		public int getImageId() {
			return mImageId;
		}
		
		public String  getSchemeName() {
			return mSchemeName;
		}
	}

}
