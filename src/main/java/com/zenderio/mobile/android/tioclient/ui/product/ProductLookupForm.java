/*
 * Holds one lookup form, made up of its ProductLookupField entries, a name and a title, and
 * parcels it so it can travel inside a ProductLookupFlow or on its own. The fields go out through
 * writeList before the two strings, and CREATOR reads them back in that same order.
 */
package com.zenderio.mobile.android.tioclient.ui.product;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ProductLookupForm  implements Parcelable{
	
	private List<ProductLookupField> productLookupFields;
	private String name;
	private String title;
	
	/**
	 * Keeps the passed list itself rather than a copy, so getProductLookupFields returns the same
	 * list the caller supplied.
	 */
	public ProductLookupForm(final List<ProductLookupField> productLookupFields, final String name, final String title) {
		this.productLookupFields = productLookupFields;
		this.name = name;
		this.title = title;
	}
	
	public ProductLookupForm() {
		// Begins with an empty, modifiable field list.
		this(new ArrayList<ProductLookupField>(), null, null);
	}

	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeList(this.productLookupFields);
		dest.writeString(this.name);
		dest.writeString(this.title);
	}
	 
	public static final Parcelable.Creator<ProductLookupForm> CREATOR = new Parcelable.Creator<ProductLookupForm>() {

		@Override
		public ProductLookupForm createFromParcel(final Parcel source) {
			final List<ProductLookupField> productLookupFields = new ArrayList<ProductLookupField>();
			// Fills a fresh list, using the ProductLookupField class loader so each parcelled
			// field is rebuilt by its own CREATOR.
			source.readList(productLookupFields, ProductLookupField.class.getClassLoader());
			final String name = source.readString();
			final String title = source.readString();
			return new ProductLookupForm(productLookupFields, name, title);
		}
		
		@Override
		public ProductLookupForm[] newArray(final int size) {
			return new ProductLookupForm[size];
		}
	};

	public List<ProductLookupField> getProductLookupFields() {
		return productLookupFields;
	}

	public void setProductLookupFields(final List<ProductLookupField> productLookupFields) {
		this.productLookupFields = productLookupFields;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}
}
