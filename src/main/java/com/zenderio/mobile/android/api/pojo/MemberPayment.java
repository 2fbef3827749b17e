/*
 * Represents one payment in a member's payment history, built from a server JSON record by parse
 * and carried between Android components as a Parcelable. parse reads the record, turns the
 * payment and fee values into two-decimal strings and shifts the creation time by an hour offset
 * taken from app resources before calling the constructor. A payment can hold further
 * MemberPayment objects as source payments. writeToParcel writes these as a nested array after the
 * scalar fields, and createFromParcel adds them back one by one. equals and hashCode compare only
 * the nickname, biller name, session id, payment amount and date.
 */
package com.zenderio.mobile.android.api.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenderio.mobile.android.api.enums.CurrencyCode;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.utilities.DateTimeUtilityImpl;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberPayment implements Parcelable  {

	private String memberPaymentSessionId;
	private String billNickname;
	private String billerName;
	private String paymentAmount;
	private DateTime paymentDate;
	private String paymentType;
	private String paymentStatus;
	private String AccountNumber;
	private String MaskedCardNumber;
	private String CardType;
	private String ProductName;
	/**
	 * feeAmount is final: it is set once in the constructor and has no setter, unlike the other
	 * amount strings.
	 */
	private final String feeAmount;
	private String paymentTotal;
	private String IndexedAccountId;
	/**
	 * Package-private and never null. Only addSourcePayment adds to it, and only getSourcePayment
	 * and writeToParcel read it.
	 */
	ArrayList<MemberPayment> SourcePayments = new ArrayList<MemberPayment>();
	
	/**
	 * A single static helper shared by every parse call.
	 */
	private static DateTimeUtilityImpl dateTimeUtility = new DateTimeUtilityImpl();
	
	/**
	 * paymentTotal, paymentAmount and feeAmount arrive as already-formatted strings. The argument
	 * order differs from the parcel order, where paymentDate comes after all the strings.
	 */
	public MemberPayment(String memberPaymentSessionId,
								  String billNickname,
								  String billerName,
								  String paymentTotal,
								  String paymentAmount,
								  String feeAmount,
								  DateTime paymentDate,
								  String paymentType,
								  String paymentStatus,
								  String AccountNumber,
								  String CardType,
								  String MaskedCardNumber,
								  String ProductName,
								  String indexedAccountId)
	{
		super();
		this.memberPaymentSessionId = memberPaymentSessionId;
		this.billNickname = billNickname;
		this.billerName = billerName;
		this.paymentAmount = paymentAmount;
		this.paymentDate = paymentDate;
		this.feeAmount = feeAmount;
		this.paymentTotal = paymentTotal;
		this.paymentType = paymentType;
		this.paymentStatus = paymentStatus;
		this.AccountNumber = AccountNumber;
		this.ProductName = ProductName;
		this.IndexedAccountId = indexedAccountId;
		setCardType(CardType);
		setMaskedCardNumber(MaskedCardNumber);
	}
	
	/**
	 * Reads the thirteen strings in writeToParcel's order, then the date. It builds the object
	 * before reading the nested array, because addSourcePayment needs an instance to add to.
	 */
	public static final Parcelable.Creator<MemberPayment> CREATOR = new Parcelable.Creator<MemberPayment>() {
			public MemberPayment createFromParcel(Parcel in) 
			{
	
				String memberPaymentSessionId = in.readString();
				String billNickname = in.readString();
				String billerName = in.readString();
				
				String paymentTotal = in.readString();
				String paymentAmount = in.readString();
				String feeAmount = in.readString();
				String paymentType = in.readString();
				
				String paymentStatus = in.readString();
				String AccountNumber = in.readString();
				String CardType =  in.readString();
				String MaskedCardNumber =  in.readString();
				String ProductName = in.readString();
				String IndexedAccountId = in.readString();
				
				// The Joda DateTime travels through Java serialization; a null date written by
				// writeToParcel is read back as null.
				DateTime paymentDate = (DateTime) in.readSerializable();
				
				
				MemberPayment mp = new MemberPayment(memberPaymentSessionId,
									  billNickname,
									  billerName,
									  paymentTotal,
									  paymentAmount,
									  feeAmount,
									  paymentDate,
									  paymentType,
									  paymentStatus,
									  AccountNumber,
									  CardType,
									  MaskedCardNumber,
									  ProductName,
									  IndexedAccountId);
				
				// Each element is itself rebuilt through this CREATOR, so source payments can nest
				// to any depth. The class loader lets the framework locate MemberPayment.
				Parcelable[] sourcePayments = in.readParcelableArray(MemberPayment.class.getClassLoader()); 
				
				for (Parcelable sp : sourcePayments)
				{
					mp.addSourcePayment((MemberPayment) sp);
				}
								
				return mp;
			}
	
			
			
			public MemberPayment[] newArray(int size) {
				return new MemberPayment[size];
			}
	
		};
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match createFromParcel exactly, including the date after the
	 * strings and the source-payment array last.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(memberPaymentSessionId);
		out.writeString(billNickname);
		out.writeString(billerName);
		
		out.writeString(paymentTotal);
		out.writeString(paymentAmount);
		out.writeString(feeAmount);
		out.writeString(paymentType);
		
		out.writeString(paymentStatus);
		out.writeString(AccountNumber);
		out.writeString(getCardType());
		out.writeString(getMaskedCardNumber());
		out.writeString(ProductName);
		out.writeString(IndexedAccountId);
		
		out.writeSerializable(paymentDate);
		
		// Copies the list into a typed array. An empty list writes an empty array, which the
		// reader loops over without adding anything.
		out.writeParcelableArray(SourcePayments.toArray(new MemberPayment[0]), 0);
	}	

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MemberPayment [memberPaymentSessionId=");
		builder.append(memberPaymentSessionId);
		builder.append(", billNickname=");
		builder.append(billNickname);
		builder.append(", billerName=");
		builder.append(billerName);
		builder.append(", paymentAmount=");
		builder.append(paymentAmount);
		builder.append(", paymentDate=");
		builder.append(paymentDate);
		builder.append(", paymentType=");
		builder.append(paymentType);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Combines the same five fields that equals checks, with multiplier 31 and 0 for null, so
	 * equal payments get the same hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((billNickname == null) ? 0 : billNickname.hashCode());
		result = prime * result
				+ ((billerName == null) ? 0 : billerName.hashCode());
		result = prime
				* result
				+ ((memberPaymentSessionId == null) ? 0
						: memberPaymentSessionId.hashCode());
		result = prime * result
				+ ((paymentAmount == null) ? 0 : paymentAmount.hashCode());
		result = prime * result
				+ ((paymentDate == null) ? 0 : paymentDate.hashCode());
		return result;
	}

	/**
	 * Status, type, fee, total, card details and source payments play no part in equality.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MemberPayment other = (MemberPayment) obj;
		if (billNickname == null) {
			if (other.billNickname != null)
				return false;
		} else if (!billNickname.equals(other.billNickname))
			return false;
		if (billerName == null) {
			if (other.billerName != null)
				return false;
		} else if (!billerName.equals(other.billerName))
			return false;
		if (memberPaymentSessionId == null) {
			if (other.memberPaymentSessionId != null)
				return false;
		} else if (!memberPaymentSessionId.equals(other.memberPaymentSessionId))
			return false;
		if (paymentAmount == null) {
			if (other.paymentAmount != null)
				return false;
		} else if (!paymentAmount.equals(other.paymentAmount))
			return false;
		if (paymentDate == null) {
			if (other.paymentDate != null)
				return false;
		} else if (!paymentDate.equals(other.paymentDate))
			return false;
		return true;
	}



	public String getMemberPaymentSessionId() {
		return memberPaymentSessionId;
	}


	public void setMemberPaymentSessionId(String memberPaymentSessionId) {
		this.memberPaymentSessionId = memberPaymentSessionId;
	}


	public String getBillNickname() {
		return billNickname;
	}


	public void setBillNickname(String billNickname) {
		this.billNickname = billNickname;
	}


	public String getBillerName() {
		return billerName;
	}


	public void setBillerName(String billerName) {
		this.billerName = billerName;
	}


	public String getPaymentAmount() {
		return paymentAmount;
	}
	
	public String getFeeAmount() {
		return this.feeAmount;
	}


	public void setPaymentAmount(String paymentAmount) {
		this.paymentAmount = paymentAmount;
	}


	public DateTime getPaymentDate() {
		return paymentDate;
	}


	public void setPaymentDate(DateTime paymentDate) {
		this.paymentDate = paymentDate;
	}
	
	 /**
	  * Builds a payment from one history record, or returns null when PaymentStatus is
	  * FailedDuplicationCheck, so callers must check the result. getString and getJSONObject throw
	  * JSONException when PaymentStatus, CreatedUtc, SessionId, PaymentAmount or FeeAmount is
	  * missing, while the optString fields fall back to an empty string.
	  */
	 public static MemberPayment parse(JSONObject paymentReferenceDetail) throws JSONException
     {
		 String PaymentStatus = 	paymentReferenceDetail.getString("PaymentStatus");
		 
		 if (PaymentStatus != null && PaymentStatus.equals("FailedDuplicationCheck")) return null;
		 
		 MemberPayment payment = null;
			
			DateTime createdDate = dateTimeUtility.parseServerDateStringWithTimeZone(paymentReferenceDetail.getString("CreatedUtc"));
			String receiptSessionId = 	paymentReferenceDetail.getString("SessionId");
			String billNickname = 		paymentReferenceDetail.optString("IndexedNickname");
			// billerName and, further down, productName both come from the ProductName key.
			String billerName = 		paymentReferenceDetail.optString("ProductName");
			String paymentType = 		paymentReferenceDetail.optString("PaymentType");
			String cardType = 			paymentReferenceDetail.optString("CardType");
			String accountNumber = 		paymentReferenceDetail.optString("AccountNumber");
			String maskedCardNumber =	paymentReferenceDetail.optString("MaskedCardNumber");
			String indexedAccountId =	paymentReferenceDetail.optString("IndexedAccountId");
			
			JSONObject paymentAmountObj = paymentReferenceDetail.getJSONObject("PaymentAmount");
			JSONObject feeAmountObj = paymentReferenceDetail.getJSONObject("FeeAmount");
			
			
			CurrencyCode amountPaidCurrency = CurrencyCode.fromValue(paymentAmountObj.getInt("Currency"));
			
			// Subtracts the fee from the gross value, then negates all three results. For example,
			// PaymentAmount.Value -25.00 and FeeAmount.Value -1.50 give amountPaidValue -23.50, so
			// paymentAmount is 23.50, feeAmount is 1.50 and totalAmount is 25.00 (fee plus net,
			// which is the gross value again).
			double amountPaidValue = paymentAmountObj.getDouble("Value") - feeAmountObj.getDouble("Value");
			double feeValue = feeAmountObj.getDouble("Value");
			
			String paymentAmount = formatCurrencyAmount(amountPaidCurrency,
					 									-amountPaidValue);
			
			String feeAmount = formatCurrencyAmount(amountPaidCurrency,
					 								-feeValue);
			
			String totalAmount = formatCurrencyAmount(amountPaidCurrency,
													  -(feeValue+amountPaidValue));
			
            String productName = paymentReferenceDetail.optString("ProductName");
			
			// The stored payment date is CreatedUtc plus PAYMENT_HISTORY_OFFSET_HOURS, read from
			// app resources through TioClientApplication.getInstance(). plusHours returns a new
			// DateTime.
			payment = new MemberPayment(receiptSessionId, 
					 				billNickname, 
					 				billerName, 
					 				totalAmount,
					 				paymentAmount,
					 				feeAmount,					 				
					 				createdDate.plusHours(TioClientApplication.getInstance().getResources().getInteger(R.integer.PAYMENT_HISTORY_OFFSET_HOURS)),
					 				paymentType,
					 				PaymentStatus,
					 				accountNumber,
					 				cardType,
					 				maskedCardNumber,
					 				productName,
					 				indexedAccountId);		
			
		
			
		return payment;
     }
	 
	/**
	 * Formats with the default locale's NumberFormat, using exactly two fraction digits and no
	 * grouping. For example, 1234.5 becomes 1234.50 in a locale that uses a dot as the decimal
	 * separator.
	 */
	private static String formatCurrencyAmount(CurrencyCode currencyCode, double totalAmountDueValue)
	{		
		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		
		return nf.format(totalAmountDueValue);
	}


	/**
	 * Trims surrounding whitespace on each call. paymentStatus must not be null, since trim is
	 * called on it directly.
	 */
	public String getPaymentStatus() {
		return paymentStatus.trim();
	}


	public String getPaymentType() {
		return paymentType;
	}

	public CharSequence getAccountNumber() {
		return AccountNumber;
	}
	
	/**
	 * Falls back to the account number only when MaskedCardNumber is null; an empty masked number
	 * is returned as it is.
	 */
	public CharSequence getLast4Digits()
	{
		if (MaskedCardNumber!=null)
		{
			return MaskedCardNumber;
		}
		else
		{
			return AccountNumber;
		}
		
	}
	
	public CharSequence getVendor()
	{
		return ProductName;
	}



	public String getMaskedCardNumber() {
		return MaskedCardNumber;
	}



	public void setMaskedCardNumber(String maskedCardNumber) {
		MaskedCardNumber = maskedCardNumber;
	}



	public String getCardType() {
		return CardType;
	}



	public void setCardType(String cardType) {
		CardType = cardType;
	}



	/**
	 * Appends without checking for null or duplicates, and getSourcePayment only ever exposes the
	 * first entry.
	 */
	public void addSourcePayment(MemberPayment mp) {

		SourcePayments.add(mp);
	}
	
	/**
	 * Returns the first source payment, or null when none was added.
	 */
	public MemberPayment getSourcePayment()  {		
		return SourcePayments.size()>0?SourcePayments.get(0):null;
	}
	
	
	public String getIndexedAccount()
	{
		return IndexedAccountId;
	}
	
	public String getPaymentTotal()
	{
		return paymentTotal;
	}
	
}
