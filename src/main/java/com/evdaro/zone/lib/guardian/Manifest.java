package com.evdaro.zone.lib.guardian;

/**
 * Permission constants used by Family Guardian.
 */
public final class Manifest {

	/** Permission constants */
	public static final class permission {

        /**
         * Permission names are compared as exact strings, so any change must match every place
         * they are declared or requested.
         */
        public static final String CALLBACK
        		= "com.evdaro.zone.ll.bundle.CALLBACK"; //$NON-NLS-1$
        
        public static final String QUERY 
        		= "com.evdaro.zone.ll.dashboard.QUERY"; //$NON-NLS-1$
        
        public static final String ZONE_INTEGRATION
        		= "com.evdaro.zone.permission.ZONE_INTEGRATION";
	}
}
