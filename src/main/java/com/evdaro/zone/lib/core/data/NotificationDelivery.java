/*
 * Presents an existing Notification under its own view type, "notification_delivered", while
 * reading every other value from that notification on each call, so later setter calls on the
 * notification show through here. Only getUserViewableType differs; getType still forwards and
 * returns "notification", so ReportItem.createItemClicked files a click on a delivery as
 * TYPE_NOTIFICATION too. The viewed flag from UserViewable is separate per object, so marking the
 * delivery viewed leaves the wrapped notification's flag unchanged. The notification's expiration
 * is not exposed through this wrapper.
 */
package com.evdaro.zone.lib.core.data;

/**
 * The Class NotificationDelivery packages a Notification in a form suitable for delivery
 * to the zone.  This uses the data from a Notification.
 */
public class NotificationDelivery extends UserViewable
{
    
    public final static String USER_VIEWABLE_TYPE = "notification_delivered";
    
    private Notification mNotification;
    
    /**
     * The notification is stored without a null check; a null one fails with a
     * NullPointerException only when a getter is first called.
     */
    public NotificationDelivery(Notification notification) {
        this.mNotification = notification;
    }

    @Override
    public long getKey() {
        return mNotification.getKey();
    }
    
    /* @see com.evdaro.zone.lib.core.data.UserViewable#getUserViewableType() */
    @Override
    public String getUserViewableType() {
        return USER_VIEWABLE_TYPE;
    }

    /* @see com.evdaro.zone.lib.core.data.UserViewable#getId() */
    @Override
    public String getId() {
        return mNotification.getId();
    }

    /* @see com.evdaro.zone.lib.core.data.UserViewable#getType() */
    @Override
    public String getType() {
        return mNotification.getType();
    }

    /* @see com.evdaro.zone.lib.core.data.UserViewable#getTemplate() */
    @Override
    public String getTemplate() {
        return mNotification.getTemplate();
    }

    /* @see com.evdaro.zone.lib.core.data.UserViewable#getTitle() */
    @Override
    public String getTitle() {
        return mNotification.getTitle();
    }

    /* @see com.evdaro.zone.lib.core.data.UserViewable#getHeader() */
    @Override
    public String getHeader() {
        return mNotification.getHeader();
    }

    /* @see com.evdaro.zone.lib.core.data.UserViewable#getText() */
    @Override
    public String getText() {
        return mNotification.getText();
    }

    /* @see com.evdaro.zone.lib.core.data.UserViewable#getImage() */
    @Override
    public Image getImage() {
        return mNotification.getImage();
    }

    /* @see com.evdaro.zone.lib.core.data.UserViewable#getAction() */
    @Override
    public String getAction() {
        return mNotification.getAction();
    }

    /* @see com.evdaro.zone.lib.core.data.UserViewable#getUri() */
    @Override
    public String getUri() {
        return mNotification.getUri();
    }

    /* @see com.evdaro.zone.lib.core.data.UserViewable#getExtra() */
    @Override
    public String getExtra() {
        return mNotification.getExtra();
    }

    @Override
    public Stylesheet getStylesheet()
    {
        return mNotification.getStylesheet();
    }
}
