package com.zenderio.mobile.android.tioclient.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenderio.mobile.android.api.enums.ProductGroupType;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.api.pojo.ProductSummary;
import com.zenderio.mobile.android.tioclient.TioClientApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local product catalogue: the "products" table (one row per product and posting type) and
 * the "groups" table (which product codes belong to which product groups). Both are filled from
 * the asset products.json when the database is created; the differential sync then updates and
 * deletes rows. The static queries use the application's open database.
 */
public class ProductSummaryDatabase {

	private static final String DATABASE_NAME = "products.db";
	/**
	 * onUpgrade does nothing, so raising this number leaves existing tables and rows as they are.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String PRODUCTS_ASSET = "products.json";

	private static final String CREATE_PRODUCTS = "CREATE TABLE " + ProviderMetadata.TableProducts.TABLE_NAME + " ("
			+ "product_id INTEGER PRIMARY KEY, "
			+ "product_code TEXT, "
			+ "name TEXT, "
			+ "product_posting_min_quantity REAL, "
			+ "product_posting_max_quantity REAL, "
			+ "product_posting_type INTEGER, "
			+ "product_posting_cutoff_time TEXT, "
			+ "product_posting_is_expedited INTEGER, "
			+ "has_available_balance INTEGER, "
			+ "category_name TEXT, "
			+ "asset_path TEXT)";

	/**
	 * No key: one product code may belong to several groups, and a group lists several codes.
	 */
	private static final String CREATE_GROUPS = "CREATE TABLE groups ("
			+ "product_code TEXT, "
			+ "group_id INTEGER, "
			+ "group_name TEXT, "
			+ "group_type INTEGER)";

	// The account's own product and every product that shares a choice group with it, in catalogue
	// order. Column 0 must stay product_code.
	private static final String QUERY_OTHER_PRODUCTS_IN_GROUP = "SELECT product_code, product_posting_type, "
			+ "product_posting_min_quantity, product_posting_max_quantity FROM products "
			+ "WHERE product_code = ? OR product_code IN (SELECT other.product_code FROM groups mine "
			+ "JOIN groups other ON other.group_id = mine.group_id WHERE mine.product_code = ? AND mine.group_type = ?) "
			+ "ORDER BY product_id";

	/**
	 * The products the account can be paid as: its own product and those in the same choice
	 * group, each row with product_code (column 0), product_posting_type and the posting
	 * quantities.
	 */
	public static Cursor query_other_products_in_group(BillPayAccount account) {
		SQLiteDatabase db = TioClientApplication.getInstance().getDatabase();
		String productCode = account.getProductCode();
		// The code fills both placeholders. getProductCode returns the alternate code when one is
		// set, so the group is looked up from that product.
		return db.rawQuery(QUERY_OTHER_PRODUCTS_IN_GROUP, new String[] { productCode, productCode,
				String.valueOf(ProductGroupType.ChoiceGroup.value()) });
	}

	/**
	 * The name of the account's product, or null when the product is not in the table.
	 */
	public static String query_product_details(BillPayAccount account) {
		SQLiteDatabase db = TioClientApplication.getInstance().getDatabase();
		// Several rows may share a product code, one per posting type.
		Cursor c = db.query(ProviderMetadata.TableProducts.TABLE_NAME, new String[] { "name" }, "product_code = ?",
				new String[] { account.getProductCode() }, null, null, null);
		try {
			// No row for the code gives null.
			return c.getCount() > 0 ? ProductSummary.fromCursor(c) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Creates both tables and fills them from the asset products.json, whose "products" and
	 * "groups" arrays hold one object per row keyed by column name.
	 */
	public static class ProductSummaryOpenHelper extends SQLiteOpenHelper {

		private final Context context;

		public ProductSummaryOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_PRODUCTS);
			db.execSQL(CREATE_GROUPS);
			// Errors are rethrown unchecked so that opening fails. SQLiteOpenHelper runs onCreate
			// in a transaction, so the tables are rolled back and creation runs again on the next
			// open.
			try {
				JSONObject catalogue = new JSONObject(readAsset(PRODUCTS_ASSET));
				insertRows(db, ProviderMetadata.TableProducts.TABLE_NAME, catalogue.getJSONArray("products"));
				insertRows(db, "groups", catalogue.getJSONArray("groups"));
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read asset " + PRODUCTS_ASSET, e);
			} catch (JSONException e) {
				throw new IllegalStateException("Bad asset " + PRODUCTS_ASSET, e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only one schema version exists.
		}

		private String readAsset(String name) throws IOException {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name), "UTF-8"));
			try {
				StringBuilder text = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					// Line breaks are kept; the JSON parser accepts them between tokens.
					text.append(line).append('\n');
				}
				return text.toString();
			} finally {
				reader.close();
			}
		}

		private static void insertRows(SQLiteDatabase db, String table, JSONArray rows) throws JSONException {
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				ContentValues values = new ContentValues();
				Iterator<String> columns = row.keys();
				while (columns.hasNext()) {
					String column = columns.next();
					Object value = row.get(column);
					// A JSON null becomes SQL NULL rather than the text "null".
					if (value == JSONObject.NULL) {
						values.putNull(column);
					} else if (value instanceof Boolean) {
						values.put(column, (Boolean) value);
					} else if (value instanceof Integer || value instanceof Long) {
						values.put(column, ((Number) value).longValue());
					} else if (value instanceof Number) {
						values.put(column, ((Number) value).doubleValue());
					} else {
						values.put(column, value.toString());
					}
				}
				// A key that names no column makes insert fail for that row and return -1, which
				// is not checked.
				db.insert(table, null, values);
			}
		}
	}
}
