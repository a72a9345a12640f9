/*
 * Builds the content URIs of the reports and visits tables from a provider authority that the
 * caller passes in, so they follow whatever authority the provider uses.
 */
package com.evdaro.zone.lib.core.data;

import android.net.Uri;

/**
 * Content URIs of the ReportingDBContentProvider tables, under the provider's authority.
 */
public class ReportingContentProviderMetaData {

	public ReportingContentProviderMetaData() {
	}

	public static final class ReportsTableMetaData {

		public ReportsTableMetaData() {
		}

		public static Uri getContentURI(String authority) {
			// The table name is added after the authority as the only path segment.
			return Uri.parse("content://" + authority + "/reports");
		}
	}

	public static final class VisitsTableData {

		public VisitsTableData() {
		}

		public static Uri getContentURI(String authority) {
			return Uri.parse("content://" + authority + "/visits");
		}
	}
}
