/*
 * Builds a request keyed by an email address, with the session id and token in the base header. A
 * successful reply becomes an intent carrying the server's ResponseDescription and isSuccess true.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.app.Service;
import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.MyTioIdentifierType;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateIdentifierPasswordRequestApiServiceHandler extends
		ApiServiceHandler {
	private String sessionId;
	private String authenticationToken;
	private String email;
	public UpdateIdentifierPasswordRequestApiServiceHandler(String operatorAuthenticatedUser,
			String operatorAuthenticatedPassword, String sessionId, String authenticationToken,String email, 
			Service context) {
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
		this.sessionId = sessionId;
		this.authenticationToken = authenticationToken;
		this.email = email;
	}
	
	@Override
	public JSONObject generateJsonRequest() throws JSONException {
		JSONObject apiRequest = new JSONObject();
		JSONObject request = new JSONObject();
		JSONObject header = super.generateBasicRequestHeader();
		header.put("SessionId", sessionId);
		header.put("AuthenticationToken", authenticationToken);
		// The identifier type is fixed to EmailAddress's ordinal, so whatever string is passed as
		// email is always labelled as an email address.
		request.put("IdentifierType",MyTioIdentifierType.EmailAddress.ordinal());
		request.put("IdentifierValue",email);
		request.put("Header", header);
		apiRequest.put("request", request);
		return apiRequest;
	}

	@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse)
			throws JSONException {
		Intent responseIntent = new Intent();
		// Throws JSONException if d, Header or ResponseDescription is missing from the reply.
		responseIntent.putExtra("message", jsonResponse.getJSONObject("d")
				.getJSONObject("Header").getString("ResponseDescription"));
		responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
		return responseIntent;
	}
}
