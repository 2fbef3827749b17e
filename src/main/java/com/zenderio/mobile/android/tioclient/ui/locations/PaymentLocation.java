/*
 * Holds one payment location, built from a JSON site object or read back from a Parcel, and
 * compares locations by value. The constructor reads the name and icon, joins the address parts
 * into formattedAddress and keeps the parsed Address. writeToParcel and CREATOR write and read the
 * same four fields in the same order, and equals and hashCode use those same four fields.
 */
package com.zenderio.mobile.android.tioclient.ui.locations;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payment location: its address, map icon, name and one-line address, all kept through a
 * Parcel.
 */
public class PaymentLocation implements Parcelable{

	public Address address;
	public String mapIcon;
	public String name;
	public String formattedAddress;
	
	final public static Parcelable.Creator<PaymentLocation> CREATOR = new Parcelable.Creator<PaymentLocation>() {
		@Override
		public PaymentLocation createFromParcel(Parcel source) {
			PaymentLocation p = new PaymentLocation();
			// Fields are read in the order writeToParcel writes them: address, mapIcon, name,
			// formattedAddress. Changing the order on one side alone makes every later field be
			// misread.
			p.address = source.readParcelable(Address.class.getClassLoader());
			p.mapIcon = source.readString();
			p.name = source.readString();
			p.formattedAddress = source.readString();
			return p;
		}

		@Override
		public PaymentLocation[] newArray(int size) {
			return new PaymentLocation[size];
		}
	};
	
	/**
	 * The site must contain an "Address" object, or getJSONObject throws JSONException; for other
	 * keys that are absent, optString falls back to an empty string.
	 */
	public PaymentLocation(JSONObject Site) throws JSONException {
		mapIcon = Site.optString("MapIcon");
		name = Site.optString("Name");
		
		String City = Site.getJSONObject("Address").optString("City");
		String State = Site.getJSONObject("Address").optString("StateProvince");
		String Zip = Site.getJSONObject("Address").optString("PostalZip");
		String AddressLine1 = Site.getJSONObject("Address").optString("AddressLine1");		
		
		AddressLine1 = AddressLine1.trim();
		
		// Parts equal to the text "null" are left out. With State "null", the parts "1 Main St",
		// "Town" and "12345" give "1 Main St, Town 12345".
		if (City != null && !City.equals("null")) {
			AddressLine1 += ", " + City.trim();
		}
		
		if (State != null && !State.equals("null")) {
			AddressLine1 += ", " + State.trim();
		}
		
		if (Zip != null && !Zip.equals("null")) {
			AddressLine1 += " " + Zip.trim();
		}
		
		// The one-line address, e.g. "1 Main St, Town, ST 12345"; the marker snippet shows it.
		formattedAddress = AddressLine1;
		address = new Address(Site.getJSONObject("Address"));
	}

	public PaymentLocation() {
		
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(address, 0);
		dest.writeString(mapIcon);
		dest.writeString(name);
		dest.writeString(formattedAddress);
	}
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each field adds a term weighted by 31, with null counting as 0, so objects that equals()
		// reports as equal get the same hash.
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		result = prime * result + ((mapIcon == null) ? 0 : mapIcon.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((formattedAddress == null) ? 0 : formattedAddress.hashCode());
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
		PaymentLocation other = (PaymentLocation) obj;
		if (address == null) {
			if (other.address != null)
				return false;
		} else if (!address.equals(other.address))
			return false;
		if (mapIcon == null) {
			if (other.mapIcon != null)
				return false;
		} else if (!mapIcon.equals(other.mapIcon))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (formattedAddress == null) {
			if (other.formattedAddress != null)
				return false;
		} else if (!formattedAddress.equals(other.formattedAddress))
			return false;
		return true;
	}

}
