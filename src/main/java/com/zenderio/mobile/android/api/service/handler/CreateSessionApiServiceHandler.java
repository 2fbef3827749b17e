/*
 * Builds the create-session request and, on success, stores the returned session id and
 * authentication token. generateJsonRequest places the superclass's basic header and the device
 * details under a single "request" key. Those details are terminal, language, time zone offset,
 * application code and version, platform and device id. generateSuccessResponseIntent reads
 * everything it needs from the "d" object, then saves the session id and token through
 * AuthenticationManager. It returns an Intent with the response description and a success flag.
 * Both methods read only the fields set by the constructor.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.Locale;
import com.zenderio.mobile.android.tioclient.utilities.AuthenticationManager;
import com.zenderio.mobile.android.tioclient.utilities.AuthenticationManagerImpl;
import com.zenderio.mobile.android.tioclient.utilities.DateTimeUtility;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler for the session-creation call, whose request carries no session id or token because it
 * is the call that obtains them.
 */
public class CreateSessionApiServiceHandler extends ApiServiceHandler {

    /*~~~~~~~~~~~~~~~~~~ Member Variables ~~~~~~~~~~~~~~~~~~~~~~*/
    private String terminalId;
    private String applicationCode;
    private String applicationVersionNumber;
    private String deviceId;
    /**
     * Used only to obtain the AuthenticationManager singleton when a success response is handled.
     */
    private Context context;
    /**
     * Parses the server's date strings for the token expiry and response time.
     */
    private DateTimeUtility dateTimeUtility;

    /*~~~~~~~~~~~~~~~~~~~ Constructors ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    public CreateSessionApiServiceHandler(final Context context, final DateTimeUtility dateTimeUtility,
                                          final String operatorAuthenticatedUser, final String operatorAuthenticatedPassword,
                                          final String terminalId, final String applicationCode,
                                          final String applicationVersionNumber, final String deviceId) {
        // The operator credentials are kept by the superclass, whose generateBasicRequestHeader
        // supplies the "Header" object of every request.
        super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
        this.terminalId = terminalId;
        this.applicationCode = applicationCode;
        this.applicationVersionNumber = applicationVersionNumber;
        this.deviceId = deviceId;
        this.context = context;
        this.dateTimeUtility = dateTimeUtility;
    }

    /*~~~~~~~~~~~~~~~~~~~ Interface Methods ~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/
    @Override
    public JSONObject generateJsonRequest() throws JSONException {
        JSONObject apiRequest = new JSONObject();
        JSONObject request = new JSONObject();
        JSONObject header = super.generateBasicRequestHeader();
        request.put("Header", header);
        request.put("TerminalId", terminalId);
        // Only device languages whose code starts with "en" map to English; any other language,
        // such as "fr", is sent as Spanish. The fully qualified java.util.Locale avoids a clash
        // with the imported app enum Locale.
        Locale locale = java.util.Locale.getDefault().getLanguage().startsWith("en") ?
                Locale.English : Locale.Spanish;
        request.put(ApiIntentExtraKey.Language.toValue(), locale.toValue());
        TimeZone tz = TimeZone.getDefault();
        // The offset is taken for the current instant, so it includes any daylight saving in
        // effect now and changes across transitions.
        int timeZoneOffsetMillis = tz.getOffset(System.currentTimeMillis());
        // Divided as a double, so half-hour zones keep their fraction: +5:30 (19800000 ms) gives
        // 5.5, and -3:30 gives -3.5.
        double timeZoneOffsetHours = (timeZoneOffsetMillis / 1000.0 / 60 / 60);
        request.put("TimeZoneOffset", timeZoneOffsetHours);
        request.put("ApplicationCode", applicationCode);
        request.put("ApplicationVersionNumber", applicationVersionNumber);
        request.put("PlatformDevice", "Android");
        // Build.VERSION.RELEASE is the user-visible Android version string.
        request.put("PlatformVersion", Build.VERSION.RELEASE);
        request.put("DeviceId", deviceId);
        apiRequest.put("request", request);
        return apiRequest;
    }

    @Override
    public Intent generateSuccessResponseIntent(final JSONObject jsonResponse) throws JSONException {
        Intent responseIntent = new Intent();
        // getJSONObject and getString throw JSONException when a key is missing, so a malformed
        // response fails here before anything is stored.
        JSONObject d = jsonResponse.getJSONObject("d");
        JSONObject responseHeader = d.getJSONObject("Header");
        String sessionId = responseHeader.getString("SessionId");
        JSONObject jsonTioAuthenticationToken = d.getJSONObject("TioAuthenticationToken");
        String authenticationToken = jsonTioAuthenticationToken.getString("Token");
        DateTime tokenExpiration = dateTimeUtility.parseServerDateString(jsonTioAuthenticationToken.getString("ExpirationDateUTC"));
        AuthenticationManager authenticationManager = AuthenticationManagerImpl.getInstance(context);
        DateTime responseDate = dateTimeUtility.parseServerDateString(responseHeader.getString("ResponseDateTimeUtc"));
        // Every value is read and parsed before the first save, so a missing field aborts without
        // touching stored authentication state.
        authenticationManager.saveSessionId(sessionId);
        // Expiry and server response time are passed as epoch milliseconds from the parsed
        // DateTimes.
        authenticationManager.saveAuthenticationToken(authenticationToken, tokenExpiration.getMillis(), responseDate.getMillis());

        responseIntent.putExtra("message", responseHeader.getString("ResponseDescription"));
        responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
        return responseIntent;
    }
}
