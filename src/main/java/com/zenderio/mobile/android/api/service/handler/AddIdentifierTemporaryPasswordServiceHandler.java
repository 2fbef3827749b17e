/*
 * Builds the request that adds a temporary password for one member identifier in a given program,
 * and the intent that reports success. The caller sends the JSON from generateJsonRequest; on a
 * successful reply, generateSuccessResponseIntent ignores the reply body and returns a fixed
 * success intent.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.MyTioIdentifierType;

import org.json.JSONException;
import org.json.JSONObject;

public class AddIdentifierTemporaryPasswordServiceHandler extends ApiServiceHandler {

    public static final String KEY_PROGRAM_NAME = "ProgramName";
    public static final String KEY_PROGRAM_ID = "ProgramId";
    private String sessionId;
    private final String memberIdentifier;
    private final int programId;

    public AddIdentifierTemporaryPasswordServiceHandler(String operatorAuthenticatedUser,
            String operatorAuthenticatedPassword, String sessionId,
            String memberIdentifier, int programId) {
        super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
        this.sessionId = sessionId;
        this.memberIdentifier = memberIdentifier;
        this.programId = programId;
    }

    @Override
    public JSONObject generateJsonRequest() throws JSONException {
        JSONObject apiRequest = new JSONObject();
        JSONObject request = new JSONObject();

        JSONObject header = super.generateBasicRequestHeader();
        header.put("SessionId", sessionId);
        request.put("Header", header);

        request.put("MemberIdentifier", memberIdentifier);
        // The identifier type is worked out from the identifier string itself by
        // MyTioIdentifierType.fromString, so the caller passes only the raw value.
        request.put("MemberIdentifierType",
                MyTioIdentifierType.fromString(memberIdentifier).toValue());
        request.put("ProgramId", programId);
        apiRequest.put("request", request);
        
        return apiRequest;
    }

    @Override
    public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {
        Intent responseIntent = new Intent();

        // The action and the success flag's key both come from the enum constants' name(), while
        // the other handlers here key their extras with toValue().
        responseIntent.setAction(ApiActionTask.AddIdentifierTemporaryPassword.name());
        responseIntent.putExtra(ApiIntentExtraKey.isSuccess.name(), true);
        
        return responseIntent;
    }
}
