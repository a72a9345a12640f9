/*
 * Holds one song's title, artist, uri and src, set once in the constructor in that argument order
 * and returned unchanged by the getters.
 */
package com.evdaro.zone.lib.data;

public class MusicWidgetInfo {
	private String mTitle;
	private String mArtist;
	private String mUri;
	private String mSrc;
	
	
    public MusicWidgetInfo (String title, String artist, String uri, String src) {  
    	 mTitle = title;
    	 mArtist = artist;
    	 mUri = uri;
    	 mSrc = src;
    	 }
    
    public String getTitle(){
    	return mTitle;
    }
    
    public String getArtist(){
    	return  mArtist;
    }
    
    public String getUri(){
    	return mUri;
    }
    
    public String getSrc(){
    	return  mSrc;
    }
 
}
