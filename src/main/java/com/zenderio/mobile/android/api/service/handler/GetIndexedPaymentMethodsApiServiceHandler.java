/*
 * Loads the member's card and bank-account payment methods into the shared IndexedPaymentManager.
 * The request is the basic header plus session id and token. On success each card JSON goes to
 * addCard and each bank JSON goes to addBank. The manager is then marked initialized and told to
 * notify its update, and the result Intent carries the description and a success flag. On failure
 * the manager is told about the error before the superclass builds the failure Intent. Either path
 * clears the manager reference, so each instance can handle only one response.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.app.Application;
import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.indexedpayments.IndexedPaymentManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetIndexedPaymentMethodsApiServiceHandler extends ApiServiceHandler {
    public static final String KEY_PROGRAM_ID = "ProgramId";
    public static final String KEY_PROGRAM_NAME = "ProgramName";

    /*~~~~~~~~~~~~~~~~~~ Member Variables ~~~~~~~~~~~~~~~~~~~~~~*/
    private String sessionId;
    private String authenticationToken;
    private IndexedPaymentManager mIndexedPaymentManager;

    /*~~~~~~~~~~~~~~~~~~~ Constructors ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    public GetIndexedPaymentMethodsApiServiceHandler(String operatorAuthenticatedUser,
                                                     String operatorAuthenticatedPassword,
                                                     String sessionId,
                                                     String authenticationToken,
                                                     Application ctx) {
        super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
        this.sessionId = sessionId;
        this.authenticationToken = authenticationToken;
        // The manager singleton is looked up once here, at construction, from the supplied
        // Application.
        mIndexedPaymentManager = IndexedPaymentManager.getInstance(ctx);
    }

    /*~~~~~~~~~~~~~~~~~~~ Interface Methods ~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/
    @Override
    public JSONObject generateJsonRequest() throws JSONException {
        JSONObject apiRequest = new JSONObject();
        JSONObject request = new JSONObject();
        JSONObject header = super.generateBasicRequestHeader();
        header.put("SessionId", sessionId);
        header.put("AuthenticationToken", authenticationToken);
        request.put("Header", header);
        apiRequest.put("request", request);
        return apiRequest;
    }

    @Override
    public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {
        Intent responseIntent = new Intent();
        final JSONObject root = jsonResponse.getJSONObject("d");
        JSONObject responseHeader = root.getJSONObject("Header");
        // Message and success flag are set before the payment methods are loaded, but the Intent
        // is returned only if loading completes without an exception.
        responseIntent.putExtra(ApiIntentExtraKey.message.toValue(), responseHeader.getString("ResponseDescription"));
        responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);

        //cards
        JSONArray cardPaymentMethods = root.getJSONArray("CardPaymentMethods");
        if (cardPaymentMethods != null) {
            for (int i = 0 ; i < cardPaymentMethods.length() ; ++i) {
                // Each element is cast to JSONObject, so a non-object entry throws
                // ClassCastException and stops the loading part way.
                mIndexedPaymentManager.addCard((JSONObject) cardPaymentMethods.get(i));
            }
        }
        //bank
        JSONArray bankAccountPaymentMethods = root.getJSONArray("BankAccountPaymentMethods");
        if (cardPaymentMethods != null) {
            for (int i = 0 ; i < bankAccountPaymentMethods.length() ; ++i) {
                mIndexedPaymentManager.addBank((JSONObject) bankAccountPaymentMethods.get(i));
            }
        }
        // The manager is marked initialized before notifyUpdate is called.
        mIndexedPaymentManager.markInitialized();
        mIndexedPaymentManager.notifyUpdate();
        // Clearing the reference makes a second call to either response method throw
        // NullPointerException.
        mIndexedPaymentManager = null;
        return responseIntent;
    }

    @Override
    public Intent generateFailedResponseIntent(JSONObject jsonResponse, String defaultErrorMessage) throws JSONException {
        // The raw failure JSON is handed to the manager before the superclass turns it into the
        // failure Intent.
        mIndexedPaymentManager.notifyError(jsonResponse);
        mIndexedPaymentManager = null;
        return super.generateFailedResponseIntent(jsonResponse, defaultErrorMessage);
    }
}
