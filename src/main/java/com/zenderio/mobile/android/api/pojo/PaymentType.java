/*
 * Holds a payment type's name and number, passes them between components in a Parcel, and compares
 * two entries by both fields, so entries that are equal also hash alike and match in lists and
 * sets.
 */
package com.zenderio.mobile.android.api.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a bill's "EnabledPaymentTypes": the name and type number of a way it can be paid.
 * Not the api.enums.PaymentType enum.
 */
public class PaymentType implements Parcelable {

	public String name;
	public int type;

	public PaymentType(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public static final Parcelable.Creator<PaymentType> CREATOR = new Parcelable.Creator<PaymentType>() {

		@Override
		public PaymentType createFromParcel(Parcel source) {
			// Reads the name and then the type, the order writeToParcel writes them. Reordering
			// either side would misread the parcel.
			String name = source.readString();
			int type = source.readInt();
			return new PaymentType(name, type);
		}

		@Override
		public PaymentType[] newArray(int size) {
			return new PaymentType[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(type);
	}

	@Override
	public int hashCode() {
		// Mixes both fields with the multiplier 31. A null name counts as 0, so hashing never
		// throws on it.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + type;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes rather than using instanceof, so an instance of a subclass never
		// equals a plain PaymentType.
		if (getClass() != obj.getClass())
			return false;
		PaymentType other = (PaymentType) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (type != other.type)
			return false;
		return true;
	}
}
