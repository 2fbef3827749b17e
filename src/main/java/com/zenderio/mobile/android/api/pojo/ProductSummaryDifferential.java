/*
 * Carries one batch of product changes. It holds the ids of deleted products, the summaries to
 * update, a flag saying more updates are pending, and two Joda DateTime values. The no-arg
 * constructor starts with empty mutable lists and null dates. writeToParcel and
 * CREATOR.createFromParcel must handle the five values in the same order: id list, typed summary
 * list, flag, then the two dates. Each summary is parcelled through ProductSummary's own code, so
 * its groups are not carried.
 */
package com.zenderio.mobile.android.api.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class ProductSummaryDifferential implements Parcelable {
	
	private List<Integer> deletedProductIds;
	private List<ProductSummary> productSummariesToUpdate;
	private boolean isMoreUpdatesPending;
	private DateTime actualDateEnd;
	private DateTime asOfDate;
	
	public ProductSummaryDifferential(){
		// The lists are ArrayLists, so callers can add to them through the getters.
		this(new ArrayList<Integer>(), new ArrayList<ProductSummary>(), false, null, null);
	}
	
	
	/**
	 * Stores the given list references as they are. Changes a caller later makes to those lists
	 * show through this object.
	 */
	public ProductSummaryDifferential(List<Integer> deletedProductIds, List<ProductSummary> productSummariesToUpdate, boolean isMoreUpdatesPending, DateTime actualDateEnd, DateTime asOfDate) {
		this.deletedProductIds = deletedProductIds;
		this.productSummariesToUpdate = productSummariesToUpdate;
		this.isMoreUpdatesPending = isMoreUpdatesPending;
		this.actualDateEnd = actualDateEnd;
		this.asOfDate = asOfDate;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeList tags each Integer with its type. writeTypedList writes each summary through
		// ProductSummary.writeToParcel with no class name, which is why the reader must pass
		// ProductSummary.CREATOR.
		dest.writeList(deletedProductIds);
		dest.writeTypedList(productSummariesToUpdate);
		// Written as 1 or 0, and the reader treats only 1 as true.
		dest.writeInt(isMoreUpdatesPending ? 1:0);
		// Both dates go through Java serialization, and either may be null, as the no-arg
		// constructor leaves them.
		dest.writeSerializable(actualDateEnd);
		dest.writeSerializable(asOfDate);
		
	}
	@Override
	public int hashCode() {
		// Combines the five fields with the usual multiply-by-31 scheme. Null members add 0, and
		// the flag adds 1231 or 1237.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((actualDateEnd == null) ? 0 : actualDateEnd.hashCode());
		result = prime * result + ((asOfDate == null) ? 0 : asOfDate.hashCode());
		result = prime
				* result
				+ ((deletedProductIds == null) ? 0 : deletedProductIds.hashCode());
		result = prime * result + (isMoreUpdatesPending ? 1231 : 1237);
		result = prime
				* result
				+ ((productSummariesToUpdate == null) ? 0 : productSummariesToUpdate
						.hashCode());
		return result;
	}
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("ProductSummaryDifferential [deletedProductIds=");
		builder.append(deletedProductIds);
		builder.append(", productSummariesToUpdate=");
		builder.append(productSummariesToUpdate);
		builder.append(", isMoreUpdatesPending=");
		builder.append(isMoreUpdatesPending);
		builder.append(", actualDateEnd=");
		builder.append(actualDateEnd);
		builder.append(", asOfDate=");
		builder.append(asOfDate);
		builder.append("]");
		return builder.toString();
	}
	/**
	 * @return the deletedProductIds
	 */
	public List<Integer> getDeletedProductIds() {
		// Returns the live list, not a copy, so changes made through it alter this object.
		return deletedProductIds;
	}
	/**
	 * @param deletedProductIds the deletedProductIds to set
	 */
	public void setDeletedProductIds(List<Integer> deletedProductIds) {
		this.deletedProductIds = deletedProductIds;
	}
	/**
	 * @return the productSummariesToUpdate
	 */
	public List<ProductSummary> getProductSummariesToUpdate() {
		return productSummariesToUpdate;
	}
	/**
	 * @param productSummariesToUpdate the productSummariesToUpdate to set
	 */
	public void setProductSummariesToUpdate(
			List<ProductSummary> productSummariesToUpdate) {
		this.productSummariesToUpdate = productSummariesToUpdate;
	}
	/**
	 * @return the isMoreUpdatesPending
	 */
	public boolean isMoreUpdatesPending() {
		return isMoreUpdatesPending;
	}
	/**
	 * @param isMoreUpdatesPending the isMoreUpdatesPending to set
	 */
	public void setMoreUpdatesPending(boolean isMoreUpdatesPending) {
		this.isMoreUpdatesPending = isMoreUpdatesPending;
	}
	/**
	 * @return the actualDateEnd
	 */
	public DateTime getActualDateEnd() {
		return actualDateEnd;
	}
	/**
	 * @param actualDateEnd the actualDateEnd to set
	 */
	public void setActualDateEnd(DateTime actualDateEnd) {
		this.actualDateEnd = actualDateEnd;
	}
	/**
	 * @return the asOfDate
	 */
	public DateTime getAsOfDate() {
		return asOfDate;
	}
	/**
	 * @param asOfDate the asOfDate to set
	 */
	public void setAsOfDate(DateTime asOfDate) {
		this.asOfDate = asOfDate;
	}



	public static final Parcelable.Creator<ProductSummaryDifferential> CREATOR = new Parcelable.Creator<ProductSummaryDifferential>() {
		
		@Override
		public ProductSummaryDifferential createFromParcel(Parcel source) {
			// New lists are created so that readList and readTypedList can fill them in place.
			final List<Integer> deletedIds = new ArrayList<Integer>();
			final List<ProductSummary> productSummaries = new ArrayList<ProductSummary>();
			// The Integer class loader is enough because the list was written holding only Integer
			// values.
			source.readList(deletedIds, Integer.class.getClassLoader());
			source.readTypedList(productSummaries, ProductSummary.CREATOR);
			final boolean isMoreUpdatesPending = source.readInt() == 1 ? true:false;			
			// readSerializable returns a plain Serializable, so the DateTime cast relies on the
			// writer having stored DateTime or null.
			final DateTime actualDateEnd = (DateTime) source.readSerializable();
			final DateTime asOfDate = (DateTime) source.readSerializable();
			return new ProductSummaryDifferential(deletedIds, productSummaries, isMoreUpdatesPending, actualDateEnd, asOfDate);
		}
		
		@Override
		public ProductSummaryDifferential[] newArray(int size) {
			return new ProductSummaryDifferential[size];
		}
	};

}
