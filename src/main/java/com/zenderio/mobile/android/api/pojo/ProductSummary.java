/*
 * Holds one product's summary fields, carries them across Android parcels, and saves the product's
 * groups to SQLite. parseGroups fills the group list from a JSON array, and each Group takes this
 * summary's productCode. insertGroups then writes that list to the "groups" table, so it writes
 * nothing until parseGroups has run. writeToParcel and CREATOR.createFromParcel must handle the
 * same eleven fields in the same order. The groups are not in the parcel, so a summary rebuilt
 * from a parcel has an empty group list.
 */
package com.zenderio.mobile.android.api.pojo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zenderio.mobile.android.api.enums.ProductGroupType;
import com.zenderio.mobile.android.api.enums.ProductPostingTimeType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductSummary implements Parcelable {
	private String productCode;
	private String name;
	private double productPostingMinQuantity;
	private double productPostingMaxQuantity;
	private ProductPostingTimeType productPostingType;
	private String productPostingCutoffTime;
	private boolean productPostingIsExpedited;
	private boolean hasAvailableBalance;
	private String categoryName;
	private String assetPath;
	private int productId;

	/**
	 * Starts empty and is filled only by parseGroups. hashCode and toString do not include it.
	 */
	private ArrayList<Group> groups = new ArrayList<Group>();

    @SuppressWarnings("javadoc")
	public ProductSummary(String productCode, String name, double productPostingMinQuantity, double productPostingMaxQuantity, ProductPostingTimeType productPostingType,
			String productPostingCutoffTime, boolean productPostingIsExpedited, boolean hasAvailableBalance, String categoryName, String assetPath, int productId) {
		
		super();
		this.productCode = productCode;
		this.name = name;
		this.productPostingMinQuantity = productPostingMinQuantity;
		this.productPostingMaxQuantity = productPostingMaxQuantity;
		this.productPostingType = productPostingType;
		this.productPostingCutoffTime = productPostingCutoffTime;
		this.productPostingIsExpedited = productPostingIsExpedited;
		this.hasAvailableBalance = hasAvailableBalance;
		this.categoryName = categoryName;
		this.assetPath = assetPath;
		this.productId = productId;
	}
	
	/**
	 * Parse the product groups
	 */
	public void parseGroups(JSONArray productGroups) {
		// Clearing first makes a repeated parse replace the list instead of appending to it.
		groups.clear();
		// Any exception stops the loop, and the groups parsed before it stay in the list. That
		// includes a null array, a non-object element, a null productCode, or a Group constructor
		// failure. For example, if the third of five entries fails, groups holds two entries.
		try {
			for (int i = 0 ; i < productGroups.length() ; i++) {
				// The cast throws ClassCastException when an element is not a JSONObject, and the
				// catch below handles it like any other parse failure.
				Group g = new Group((JSONObject) productGroups.get(i), productCode);
				groups.add(g);
			}
		}
		catch(Exception e) {
			Log.e("ProductSummary", "error parsing groups");
			e.printStackTrace();
		}
	}
	

    /**
     * Insert the groups into the database
     */
    public void insertGroups(SQLiteDatabase db) {
    	// Each group deletes any row with its group_id and product_code before inserting. Calling
    	// this twice still leaves one row per group id and product.
    	for (Group g : groups) {
    		g.insertIntoDatabase(db);
    	}
    }

    /**
     * Get the product name from the cursor
     * @param c The database cursor
     */
    public static String fromCursor(Cursor c) {
    	// Reads the first row whatever the cursor's current position is, so the cursor must have
    	// at least one row and a "name" column.
    	c.moveToFirst();
    	return(c.getString(c.getColumnIndex("name")));
    }
	
	public ProductSummary() {
		// Defaults are a null code and name, zero quantities, empty strings and productId -1. The
		// posting type is Undefined rather than null because writeToParcel calls toValue on it.
		this(null, null, 0, 0, ProductPostingTimeType.Undefined, "", false, false, "", "", -1);
	}
	
	

	/**
	 * One product group, taken from a JSON object with "Id", "GroupType" and "Name" keys and tied
	 * to the owning product's code.
	 */
	public static class Group {
		final private String groupName;
		String productCode;
		int groupID;
		ProductGroupType groupType;
		
		public Group(JSONObject groupObject, String productCode) {
			// A null code is rejected before any JSON is read. parseGroups catches this and keeps
			// the groups built so far.
			if (productCode == null) throw new NullPointerException("Null Product Code");
			this.productCode = productCode;
			try {
				groupID = groupObject.getInt("Id");
				// The mapped type is checked for null only after the name is read, so an unknown
				// code still fails the whole construction.
				groupType = ProductGroupType.fromValue(groupObject.getInt("GroupType"));
				groupName = groupObject.getString("Name");
				if (groupType == null) {
					throw new NullPointerException("Could not find group for: " + groupObject.getInt("GroupType"));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				// Every failure is rethrown as IllegalArgumentException with the cause's message.
				// This includes a missing key, a wrong value type and an unmapped GroupType. So a
				// Group either has all four fields set or is never built.
				throw new IllegalArgumentException("Bad JSON: " + e.getMessage());
			}
		}

		@Override
		public String toString() {
			// For productCode "P1" and groupID 7, this gives "P1:7:" followed by the group type's
			// string form.
			return productCode + ":" + groupID + ":" + groupType;
		}
		
		public void insertIntoDatabase(SQLiteDatabase db) {
			ContentValues cv = new ContentValues();
			cv.put("product_code", productCode);
			cv.put("group_id", groupID);
			cv.put("group_name", groupName);
			cv.put("group_type", groupType.value());
			
			// Deleting the matching row before the insert means the table keeps at most one row
			// per group id and product code from this method. The id is converted to a string for
			// the selection argument.
			db.delete("groups", "group_id = ? AND product_code = ?", new String[] {String.valueOf(groupID), productCode});
			db.insert("groups", null, cv);
		}
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productCode);
		dest.writeString(name);
		dest.writeDouble(productPostingMinQuantity);
		dest.writeDouble(productPostingMaxQuantity);
		// The enum is stored as its int value, and createFromParcel maps it back with fromValue. A
		// null posting type throws here.
		dest.writeInt(productPostingType.toValue());
		dest.writeString(productPostingCutoffTime);
		// Booleans are written as 1 or 0, and the reader treats only 1 as true.
		dest.writeInt(productPostingIsExpedited ? 1:0);
		dest.writeInt(hasAvailableBalance ? 1:0);
		dest.writeString(categoryName);
		dest.writeString(assetPath);
		dest.writeInt(productId);
	}
	@Override
	public int hashCode() {
		// Each field is folded in by multiplying the running result by 31 and adding the field's
		// hash. Null strings and a null posting type add 0.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((assetPath == null) ? 0 : assetPath.hashCode());
		result = prime * result
				+ ((categoryName == null) ? 0 : categoryName.hashCode());
		// true adds 1231 and false adds 1237, so the two values give different hashes.
		result = prime * result + (hasAvailableBalance ? 1231 : 1237);
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result
				+ ((productCode == null) ? 0 : productCode.hashCode());
		result = prime * result + productId;
		result = prime
				* result
				+ ((productPostingCutoffTime == null) ? 0
						: productPostingCutoffTime.hashCode());
		result = prime * result + (productPostingIsExpedited ? 1231 : 1237);
		long temp;
		temp = Double.doubleToLongBits(productPostingMaxQuantity);
		// The double's 64 bits are folded into an int by XORing the high half into the low half.
		// For 1.0 the bits are 0x3FF0000000000000, which gives 0x3FF00000 (1072693248). For 0.0 it
		// gives 0.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(productPostingMinQuantity);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result
				+ ((productPostingType != null) ? productPostingType.hashCode() : 0);
		return result;
	}
	@Override
	public String toString() {
		// Lists the eleven scalar fields and leaves out the group list.
		final StringBuilder builder = new StringBuilder();
		builder.append("ProductSummary [productCode=");
		builder.append(productCode);
		builder.append(", name=");
		builder.append(name);
		builder.append(", productPostingMinQuantity=");
		builder.append(productPostingMinQuantity);
		builder.append(", productPostingMaxQuantity=");
		builder.append(productPostingMaxQuantity);
		builder.append(", productPostingType=");
		builder.append(productPostingType);
		builder.append(", productPostingCutoffTime=");
		builder.append(productPostingCutoffTime);
		builder.append(", productPostingIsExpedited=");
		builder.append(productPostingIsExpedited);
		builder.append(", hasAvailableBalance=");
		builder.append(hasAvailableBalance);
		builder.append(", categoryName=");
		builder.append(categoryName);
		builder.append(", assetPath=");
		builder.append(assetPath);
		builder.append(", productId=");
		builder.append(productId);
		builder.append("]");
		return builder.toString();
	}
	/**
	 * @return the productCode
	 */
	public String getProductCode() {
		return productCode;
	}
	/**
	 * @param productCode the productCode to set
	 */
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the productPostingMinQuantity
	 */
	public double getProductPostingMinQuantity() {
		return productPostingMinQuantity;
	}
	/**
	 * @param productPostingMinQuantity the productPostingMinQuantity to set
	 */
	public void setProductPostingMinQuantity(double productPostingMinQuantity) {
		this.productPostingMinQuantity = productPostingMinQuantity;
	}
	/**
	 * @return the productPostingMaxQuantity
	 */
	public double getProductPostingMaxQuantity() {
		return productPostingMaxQuantity;
	}
	/**
	 * @param productPostingMaxQuantity the productPostingMaxQuantity to set
	 */
	public void setProductPostingMaxQuantity(double productPostingMaxQuantity) {
		this.productPostingMaxQuantity = productPostingMaxQuantity;
	}
	public ProductPostingTimeType getProductPostingType() {
		return productPostingType;
	}
	public void setProductPostingType(ProductPostingTimeType productPostingType) {
		this.productPostingType = productPostingType;
	}
	/**
	 * @return the productPostingCutoffTime
	 */
	public String getProductPostingCutoffTime() {
		return productPostingCutoffTime;
	}
	/**
	 * @param productPostingCutoffTime the productPostingCutoffTime to set
	 */
	public void setProductPostingCutoffTime(String productPostingCutoffTime) {
		this.productPostingCutoffTime = productPostingCutoffTime;
	}
	/**
	 * @return the productPostingIsExpedited
	 */
	public boolean isProductPostingIsExpedited() {
		return productPostingIsExpedited;
	}
	/**
	 * @param productPostingIsExpedited the productPostingIsExpedited to set
	 */
	public void setProductPostingIsExpedited(boolean productPostingIsExpedited) {
		this.productPostingIsExpedited = productPostingIsExpedited;
	}
	/**
	 * @return the hasAvailableBalance
	 */
	public boolean isHasAvailableBalance() {
		return hasAvailableBalance;
	}
	/**
	 * @param hasAvailableBalance the hasAvailableBalance to set
	 */
	public void setHasAvailableBalance(boolean hasAvailableBalance) {
		this.hasAvailableBalance = hasAvailableBalance;
	}
	/**
	 * @return the categoryName
	 */
	public String getCategoryName() {
		return categoryName;
	}
	/**
	 * @param categoryName the categoryName to set
	 */
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	/**
	 * @return the assetPath
	 */
	public String getAssetPath() {
		return assetPath;
	}
	/**
	 * @param assetPath the assetPath to set
	 */
	public void setAssetPath(String assetPath) {
		this.assetPath = assetPath;
	}
	/**
	 * @return the productId
	 */
	public int getProductId() {
		return productId;
	}
	/**
	 * @param productId the productId to set
	 */
	public void setProductId(int productId) {
		this.productId = productId;
	}
	
	public static final Parcelable.Creator<ProductSummary> CREATOR = new Parcelable.Creator<ProductSummary>() {
		
		@Override
		public ProductSummary createFromParcel(Parcel source) {
			// Fields are read in exactly the order writeToParcel writes them. Any change to one
			// side must be made to the other, or every later field is misread.
			String productCode = source.readString();
			String name = source.readString();
			double productPostingMinQuantity = source.readDouble();
			double productPostingMaxQuantity = source.readDouble();
			// Turns the stored int back into the enum with the mapping that toValue wrote it with.
			ProductPostingTimeType productPostingType = ProductPostingTimeType.fromValue(source.readInt());
			String productPostingCutoffTime = source.readString();
			boolean productPostingIsExpedited = source.readInt() == 1 ? true:false;
			boolean hasAvailableBalance = source.readInt() == 1 ? true:false;
			String categoryName = source.readString();
			String assetPath = source.readString();
			int productId = source.readInt();
			// Uses the full constructor, so the rebuilt summary starts with no groups.
			return new ProductSummary(productCode, name, productPostingMinQuantity, productPostingMaxQuantity, productPostingType,
					productPostingCutoffTime, productPostingIsExpedited, hasAvailableBalance, categoryName, assetPath, productId);
		}
		
		@Override
		public ProductSummary[] newArray(int size) {
			return new ProductSummary[size];
		}
	};
}
