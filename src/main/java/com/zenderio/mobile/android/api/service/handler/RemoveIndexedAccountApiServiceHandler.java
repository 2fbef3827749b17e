/*
 * Asks the server to remove one indexed account by its id. The request carries only the session
 * header and that id. Both outcomes log an analytics event whose name comes from a string
 * resource. On success the Intent returns the server's description, the removed account id and a
 * success flag, while failures are built by the base class after the error event is logged.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;

import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveIndexedAccountApiServiceHandler extends ApiServiceHandler {


    private String sessionId;
    private String authenticationToken;
    private String indexedAccountId;

    public RemoveIndexedAccountApiServiceHandler(String operatorAuthenticatedUser,
                                             String operatorAuthenticatedPassword, String sessionId,
                                             String authenticationToken, String indexedAccountId
    ) {
        super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
        this.sessionId = sessionId;
        this.authenticationToken = authenticationToken;
        this.indexedAccountId=indexedAccountId;

    }



    @Override
    public JSONObject generateJsonRequest() throws JSONException {
        JSONObject apiRequest = new JSONObject();
        JSONObject request = new JSONObject();

        JSONObject header = super.generateBasicRequestHeader();

        /**
         * Add SessionId and AuthenticationToken to header.
         */
        header.put("SessionId", sessionId);
        header.put("AuthenticationToken", authenticationToken);
        request.put("Header", header);


        request.put("IndexedAccountId",indexedAccountId);

        apiRequest.put("request", request);
        return apiRequest;
    }

    @Override
    public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {
        // Update Flurry for successful  Account deletion
        TioAnalytics.instance.logEvent(TioClientApplication.getInstance().getString(R.string.Flurry_DELETEBILL_Success));

        // The success event is logged before the reply is read, so it fires even when the reply
        // lacks d.Header and this method then throws.
        Intent responseIntent = new Intent();
        JSONObject root= jsonResponse.getJSONObject("d");
        JSONObject responseHeader = root.getJSONObject("Header");
        // The description is stored under the literal key "message".
        responseIntent.putExtra("message",
                responseHeader.getString("ResponseDescription"));
        // The removed id is echoed so the receiver can drop the matching account.
        responseIntent.putExtra(ApiIntentExtraKey.IndexedAccountId.toValue(),indexedAccountId);
        responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
        return responseIntent;
    }

    @Override
    public Intent generateFailedResponseIntent(JSONObject jsonResponse, String defaultErrorMessage) throws JSONException {
        // Update Flurry for failed Account deletion
        TioAnalytics.instance.logEvent(TioClientApplication.getInstance().getString(R.string.Flurry_DELETEBILL_Error));

        // The error event is logged first, then the base class builds the failed Intent from the
        // reply and the default message.
        return super.generateFailedResponseIntent(jsonResponse,defaultErrorMessage);
    }
}
