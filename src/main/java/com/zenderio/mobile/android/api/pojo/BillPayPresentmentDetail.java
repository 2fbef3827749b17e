/*
 * Holds the payment types enabled for a bill, built either from a JSON response or from a Parcel,
 * and answers by name whether a payment type is accepted. Parceling wraps the list in a Bundle
 * under one key, and the Creator unwraps it through the list constructor.
 */
package com.zenderio.mobile.android.api.pojo;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillPayPresentmentDetail implements Parcelable {

    /**
     * Starts empty, and is null only if setmPaymentTypes is given null.
     */
    private ArrayList<PaymentType> mPaymentTypes = new ArrayList<PaymentType>();
	
	/**
	 * Reads Name and Type from each element of EnabledPaymentTypes. A JSONException stops parsing
	 * and is only printed, so the list keeps the entries read before the failure, or stays empty
	 * if the array is absent.
	 */
	public BillPayPresentmentDetail (JSONObject all) {
		try {
			JSONArray paymentTypes = all.getJSONArray("EnabledPaymentTypes");
			for (int i = 0; i < paymentTypes.length(); i++) {
				JSONObject pt = (JSONObject) paymentTypes.get(i); 
				PaymentType curType = new PaymentType(pt.getString("Name"), pt.getInt("Type"));
				mPaymentTypes.add(curType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Each element must be a PaymentType, or the cast throws ClassCastException.
     */
    public BillPayPresentmentDetail(ArrayList<Parcelable> types) {
        for (Parcelable p : types) {
            mPaymentTypes.add((PaymentType) p);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle b = new Bundle();
        b.putParcelableArrayList("paymentTypes", mPaymentTypes);
        dest.writeBundle(b);
    }

    public static final Parcelable.Creator<BillPayPresentmentDetail> CREATOR = new Creator<BillPayPresentmentDetail>() {
        @Override
        public BillPayPresentmentDetail createFromParcel(Parcel source) {
            // Passing this class's class loader lets the Bundle create the PaymentType entries
            // when it unparcels them.
            Bundle b = source.readBundle(BillPayPresentmentDetail.class.getClassLoader());
            return new BillPayPresentmentDetail(b.getParcelableArrayList("paymentTypes"));
        }

        @Override
        public BillPayPresentmentDetail[] newArray(int size) {
            return new BillPayPresentmentDetail[size];
        }
    };
	
	/**
	 * Matches each type's name without regard to case; for example "visa" matches a type named
	 * "Visa", and an empty list or a null argument gives false.
	 */
	public boolean canPay(String name) {
		boolean ret = false;
		for (PaymentType pt : mPaymentTypes) {
			if (pt.name.equalsIgnoreCase(name)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("BillPayPresentmentDetail [mPaymentTypes=");
		builder.append(mPaymentTypes);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((mPaymentTypes == null) ? 0 : mPaymentTypes.hashCode());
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
		BillPayPresentmentDetail other = (BillPayPresentmentDetail) obj;
		if (mPaymentTypes == null) {
			if (other.mPaymentTypes != null)
				return false;
		} else if (!mPaymentTypes.equals(other.mPaymentTypes))
			return false;
		return true;
	}

	public ArrayList<PaymentType> getmPaymentTypes() {
		return mPaymentTypes;
	}

	public void setmPaymentTypes(ArrayList<PaymentType> mPaymentTypes) {
		this.mPaymentTypes = mPaymentTypes;
	}

}
