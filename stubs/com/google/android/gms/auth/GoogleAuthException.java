// Stand-in for Google Play Services' unrecoverable authentication error.
package com.google.android.gms.auth;

/**
 * An authentication error that the user cannot fix, such as an unknown account.
 */
public class GoogleAuthException extends Exception {
    private static final long serialVersionUID = 1L;

    public GoogleAuthException(String message) {
        super(message);
    }
}
