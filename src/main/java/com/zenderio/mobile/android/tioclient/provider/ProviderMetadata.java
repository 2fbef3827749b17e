package com.zenderio.mobile.android.tioclient.provider;

import android.net.Uri;

/**
 * Names and URIs of ProductSummaryContentProvider. AUTHORITY is the one the manifest declares for
 * the provider and the searchable configuration names as its suggestion authority.
 */
public class ProviderMetadata {

	public static final String AUTHORITY = "com.zenderio.mobile.android.tioclient.provider";

	/**
	 * The products table: CONTENT_URI reads, updates and deletes its rows; SEARCH_SUGGEST_MANUAL_URI
	 * answers the typed search of MyBillsProviderSearchActivity.
	 */
	public static class TableProducts {
		/**
		 * Package-private, so only the provider package uses the raw table name.
		 */
		static final String TABLE_NAME = "products";
		static final String PATH = "products";
		static final String SEARCH_SUGGEST_MANUAL_PATH = "search_manual";

		/**
		 * PATH and SEARCH_SUGGEST_MANUAL_PATH are also the paths the provider's UriMatcher
		 * accepts, so these URIs and the matcher stay in step.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
		public static final Uri SEARCH_SUGGEST_MANUAL_URI = Uri.parse("content://" + AUTHORITY + "/" + SEARCH_SUGGEST_MANUAL_PATH);
	}
}
