/*
 * Builds the bank verification request and turns a successful reply into an Intent. The
 * constructor stores the session credentials and bank numbers. generateJsonRequest puts the
 * session values into a header from the base class and places the bank numbers beside it under a
 * "request" key. generateSuccessResponseIntent reads the bank's details from the reply's "d"
 * object.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyBankApiServiceHandler extends ApiServiceHandler {
	public static final String KEY_PROGRAM_NAME = "ProgramName";
	public static final String KEY_PROGRAM_ID = "ProgramId";

	/**
	 * Stored as given. A null value here leaves its key out of the request, because JSONObject.put
	 * with a null value removes the mapping.
	 */
	private String sessionId;
	private String authenticationToken;
	private String routingNumber;
	private Object financialInstitutionNumber;
	private Object transitNumber;
	private String accountNumber;


	public VerifyBankApiServiceHandler(String operatorAuthenticatedUser,
									   String operatorAuthenticatedPassword, String sessionId,
									   String authenticationToken, String routingNumber,
									   String financialInstitutionNumber, String transitNumber,
									   String accountNumber) {
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
		this.sessionId = sessionId;
		this.authenticationToken = authenticationToken;
		this.routingNumber = routingNumber;

		this.financialInstitutionNumber = financialInstitutionNumber;

		this.transitNumber = transitNumber;
		this.accountNumber = accountNumber;

	}

	@Override
	public JSONObject generateJsonRequest() throws JSONException {
		JSONObject apiRequest = new JSONObject();

		JSONObject request = new JSONObject();
		JSONObject header = super.generateBasicRequestHeader();

		header.put("SessionId", this.sessionId);
		header.put("AuthenticationToken", this.authenticationToken);

		// Embed Header object to request
		request.put("Header", header);

		request.put("BankRoutingNumber", this.routingNumber);
		request.put("BankFinancialInstitutionNumber",
				this.financialInstitutionNumber);

		request.put("BankTransitNumber", this.transitNumber);

		request.put("BankAccountNumber", this.accountNumber);

		apiRequest.put("request", request);
		

		return apiRequest;
	}

	@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse)
			throws JSONException {
		Intent responseIntent = new Intent();
		// Expects the reply wrapped as {"d": {...}}. getJSONObject and getString throw
		// JSONException if "d", "Header" or any bank field below is absent, so a partial reply
		// fails instead of giving a half-filled Intent.
		JSONObject root = jsonResponse.getJSONObject("d");
		JSONObject responseHeader = root.getJSONObject("Header");
		responseIntent.putExtra(ApiIntentExtraKey.message.toValue(),
				responseHeader.getString("ResponseDescription"));
		// The flag is set before the bank fields are read, but it only reaches a caller if every
		// read below succeeds and the Intent is returned.
		responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);

		responseIntent.putExtra(ApiIntentExtraKey.BankName.toValue(),
				root.getString("Name"));
		responseIntent.putExtra(ApiIntentExtraKey.city.toValue(),
				root.getString("City"));
		responseIntent.putExtra(ApiIntentExtraKey.new_identifier.toValue(),
				root.getString("PhoneNumber"));
		responseIntent.putExtra(ApiIntentExtraKey.province.toValue(),
				root.getString("State"));
		responseIntent.putExtra(ApiIntentExtraKey.address.toValue(),
				root.getString("StreetAddress"));
		responseIntent.putExtra(ApiIntentExtraKey.ZipCode.toValue(),
				root.getString("Zip"));
		responseIntent.putExtra(ApiIntentExtraKey.ZipPlusFour.toValue(),
				root.getString("ZipPlus4"));

		return responseIntent;
	}
}
