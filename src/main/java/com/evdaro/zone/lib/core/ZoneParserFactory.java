package com.evdaro.zone.lib.core;

import android.content.Context;

/**
 * Creates the ZoneParser for one feed type. Registered with ZoneParser.registerZoneParser.
 */
public interface ZoneParserFactory {

    /**
     * Create a new ZoneParser.
     * @param context context for the parser
     * @param type the feed type the parser handles
     * @return a new ZoneParser
     */
    public ZoneParser createZoneParser(Context context, String type);
}
