/*
 * Extends the base Notification with self-care fields: a status, a result, a viewed flag and a
 * datetime string, each with a plain getter and setter. The constructors that take status and
 * result pass -1 as the key to the keyed constructor and then fill the extra fields. The viewed
 * flag starts false unless the constructor that takes it sets it. setViewed overrides the parent's
 * method and stores the flag in this class's own field.
 */
package com.evdaro.zone.lib.selfcare.core;

import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Notification;
import com.evdaro.zone.lib.core.data.Stylesheet;

public class SelfCareNotification extends Notification {
    /**
     * No constructor fills this, so it stays null until setDatetime is called.
     */
    private String mDatetime;
    
    /**
     * Stays false unless the viewed-taking constructor or setViewed changes it.
     */
    private boolean mViewed = false;
        
    private String mStatus;
    
    private String mResult;


    /**
     * Only the base fields are set here, so status, result and datetime stay null and viewed stays
     * false.
     */
    public SelfCareNotification(long key, String id, String title,
            String header, String text, Image image, String action, String uri,
            String extra, long expiration, Stylesheet stylesheet) {
        super(key, id, title, header, text, image, action, uri, extra,
                expiration, stylesheet);
        
 
    }
    
    public SelfCareNotification(String id, String title,
            String header, String text, Image image, String action, String uri,
            String extra, long expiration, Stylesheet stylesheet, String status, 
            String result){
        // Passes -1 as the key, then stores the two self-care fields that the keyed constructor
        // leaves null.
        this(-1, id, title, header, text, image, action, uri, extra, expiration, stylesheet);
        this.mStatus = status;
        this.mResult = result;
    }
    
    public SelfCareNotification(String id, String title,
            String header, String text, Image image, String action, String uri,
            String extra, long expiration, Stylesheet stylesheet, String status, 
            String result, boolean viewed){
        this(-1, id, title, header, text, image, action, uri, extra, expiration, stylesheet);
        this.mStatus = status;
        this.mResult = result;
        // This is the only constructor that sets the viewed flag directly.
        this.mViewed = viewed;
    }
   
    
    public void setResult(String result) {
        this.mResult = result;
    }

    public String getResult() {
        return this.mResult;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getStatus() {
        return this.mStatus;
    }
    
    public String getDatetime(){
    	return this.mDatetime;
    }
    
   public void setDatetime(String datetime){
    	this.mDatetime = datetime;
   }
    
  
    
    /**
     * Gets the viewed flag of the notification
     * @return boolean
     */
  
    public boolean getViewed(){
    	
    	return this.mViewed;
    	
    }

    /**
     * Sets the viewed flag of the notification
     * @param viewed
     */
    @Override
    public void setViewed(boolean viewed){
    	// Stored in this class's field, which is the value getViewed returns.
    	this.mViewed = viewed;
    }


}
