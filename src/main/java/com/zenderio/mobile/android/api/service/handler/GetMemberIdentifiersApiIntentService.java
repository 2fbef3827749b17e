/*
 * Looks up a member by email address. The request header carries the session id but no
 * authentication token. The body names the identifier type and value. On success only the header's
 * response description is returned, together with a success flag; the rest of the response is not
 * read.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.MyTioIdentifierType;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMemberIdentifiersApiIntentService extends ApiServiceHandler {

    /*~~~~~~~~~~~~~~~~~~ Member Variables ~~~~~~~~~~~~~~~~~~~~~~*/
    private String sessionId;
    /**
     * The email is sent as the identifier value.
     */
    private String email;

    /*~~~~~~~~~~~~~~~~~~~ Constructors ~~~~~~~~~~~~~~~~~~~~~~~~~~*/
    public GetMemberIdentifiersApiIntentService(final String operatorAuthenticatedUser,
                                                final String operatorAuthenticatedPassword,
                                                final String sessionId,
                                                final String email) {
        super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
        this.sessionId = sessionId;
        this.email = email;
    }

    /*~~~~~~~~~~~~~~~~~~~ Interface Methods ~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/
    @Override
    public JSONObject generateJsonRequest() throws JSONException {
        JSONObject apiRequest = new JSONObject();
        JSONObject request = new JSONObject();
        JSONObject header = super.generateBasicRequestHeader();
        header.put("SessionId", sessionId);
        request.put("Header", header);
        // The type is sent as the enum ordinal, so reordering MyTioIdentifierType's constants
        // changes the number the server receives.
        request.put("IdentifierType", MyTioIdentifierType.EmailAddress.ordinal());
        request.put("IdentifierValue", email);
        apiRequest.put("request", request);
        return apiRequest;
    }

    @Override
    public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {
        Intent responseIntent = new Intent();
        JSONObject responseHeader = jsonResponse.getJSONObject("d").getJSONObject("Header");
        // A missing "d" or "Header" throws JSONException instead of producing an Intent.
        responseIntent.putExtra("message", responseHeader.getString("ResponseDescription"));
        responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
        return responseIntent;
    }
}
