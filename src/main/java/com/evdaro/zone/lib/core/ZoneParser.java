package com.evdaro.zone.lib.core;

import android.content.Context;

import com.evdaro.psdg.android.commons.xml.TagHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * ZoneParser is a TagHandler for registering as an xml Tag Handler.
 * Extend this class to create your own ZoneParser to handle your particular
 * type of content data.
 * 
 */
public abstract class ZoneParser extends TagHandler {
    
    /**
     * The map gives lookup by type; the list keeps registration order for createZoneParsers.
     */
    private static HashMap<String, ZoneParserFactory> sContentParsers = new HashMap<String, ZoneParserFactory>();
    private static ArrayList<Entry> sContentParserOrder = new ArrayList<Entry>();

    private Context mContext;
    private String mType;
    private String mImgBaseUrl = null;
    
    protected ZoneParser(Context context, String type) {
        super(context);
        this.mContext = context;
        this.mType = type;
    }

    /**
     * Registers a ZoneParserFactory for parsing the specified feed's content type
     */
    public static void registerZoneParser(String type, ZoneParserFactory factory) {
        ZoneParserFactory existing = sContentParsers.get(type);
        // Registering a type again with a factory of the same class replaces the map entry; a
        // factory of a different class throws.
        if (existing != null && !(existing.getClass().equals(factory.getClass()))) {
            throw new IllegalStateException("Cannot register ZoneParser (" + factory.getClass().toString() + ") for type '" + type + ": already exists (" + existing.getClass().toString() + ")");
        } 
        
        sContentParsers.put(type, factory);
        
        /*
         * ZoneParsers are created in the order they are registered, so we need to
         * keep the factories in order; hence the separate ArrayList
         */
        if (existing == null) {
            sContentParserOrder.add(new Entry(type, factory));
        } else {
            for (Entry entry : sContentParserOrder) {
                if (entry.mType.equals(type)) {
                    entry.mFactory = factory;
                }
            }
        }
    }

    /**
     * Create a ZoneParser for the specified feed type
     */
    public static ZoneParser createZoneParser(Context context, String type) {
        ZoneParser result = null;

        // Returns null when no factory is registered for the type.
        ZoneParserFactory factory = sContentParsers.get(type);
        if (factory != null) {
            result = factory.createZoneParser(context, type);
        } 

        return result;
    }
    
    /**
     * Instantiates one ZoneParser for each Content type for which one has been registered.
     */
    public static ArrayList<ZoneParser> createZoneParsers(Context context) {
        ArrayList<ZoneParser> result = new ArrayList<ZoneParser>();

        // Parsers are created in the order their factories were registered.
        for (Entry entry : sContentParserOrder) {
            result.add(entry.mFactory.createZoneParser(context, entry.mType));
        }

        return result;
    }
    
    private static class Entry {
        String mType;
        ZoneParserFactory mFactory;

        public Entry(String type, ZoneParserFactory factory) {
            this.mType = type;
            this.mFactory = factory;
        }
    }
    
    
    /**
     * Get the android context this ZoneParser was instantiated for.
     */
    @Override
    public Context getContext() {
        return mContext;
    }
    
    /**
     * Get the feed type for which this ZoneParser was instantiated.
     */
    public String getType() {
        return mType;
    }

    /**
     * begin is called to inform the ZoneParser that a reply is about to be processed.
     */
    public abstract void begin();
    
    /**
     * Invoked by TagHandler when it encounters a tag. Picks up the imgBaseUrl
     * of a zone tag before passing the tag on to the superclass.
     */
    @Override
    public void handleTag(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        
        // Only a zone tag sets this. The value is kept across later tags until the next zone tag
        // or setImgBaseUrl, and it becomes null if the attribute is absent.
        if (ZoneTags.TAG_ZONE.equals(tag)) {
            // This should be the zone server url to use to loading images from.
            mImgBaseUrl = parser.getAttributeValue(null, "imgBaseUrl");
        }
        
        // The zone tag is still handed to the superclass after its attribute is read.
        super.handleTag(parser, tag);
        
    }

    /**
     * Called to inform the ZoneParser that an XmlRequest was accepted
     */
    public abstract void xmlRequestAccepted();
    
    /**
     * createXmlRequest writes this parser's part of a request to the given serializer.
     */
    public abstract void createXmlRequest(XmlSerializer serializer) throws IOException;

    /**
     * updateFinished is called when the last data has been sent in the update (post).
     * 
     */
    public void updateFinished() {
    }
    
    /**
     * commit is called to inform the ZoneParser that reply has been processed and may be 
     * committed.
     */
    public abstract void commit();
    
    /**
     * rollback is called to inform the ZoneParser that reply processing has failed and it 
     * should be rolled back.
     */
    public abstract void rollback();
    
    /**
     * Get the server url, if any, to precede requests for media content with.
     */
    public String getImgBaseUrl() {
        return mImgBaseUrl;
    }
    
    /**
     * Set the server url to use to prepend to image srcs.
     */
    public void setImgBaseUrl(String url) {
        mImgBaseUrl = url;
    }
}
