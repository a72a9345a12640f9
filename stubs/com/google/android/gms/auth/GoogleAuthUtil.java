// Stand-in for Google Play Services' token helper: tokens come from Android's AccountManager.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import java.io.IOException;

/**
 * OAuth2 tokens for the device's Google accounts. Blocking: call off the main thread.
 */
public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    /**
     * Asks the account's authenticator for a token of the given scope.
     *
     * @throws GoogleAuthException when the device holds no such account, or no token is given
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        AccountManager manager = AccountManager.get(context);
        for (Account account : manager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                try {
                    String token = manager.blockingGetAuthToken(account, scope, true);
                    if (token == null) {
                        // A token that needs the user's consent gives a plain GoogleAuthException
                        // here; Play Services throws UserRecoverableAuthException, which carries
                        // the consent intent.
                        throw new GoogleAuthException("NeedPermission");
                    }
                    return token;
                } catch (OperationCanceledException e) {
                    throw new GoogleAuthException("Canceled");
                } catch (AuthenticatorException e) {
                    throw new GoogleAuthException(e.getMessage());
                }
            }
        }
        throw new GoogleAuthException("BadUsername");
    }
}
