/*
 * Registers a new member with an identifier, PIN, security question and security answer, then
 * reports the result as an intent. The request carries the session and authentication token in the
 * shared operator header, and MyTioIdentifierType.fromString derives the identifier's type from
 * its text. On success the handler logs an analytics event, passes on the server's description and
 * saves the PIN as the current user's PIN in CurrentUserManager.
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

public class CreateMemberApiServiceHandler extends ApiServiceHandler {

    SharedPreferences mPreferences = null;
    private String sessionId,authenticationToken;
    private String email,pin;
    private String securityQuestion,securityAnswer;

    public CreateMemberApiServiceHandler(SharedPreferences prefs, String operatorAuthenticatedUser,
            String operatorAuthenticatedPassword, String sessionId, String authenticationToken,
            String email,String pin,
            String securityQuestion,String securityAnswer) {
        super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
        mPreferences = prefs;
        this.sessionId = sessionId;
        this.authenticationToken = authenticationToken;
        this.email = email;
        this.pin = pin;
        this.securityQuestion = securityQuestion;
        this.securityAnswer = securityAnswer;
    }

    @Override
    public JSONObject generateJsonRequest() throws JSONException {
        JSONObject apiRequest = new JSONObject();
        JSONObject request = new JSONObject();

        JSONObject header = super.generateBasicRequestHeader();
        header.put("SessionId", sessionId);
        header.put("AuthenticationToken", authenticationToken);
        request.put("Header", header);

        request.put("MemberIdentifier", this.email);
        request.put("MemberIdentifierType", MyTioIdentifierType.fromString(email).toValue());
        request.put("Password", this.pin);
        request.put("SecurityQuestionCode", this.securityQuestion);
        // The JSON key for the answer comes from ApiIntentExtraKey.SecurityAnswer.toValue(), so
        // changing that enum value also changes this request field.
        request.put(ApiIntentExtraKey.SecurityAnswer.toValue(), this.securityAnswer);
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
        
        // Saved only after d.Header.ResponseDescription has been read; a reply without it throws
        // first, and the PIN is not kept.
        CurrentUserManager.getInstance().setCurrentUserPin(this.pin);
        
        return responseIntent;
    }
}
