/*
 * Holds a payment type and subtype with the minimum and maximum amount allowed for it, in public
 * fields. parse reads one from a JSON object and maps both enum integers by their position in
 * values(). The parcel form writes the two ordinals and then the two doubles, and CREATOR reads
 * them back in the same order.
 */
package com.zenderio.mobile.android.tioclient.ui.bills.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenderio.mobile.android.api.enums.SourcePaymentSubTypeEnum;
import com.zenderio.mobile.android.api.enums.SourcePaymentTypeEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRange implements Parcelable {
	public SourcePaymentTypeEnum PaymentType;

	public SourcePaymentSubTypeEnum PaymentSubType;
	public double MinimumPaymentAmount;
	public double MaximumPaymentAmount;

	public PaymentRange(SourcePaymentTypeEnum PaymentType, SourcePaymentSubTypeEnum PaymentSubType, double MinimumPaymentAmount, double MaximumPaymentAmount) {
		this.PaymentType = PaymentType;
		this.PaymentSubType = PaymentSubType;
		this.MinimumPaymentAmount = MinimumPaymentAmount;
		this.MaximumPaymentAmount = MaximumPaymentAmount;

	}

	public PaymentRange() {

	}

	public static PaymentRange parse(JSONObject object) {
		try {

			// A missing or non-numeric key makes getInt or getDouble throw JSONException, which
			// leads to a null return. An out-of-range enum index throws
			// ArrayIndexOutOfBoundsException instead, which is not caught here and goes on to the
			// caller.
			return new PaymentRange(SourcePaymentTypeEnum.values()[object.getInt("PaymentType")],
					SourcePaymentSubTypeEnum.values()[object.getInt("PaymentSubType")], object.getDouble("MinimumPaymentAmount"),
					object.getDouble("MaximumPaymentAmount"));

		} catch (JSONException e) {
			e.printStackTrace();

		}
		return null;

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(PaymentType.ordinal());
		dest.writeInt(PaymentSubType.ordinal());
		dest.writeDouble(MinimumPaymentAmount);
		dest.writeDouble(MaximumPaymentAmount);
	}

	public static final Parcelable.Creator<PaymentRange> CREATOR = new Parcelable.Creator<PaymentRange>() {
		public PaymentRange createFromParcel(Parcel in) {
			PaymentRange range = new PaymentRange();
			// The read order must match writeToParcel: type, subtype, minimum, maximum.
			range.PaymentType = SourcePaymentTypeEnum.values()[in.readInt()];
			range.PaymentSubType = SourcePaymentSubTypeEnum.values()[in.readInt()];
			range.MinimumPaymentAmount = in.readDouble();
			range.MaximumPaymentAmount = in.readDouble();
			return range;
		}

		@Override
		public PaymentRange[] newArray(int size) {
			return new PaymentRange[size];
		}
	};
}
