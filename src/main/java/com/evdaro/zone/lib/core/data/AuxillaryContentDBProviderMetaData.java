package com.evdaro.zone.lib.core.data;

import android.net.Uri;

public class AuxillaryContentDBProviderMetaData {

	/**
	 * File name and schema version passed to the provider's helper constructor.
	 */
	public static final String DB_NAME = "zone_aux.db";

	public static final int DB_VERSION = 100;

	/**
	 * Path segments for URIs with no table of that name. The provider maps each one to a write
	 * mode or a raw query on a real table, so they must not clash with the real table names.
	 */
	public static final String DUMMY_NOTIFICATIONS_TABLE = "dummy_notifications_tbl";

	public static final String DUMMY_ITEMS_TABLE = "dummy_items_tbl";

	public static final String DUMMY_PURGEFEATUREVIEW_TABLE = "purgefeature_tbl";

	public static final String DUMMY_PURGENOTIFICATIONVIEW_TABLE = "purge_notify_tbl";

	public static final String DUMMY_USERVIEWS_TABLE = "dummy_userviews_tbl";

	public AuxillaryContentDBProviderMetaData() {
	}

	public static final class ItemsTableMetaData {

		public ItemsTableMetaData() {
		}

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sprintzone.items";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.sprintzone.items";

		private static Uri sContentUri = null;

		public static Uri getContentType() {
			if (null == sContentUri) {
				sContentUri = Uri
						.parse((new StringBuilder())
								.append("content://")
								.append(AuxillaryContentDBProvider.getAuthority())
								.append("/items")
								.toString());
			}
			return sContentUri;
		}

	}

	/**
	 * The path comes from DUMMY_ITEMS_TABLE, so this URI matches the provider's
	 * DISTINCT_ITEMS_TABLE code, where insert uses insertOrThrow on items.
	 */
	public static final class DistinctItemsTableMetaData {

		public DistinctItemsTableMetaData() {
		}

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sprintzone.dummy_items_tbl";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.sprintzone.dummy_items_tbl";

		private static Uri sContentUri = null;

		public static Uri getContentType() {
			if (null == sContentUri) {
				sContentUri = Uri
						.parse((new StringBuilder())
								.append("content://")
								.append(AuxillaryContentDBProvider.getAuthority())
								.append("/" + DUMMY_ITEMS_TABLE)
								.toString());
			}
			return sContentUri;
		}

	}

	/**
	 * This URI matches DISTINCT_PURGEFEATURES_TABLE, for which query executes the selection string
	 * as SQL and returns null.
	 */
	public static final class PurgeFeaturesViewMetaData {

		PurgeFeaturesViewMetaData() {
		}

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sprintzone.purgefeature_tbl";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.sprintzone.purgefeature_tbl";

		private static Uri sContentUri = null;

		public static Uri getContentType() {
			if (null == sContentUri) {
				sContentUri = Uri
						.parse((new StringBuilder())
								.append("content://")
								.append(AuxillaryContentDBProvider.getAuthority())
								.append("/" + DUMMY_PURGEFEATUREVIEW_TABLE)
								.toString());
			}
			return sContentUri;
		}

	}

	/**
	 * This URI matches DISTINCT_PURGENOTIFICATIONS_TABLE, which query treats like the
	 * purge-features path: the selection is executed and null is returned.
	 */
	public static final class PurgeNotificationsMetaData {

		PurgeNotificationsMetaData() {
		}

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sprintzone.purge_notify_tbl";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.sprintzone.purge_notify_tbl";

		private static Uri sContentUri = null;

		public static Uri getContentType() {
			if (null == sContentUri) {
				sContentUri = Uri
						.parse((new StringBuilder())
								.append("content://")
								.append(AuxillaryContentDBProvider.getAuthority())
								.append("/" + DUMMY_PURGENOTIFICATIONVIEW_TABLE)
								.toString());
			}
			return sContentUri;
		}

	}

	/**
	 * This URI matches DISTINCT_NOTIFICATIONS_TABLE: inserts through it replace on key conflict,
	 * and queries run the selection as raw SQL.
	 */
	public static final class DistinctNotificationsTableMetaData {

		public DistinctNotificationsTableMetaData() {
		}

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sprintzone.dummy_notifications_tbl";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.sprintzone.dummy_notifications_tbl";

		private static Uri sContentUri = null;

		public static Uri getContentType() {
			if (null == sContentUri) {
				sContentUri = Uri
						.parse((new StringBuilder())
								.append("content://")
								.append(AuxillaryContentDBProvider.getAuthority())
								.append("/" + DUMMY_NOTIFICATIONS_TABLE)
								.toString());
			}
			return sContentUri;
		}

	}

	/**
	 * Base URI for notifications rows. All three notification insert paths, including the
	 * replacing one, return row URIs under it.
	 */
	public static final class NotificationsTableMetaData {

		public NotificationsTableMetaData() {
		}

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sprintzone.notifications";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.sprintzone.notifications";

		private static Uri sContentUri = null;

		public static Uri getContentType() {
			if (null == sContentUri) {
				sContentUri = Uri
						.parse((new StringBuilder())
								.append("content://")
								.append(AuxillaryContentDBProvider.getAuthority())
								.append("/notifications")
								.toString());
			}
			return sContentUri;
		}

	}

	/**
	 * This URI matches USER_VIEWS_TABLE_INSERT_OR_THROW, so inserts through it report constraint
	 * failures as SQLException. The provider returns the new row URI under
	 * UserViewsTableMetaData's base, not this one.
	 */
	public static final class UserViewsTableInsertOrThrowMetaData {

		public UserViewsTableInsertOrThrowMetaData() {
		}

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sprintzone.dummy_userviews_tbl";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.sprintzone.dummy_userviews_tbl";

		private static Uri sContentUri = null;

		public static Uri getContentType() {
			if (null == sContentUri) {
				sContentUri = Uri
						.parse((new StringBuilder())
								.append("content://")
								.append(AuxillaryContentDBProvider.getAuthority())
								.append("/" + DUMMY_USERVIEWS_TABLE)
								.toString());
			}
			return sContentUri;
		}

	}

	/**
	 * Base URI for user_views rows. Because user_views declares no _id column, insert appends the
	 * new rowid to it.
	 */
	public static final class UserViewsTableMetaData {

		public UserViewsTableMetaData() {
		}

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sprintzone.user_views";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.sprintzone.user_views";

		private static Uri sContentUri = null;

		public static Uri getContentType() {
			if (null == sContentUri) {
				sContentUri = Uri
						.parse((new StringBuilder())
								.append("content://")
								.append(AuxillaryContentDBProvider.getAuthority())
								.append("/user_views")
								.toString());
			}
			return sContentUri;
		}

	}

}
