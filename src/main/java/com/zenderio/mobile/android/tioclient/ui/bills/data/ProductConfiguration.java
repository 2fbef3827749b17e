/*
 * Holds one product's fee rules and its allowed payment ranges. parse fills both from a JSON
 * object, and the class travels between Android components as a Parcelable. GetFeeAmount adds up
 * the fees that apply to a payment type and subtype for a given amount. The product code is set
 * only through the constructor.
 */
package com.zenderio.mobile.android.tioclient.ui.bills.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zenderio.mobile.android.api.enums.SourcePaymentSubTypeEnum;
import com.zenderio.mobile.android.api.enums.SourcePaymentTypeEnum;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductConfiguration implements Parcelable {
	ArrayList<Fees> mFees;

	ArrayList<PaymentRange> mAllowablePaymentRanges;
	Status mStatus;

	public ProductConfiguration(String productCode) {
		this.productCode = productCode;
		mFees = new ArrayList<Fees>();
		mAllowablePaymentRanges = new ArrayList<PaymentRange>();
	}

	private String productCode;

	/**
	 * Appends to the existing lists, so calling it twice adds duplicate entries. Fees are read
	 * before ranges. An exception, such as a missing "AllowablePaymentRanges" key, stops parsing
	 * but keeps the fees already added.
	 */
	public void parse(JSONObject object) {
		try {
			JSONArray fees = object.getJSONArray("Fees");

			for (int i = 0; i < fees.length(); i++) {
				// Fees.parse returns null for a fee it cannot read, which is left out of the list.
				Fees fee = Fees.parse((JSONObject) fees.get(i));
				if (fee != null)
					mFees.add(fee);
			}

			JSONArray AllowablePaymentRanges = object.getJSONArray("AllowablePaymentRanges");

			for (int i = 0; i < AllowablePaymentRanges.length(); i++) {
				AddPaymentRange(PaymentRange.parse(AllowablePaymentRanges.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	private void AddPaymentRange(PaymentRange r) {
		mAllowablePaymentRanges.add(r);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productCode);
		// Same order as createFromParcel reads: payment ranges, then fees
		dest.writeParcelableArray(mAllowablePaymentRanges.toArray(new PaymentRange[0]), 0);
		dest.writeParcelableArray(mFees.toArray(new Fees[0]), 0);
	}

	public static final Parcelable.Creator<ProductConfiguration> CREATOR = new Parcelable.Creator<ProductConfiguration>() {

		public ProductConfiguration createFromParcel(Parcel source) {
			// The product code is read first, matching the first write in writeToParcel.
			ProductConfiguration config = new ProductConfiguration(source.readString());
			Parcelable[] p = source.readParcelableArray(PaymentRange.class.getClassLoader());
			for (int i = 0; i < p.length; i++) {
				config.mAllowablePaymentRanges.add((PaymentRange) p[i]);
			}
			 p = source.readParcelableArray(Fees.class.getClassLoader());

			for (int i = 0; i < p.length; i++) {
				config.mFees.add((Fees) p[i]);
			}

			return config;
		}

		public ProductConfiguration[] newArray(int size) {
			return new ProductConfiguration[size];
		}
	};

	/**
	 * Adds the getFee result of each matching rule for the amount. For example, if one BankACH
	 * rule gives 1.0 and one Any rule gives 0.5 for an amount of 50, the result is 1.5. With no
	 * matching rules the result is 0.
	 */
	public BigDecimal GetFeeAmount(BigDecimal amount, SourcePaymentTypeEnum sourcePaymentType, SourcePaymentSubTypeEnum sourcePaymentSubtype) {

		// Both enum arguments must be non-null, because name() is called on them.
		Log.i("Fees", "Calculating Fees: " + sourcePaymentType.name() + " " + sourcePaymentSubtype.name());

		if (sourcePaymentType == SourcePaymentTypeEnum.BankACH) {
			Log.i("Fees", "Looking up BankACH");
		}

		double totalTransactionFee = 0;
		for (Fees f : mFees) {
			// Matching payment type with matching or undefined subtype, or a fee for any payment type
			if ((f.paymentType == sourcePaymentType && (f.paymentSubType == sourcePaymentSubtype || f.paymentSubType == SourcePaymentSubTypeEnum.Undefined))
					|| f.paymentType == SourcePaymentTypeEnum.Any) {

				totalTransactionFee += f.getFee(amount.doubleValue());
			}
		}

		// new BigDecimal(double) keeps the exact binary value of the double, so a sum such as 0.1
		// comes back with a long decimal expansion unless the caller rounds it.
		return new BigDecimal(totalTransactionFee);
	}

	public double GetTotalFeeAmount() {
		return 0;
	}

	public String getProductCode() {
		return productCode;
	}
}
