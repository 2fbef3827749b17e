/*
 * One tax item from a payment quotation, built either from a JSON object or from a parcel.
 * getDescription passes the stored text through the application's tax renamer on every call, so
 * the raw text received is what gets parcelled. getAmount returns AmountCalculated. Both amounts
 * are parcelled as serialized BigDecimal values and both enums as ints, in the same order on write
 * and read.
 */
package com.zenderio.mobile.android.api.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenderio.mobile.android.api.enums.PaymentQuotationItemType;
import com.zenderio.mobile.android.api.enums.QuotationValueType;
import com.zenderio.mobile.android.tioclient.TioClientApplication;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents an individual tax item contained in a tax quote
 *
 */
public class QuotedTax implements Parcelable {
	/**
	 * The field names match the JSON keys.
	 */
	private BigDecimal AmountCalculated;
	private String Description;
	private PaymentQuotationItemType Type;
	private BigDecimal Value;
	private QuotationValueType ValueType;

	public QuotedTax(BigDecimal AmountCalculated, String Description, PaymentQuotationItemType Type, BigDecimal Value, QuotationValueType ValueType) {
		this.AmountCalculated = AmountCalculated;
		setDescription(Description);
		this.Type = Type;
		this.Value = Value;
		this.ValueType = ValueType;
	}
	public QuotedTax(JSONObject object) throws JSONException {
		// Going through BigDecimal.valueOf uses the double's shortest decimal form, so 12.1
		// becomes 12.1 rather than the long binary expansion of that double.
		AmountCalculated = BigDecimal.valueOf(object.getDouble("AmountCalculated"));
		setDescription(object.getString("Description"));
		// Any missing key makes the getter throw JSONException, which the constructor passes on to
		// the caller.
		Type = PaymentQuotationItemType.fromValue(object.getInt("Type"));
		Value = BigDecimal.valueOf(object.getDouble("Value"));
		ValueType = QuotationValueType.fromValue(object.getInt("ValueType"));
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(AmountCalculated);
		dest.writeString(Description);
		// Type is written with getValue and ValueType with toValue. createFromParcel maps each
		// back with the matching fromValue, and a null enum throws here.
		dest.writeInt(Type.getValue());
		dest.writeSerializable(Value);
		dest.writeInt(ValueType.toValue());
	}
	
	public String getDescription() {
		// The renaming happens at read time and needs the application instance and its renamer to
		// exist when this is called.
		return TioClientApplication.getInstance().mTaxRenamer.parse(Description);
	}
	private void setDescription(String description) {
		this.Description = description;
	}
	/**
	 * Returns AmountCalculated, not Value.
	 */
	public BigDecimal getAmount() {
		return AmountCalculated;
	}
	
	public static final Parcelable.Creator<QuotedTax> CREATOR = new Parcelable.Creator<QuotedTax>() {
		
		@Override
		public QuotedTax createFromParcel(Parcel source) {
			// The order must match writeToParcel: amount, description, type, value, value type.
			BigDecimal AmountCalculated = (BigDecimal) source.readSerializable();
			String Description = source.readString();
			PaymentQuotationItemType Type = PaymentQuotationItemType.fromValue(source.readInt());
			BigDecimal Value = (BigDecimal) source.readSerializable();
			QuotationValueType ValueType = QuotationValueType.fromValue(source.readInt());
			return new QuotedTax(AmountCalculated, Description, Type, Value, ValueType);
		}
		
		@Override
		public QuotedTax[] newArray(int size) {
			return new QuotedTax[size];
		}
	};
}
