/*
 * Holds two string constants, a permission name and a search suggestion provider class name,
 * inside the nested permission class.
 */
package com.evdaro.zone.lib.selfcare;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.evdaro.zone.lib.selfcare.permission.MAPS_RECEIVE";
        public static final String ZoneWDSSearchSuggestionProvider = "com.evdaro.zone.lib.selfcare.core.search.ZoneWDSSearchSuggestionProvider";
    }
}
