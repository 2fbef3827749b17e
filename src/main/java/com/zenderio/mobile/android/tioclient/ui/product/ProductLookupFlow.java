/*
 * Groups the lookup forms of one product flow with its name, presentment template and product
 * code, and passes them between Android components as a Parcelable. The forms list is written with
 * writeList, which parcels each ProductLookupForm and, through it, each ProductLookupField, so the
 * whole tree travels in one parcel. writeToParcel and createFromParcel must keep the same field
 * order.
 */
package com.zenderio.mobile.android.tioclient.ui.product;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ProductLookupFlow  implements Parcelable{

	private List<ProductLookupForm> lookupForms;
	private String name;
	private String presentmentTemplate;
	private String productCode;
	
	/**
	 * Stores the given list reference as it is, so later changes made by the caller are seen
	 * through getLookupForms.
	 */
	public ProductLookupFlow(final List<ProductLookupForm> lookupForms, final String name,
			final String presentmentTemplate, final String productCode) {
		this.lookupForms = lookupForms;
		this.name = name;
		this.presentmentTemplate = presentmentTemplate;
		this.productCode = productCode;
	}
	
	public ProductLookupFlow() {
		// Starts with an empty, modifiable list so forms can be added through getLookupForms.
		this(new ArrayList<ProductLookupForm>(), null, null, null);
	}

	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeList(this.lookupForms);
		dest.writeString(this.name);
		dest.writeString(this.presentmentTemplate);
		dest.writeString(this.productCode);
	}
	 
	public static final Parcelable.Creator<ProductLookupFlow> CREATOR = new Parcelable.Creator<ProductLookupFlow>() {

		@Override
		public ProductLookupFlow createFromParcel(final Parcel source) {
			final List<ProductLookupForm> lookupForms = new ArrayList<ProductLookupForm>();
			// The ProductLookupForm class loader is passed so readList can find the CREATOR of
			// each stored form.
			source.readList(lookupForms, ProductLookupForm.class.getClassLoader());
			final String name = source.readString();
			final String presentmentTemplate = source.readString();
			final String productCode = source.readString();
			return new ProductLookupFlow(lookupForms, name, presentmentTemplate, productCode);
		}
		
		@Override
		public ProductLookupFlow[] newArray(final int size) {
			return new ProductLookupFlow[size];
		}
	};
	
	public List<ProductLookupForm> getLookupForms() {
		return lookupForms;
	}

	public void setLookupForms(final List<ProductLookupForm> lookupForms) {
		this.lookupForms = lookupForms;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getPresentmentTemplate() {
		return presentmentTemplate;
	}

	public void setPresentmentTemplate(final String presentmentTemplate) {
		this.presentmentTemplate = presentmentTemplate;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(final String productCode) {
		this.productCode = productCode;
	}
}
