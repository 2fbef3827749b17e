/*
 * Describes one fee rule for a product: type, category, instance type, the payment type and
 * subtype it applies to, a label, an id and a list of FeeThreshold bands. parse builds one from a
 * JSON object and returns null if any field is missing or unreadable. getFee picks the band that
 * covers an amount. The parcel form writes each enum as an int in a fixed order, with the
 * threshold array between the label and the subtype, and createFromParcel must read them back in
 * that same order.
 */
package com.zenderio.mobile.android.tioclient.ui.bills.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenderio.mobile.android.api.enums.FeeCategory;
import com.zenderio.mobile.android.api.enums.FeeInstanceType;
import com.zenderio.mobile.android.api.enums.FeeType;
import com.zenderio.mobile.android.api.enums.SourcePaymentSubTypeEnum;
import com.zenderio.mobile.android.api.enums.SourcePaymentTypeEnum;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fees implements Parcelable {
	public FeeType feeType;
	public FeeCategory feeCategory;
	public FeeInstanceType feeInstanceType;
	public SourcePaymentTypeEnum paymentType;
	public SourcePaymentSubTypeEnum paymentSubType;
	public String FeeLabel;
	public ArrayList<FeeThreshold> feeThresholds;
	public int feeId;

	public Fees(FeeType ft, FeeCategory fc, FeeInstanceType fit, SourcePaymentTypeEnum pt, SourcePaymentSubTypeEnum pst, int fee_id, String label) {
		feeThresholds = new ArrayList<FeeThreshold>();
		feeType = ft;
		feeCategory = fc;
		feeInstanceType = fit;
		paymentType = pt;
		paymentSubType = pst;
		feeId = fee_id;
		FeeLabel = label;
	}

	public Fees() {
		feeThresholds = new ArrayList<FeeThreshold>();
	}

	public void AddFeeThreshold(FeeThreshold ft) {
		feeThresholds.add(ft);
	}

	static public Fees parse(JSONObject object) {
		Fees fee;
		try {
			// Every enum except the subtype is looked up by its position in values(), so those
			// JSON integers must be 0-based indices; an out-of-range index throws and is caught
			// below.
			fee = new Fees(FeeType.values()[object.getInt("FeeType")], FeeCategory.values()[object.getInt("FeeCategory")],
					FeeInstanceType.values()[object.getInt("FeeInstanceType")], SourcePaymentTypeEnum.values()[object.getInt("PaymentType")],
					SourcePaymentSubTypeEnum.fromValue(object.getInt("PaymentSubType")), object.getInt("FeeId"), object.getString("FeeLabel"));

			JSONArray feeThresds = object.getJSONArray("FeeThresholds");
			for (int i = 0; i < feeThresds.length(); i++) {
				JSONObject jfeeThres = feeThresds.getJSONObject(i);
				// The JSON supplies FeeValue, Minimum and Maximum, passed in the constructor's
				// order of value, min, max.
				FeeThreshold thres = new FeeThreshold(jfeeThres.getDouble("FeeValue"), jfeeThres.getDouble("Minimum"), jfeeThres.getDouble("Maximum"));
				fee.AddFeeThreshold(thres);
			}

			return fee;
		} catch (Exception e) {
			// Any failure, from a missing key to a bad enum index, ends up here, and the method
			// returns null; ProductConfiguration.parse skips such nulls.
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
		dest.writeInt(feeType.ordinal());
		dest.writeInt(feeCategory.ordinal());
		dest.writeInt(feeInstanceType.ordinal());
		dest.writeInt(paymentType.ordinal());
		dest.writeString(FeeLabel);
		dest.writeParcelableArray(feeThresholds.toArray(new FeeThreshold[0]), 0);
		// The subtype comes after the threshold array, so the reader must take the array first.
		dest.writeInt(paymentSubType.ordinal());
		dest.writeInt(feeId);
	}

	public static final Creator<Fees> CREATOR = new Creator<Fees>() {

		@Override
		public Fees createFromParcel(Parcel source) {

			Fees fee = new Fees();

			fee.feeType = FeeType.values()[source.readInt()];
			fee.feeCategory = FeeCategory.values()[source.readInt()];
			fee.feeInstanceType = FeeInstanceType.values()[source.readInt()];
			fee.paymentType = SourcePaymentTypeEnum.values()[source.readInt()];
			fee.FeeLabel = source.readString();
			// FeeThreshold's class loader is passed so the parcel can find its CREATOR when it
			// rebuilds each element.
			Parcelable[] p = source.readParcelableArray(FeeThreshold.class.getClassLoader());
			for (int i = 0; i < p.length; i++) {
				fee.feeThresholds.add((FeeThreshold) p[i]);
			}
			fee.paymentSubType = SourcePaymentSubTypeEnum.values()[source.readInt()];
			fee.feeId = source.readInt();
			return fee;
		}

		@Override
		public Fees[] newArray(int size) {
			return new Fees[size];
		}
	};

	/**
	 * Returns the value of the first band whose inclusive min–max range contains the amount, in
	 * list order, or 0 if none does. For example, with bands 0–100 giving 1.5 and 100–500 giving
	 * 3, an amount of 100 matches the first band and returns 1.5.
	 */
	public double getFee(double amount) {
		for (FeeThreshold ft : feeThresholds) {
			if (amount >= ft.min && amount <= ft.max)
				return ft.value;
		}
		return 0;
	}
}
