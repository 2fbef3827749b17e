/*
 * Requests a member's profile and turns the reply into Intent extras. The request header carries a
 * member authenticator built from the email and pin, with an optional program id, plus the session
 * id and token. The success parse copies the response description and a fixed set of profile
 * fields from the "d" object into extras keyed by ApiIntentExtraKey values, and marks the result
 * as a success.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.MyTioIdentifierType;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProfileApiServiceHandler extends ApiServiceHandler {
	public static final String KEY_USERNAME = "username";
	private String sessionId;
	private String authenticationToken;
	private String email;
	private String pin;
	/**
	 * Zero means no program, and the ProgramId field is then left out of the authenticator.
	 */
	private int programId;

	public GetProfileApiServiceHandler(String operatorAuthenticatedUser, String operatorAuthenticatedPassword,
			String sessionId, String authenticationToken, String email, String pin, int programId) {
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
		this.sessionId = sessionId;
		this.authenticationToken = authenticationToken;
		this.email = email;
		this.pin = pin;
		this.programId = programId;
	}

	@Override
	public JSONObject generateJsonRequest() throws JSONException {
		JSONObject apiRequest = new JSONObject();
		JSONObject request = new JSONObject();
		JSONObject header = super.generateBasicRequestHeader();
		JSONObject memberAuthenticator = new JSONObject();

		memberAuthenticator.put("MemberIdentifier", email);
		// The identifier type is worked out from the email string itself and sent in its toValue
		// form next to the identifier.
		memberAuthenticator.put("MemberIdentifierType", MyTioIdentifierType.fromString(email).toValue());
		memberAuthenticator.put("Password", pin);
		// For example, a programId of 42 adds "ProgramId": 42, while 0 adds nothing.
		if (programId != 0) {
			memberAuthenticator.put("ProgramId", programId);
		}

		header.put("MemberAuthenticator", memberAuthenticator);
		header.put("SessionId", sessionId);
		header.put("AuthenticationToken", authenticationToken);

		request.put("Header", header);

		apiRequest.put("request", request);

		return apiRequest;
	}

	@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {
		Intent responseIntent = new Intent();
		// Both "d" and its Header are required, and either one missing throws before any extra is
		// set.
		JSONObject responseHeader = jsonResponse.getJSONObject("d").getJSONObject("Header");
		JSONObject responseBody = jsonResponse.getJSONObject("d");

		// ResponseDescription is read with a throwing getter, unlike the profile fields below.
		responseIntent.putExtra("message", responseHeader.getString("ResponseDescription"));
		responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
		// Each profile field uses optString with a null fallback, so a key missing from the reply
		// gives a null extra rather than "".
		responseIntent.putExtra(ApiIntentExtraKey.firstName.toValue(),
				responseBody.optString("FirstName", null));
		responseIntent.putExtra(ApiIntentExtraKey.lastName.toValue(),
				responseBody.optString("LastName", null));
		responseIntent.putExtra(ApiIntentExtraKey.email.toValue(),
				responseBody.optString("EmailAddress", null));
		// DateOfBirth is passed on as the raw server string under this key, with no conversion to
		// milliseconds here.
		responseIntent.putExtra(ApiIntentExtraKey.dateOfBirthMillis.toValue(),
				responseBody.optString("DateOfBirth", null));
		responseIntent.putExtra(ApiIntentExtraKey.address.toValue(),
				responseBody.optString("Address", null));
		responseIntent.putExtra(ApiIntentExtraKey.address2.toValue(),
				responseBody.optString("Address2", null));
		responseIntent.putExtra(ApiIntentExtraKey.city.toValue(), responseBody.optString("City", null));
		responseIntent.putExtra(ApiIntentExtraKey.province.toValue(),
				responseBody.optString("StateProvince", null));
		responseIntent.putExtra(ApiIntentExtraKey.postalZip.toValue(),
				responseBody.optString("PostalZip", null));
		responseIntent.putExtra(ApiIntentExtraKey.country.toValue(),
				responseBody.optString("Country", null));
		responseIntent.putExtra(ApiIntentExtraKey.primaryPhoneNumber.toValue(),
				responseBody.optString("PrimaryPhoneNumber", null));
		responseIntent.putExtra(ApiIntentExtraKey.primaryPhoneNumberType.toValue(),
				responseBody.optString("PrimaryPhoneNumberType", null));
		responseIntent.putExtra(ApiIntentExtraKey.secondaryPhoneNumber.toValue(),
				responseBody.optString("SecondaryPhoneNumber", null));
		responseIntent.putExtra(ApiIntentExtraKey.secondaryPhoneNumberType.toValue(),
				responseBody.optString("SecondaryPhoneNumberType", null));
		// The question code, not the question text, is what goes under this key.
		responseIntent.putExtra(ApiIntentExtraKey.SecurityQuestion.toValue(),
				responseBody.optString("SecurityQuestionCode", null));
		responseIntent.putExtra(ApiIntentExtraKey.SecurityAnswer.toValue(),
				responseBody.optString("SecurityAnswer", null));
		responseIntent.putExtra(ApiIntentExtraKey.Language.toValue(),
				responseBody.optString("Language", null));

		return responseIntent;
	}
}
