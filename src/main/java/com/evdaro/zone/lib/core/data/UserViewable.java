/*
 * Declares what any displayable entry must supply: its ids, type, template, text fields, image,
 * action, uri, extra, stylesheet and key. It also keeps one viewed flag per object, which stays
 * false until setViewed changes it.
 */
package com.evdaro.zone.lib.core.data;

/**
 * The Class UserViewable is an base class for notifications and zone items.
 */
public abstract class UserViewable
{

    private boolean mViewed = false;

    public boolean hasBeenViewed()
    {
        return mViewed;
    }

    public void setViewed(boolean viewed)
    {
        this.mViewed = viewed;
    }

    public abstract String getUserViewableType();

    public abstract String getId();

    public abstract String getType();

    public abstract String getTemplate();

    public abstract String getTitle();

    public abstract String getHeader();

    public abstract String getText();

    public abstract Image getImage();

    public abstract String getAction();

    public abstract String getUri();

    public abstract String getExtra();

    public abstract Stylesheet getStylesheet();

    public abstract long getKey();
}
