/*
 * Holds one side button's uri and src; the constructor takes the uri first, although the fields
 * are declared src first.
 */
package com.evdaro.zone.lib.data;

public class SidebarInfo {
	private String sidebarSrc;
	private String sidebarUri;
	
	
    public SidebarInfo (String uri, String src) {  
    	 sidebarSrc = src;
    	 sidebarUri = uri;  	 
    	 }
    
    public String getSidebarUri(){
    	return sidebarUri;
    }
    
    public String getSidebarSrc(){
    	return  sidebarSrc;
    }
}
