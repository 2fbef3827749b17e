package com.zenderio.mobile.android.tioclient.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenderio.mobile.android.tioclient.TioClientApplication;

/**
 * Serves the products table: queries, updates and deletes on TableProducts.CONTENT_URI with the
 * caller's selection, the typed biller search on TableProducts.SEARCH_SUGGEST_MANUAL_URI, and the
 * search dialog's suggestions (search_suggest_query/<text>), whose extra data is the product code.
 * It works on the database the application opened in onCreate.
 */
public class ProductSummaryContentProvider extends ContentProvider {

	/**
	 * Columns of a search result row; _id is what the list adapter needs.
	 */
	public static final String[] MY_BILLS_PROVIDER_SEARCH_PROJECTION = {
			"product_id AS " + BaseColumns._ID,
			"product_code",
			"asset_path",
			"name",
			"category_name" };

	private static final String[] SUGGESTION_PROJECTION = {
			"product_id AS " + BaseColumns._ID,
			"name AS " + SearchManager.SUGGEST_COLUMN_TEXT_1,
			"category_name AS " + SearchManager.SUGGEST_COLUMN_TEXT_2,
			"product_code AS " + SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA };

	/**
	 * getType gives this MIME type for both products URIs; search suggestions use the
	 * SearchManager type.
	 */
	private static final String PRODUCTS_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + ProviderMetadata.AUTHORITY + ".products";

	private static final int PRODUCTS = 1;
	private static final int SEARCH_MANUAL = 2;
	private static final int SEARCH_SUGGEST = 3;

	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(ProviderMetadata.AUTHORITY, ProviderMetadata.TableProducts.PATH, PRODUCTS);
		uriMatcher.addURI(ProviderMetadata.AUTHORITY, ProviderMetadata.TableProducts.SEARCH_SUGGEST_MANUAL_PATH, SEARCH_MANUAL);
		// The search dialog may ask with or without typed text, so both paths map to
		// SEARCH_SUGGEST.
		uriMatcher.addURI(ProviderMetadata.AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
		uriMatcher.addURI(ProviderMetadata.AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
	}

	@Override
	public boolean onCreate() {
		// The application opens the database after providers are created, so it is looked up on
		// each call instead.
		return true;
	}

	private SQLiteDatabase database() {
		return TioClientApplication.getInstance().getDatabase();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (uriMatcher.match(uri)) {
		case PRODUCTS:
		// The manual search runs the caller's projection, selection and order on the same table as
		// PRODUCTS.
		case SEARCH_MANUAL:
			return database().query(ProviderMetadata.TableProducts.TABLE_NAME, projection, selection, selectionArgs,
					null, null, sortOrder);
		case SEARCH_SUGGEST:
			// The typed text is the last path segment; with nothing typed there is none.
			String text = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : "";
			return database().query(ProviderMetadata.TableProducts.TABLE_NAME, SUGGESTION_PROJECTION, "name LIKE ?",
					new String[] { "%" + text + "%" }, null, null, "name",
					uri.getQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT));
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Only the products URI may change rows; the search URIs are read-only.
		if (uriMatcher.match(uri) != PRODUCTS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return database().update(ProviderMetadata.TableProducts.TABLE_NAME, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (uriMatcher.match(uri) != PRODUCTS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return database().delete(ProviderMetadata.TableProducts.TABLE_NAME, selection, selectionArgs);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Products come with the database and are only updated or deleted afterwards.
		throw new UnsupportedOperationException("Insert is not supported: " + uri);
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case PRODUCTS:
		case SEARCH_MANUAL:
			return PRODUCTS_TYPE;
		case SEARCH_SUGGEST:
			return SearchManager.SUGGEST_MIME_TYPE;
		default:
			// Unknown URIs give null here instead of the exception that query throws.
			return null;
		}
	}
}
