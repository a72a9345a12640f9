/*
 * Parses a tag only when its version attribute differs from the version stored in ContentDB under
 * the versioned tag name, and tells the listener before parsing.
 */
package com.evdaro.zone.lib.core;

import com.evdaro.psdg.android.commons.xml.TagHandler;
import com.evdaro.zone.lib.core.data.ContentDB;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VersionedTagHandler extends TagHandler {
    private ContentDB mContentDB;
    private String mVersionedTag;
    private VersionChangeListener mListener;

    public VersionedTagHandler(ContentDB contentDB, String versionedTag, VersionChangeListener listener) {
        super(contentDB.getContext());
        mContentDB = contentDB;
        mVersionedTag = versionedTag;
        mListener = listener;

    }

    @Override
    public void handleTag(XmlPullParser parser, String tagName) throws XmlPullParserException, IOException {
        String version = parser.getAttributeValue(null, "version");
        String currentVersion = mContentDB.loadFragment(mVersionedTag);

        // Parses when nothing is stored, when the stored value is empty, or when the two differ.
        // Stored 3 with attribute 3 skips the tag, while stored 3 with no attribute parses it,
        // since equals(null) is false.
        if ((currentVersion == null) || (!currentVersion.equals(version)) || (currentVersion.equals(""))) {
            if (mListener != null) {
                mListener.onVersionChanged(parser, mVersionedTag, currentVersion, version);
            }
            parse(parser);
        }
    }

    public String getVersionedTag() {
        return mVersionedTag;
    }
}
