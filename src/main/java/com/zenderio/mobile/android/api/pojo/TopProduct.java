/*
 * Carries the four strings of one top product from the server list and passes them between
 * components in a Parcel. The product is rebuilt through the four-argument constructor, with the
 * fields read in the order they were written.
 */
package com.zenderio.mobile.android.api.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One product of the server's top products list: its logo path, category, name and code.
 */
public class TopProduct implements Parcelable {

	private String assetPath;
	private String billerCategory;
	private String name;
	private String productCode;

	/**
	 * Any field may be null. Parcel strings keep null, so a round trip gives back the same values.
	 */
	public TopProduct(String assetPath, String billerCategory, String name,
			String productCode) {
		this.assetPath = assetPath;
		this.billerCategory = billerCategory;
		this.name = name;
		this.productCode = productCode;
	}

	public String getAssetPath() {
		return assetPath;
	}

	public String getName() {
		return name;
	}

	public String getProductCode() {
		return productCode;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public static final Parcelable.Creator<TopProduct> CREATOR = new Parcelable.Creator<TopProduct>() {

		@Override
		public TopProduct createFromParcel(Parcel source) {
			String assetPath = source.readString();
			String billerCategory = source.readString();
			String name = source.readString();
			String productCode = source.readString();
			return new TopProduct(assetPath, billerCategory, name, productCode);
		}

		@Override
		public TopProduct[] newArray(int size) {
			return new TopProduct[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the fields in constructor order. A field added here must be read at the same
		// position in createFromParcel, or every later field shifts.
		dest.writeString(assetPath);
		dest.writeString(billerCategory);
		dest.writeString(name);
		dest.writeString(productCode);
	}
}
