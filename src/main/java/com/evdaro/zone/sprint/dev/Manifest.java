/*
 * Declares the discovery suggestion provider name as a permission string constant.
 */
package com.evdaro.zone.sprint.dev;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String DiscoverySuggestionProvider = "com.evdaro.zone.lib.entertainment.provider.DiscoverySuggestionProvider";
    }
}
