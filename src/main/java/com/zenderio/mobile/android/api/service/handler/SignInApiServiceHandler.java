/*
 * Builds the sign-in request for a member and handles its outcome. The request nests the member's
 * identifier, PIN and identifier type, plus a program id when a program is given, inside the
 * base-class header along with the session id and token. On success the handler clears the indexed
 * payment data and logs an analytics event. It then copies the server's description into a result
 * intent and stores the PIN, identifier and member id in CurrentUserManager, where other handlers
 * read the identifier later. On failure it logs an event and defers to the base class.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.MyTioIdentifierType;
import com.zenderio.mobile.android.tioclient.indexedpayments.IndexedPaymentManager;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.migrateAccount.AlternatePrograms;
import com.zenderio.mobile.android.tioclient.utilities.CurrentUserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInApiServiceHandler extends ApiServiceHandler {
	public static final String KEY_USERNAME = "username";
	/**
	 * Used only for the application context and string resources in the response methods, so it
	 * must be non-null by the time they run.
	 */
	private Context ctx;
	private String sessionId;
	private String authenticationToken;
	private String identifier;
	/**
	 * Null means no alternate program. The request then derives the identifier type from the
	 * identifier text and sends no ProgramId.
	 */
	private AlternatePrograms program;
	private String pin;

	public SignInApiServiceHandler(String operatorAuthenticatedUser,
			String operatorAuthenticatedPassword, String sessionId,
			String authenticationToken, String identifier, String pin,
			AlternatePrograms program, Context ctx) {
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
		this.sessionId = sessionId;
		this.authenticationToken = authenticationToken;
		this.identifier = identifier;
		this.pin = pin;
		if (program != null) {
			this.program = program;
		}
		this.ctx = ctx;
	}

	@Override
	public JSONObject generateJsonRequest() throws JSONException {
		JSONObject apiRequest = new JSONObject();
		JSONObject request = new JSONObject();
		JSONObject header = super.generateBasicRequestHeader();
		JSONObject memberAuthenticator = new JSONObject();
		memberAuthenticator.put("MemberIdentifier", identifier);
		memberAuthenticator.put("Password", pin);

		if (program != null) {
			memberAuthenticator.put("MemberIdentifierType",
					program.identifier_type);
			memberAuthenticator.put("ProgramId", program.program_id);
		} else {
			// Without a program, MyTioIdentifierType.fromString infers the type from the
			// identifier string, and its toValue form is sent.
			memberAuthenticator.put("MemberIdentifierType",
					MyTioIdentifierType.fromString(identifier).toValue());
		}

		// The authenticator goes inside the header, not beside it, giving {request:{Header:{...,
		// MemberAuthenticator, SessionId, AuthenticationToken}}}.
		header.put("MemberAuthenticator", memberAuthenticator);
		header.put("SessionId", sessionId);
		header.put("AuthenticationToken", authenticationToken);
		request.put("Header", header);
		apiRequest.put("request", request);
		return apiRequest;
	}

	@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse)
			throws JSONException {
		// clear the indexed payment trail on every sign-in
		IndexedPaymentManager.getInstance(
				(Application) ctx.getApplicationContext()).clear();

		// The clear and this event run before the reply is parsed, so both take effect even if the
		// lookups below throw JSONException.
		TioAnalytics.instance.logEvent(ctx
				.getString(R.string.Flurry_USER_SigninSuccess));
		Intent responseIntent = new Intent();
		responseIntent.putExtra("message", jsonResponse
				.getJSONObject("d").getJSONObject("Header")
				.getString("ResponseDescription"));
		responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
		CurrentUserManager.getInstance().setCurrentUserPin(pin);
		CurrentUserManager.getInstance().setIdentifier(identifier);
		// The PIN and identifier are stored before MemberId is read, so a reply without MemberId
		// leaves them updated while the account id is not set.
		CurrentUserManager.getInstance().setAccountId(
				jsonResponse.getJSONObject("d").getString("MemberId"));
		return responseIntent;
	}

	@Override
	public Intent generateFailedResponseIntent(JSONObject jsonResponse,
			String defaultErrorMessage) throws JSONException {
		TioAnalytics.instance.logEvent(ctx
				.getString(R.string.Flurry_USER_SigninFailed));
		// Adds only the failure analytics event; the intent itself comes from the base class.
		return super.generateFailedResponseIntent(jsonResponse,
				defaultErrorMessage);
	}
}
