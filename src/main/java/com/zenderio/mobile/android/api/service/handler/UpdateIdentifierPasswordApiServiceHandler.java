/*
 * Builds the request that changes a member's PIN from oldPin to newPin and wraps the reply in a
 * success intent. The identifier sent with the request is not passed in. It is read from
 * CurrentUserManager when the JSON is built, so a signed-in identifier must already be stored
 * there, as SignInApiServiceHandler does on success.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;

import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.MyTioIdentifierType;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.utilities.CurrentUserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateIdentifierPasswordApiServiceHandler extends ApiServiceHandler{
	private String sessionId;
	private String authenticationToken;
	private String oldPin;
	private String newPin;

	public UpdateIdentifierPasswordApiServiceHandler(String operatorAuthenticatedUser,
			String operatorAuthenticatedPassword, String sessionId,
			String authenticationToken, String oldPin,String newPin) {
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
		this.sessionId = sessionId;
		this.authenticationToken = authenticationToken;
		this.oldPin = oldPin;
		this.newPin = newPin;
	}

	@Override
	public JSONObject generateJsonRequest() throws JSONException {
		JSONObject apiRequest = new JSONObject();
		JSONObject request = new JSONObject();
		JSONObject header = super.generateBasicRequestHeader();
		header.put("SessionId", sessionId);
		header.put("AuthenticationToken", authenticationToken);
		request.put("Header", header);
		request.put("OldPassword", oldPin);
		request.put("NewPassword", newPin);
		// Read at build time, not at construction, so the request carries whatever identifier
		// CurrentUserManager holds at that moment.
		request.put("IdentifierValue",
				CurrentUserManager.getInstance().getIdentifier());
		// Derived from the same stored identifier and sent as the enum's ordinal, the constant's
		// position within MyTioIdentifierType.
		request.put("IdentifierType",MyTioIdentifierType.fromString(
						CurrentUserManager.getInstance().getIdentifier())
						.ordinal());
		apiRequest.put("request", request);
		return apiRequest;
	}
	
	@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse)
			throws JSONException {
		Intent responseIntent = new Intent();
		// The PIN-change success event is logged before the reply is parsed, so it fires even if
		// the lookups below throw.
		TioAnalytics.instance.logEvent(TioClientApplication.getInstance().getString(R.string.Flurry_ACCTMGMT_ChangePINSuccess));
		responseIntent.putExtra("message", jsonResponse.getJSONObject("d")
				.getJSONObject("Header").getString("ResponseDescription"));
		responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);

		return responseIntent;
	}
}
