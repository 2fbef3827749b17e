/*
 * Registers a bill-pay account by customer reference and nickname, reports the outcome as an
 * intent, and logs an analytics event for success and for failure. On success it also returns the
 * new IndexedAccountId and asks ApiIntentServiceHelpers to fetch the indexed accounts again.
 * Failures reuse the base class's intent after logging.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;

import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;

import org.json.JSONException;
import org.json.JSONObject;

public class AddIndexedBillPayAccountApiServiceHandler extends ApiServiceHandler {

    private String sessionId, authenticationToken;
    private String customerId, accountNickname;

    public AddIndexedBillPayAccountApiServiceHandler(String operatorAuthenticatedUser,
            String operatorAuthenticatedPassword, String sessionId, String authenticationToken,
            String customerId, String accountNickname) {
        super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
        this.sessionId = sessionId;
        this.authenticationToken = authenticationToken;
        this.customerId = customerId;
        this.accountNickname = accountNickname;
    }

    @Override
    public JSONObject generateJsonRequest() throws JSONException {
        JSONObject apiRequest = new JSONObject();
        JSONObject request = new JSONObject();

        JSONObject header = super.generateBasicRequestHeader();
        header.put("SessionId", sessionId);
        header.put("AuthenticationToken", authenticationToken);
        request.put("Header", header);

        request.put("CustomerReferenceId", this.customerId);
        request.put("AccountNickname", this.accountNickname);

        apiRequest.put("request", request);
        return apiRequest;
    }

    @Override
    public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {
        // The event name is read from string resources through the application instance, so the
        // application must be initialized before a reply is handled.
        TioAnalytics.instance.logEvent(TioClientApplication.getInstance().getString(
                R.string.Flurry_ADDBILL_AddBillSuccess));
        Intent responseIntent = new Intent();
        responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
        JSONObject d = jsonResponse.getJSONObject("d");
        responseIntent.putExtra("message", d.getJSONObject("Header").getString("ResponseDescription"));
        responseIntent.putExtra("indexedAccountId", d.getString("IndexedAccountId"));
        // This fetch is requested on every successful add. Its outcome is not part of the intent
        // returned here.
        ApiIntentServiceHelpers.getIndexedAccounts(TioClientApplication.getInstance());
        return responseIntent;
    }

    @Override
    public Intent generateFailedResponseIntent(JSONObject jsonResponse, String defaultErrorMessage)
            throws JSONException {
        // Only the analytics event is added here; the message, error code and error type still
        // come from the base implementation.
        TioAnalytics.instance.logEvent(TioClientApplication.getInstance().getString(
                R.string.Flurry_ADDBILL_AddAccountError));
        return super.generateFailedResponseIntent(jsonResponse, defaultErrorMessage);
    }

}
