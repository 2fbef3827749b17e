/*
 * Asks the server to remove one stored payment method by its index id. The constructor resolves
 * IndexedPaymentManager from the given Application. On success the handler reports the server's
 * description with a success flag and tells that manager to update its database, so the locally
 * held list follows the removal.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.app.Application;
import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.indexedpayments.IndexedPaymentManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveIndexedPaymentMethodApiServiceHandler extends
        ApiServiceHandler {

    public final static String KEY_PROGRAM_ID = "ProgramId";
    public final static String KEY_PROGRAM_NAME = "ProgramName";
    private IndexedPaymentManager mIndexedPaymentManager;

    private String sessionId;
    private String authenticationToken;
    private String indexedPaymentId;

    public RemoveIndexedPaymentMethodApiServiceHandler(String operatorAuthenticatedUser,
                                                       String operatorAuthenticatedPassword, String sessionId,
                                                       String authenticationToken, String indexedPaymentId, Application context
    ) {
        super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
        this.sessionId = sessionId;
        this.authenticationToken = authenticationToken;
        // The manager is looked up once here; the Application itself is not kept.
        mIndexedPaymentManager = IndexedPaymentManager.getInstance(context);
        this.indexedPaymentId = indexedPaymentId;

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

        // The id is sent as the string it was given.
        request.put("IndexedPaymentMethodId", indexedPaymentId);
        apiRequest.put("request", request);
        return apiRequest;

    }

    @Override
    public Intent generateSuccessResponseIntent(JSONObject jsonResponse)
            throws JSONException {
        Intent responseIntent = new Intent();
         JSONObject responseHeader = jsonResponse.getJSONObject("d")
                 .getJSONObject("Header");
         responseIntent.putExtra(ApiIntentExtraKey.message.toValue(),
             responseHeader.getString("ResponseDescription"));
         responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
         // The update runs only after d.Header and its description were read; if either is missing
         // the exception comes first and the local store is left as it was.
         mIndexedPaymentManager.updateDatabase();
         return responseIntent;
    }
}
