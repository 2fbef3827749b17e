/*
 * Sends a request to change the signed-in member's email and turns the server's reply into a
 * result intent. The session id and token go in the base header, and the new address goes beside
 * it as MemberEmail. The success intent carries the server's ResponseDescription and isSuccess
 * true.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;

import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateEmailApiServiceHandler extends ApiServiceHandler{
	private String sessionId;
	private String authenticationToken;
	private String email;

	public UpdateEmailApiServiceHandler(String operatorAuthenticatedUser,
			String operatorAuthenticatedPassword, String authenticationToken,
			String sessionId, String email) {
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
		this.sessionId = sessionId;
		this.authenticationToken = authenticationToken;
		this.email = email;	
	}

	@Override
	public JSONObject generateJsonRequest() throws JSONException {
		
		// The change-email event is logged each time the request JSON is built, before any reply
		// arrives, so it fires whether or not the call later succeeds.
		TioAnalytics.instance.logEvent(TioClientApplication.getInstance().getString(R.string.Flurry_ACCTMGMT_ChangeEmail));
		JSONObject apiRequest = new JSONObject();
		JSONObject request = new JSONObject();
		JSONObject header = super.generateBasicRequestHeader();
		header.put("SessionId", sessionId);
		header.put("AuthenticationToken", authenticationToken);
		request.put("Header", header);
		request.put("MemberEmail", email);
		apiRequest.put("request", request);
		return apiRequest;
	}
	
@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {
	
	    // The success event is logged before the reply is parsed, so it still fires if the lookups
	    // below throw JSONException.
	    TioAnalytics.instance.logEvent(TioClientApplication.getInstance().getString(R.string.Flurry_ACCTMGMT_ChangeEmailSuccess));
		Intent responseIntent = new Intent();
		responseIntent.putExtra("message", jsonResponse.getJSONObject("d")
				.getJSONObject("Header").getString("ResponseDescription"));
		responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
		return responseIntent;
	}
}
