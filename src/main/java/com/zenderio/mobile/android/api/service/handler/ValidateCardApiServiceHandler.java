/*
 * Validates a payment card for the signed-in member. The handler takes the card as a Parcelable
 * that must be a CardData and reads the member's identifier from CurrentUserManager at
 * construction. The request sends that identifier as an email-type identifier, together with the
 * card's JSON form, under the session header. CardData and its nested AvsData each build JSON by
 * skipping empty fields, and each writes and reads its fields through a Parcel in one fixed order.
 * The success reply echoes the email back.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.CardType;
import com.zenderio.mobile.android.api.enums.MyTioIdentifierType;
import com.zenderio.mobile.android.tioclient.utilities.CurrentUserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Validates a card under the current session, for the signed-in member's identifier.
 */
public class ValidateCardApiServiceHandler extends ApiServiceHandler {

	public static final String KEY_PROGRAM_ID = "ProgramId";
	public static final String KEY_PROGRAM_NAME = "ProgramName";
	/**
	 * Must be a CardData, because the constructor casts the Parcelable and any other type throws
	 * ClassCastException there.
	 */
	private CardData mCardData;
	private String sessionId;
	private String authenticationToken;
	/**
	 * Captured once from CurrentUserManager in the constructor, so an identifier stored later is
	 * not seen. It is sent as IdentifierValue and echoed in the success intent.
	 */
	private String email;

	public ValidateCardApiServiceHandler(String operatorAuthenticatedUser,
			String operatorAuthenticatedPassword, String sessionId,
			String authenticationToken, Parcelable parcelable) {
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
		this.sessionId = sessionId;
		this.authenticationToken = authenticationToken;
		this.mCardData = (CardData) parcelable;
		this.email = CurrentUserManager.getInstance().getIdentifier();
	}

	@Override
	public JSONObject generateJsonRequest() throws JSONException {
		JSONObject apiRequest = new JSONObject();
		JSONObject request = new JSONObject();
		JSONObject header = super.generateBasicRequestHeader();
		header.put("SessionId", sessionId);
		header.put("AuthenticationToken", authenticationToken);
		request.put("Header", header);
		request.put("IdentifierValue", email);
		request.put("IdentifierType", MyTioIdentifierType.EmailAddress.toValue());
		// The card is serialised at request time, so changes to its fields after construction
		// still reach the request.
		request.put("CardData", mCardData.getJSON());
		apiRequest.put("request", request);
		return apiRequest;
	}

	@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse)
			throws JSONException {
		Intent responseIntent = new Intent();
		JSONObject responseHeader = jsonResponse.getJSONObject("d").getJSONObject("Header");
		responseIntent.putExtra(ApiIntentExtraKey.email.toValue(), email);
		responseIntent.putExtra(ApiIntentExtraKey.message.toValue(), responseHeader.getString("ResponseDescription"));
		responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);

		return responseIntent;
	}

	/**
	 * cardType defaults to Visa and mAvsData to an empty AvsData, so cardType.ordinal() and
	 * mAvsData.getJSON() have a value on a fresh instance. ExpiryYear is private and reached only
	 * through its getter and setter.
	 */
	public static class CardData implements Parcelable {
		public String NameOnCard = "";
		public String CardNumber = "";
		public String AccountNumber = "";
		public String ExpiryMonth = "";
		private String ExpiryYear = "";
		public CardType cardType = CardType.Visa;
		public String Track1Data = "";
		public String Track2Data = "";
		public String Cvv = "";
		public AvsData mAvsData = new AvsData();

		public String getExpiryYear() {
			return ExpiryYear;
		}

		public void setExpiryYear(String expiryYear) {
			ExpiryYear = expiryYear;
		}

		/**
		 * Empty fields are left out, but Expiry, cardType and AvsData are always present, so a
		 * card with no month or year still gets "Expiry": {}.
		 */
		public JSONObject getJSON()	{
			JSONObject mObject = new JSONObject();
			JSONObject mExpiry = new JSONObject();
			try {
				if(!TextUtils.isEmpty(NameOnCard)) {
					mObject.put("NameOnCard", NameOnCard);	
				}
				if(!TextUtils.isEmpty(CardNumber)) {
					mObject.put("CardNumber", CardNumber);	
				}
				if(!TextUtils.isEmpty(AccountNumber)) {
					mObject.put("AccountNumber", AccountNumber);	
				}
				
				if(!TextUtils.isEmpty(ExpiryMonth)) {
					mExpiry.put("Month", ExpiryMonth);	
				}
				
				if(!TextUtils.isEmpty(getExpiryYear())) {
					mExpiry.put("Year", getExpiryYear());	
				}
				mObject.put("Expiry", mExpiry);
				
				// Sent as cardType.toString() under a lower-case key, unlike the capitalised keys
				// around it.
				mObject.put("cardType", cardType.toString());
				if(!TextUtils.isEmpty(Track1Data)) {
					mObject.put("Track1Data", Track1Data);	
				}
				if(!TextUtils.isEmpty(Track2Data)) {
					mObject.put("Track2Data", Track2Data);	
				}
				if(!TextUtils.isEmpty(Cvv)) {
					mObject.put("CVV", Cvv);
				}
				
				mObject.put("AvsData", mAvsData.getJSON());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return mObject;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(NameOnCard);
			out.writeString(CardNumber);
			out.writeString(AccountNumber);
			out.writeString(ExpiryMonth);
			out.writeString(getExpiryYear());
			// The enum is written as its ordinal. For the third constant, 2 is written and
			// CardType.values()[2] restores it.
			out.writeInt(cardType.ordinal());
			out.writeString(Track1Data);
			out.writeString(Track2Data);
			out.writeString(Cvv);
			out.writeParcelable(mAvsData, 0);
		}

		public static Parcelable.Creator<CardData> CREATOR = new Parcelable.Creator<CardData>() {
			@Override
			public CardData createFromParcel(Parcel source) {
				CardData mCardData = new CardData();
				mCardData.NameOnCard = source.readString();
				mCardData.CardNumber = source.readString();
				mCardData.AccountNumber = source.readString();
				mCardData.ExpiryMonth = source.readString();
				mCardData.setExpiryYear(source.readString());
				int cardType = source.readInt();
				mCardData.cardType = CardType.values()[cardType];
				mCardData.Track1Data = source.readString();
				mCardData.Track2Data = source.readString();
				mCardData.Cvv = source.readString();
				// readParcelable needs a class loader that can find AvsData, so the AvsData
				// class's own loader is passed.
				mCardData.mAvsData = source.readParcelable(AvsData.class.getClassLoader());
				return mCardData;
			}

			@Override
			public CardData[] newArray(int size) {
				return new CardData[size];
			}
		};	
	}
	
	public static class AvsData implements Parcelable {

		/**
		 * All fields default to empty strings, so getJSON leaves out any field that was never set.
		 */
		public String cardholder_name = "";
		public String postal_code = "";
		public String city = "";
		public String country_code = "";
		public String phone_number = "";
		public String state_province = "";
		public String street = "";


		public JSONObject getJSON() {
			JSONObject mObject = new JSONObject();
			try {
				if (!TextUtils.isEmpty(cardholder_name)) {
					mObject.put("NameOnCard", cardholder_name);
				}
				if (!TextUtils.isEmpty(postal_code)) {
					// isDigitsOnly picks the key. "90210" goes out as ZipCode, while "k1a 0b1" or
					// "12345-6789" contains a non-digit and goes out as PostalCode, uppercased to
					// "K1A 0B1".
					if (TextUtils.isDigitsOnly(postal_code)) {
						mObject.put("ZipCode", postal_code.toUpperCase());
					} else {
						mObject.put("PostalCode", postal_code.toUpperCase());
					}
				}
				
				if (!TextUtils.isEmpty(city)) {
					mObject.put("City", city);
				}
				if (!TextUtils.isEmpty(country_code)) {
					mObject.put("CountryCode", country_code);
				}
				if (!TextUtils.isEmpty(phone_number)) {
					mObject.put("PhoneNumber", phone_number);
				}
				if (!TextUtils.isEmpty(state_province)) {
					mObject.put("StateProvince", state_province);
				}
				if (!TextUtils.isEmpty(street)) {
					mObject.put("Street", street);
				}

			} catch (JSONException e) {
			}
			
			// A JSONException is swallowed, so whatever keys were added before it are returned.
			return mObject;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(cardholder_name);
			out.writeString(postal_code);
			out.writeString(city);
			out.writeString(country_code);
			out.writeString(phone_number);
			out.writeString(state_province);
			out.writeString(street);

		}

		public static Parcelable.Creator<AvsData> CREATOR = new Parcelable.Creator<AvsData>() {
			@Override
			public AvsData createFromParcel(Parcel source) {
				AvsData mAvsData = new AvsData();
				mAvsData.cardholder_name = source.readString();
				mAvsData.postal_code = source.readString();
				mAvsData.city = source.readString();
				mAvsData.country_code = source.readString();
				mAvsData.phone_number = source.readString();
				mAvsData.state_province = source.readString();
				mAvsData.street = source.readString();
				return mAvsData;
			}
			@Override
			public AvsData[] newArray(int size) {
				return new AvsData[size];
			}
		};
	}
}
