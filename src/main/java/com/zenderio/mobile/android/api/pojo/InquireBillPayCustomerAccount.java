/*
 * Holds the customer and contact details returned for a bill-pay account inquiry and lets them
 * travel between Android components as a Parcelable. The constructor and the CREATOR both fill all
 * thirteen fields, and writeToParcel and createFromParcel move them as strings in one fixed order,
 * so the two lists must stay in step. equals, hashCode and toString rest on only the customer id,
 * full name and account number, so the other fields never affect comparison.
 */
package com.zenderio.mobile.android.api.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class InquireBillPayCustomerAccount implements Parcelable {
	
	
	/**
	 * customerFullName is separate from fullName: each is set and parceled on its own, and neither
	 * is derived from the first, middle or last names.
	 */
	private String customerId;
	private String customerFullName;
	private String customerAccountNumber;
	
	private String mobilePhoneNumber;
	private String homePhoneNumber;
	private String faxPhoneNumber;
	private String firstName;
	private String lastName;
	private String middleInitial;
	private String fullName;
	private String email;
	private String personalIdentificationNumber;
	private String accountName;
	
	
	/**
	 * Stores each argument as given with no checks, so any field may be null. The argument order
	 * matches the order in which CREATOR reads the parcel.
	 */
	public InquireBillPayCustomerAccount(String customerId,
								  String customerFullName,
								  String customerAccountNumber,
								  String mobilePhoneNumber,
								  String homePhoneNumber,
								  String faxPhoneNumber,
								  String firstName,
								  String lastName,
								  String middleInitial,
								  String fullName,
								  String email,
								  String personalIdentificationNumber,
								  String accountName)
	{
		super();
		this.customerId = customerId;
		this.customerFullName = customerFullName;
		this.customerAccountNumber = customerAccountNumber;
		// Only the mobile number goes through its setter; the setter just assigns, so the result
		// is the same as the direct assignments around it.
		this.setMobilePhoneNumber(mobilePhoneNumber);
		this.homePhoneNumber = homePhoneNumber;
		this.faxPhoneNumber = faxPhoneNumber;
		this.firstName = firstName;
		this.lastName = lastName;
		this.middleInitial = middleInitial;
		this.fullName = fullName;
		this.email = email;
		this.personalIdentificationNumber = personalIdentificationNumber;
		this.accountName = accountName;	
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerFullName() {
		return customerFullName;
	}

	public void setCustomerFullName(String customerFullName) {
		this.customerFullName = customerFullName;
	}

	public String getCustomerAccountNumber() {
		return customerAccountNumber;
	}

	public void setCustomerAccountNumber(String customerAccountNumber) {
		this.customerAccountNumber = customerAccountNumber;
	}
	
	
	
	/**
	 * Rebuilds an instance by reading the thirteen strings back in the order writeToParcel wrote
	 * them. Because every field is a string, reading out of order would shift values into the
	 * wrong fields without any error.
	 */
	public static final Parcelable.Creator<InquireBillPayCustomerAccount> CREATOR = new Parcelable.Creator<InquireBillPayCustomerAccount>() {
		public InquireBillPayCustomerAccount createFromParcel(Parcel in) {
			
			String customerId = in.readString();
			String customerFullName = in.readString();
			String customerAccountNumber = in.readString();
			String mobilePhoneNumber = in.readString();
			String homePhoneNumber = in.readString();
			String faxPhoneNumber = in.readString();
			String firstName = in.readString();
			String lastName = in.readString();
			String middleInitial = in.readString();
			String fullName = in.readString();
			String email = in.readString();
			String personalIdentificationNumber = in.readString();
			String accountName = in.readString();
			
			return new InquireBillPayCustomerAccount(customerId,
					customerFullName,
					customerAccountNumber,
					mobilePhoneNumber,
					homePhoneNumber,
					faxPhoneNumber,
					firstName,
					lastName,
					middleInitial,
					fullName,
					email,
					personalIdentificationNumber,
					accountName);

		}

		public InquireBillPayCustomerAccount[] newArray(int size) {
			return new InquireBillPayCustomerAccount[size];
		}

	};

	@Override
	public int describeContents() {return 0;}

	/**
	 * Writes every field, nulls included, in the order createFromParcel reads them. A new field
	 * must be added at the same position in both methods.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {	
		out.writeString(customerId);
		out.writeString(customerFullName);
		out.writeString(customerAccountNumber);
		out.writeString(getMobilePhoneNumber());
		out.writeString(homePhoneNumber);
		out.writeString(faxPhoneNumber);
		out.writeString(firstName);
		out.writeString(lastName);
		out.writeString(middleInitial);
		out.writeString(fullName);
		out.writeString(email);
		out.writeString(personalIdentificationNumber);
		out.writeString(accountName);		
	}

	/**
	 * Mixes the three identity fields with multiplier 31, counting a null field as 0. It uses the
	 * same fields as equals, so equal objects get the same hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((customerAccountNumber == null) ? 0 : customerAccountNumber
						.hashCode());
		result = prime
				* result
				+ ((customerFullName == null) ? 0 : customerFullName.hashCode());
		result = prime * result
				+ ((customerId == null) ? 0 : customerId.hashCode());
		return result;
	}

	/**
	 * Two instances are equal when account number, full name and customer id all match, with null
	 * equal only to null. Phones, email, names and the other fields are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		InquireBillPayCustomerAccount other = (InquireBillPayCustomerAccount) obj;
		if (customerAccountNumber == null) {
			if (other.customerAccountNumber != null)
				return false;
		} else if (!customerAccountNumber.equals(other.customerAccountNumber))
			return false;
		if (customerFullName == null) {
			if (other.customerFullName != null)
				return false;
		} else if (!customerFullName.equals(other.customerFullName))
			return false;
		if (customerId == null) {
			if (other.customerId != null)
				return false;
		} else if (!customerId.equals(other.customerId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("InquireBillPayCustomerAccount [customerId=");
		builder.append(customerId);
		builder.append(", customerFullName=");
		builder.append(customerFullName);
		builder.append(", customerAccountNumber=");
		builder.append(customerAccountNumber);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Returns accountName, not customerAccountNumber, typed as CharSequence so it can be used
	 * directly as display text.
	 */
	public CharSequence getCustomerAccountName() 
	{
		return accountName;
	}
	
	/**
	 * Returns the same customerFullName value as getCustomerFullName, only typed as CharSequence.
	 */
	public CharSequence getCustomerFullNameInText()
	{
		return customerFullName;
	}

	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}

}
