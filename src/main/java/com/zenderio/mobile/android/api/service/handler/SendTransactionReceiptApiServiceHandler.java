/*
 * Asks the server to email the receipt of one transaction to a given address, in a given language.
 * The constructor requires a non-empty email before storing anything. generateJsonRequest then
 * sends the receipt's session id, the address and the language value under the usual session
 * header. The success handler ignores the reply body, marks success and logs an analytics event.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;
import android.text.TextUtils;

import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.Locale;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SendTransactionReceiptApiServiceHandler extends
        ApiServiceHandler {

	private String sessionId, authenticationToken;
	private String receiptSessionId, emailAddress;
	/**
	 * This Locale is the app's own enum imported from its enums package, not java.util.Locale, and
	 * it is sent through toValue().
	 */
	private Locale languageLocale;
	
	public SendTransactionReceiptApiServiceHandler(
			String operatorAuthenticatedUser, String operatorAuthenticatedPassword,
			String sessionId, String authenticationToken,
			String receiptSessionId, String emailAddress, Locale languageLocale) {
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
		
		// Null and "" are rejected before any field is set, so no instance exists without an
		// email; a whitespace-only address such as " " still passes.
		if(TextUtils.isEmpty(emailAddress)){
			throw new IllegalArgumentException("Email is required");
		}
		
		this.sessionId = sessionId;
		this.authenticationToken = authenticationToken;
		this.receiptSessionId = receiptSessionId;
		this.emailAddress = emailAddress;
		this.languageLocale = languageLocale;
	}

	@Override
	public JSONObject generateJsonRequest() throws JSONException {
		
		JSONObject apiRequest = new JSONObject();
        JSONObject request = new JSONObject();

        JSONObject header = super.generateBasicRequestHeader();
        
        header.put("SessionId", sessionId);
        header.put("AuthenticationToken", authenticationToken);
        request.put("Header", header);
		
        // The request-level SessionId is the receipt's session, separate from the caller's session
        // id in the header.
        request.put("SessionId", receiptSessionId);
        request.put("EmailAddress", emailAddress);
        request.put("Language", languageLocale.toValue());
        
        apiRequest.put("request", request);
        return apiRequest;
	}

	@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse)
			throws JSONException {
		
		// The reply is not read, so any reply routed here yields a success Intent.
		Intent intent = new Intent();

		intent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
		
		// update Flurry about it
		TioAnalytics.instance.logEvent(TioClientApplication.getInstance().getString(R.string.Flurry_HISTORY_EmailReceipt));

		return intent;
	}

}
