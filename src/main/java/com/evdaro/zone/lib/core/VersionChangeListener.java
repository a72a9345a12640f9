package com.evdaro.zone.lib.core;

import org.xmlpull.v1.XmlPullParser;

/**
 * Told by VersionedTagHandler when a versioned tag arrives with a version other than the
 * stored one, before the tag's body is parsed.
 */
public interface VersionChangeListener {

    /**
     * @param parser the parser, positioned on the versioned tag
     * @param fragment the name the version is stored under
     * @param oldVersion the stored version, or null if none
     * @param newVersion the version in the tag
     */
    public void onVersionChanged(XmlPullParser parser, String fragment, String oldVersion, String newVersion);
}
