/*
 * Queries the profile's data rows for name and email rows, with primary rows first, and builds a
 * UserProfile from them on a background thread. The first name row supplies the name. Every email
 * is added, and the first primary email becomes primaryEmail. The result is cached in mProfile, so
 * a restart of the loader delivers it again without another query. A reset clears the cache, and a
 * content change forces a new query.
 */
package com.evdaro.zone.lib.core.user.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v4.content.AsyncTaskLoader;

import org.apache.log4j.Logger;

/**
 * Loads the device owner's profile (the "Me" contact) from the contacts provider: the name and
 * the email addresses. The profile is read once and kept until the loader is reset.
 */
public class UserProfileLoader extends AsyncTaskLoader<UserContact.UserProfile> {

    private static Logger sLog = Logger.getLogger(UserProfileLoader.class);

    /**
     * Holds the query parts together, so the column indexes stay next to the projection they
     * index.
     */
    private interface ProfileQuery {
        Uri URI = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                ContactsContract.Contacts.Data.CONTENT_DIRECTORY);

        String[] PROJECTION = new String[] { ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.IS_PRIMARY, StructuredName.GIVEN_NAME,
                StructuredName.FAMILY_NAME, Email.ADDRESS };

        /**
         * The two placeholders take the two MIME types in SELECTION_ARGS, in order.
         */
        String SELECTION = ContactsContract.Data.MIMETYPE + " IN (?, ?)";

        String[] SELECTION_ARGS = new String[] { StructuredName.CONTENT_ITEM_TYPE,
                Email.CONTENT_ITEM_TYPE };

        /**
         * Primary rows first, so the first name row is the primary name.
         */
        String SORT_ORDER = ContactsContract.Data.IS_PRIMARY + " DESC";

        /**
         * Indexes into PROJECTION; they must follow its order.
         */
        int MIMETYPE = 0;
        int IS_PRIMARY = 1;
        int GIVEN_NAME = 2;
        int FAMILY_NAME = 3;
        int ADDRESS = 4;
    }

    private UserContact.UserProfile mProfile = null;

    public UserProfileLoader(Context context) {
        super(context);
    }

    /**
     * Never returns null: a profile that cannot be read (no provider or no permission) is an empty
     * profile.
     */
    @Override
    public UserContact.UserProfile loadInBackground() {
        // The profile starts empty, so a failed or empty query still returns a profile with null
        // names and no emails.
        UserContact.UserProfile profile = new UserContact.UserProfile();

        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(ProfileQuery.URI,
                    ProfileQuery.PROJECTION, ProfileQuery.SELECTION, ProfileQuery.SELECTION_ARGS,
                    ProfileQuery.SORT_ORDER);
        } catch (SecurityException e) {
            sLog.warn("No permission to read the user profile", e);
        }

        if (cursor != null) {
            try {
                boolean hasName = false;
                while (cursor.moveToNext()) {
                    String mimeType = cursor.getString(ProfileQuery.MIMETYPE);
                    if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        // Because of the sort order, the first name row is a primary one if any
                        // exists, and later name rows are ignored.
                        if (!hasName) {
                            profile.setPrimaryName(cursor.getString(ProfileQuery.GIVEN_NAME),
                                    cursor.getString(ProfileQuery.FAMILY_NAME));
                            hasName = true;
                        }
                    } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        String email = cursor.getString(ProfileQuery.ADDRESS);
                        // An email row with a null address is skipped.
                        if (email != null) {
                            profile.addPossibleEmail(email);
                            // Only the first primary email is used; if no row is primary,
                            // primaryEmail stays null.
                            if ((cursor.getInt(ProfileQuery.IS_PRIMARY) != 0)
                                    && (profile.primaryEmail() == null)) {
                                profile.setPrimaryEmail(email);
                            }
                        }
                    }
                }
            } finally {
                // The cursor is closed even if reading a row throws.
                cursor.close();
            }
        }

        return profile;
    }

    @Override
    public void deliverResult(UserContact.UserProfile profile) {
        // The result is cached even while the loader is stopped, so onStartLoading can deliver it
        // later.
        mProfile = profile;
        if (isStarted()) {
            super.deliverResult(profile);
        }
    }

    @Override
    protected void onStartLoading() {
        // A cached profile is delivered at once when loading starts.
        if (mProfile != null) {
            deliverResult(mProfile);
        }
        // A new query runs when the content has changed or nothing is cached yet.
        if (takeContentChanged() || (mProfile == null)) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Stopping cancels a running load but keeps the cache.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // The cache is dropped, so the next start queries again.
        mProfile = null;
    }
}
