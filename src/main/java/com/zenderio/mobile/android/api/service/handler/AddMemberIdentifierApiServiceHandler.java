/*
 * Adds a new identifier to an existing member, who authenticates with the current identifier and
 * PIN. generateJsonRequest nests those credentials in a MemberAuthenticator object next to the new
 * identifier. MyTioIdentifierType.fromString derives the type of both the old and the new
 * identifier from its text. On success the handler logs an analytics event, returns the server's
 * description and stores the PIN as the current user's PIN in CurrentUserManager.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;
import android.content.SharedPreferences;

import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.MyTioIdentifierType;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.utilities.CurrentUserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMemberIdentifierApiServiceHandler extends ApiServiceHandler {

    SharedPreferences mPreferences = null;
    private String sessionId,authenticationToken;
    private String oldIdentifier,newIdentifier;
    private String pin;

    public AddMemberIdentifierApiServiceHandler(SharedPreferences prefs, String operatorAuthenticatedUser,
            String operatorAuthenticatedPassword, String sessionId, String authenticationToken,
            String oldIdentifier,String newIdentifier,
            String pin) {
        super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
        mPreferences = prefs;
        this.sessionId = sessionId;
        this.authenticationToken = authenticationToken;
        this.oldIdentifier = oldIdentifier;
        this.newIdentifier = newIdentifier;
        this.pin = pin;
    }

    @Override
    public JSONObject generateJsonRequest() throws JSONException {
        JSONObject apiRequest = new JSONObject();
        JSONObject request = new JSONObject();

        JSONObject header = super.generateBasicRequestHeader();
        JSONObject memberAuthenticator = new JSONObject();

        header.put("SessionId", sessionId);
        header.put("AuthenticationToken", authenticationToken);
        request.put("Header", header);

        // The existing identifier and PIN authenticate the member; the new identifier appears only
        // at the top level of the request.
        memberAuthenticator.put("MemberIdentifier", oldIdentifier);
        memberAuthenticator.put("MemberIdentifierType", MyTioIdentifierType.fromString(oldIdentifier).toValue());
        memberAuthenticator.put("Password", pin);

        request.put("MemberAuthenticator", memberAuthenticator);
        request.put("IdentifierType", MyTioIdentifierType.fromString(this.newIdentifier).toValue());
        request.put("IdentifierValue", this.newIdentifier);
        // The same PIN is sent again as the new identifier's password, so the new identifier is
        // submitted with the PIN the member already uses.
        request.put("IdentifierPassword", this.pin);
        apiRequest.put("request", request);
        
        return apiRequest;
    }

    @Override
    public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {
        Intent responseIntent = new Intent();
        TioAnalytics.instance.logEvent(TioClientApplication.getInstance().getString(
                R.string.Flurry_USER_CreateUserSucess));
        responseIntent.putExtra("message",
                jsonResponse.getJSONObject("d")
                        .getJSONObject("Header")
                        .getString("ResponseDescription"));
        responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
        
        // Runs only after the reply's description has been read. If reading ResponseDescription
        // throws, the PIN is not stored.
        CurrentUserManager.getInstance().setCurrentUserPin(this.pin);
        
        return responseIntent;
    }
}
