/*
 * Holds one allowed payment amount range, a minimum and a maximum, paired with the payment type
 * and subtype it applies to. It can be passed between Android components as a Parcelable, or a
 * list of ranges can be built from a JSON array. writeToParcel and CREATOR.createFromParcel must
 * use the same field order: the two doubles, then the two enum codes converted with toValue and
 * fromValue. equals and hashCode use the same four fields, so two ranges built from equal data
 * compare equal and hash alike.
 */
package com.zenderio.mobile.android.tioclient.ui.bills.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenderio.mobile.android.api.enums.SourcePaymentSubTypeEnum;
import com.zenderio.mobile.android.api.enums.SourcePaymentTypeEnum;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllowablePaymentRange implements Parcelable {

	
	
	private double minimumPaymentAmount;
	private double maximumPaymentAmount;
	private SourcePaymentTypeEnum paymentType;
	private SourcePaymentSubTypeEnum paymentSubType;
	
	public AllowablePaymentRange(double minPaymentamount, double maxPaymentAmount, SourcePaymentTypeEnum paymentType, SourcePaymentSubTypeEnum paymentSubType) {
		this.minimumPaymentAmount = minPaymentamount;
		this.maximumPaymentAmount = maxPaymentAmount;
		this.paymentType = paymentType;
		this.paymentSubType = paymentSubType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(this.minimumPaymentAmount);
		dest.writeDouble(this.maximumPaymentAmount);
		// paymentType and paymentSubType must be non-null here, because toValue is called on each
		// of them.
		dest.writeInt(paymentType.toValue());
		dest.writeInt(paymentSubType.toValue());
	}

	public static final Creator<AllowablePaymentRange> CREATOR = new Creator<AllowablePaymentRange>() {

		public AllowablePaymentRange createFromParcel(Parcel source) {

			// The read order mirrors writeToParcel exactly (min, max, type code, subtype code);
			// reordering either side would put values into the wrong fields.
			double minPaymentamount = source.readDouble();
			double maxPaymentAmount = source.readDouble();
			SourcePaymentTypeEnum paymentType = SourcePaymentTypeEnum.fromValue(source.readInt());
			SourcePaymentSubTypeEnum paymentSubType = SourcePaymentSubTypeEnum.fromValue(source.readInt());

			return new AllowablePaymentRange(minPaymentamount, maxPaymentAmount, paymentType, paymentSubType);
		}



		public AllowablePaymentRange[] newArray(int size) {
			return new AllowablePaymentRange[size];
		}
	};

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AllowablePaymentRange [minimumPaymentAmount=").append(minimumPaymentAmount).append(", maximumPaymentAmount=")
				.append(maximumPaymentAmount).append(", paymentType=").append(paymentType).append(", paymentSubType=").append(paymentSubType).append("]");
		return builder.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(maximumPaymentAmount);
		// Folds the 64-bit pattern of the double into an int by XORing its high and low halves,
		// the same mixing Double.hashCode uses.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(minimumPaymentAmount);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((paymentSubType == null) ? 0 : paymentSubType.hashCode());
		result = prime * result + ((paymentType == null) ? 0 : paymentType.hashCode());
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
		AllowablePaymentRange other = (AllowablePaymentRange) obj;
		// Comparing bit patterns instead of using == makes NaN equal to itself and makes 0.0
		// differ from -0.0, which keeps equals consistent with hashCode.
		if (Double.doubleToLongBits(maximumPaymentAmount) != Double.doubleToLongBits(other.maximumPaymentAmount))
			return false;
		if (Double.doubleToLongBits(minimumPaymentAmount) != Double.doubleToLongBits(other.minimumPaymentAmount))
			return false;
		// Enum constants are singletons, so identity comparison is enough, and two null subtypes
		// count as equal.
		if (paymentSubType != other.paymentSubType)
			return false;
		if (paymentType != other.paymentType)
			return false;
		return true;
	}


	public double getMinimumPaymentAmount() {
		return minimumPaymentAmount;
	}

	public void setMinimumPaymentAmount(double minimumPaymentAmount) {
		this.minimumPaymentAmount = minimumPaymentAmount;
	}

	public double getMaximumPaymentAmount() {
		return maximumPaymentAmount;
	}

	public void setMaximumPaymentAmount(double maximumPaymentAmount) {
		this.maximumPaymentAmount = maximumPaymentAmount;
	}

	public SourcePaymentTypeEnum getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(SourcePaymentTypeEnum paymentType) {
		this.paymentType = paymentType;
	}

	public SourcePaymentSubTypeEnum getPaymentSubType() {
		return paymentSubType;
	}

	public void setPaymentSubType(SourcePaymentSubTypeEnum paymentSubType) {
		this.paymentSubType = paymentSubType;
	}

	/**
	 * Appends one range per element to the caller's list and keeps any entries already in it; a
	 * null array leaves the list untouched. An element that is not a JSON object makes
	 * getJSONObject throw JSONException out of this method.
	 */
	public static void parseAllowablePaymentRanges(List<AllowablePaymentRange> allowablePaymentRanges, JSONArray jsonAllowablePaymentRanges) throws JSONException {

		if (jsonAllowablePaymentRanges != null) {

			for (int j = 0; j < jsonAllowablePaymentRanges.length(); j++) {

				JSONObject jsonAllowablePaymentRange = jsonAllowablePaymentRanges.getJSONObject(j);

				// optDouble falls back to 0 when the key is missing or its value cannot be read as
				// a number, so absent bounds become 0 rather than an error.
				double minimumPaymentAmount = jsonAllowablePaymentRange.optDouble("MinimumPaymentAmount", 0);

				double maximumPaymentAmount = jsonAllowablePaymentRange.optDouble("MaximumPaymentAmount", 0);

				// optInt returns 0 for a missing key, so fromValue receives 0 when the type or
				// subtype is absent.
				SourcePaymentTypeEnum paymentType = SourcePaymentTypeEnum.fromValue(jsonAllowablePaymentRange.optInt("PaymentType"));

				SourcePaymentSubTypeEnum paymentSubType = SourcePaymentSubTypeEnum.fromValue(jsonAllowablePaymentRange.optInt("PaymentSubType"));

				AllowablePaymentRange allowablePaymentRange = new AllowablePaymentRange(minimumPaymentAmount, maximumPaymentAmount,
						paymentType, paymentSubType);

				allowablePaymentRanges.add(allowablePaymentRange);
			}

		}
	}
}
