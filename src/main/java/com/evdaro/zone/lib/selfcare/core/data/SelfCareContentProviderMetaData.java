/*
 * Holds the database name and version together with the MIME types and content URIs for the
 * provider's result, notifications and distinct paths. Each nested class builds its URI from the
 * provider's authority on first use and caches it. That first call must therefore come after
 * SelfCareContentProvider.initialize, or getAuthority throws. A later initialize with a different
 * authority does not change a URI that is already cached.
 */
package com.evdaro.zone.lib.selfcare.core.data;

import android.net.Uri;

/**
 *
 * Define Meta Data
 *
 */

public class SelfCareContentProviderMetaData {

    public static String DB_NAME = "selfcare.db";
    /**
     * Equal to INITIAL_DB_VERSION, so the provider's upgrade rebuild applies only to databases
     * created with a lower version number.
     */
    public static int DB_VERSION = 2012;
    public static final int INITIAL_DB_VERSION = 2012;
    public static final String sDISTINCT = "distinct";

    /**
     * Collection URIs use the dir prefix and single-row URIs the item prefix; each nested class
     * appends its own path name.
     */
    private static final String sCONTENT_TYPE = "vnd.android.cursor.dir/vnd.sprintzone.";
    private static final String sCONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.sprintzone.";

    public static final class ResultsTableMetaData {

        public static final String CONTENT_TYPE = SelfCareContentProviderMetaData.sCONTENT_TYPE + "result";
        public static final String CONTENT_ITEM_TYPE = SelfCareContentProviderMetaData.sCONTENT_ITEM_TYPE + "result";
        private static Uri sContentUri = null;

        public static Uri getContentType() {
            if (sContentUri == null) {
                sContentUri = Uri.parse("content://" + SelfCareContentProvider.getAuthority() + "/result");
            }
            return sContentUri;
        }

    }

    public static final class NotificationsTableMetaData {

        public static final String CONTENT_TYPE = SelfCareContentProviderMetaData.sCONTENT_TYPE + "notifications";
        public static final String CONTENT_ITEM_TYPE = SelfCareContentProviderMetaData.sCONTENT_ITEM_TYPE + "notifications";
        private static Uri sContentUri = null;

        public static Uri getContentType() {
            if (sContentUri == null) {
                sContentUri = Uri.parse("content://" + SelfCareContentProvider.getAuthority() + "/notifications");
            }
            return sContentUri;
        }

    }

    public static final class DistinctMetaData {

        public static final String CONTENT_TYPE = SelfCareContentProviderMetaData.sCONTENT_TYPE
                + SelfCareContentProviderMetaData.sDISTINCT;
        public static final String CONTENT_ITEM_TYPE = SelfCareContentProviderMetaData.sCONTENT_ITEM_TYPE
                + SelfCareContentProviderMetaData.sDISTINCT;
        private static Uri sContentUri = null;

        public static Uri getContentType() {
            if (sContentUri == null) {
                sContentUri = Uri.parse("content://" + SelfCareContentProvider.getAuthority() + "/"
                        + SelfCareContentProviderMetaData.sDISTINCT);
            }
            return sContentUri;
        }

    }
}
