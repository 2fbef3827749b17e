/*
 * Builds the JSON body for a ping call and turns a successful reply into an Intent.
 * generateJsonRequest extends the parent's basic header with the session id and token. It then
 * adds the message name, a language code picked from the device locale and the device's current
 * UTC offset in hours. generateSuccessResponseIntent reads only the reply header's description.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.Locale;
import com.zenderio.mobile.android.tioclient.utilities.DateTimeUtility;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PingApiServiceHandler extends ApiServiceHandler
{
	private DateTimeUtility dateTimeUtility;
	private String sessionId, authenticationToken;


	public PingApiServiceHandler(DateTimeUtility dateTimeUtility,
							     String operatorAuthenticatedUser, String operatorAuthenticatedPassword,
							     String sessionId, String authenticationToken)
	{
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
		this.dateTimeUtility = dateTimeUtility;
		this.authenticationToken = authenticationToken;
		this.sessionId = sessionId;
	}

	@Override
	public JSONObject generateJsonRequest() throws JSONException {
		JSONObject apiRequest = new JSONObject();
		JSONObject request = new JSONObject();

		JSONObject header = super.generateBasicRequestHeader();
		header.put("AuthenticationToken", authenticationToken);
		header.put("SessionId", sessionId);
		request.put("Header", header);
		request.put("Message", "Ping");
        
		// Only language codes starting with "en" map to English; any other, such as "fr", falls to
		// Spanish.
		Locale locale = java.util.Locale.getDefault().getLanguage().startsWith("en") ? 
        		Locale.English : Locale.Spanish;

        request.put(ApiIntentExtraKey.Language.toValue(), locale.toValue());
		
		TimeZone tz = TimeZone.getDefault();
		// The offset is taken at this instant, so daylight saving is included; e.g. -18000000 ms
		// becomes -5.0 and 19800000 ms becomes 5.5 hours.
		int timeZoneOffsetMillis = tz.getOffset(System.currentTimeMillis());
		double timeZoneOffsetHours = (timeZoneOffsetMillis / 1000.0 / 60 / 60);
		request.put("TimeZoneOffset", timeZoneOffsetHours);	
		apiRequest.put("request", request);
		return apiRequest;
	}

	@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {
		Intent responseIntent = new Intent();
		// Throws JSONException if "d", its "Header" or "ResponseDescription" is absent; the extra
		// key here is the literal "message".
		responseIntent.putExtra("message", jsonResponse.getJSONObject("d").getJSONObject("Header").getString("ResponseDescription"));
		responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
		return responseIntent;
	}
}
