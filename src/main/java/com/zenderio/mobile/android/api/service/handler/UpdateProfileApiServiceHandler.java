/*
 * Builds a partial profile update in which only the fields that were given are sent, so the server
 * receives just the values to change. A string counts as given when non-empty, and the date of
 * birth when it is not -1. Each phone type travels only with its number, and the language is
 * always sent. The header carries the session id and token, and a successful reply becomes an
 * intent with the server's ResponseDescription.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;
import android.text.TextUtils;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles Update profile web service
 *
 */
public class UpdateProfileApiServiceHandler extends ApiServiceHandler {

	private String firstName;
	private String lastName;
	/**
	 * -1 is the value that leaves the date of birth out of the request.
	 */
	private long dateOfBirthMillis;
	private String address;
	private String address2;
	private String city;
	private String stateProvince;
	private String postalZip;
	private String country;
	private String primaryPhoneNumber;
	/**
	 * Sent only when primaryPhoneNumber is non-empty; otherwise it is ignored.
	 */
	private int primaryPhoneNumberType;
	private String secondaryPhoneNumber;
	private int secondaryPhoneNumberType;
	private String securityQuestionCode;
	private String securityAnswer;
	/**
	 * Always sent, even when no other profile field is given.
	 */
	private int language;
	private String sessionId;
	private String authenticationToken;
	private String email;

	public UpdateProfileApiServiceHandler(String operatorAuthenticatedUser,
			String operatorAuthenticatedPassword, String sessionId,
			String authenticationToken, String firstName, String lastName,
			String email, long dateOfBirthMillis, String address, String address2,
			String city, String stateProvince, String postalZip,
			String country, String primaryPhoneNumber,
			int primaryPhoneNumberType, String secondaryPhoneNumber,
			int secondaryPhoneNumberType, String securityQuestionCode,
			String securityAnswer, int language) {
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
		this.sessionId = sessionId;
		this.authenticationToken = authenticationToken;
		this.firstName = firstName;
		this.lastName = lastName;
		this.dateOfBirthMillis = dateOfBirthMillis;
		this.address = address;
		this.address2 = address2;
		this.city = city;
		this.stateProvince = stateProvince;
		this.postalZip = postalZip;
		this.country = country;
		this.primaryPhoneNumber = primaryPhoneNumber;
		this.primaryPhoneNumberType = primaryPhoneNumberType;
		this.secondaryPhoneNumber = secondaryPhoneNumber;
		this.secondaryPhoneNumberType = secondaryPhoneNumberType;
		this.securityQuestionCode = securityQuestionCode;
		this.securityAnswer = securityAnswer;
		this.language = language;
		this.email = email;
	}

	@Override
	public JSONObject generateJsonRequest() throws JSONException {
		JSONObject apiRequest = new JSONObject();
		JSONObject request = new JSONObject();
		JSONObject header = super.generateBasicRequestHeader();
		header.put("SessionId", sessionId);
		header.put("AuthenticationToken", authenticationToken);
		request.put("Header", header);

		// TextUtils.isEmpty is true for both null and "", so a null field and an empty one are
		// both left out of the request.
		if (!TextUtils.isEmpty(this.firstName)) {
			request.put(ApiIntentExtraKey.firstName.toValue(), this.firstName);
		}
		if (!TextUtils.isEmpty(this.lastName)) {
			request.put(ApiIntentExtraKey.lastName.toValue(), this.lastName);
		}
		// For example, 0 becomes "/Date(0)/" and 631152000000 becomes "/Date(631152000000)/". Only
		// exactly -1 skips the field, so other negative values are still sent.
		if (this.dateOfBirthMillis != -1) {
			// api date format: /Date({millis})/
			request.put("DateOfBirth", "/Date(" + this.dateOfBirthMillis + ")/");
		}
		if (!TextUtils.isEmpty(this.address)) {
			request.put(ApiIntentExtraKey.address.toValue(), this.address);
		}
		if (!TextUtils.isEmpty(this.email)) {
			request.put(ApiIntentExtraKey.email.toValue(), this.email);
		}
		if (!TextUtils.isEmpty(this.address2)) {
			request.put(ApiIntentExtraKey.address2.toValue(), this.address2);
		}
		if (!TextUtils.isEmpty(this.city)) {
			request.put(ApiIntentExtraKey.city.toValue(), this.city);
		}
		if (!TextUtils.isEmpty(this.stateProvince)) {
			request.put(ApiIntentExtraKey.province.toValue(), this.stateProvince);
		}
		if (!TextUtils.isEmpty(this.postalZip)) {
			request.put(ApiIntentExtraKey.postalZip.toValue(), this.postalZip);
		}
		if (!TextUtils.isEmpty(this.country)) {
			request.put(ApiIntentExtraKey.country.toValue(), this.country);
		}

		// if primary phone number is present, then PhoneNumberType is also required
		if (!TextUtils.isEmpty(this.primaryPhoneNumber)) {
			request.put(ApiIntentExtraKey.primaryPhoneNumber.toValue(),
					this.primaryPhoneNumber);
			// If the number is empty the type is dropped even when set, so a type without a number
			// never reaches the server.
			request.put(ApiIntentExtraKey.primaryPhoneNumberType.toValue(),
					this.primaryPhoneNumberType);
		}
		// if secondary phone number is present, then SecondaryPhoneNumberType
		// is also required
		if (!TextUtils.isEmpty(this.secondaryPhoneNumber)) {
			request.put(ApiIntentExtraKey.secondaryPhoneNumber.toValue(),
					this.secondaryPhoneNumber);
			request.put(
					ApiIntentExtraKey.secondaryPhoneNumberType.toValue(),
					this.secondaryPhoneNumberType);
		}
		// The question code uses a literal key rather than an ApiIntentExtraKey value. The answer
		// is checked separately, so either can be sent without the other.
		if (!TextUtils.isEmpty(this.securityQuestionCode)) {
			request.put("SecurityQuestionCode", securityQuestionCode);
		}
		if (!TextUtils.isEmpty(securityAnswer)) {
			request.put(ApiIntentExtraKey.SecurityAnswer.toValue(),
					this.securityAnswer);
		}
		// Unconditional, so a language of 0 is sent as 0 rather than left out.
		request.put(ApiIntentExtraKey.Language.toValue(), this.language);

		apiRequest.put("request", request);
		return apiRequest;
	}

	@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse)
			throws JSONException {
		Intent responseIntent = new Intent();
		// Throws JSONException when d, Header or ResponseDescription is missing. The intent holds
		// only the message and success flag, none of the profile fields that were sent.
		responseIntent.putExtra("message", jsonResponse.getJSONObject("d")
				.getJSONObject("Header").getString("ResponseDescription"));
		responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
		return responseIntent;
	}

}
