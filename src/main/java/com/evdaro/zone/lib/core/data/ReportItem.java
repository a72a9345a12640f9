/*
 * Describes one activity event for reporting: an integer type code, an action string, a timestamp
 * and an optional id, data text and slot number. It also carries a key that stays NO_KEY (-1)
 * until ReportingDB.insertReportItem assigns one when storing it. The static factories fill these
 * fields for common events, and typeToString turns a type code into a readable name.
 */
package com.evdaro.zone.lib.core.data;

import java.io.Serializable;

/**
 * The Class ReportItem.
 */
public class ReportItem implements Serializable
{

    public static final String ACTION_AIRPLANE_MODE = "airplaine_mode";
    public static final String ACTION_START = "start";
    public static final String ACTION_STOP = "stop";
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_ADD = "add";
    public static final String ACTION_REMOVE = "remove";
    public static final String ACTION_IGNORE = "ignore";
    public static final String ACTION_ACTIVATION_SUCCESS = "activation success";
    public static final String ACTION_ACTIVATION_FAILED = "activation failed";
    public static final String ACTION_RECEIVED = "received";
    public static final String ACTION_WEBVIEW_LINK = "webview_link";
    public static final String ACTION_DATA_FAILED = "data failed";
    public static final String ACTION_WIDGET_ENABLED = "widget_enabled";
    public static final String ACTION_WIDGET_DELETED = "widget_deleted";
    
    public static final int TYPE_AIRPLANE_MODE = 0;
    public static final int TYPE_APP = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_NOTIFICATION = 3;
    public static final int TYPE_POLL = 4;
    public static final int TYPE_WEBVIEW = 5;
    public static final int TYPE_WIDGET = 6;

    /**
     * Maps a TYPE_ constant to its name; for example, 4 gives "poll". Any code outside 0 to 6,
     * such as 9, matches no case and keeps "unknown".
     */
    public static String typeToString(int type) {
        String result = "unknown";

        switch (type) {
        case TYPE_AIRPLANE_MODE:
            result = "airplane_mode";
            break;

        case TYPE_APP:
            result = "app";
            break;

        case TYPE_ITEM:
            result = "item";
            break;

        case TYPE_NOTIFICATION:
            result = "notification";
            break;

        case TYPE_POLL:
            result = "poll";
            break;

        case TYPE_WEBVIEW:
            result = "webview";
            break;

        case TYPE_WIDGET:
            result = "widget";
            break;
        }
        return result;
    }

    public final static long NO_KEY = -1;

    private long mKey;
    private int mType;
    private String mAction;
    private long mTimestamp;
    private String mId;
    private String mData;
    /**
     * Boxed so that a missing slot can be null; ReportingDB then leaves the slot column empty.
     */
    private Integer mSlot;

    public ReportItem(long key, int type, String action, long timestamp, String id, String data, Integer slot)
    {
        this.mKey = key;
        this.mType = type;
        this.mAction = action;
        this.mTimestamp = timestamp;
        this.mId = id;
        this.mData = data;
        this.mSlot = slot;
    }

    public ReportItem(int type, String action, long timestamp, String id, String data, Integer slot)
    {
        this(NO_KEY, type, action, timestamp, id, data, slot);
    }

    /**
     * For events with no id, data or slot; all three stay null.
     */
    public ReportItem(int type, String action, long timestamp)
    {
        this(NO_KEY, type, action, timestamp, null, null, null);
    }

    public int getType()
    {
        return mType;
    }

    public void setType(int type)
    {
        this.mType = type;
    }

    public String getAction()
    {
        return mAction;
    }

    public void setAction(String action)
    {
        this.mAction = action;
    }

    public long getTimestamp()
    {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.mTimestamp = timestamp;
    }

    public String getId()
    {
        return mId;
    }

    public void setId(String id)
    {
        this.mId = id;
    }

    public String getData()
    {
        return mData;
    }

    public void setData(String data)
    {
        this.mData = data;
    }

    public Integer getSlot()
    {
        return mSlot;
    }

    public void setSlot(Integer slot)
    {
        this.mSlot = slot;
    }

    /**
     * The source text goes into the data field, not the id, which is left null.
     */
    public static ReportItem createAppStart(String source, long timestamp)
    {
        return new ReportItem(TYPE_APP, ACTION_START, timestamp, null, source, null);
    }

    /**
     * Recorded with ACTION_START under TYPE_AIRPLANE_MODE, with no id, data or slot.
     */
    public static ReportItem createAirplaneMode(long timestamp)
    {
        return new ReportItem(TYPE_AIRPLANE_MODE, ACTION_START, timestamp, null, null, null);
    }

    /**
     * Chooses the type from item.getType(). A Notification or NotificationDelivery returns
     * "notification", which matches Notification.USER_VIEWABLE_TYPE, so the event gets
     * TYPE_NOTIFICATION (3); any other value, null included, gets TYPE_ITEM (2). The int slot is
     * boxed, so a click always has a non-null slot, and a null item throws NullPointerException.
     */
    public static ReportItem createItemClicked(UserViewable item, int slot, long timestamp)
    {
        int type = TYPE_ITEM;
        if (Notification.USER_VIEWABLE_TYPE.equals(item.getType())) {
            type = TYPE_NOTIFICATION;
        }
        return new ReportItem(type, ACTION_CLICK, timestamp, item.getId(), null, slot);
    }

    public static ReportItem createItemReceived(String itemId, long timestamp)
    {
        return new ReportItem(TYPE_ITEM, ACTION_RECEIVED, timestamp, itemId, null, null);
    }

    public static ReportItem createNotificationReceived(String itemId, long timestamp)
    {
        return new ReportItem(TYPE_NOTIFICATION, ACTION_RECEIVED, timestamp, itemId, null, null);
    }

    /**
     * The url is stored in the data field, with no id.
     */
    public static ReportItem createWebviewLink(String url, long timestamp)
    {
        return new ReportItem(TYPE_WEBVIEW, ACTION_WEBVIEW_LINK, timestamp, null, url, null);
    }

    public long getKey()
    {
        return mKey;
    }

    /**
     * Set by ReportingDB.insertReportItem when the key is still NO_KEY, so callers can read the
     * stored key afterwards.
     */
    public void setKey(long key)
    {
        this.mKey = key;
    }
}
