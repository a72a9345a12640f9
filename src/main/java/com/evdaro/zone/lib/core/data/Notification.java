/*
 * Holds one user-facing notification: a numeric key, a string id, title, header, text, image,
 * action, uri, extra data, stylesheet and an expiration value. All of these are set through the
 * constructors and can be changed through plain setters with no checks, so any of them may be
 * null. It satisfies UserViewable by returning these fields directly, and NotificationDelivery
 * wraps an instance to show the same content under another view type. getUserViewableType, getType
 * and getTemplate all return the text "notification", the value ReportItem.createItemClicked
 * compares against to file a click as a notification.
 */
package com.evdaro.zone.lib.core.data;

/**
 * The Class Notification defines a notification to be displayed to the user.
 */
public class Notification extends UserViewable
{
    
    public final static String USER_VIEWABLE_TYPE = "notification";

    /**
     * Sentinel key meaning none has been assigned yet; the constructor that takes no key fills it
     * in.
     */
    public final static long NO_KEY = -1;
    
    private long mKey;
    private String mId;
    private String mTitle;
    private String mHeader;
    private String mText;
    private String mAction;
    private String mUri;
    private String mExtra;
    private Stylesheet mStylesheet;
    private Image mImage;
    /**
     * Kept exactly as given; nothing in this class compares it with the current time, so any
     * expiry handling is left to callers.
     */
    private long mExpiration;
    
    public Notification(long key, String id, String title, String header, String text, 
            Image image, String action, String uri, String extra, long expiration, Stylesheet stylesheet) {
        super();
        mKey = key;
        mId = id;
        mTitle = title;
        mHeader = header;
        mText = text;
        mAction = action;
        mUri = uri;
        mExtra = extra;
        mImage = image;
        mExpiration = expiration;
        mStylesheet = stylesheet;
    }

    public Notification(String id, String title, String header, String text, 
            Image image, String action, String uri, String extra, long expiration, Stylesheet stylesheet) 
    {
        this(NO_KEY, id, title, header, text, image, action, uri, extra, expiration, stylesheet);
    }
    
    /* @see com.evdaro.zone.lib.core.data.UserViewable#getUserViewableType() */
    @Override
    public String getUserViewableType() {
        return USER_VIEWABLE_TYPE;
    }

    /* @see com.evdaro.zone.lib.core.data.UserViewable#getId() */
    @Override
    public String getId() {
        return mId;
    }
    
    public void setId(String id) {
        mId = id;
    }

    /* @see com.evdaro.zone.lib.core.data.UserViewable#getTitle() */
    @Override
    public String getTitle() {
        return mTitle;
    }
    
    public void setTitle(String title) {
        mTitle = title;
    }

    /* @see com.evdaro.zone.lib.core.data.UserViewable#getHeader() */
    @Override
    public String getHeader() {
        return mHeader;
    }
    
    public void setHeader(String header) {
        mHeader = header;
    }

    /* @see com.evdaro.zone.lib.core.data.UserViewable#getText() */
    @Override
    public String getText() {
        return mText;
    }
    
    public void setText(String text) {
        mText = text;
    }

    /* @see com.evdaro.zone.lib.core.data.UserViewable#getAction() */
    @Override
    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        mAction = action;
    }

    /* @see com.evdaro.zone.lib.core.data.UserViewable#getUri() */
    @Override
    public String getUri() {
        return mUri;
    }
    
    public void setUri(String uri) {
        mUri = uri;
    }

    /* @see com.evdaro.zone.lib.core.data.UserViewable#getExtra() */
    @Override
    public String getExtra() {
        return mExtra;
    }
    
    public void setExtra(String extra) {
        mExtra = extra;
    }

    /* @see com.evdaro.zone.lib.core.data.UserViewable#getImage() */
    @Override
    public Image getImage() {
        return mImage;
    }
    
    public void setImage(Image image) {
        mImage = image;
    }

    public long getExpiration() {
        return mExpiration;
    }
    
    public void setExpiration(long expiration) {
        this.mExpiration = expiration;
    }
    
    @Override
    public Stylesheet getStylesheet() {
        return mStylesheet;
    }
    
    public void setStylesheet(Stylesheet stylesheet) {
        this.mStylesheet = stylesheet;
    }

    @Override
    public long getKey() {
        // Returns the key given at construction or by setKey, or NO_KEY (-1) if none was supplied.
        return mKey;
    }
    
    public void setKey(long key) {
        mKey = key;
    }

    @Override
    public String getType() {
        // Matches USER_VIEWABLE_TYPE, so ReportItem.createItemClicked gives a clicked notification
        // TYPE_NOTIFICATION (3); any other value here would make it report TYPE_ITEM (2).
        return "notification";
    }

    @Override
    public String getTemplate() {
        // The same fixed value for every notification, whatever its content.
        return "notification";
    }
}
