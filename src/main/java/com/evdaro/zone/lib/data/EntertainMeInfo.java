/*
 * Holds one combined TV and music widget entry, fixed at construction and read back through
 * getters, with no setters.
 */
package com.evdaro.zone.lib.data;

public class EntertainMeInfo {
	private String tvUri;
	private String tvSrc;
	private String musicUri;
	private String musicSrc;
	private String musicArtist;
	
	
    /**
     * The artist comes third, ahead of the music uri and src, which differs from the field order.
     */
    public EntertainMeInfo (String tUri, String tSrc, String artist, String mUri, String mSrc) {  
    	 tvSrc = tSrc;
    	 tvUri = tUri;
    	 musicSrc = mSrc;
    	 musicUri = mUri;
    	 musicArtist = artist;
    	 }
    
    public String getEntTVUri(){
    	return tvUri;
    }
    
    public String getEntTVSrc(){
    	return  tvSrc;
    }
    
    public String getEntMusicUri(){
    	return musicUri;
    }
    
    public String getEntMusicSrc(){
    	return  musicSrc;
    }
 
    public String getEntMusicArtist(){
    	return musicArtist;
    }

}
