package com.evdaro.zone.lib.core;

/**
 * ZoneTags class holds the tag names and attributes names
 * supported by the zone framework, and is used extensively 
 * when handling all things xml.
 * 
 */
public class ZoneTags {

    // ZONE TAGS
    public static final String TAG_FEED = "feed";
    /**
     * ZoneParser.handleTag reads the imgBaseUrl attribute of this tag.
     */
    public static final String TAG_ZONE = "zone";

    // REQUEST TAGS
    public static final String TAG_REQUEST = "request";

    // ATTRIBUTES TO PROVIDE TO SERVER
    public static final String ATTR_VERSION = "version";
    /**
     * Attribute names written into requests to the server.
     */
    public static final String ATTR_MAKE = "make";
    public static final String ATTR_MODEL = "model";
    public static final String ATTR_OSVER = "osVer";
    public static final String ATTR_TYPE = "type";
    public static final String ATTR_PLATFORM = "platform";
    public static final String ATTR_ZONE_TOKEN = "zoneToken";
    
    // ATTRIBUTES RECEIVED FROM SERVER
    public static final String ATTR_VERSION_URL = "versionUrl";
    /**
     * Attribute names read from server replies.
     */
    public static final String ATTR_MIN_VERSION = "minVersion";
    public static final String ATTR_ZONE_ID     = "zoneId";
}
