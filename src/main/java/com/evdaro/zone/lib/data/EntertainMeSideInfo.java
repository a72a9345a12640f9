/*
 * Holds the uris of two TV and two music side buttons, set once in the constructor; each getter
 * returns the argument passed in the matching position.
 */
package com.evdaro.zone.lib.data;

public class EntertainMeSideInfo {
	private String tvSb1Uri;
	private String tvSb2Uri;
	private String muSb1Uri;
	private String muSb2Uri;
	
	
    public EntertainMeSideInfo (String tv1uri, String tv2uri, String m1uri, String m2uri) {  
    	 tvSb1Uri = tv1uri;
    	 tvSb2Uri = tv2uri;
    	 muSb1Uri = m1uri;
    	 muSb2Uri = m2uri;
    	 }
    
    public String getTVSb1Uri(){
    	return tvSb1Uri;
    }
    
    public String getTVSb2Uri(){
    	return  tvSb2Uri;
    }
    
    public String getMUSb1Uri(){
    	return muSb1Uri;
    }
    
    public String getMUSb2Uri(){
    	return  muSb2Uri;
    }
 
}
