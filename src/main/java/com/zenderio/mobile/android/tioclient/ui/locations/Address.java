/*
 * Holds a site's latitude and longitude, read from its JSON address object or rebuilt from a
 * parcel so it can travel in intents. Equality and hashing go by the exact bit patterns of both
 * doubles, so two addresses match only when both coordinates are bit-for-bit equal.
 */
package com.zenderio.mobile.android.tioclient.ui.locations;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where a payment location stands, from the "Address" object of a site; the map places its marker
 * here.
 */
public class Address implements Parcelable {

	public double latitude;
	public double longitude;
	
	final public static Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
		@Override
		public Address createFromParcel(Parcel source) {
			// Reads in the order writeToParcel writes, latitude then longitude; changing one order
			// without the other would swap the coordinates.
			Address a = new Address();
			a.latitude = source.readDouble();
			a.longitude = source.readDouble();
			return a;
		}

		@Override
		public Address[] newArray(int size) {
			return new Address[size];
		}
	};
	
	/**
	 * A site without coordinates cannot go on the map, so both keys are required.
	 */
	public Address(JSONObject address) throws JSONException {
		latitude = address.getDouble("Latitude");
		longitude = address.getDouble("Longitude");
	}

	private Address() {
		
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(latitude);
		// XOR of the high and low 32-bit halves folds each 64-bit pattern into an int.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Address other = (Address) obj;
		// Comparing bit patterns makes NaN equal to itself and 0.0 differ from -0.0, which keeps
		// equals in step with hashCode.
		if (Double.doubleToLongBits(latitude) != Double.doubleToLongBits(other.latitude))
			return false;
		if (Double.doubleToLongBits(longitude) != Double.doubleToLongBits(other.longitude))
			return false;
		return true;
	}
}
