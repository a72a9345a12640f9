// Stand-in for Google Play Services' connection result: the status codes that callers compare against.
package com.google.android.gms.common;

/**
 * Status codes of a connection to the services.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SERVICE_INVALID = 9;
}
