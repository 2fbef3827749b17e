/*
 * Holds the customer details of a pre-authorized debit agreement, moves them between Android
 * components as a Parcelable and turns them into a JSON array describing the agreement. The parcel
 * carries the seven string fields and the agreement date but not agreement_type, which the reader
 * resets to PreAuthorizedDebitAgreement.
 */
package com.zenderio.mobile.android.api.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenderio.mobile.android.api.enums.AgreementType;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreAuthDebitAgreement implements Parcelable {
	public AgreementType agreement_type = AgreementType.PreAuthorizedDebitAgreement;
    public String first_name;
    public String last_name;
    public String address;
    public String city;
    public String province;
    public String postal_code;
    public String phone_number;
    /**
     * Defaults to the moment the object is created, so an agreement whose date is never set is
     * dated at construction time.
     */
    public Date AgreementDateUTC = new Date();
    


	public static final Parcelable.Creator<PreAuthDebitAgreement> CREATOR = new Parcelable.Creator<PreAuthDebitAgreement>() {
		public PreAuthDebitAgreement createFromParcel(Parcel in) {
				
			PreAuthDebitAgreement pre_auth_debit_agreement = new PreAuthDebitAgreement();
			
			pre_auth_debit_agreement.agreement_type = AgreementType.PreAuthorizedDebitAgreement;	
			pre_auth_debit_agreement.first_name = in.readString();
			pre_auth_debit_agreement.last_name = in.readString();
			pre_auth_debit_agreement.address = in.readString();
			pre_auth_debit_agreement.city = in.readString();
			pre_auth_debit_agreement.province = in.readString();
			pre_auth_debit_agreement.postal_code = in.readString();
			pre_auth_debit_agreement.phone_number = in.readString();		
			pre_auth_debit_agreement.AgreementDateUTC = (Date) in.readSerializable();
			
			return pre_auth_debit_agreement;
		}

		public PreAuthDebitAgreement[] newArray(int size) {
			return new PreAuthDebitAgreement[size];
		}
	};

	@Override
	public int describeContents() {return 0;}
	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
			out.writeString(first_name);
			out.writeString(last_name);
			out.writeString(address);
			out.writeString(city);
			out.writeString(province);
			out.writeString(postal_code);
			out.writeString(phone_number);
			out.writeSerializable(AgreementDateUTC);
	}

	/**
	 * Wraps a single agreement object in a one-element array. Android's JSONObject.put drops a key
	 * whose value is null, so unset name or address fields are left out rather than sent as null.
	 */
	public JSONArray getAgreementJson() throws JSONException
	{
		JSONArray jagreement = new JSONArray();
		
		JSONObject jobj = new JSONObject();
		jobj.put("AgreementType", this.agreement_type.value);
		jobj.put("FirstName", this.first_name);
		jobj.put("LastName", this.last_name);
		jobj.put("Address", this.address);
		jobj.put("City", this.city);
		jobj.put("Province", this.province);
		jobj.put("PostalCode", this.postal_code);
		jobj.put("PhoneNumber", this.phone_number);
		// Encodes the date as milliseconds since the epoch inside /Date(...)/; for example, a time
		// of 1000 ms becomes /Date(1000)/. AgreementDateUTC must be non-null here.
		jobj.put("AgreementDateUTC", "/Date(" +Long.toString(this.AgreementDateUTC.getTime())+ ")/");
		
		
		jagreement.put(jobj);
		
		return jagreement;
		
	}
	
}
