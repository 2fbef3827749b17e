/*
 * Holds one fee band: the fee value charged when an amount lies between min and max inclusive, as
 * checked by Fees.getFee. The constructor takes value, min, max, but the parcel order is value,
 * max, min. The package-private fields let the parcel creator set them directly.
 */
package com.zenderio.mobile.android.tioclient.ui.bills.data;

import android.os.Parcel;
import android.os.Parcelable;

public class FeeThreshold implements Parcelable {
	double value;
	double max;
	double min;

	public FeeThreshold(double v, double min, double max) {
		this.value = v;
		this.max = max;
		this.min = min;
	}

	public FeeThreshold() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(this.value);
		dest.writeDouble(this.max);
		dest.writeDouble(this.min);
	}

	public static final Parcelable.Creator<FeeThreshold> CREATOR = new Parcelable.Creator<FeeThreshold>() {

		public FeeThreshold createFromParcel(Parcel source) {

			FeeThreshold thresh = new FeeThreshold();
			thresh.value = source.readDouble();
			thresh.max = source.readDouble();
			thresh.min = source.readDouble();
			return thresh;
		}

		public FeeThreshold[] newArray(int size) {
			return new FeeThreshold[size];
		}
	};

}
