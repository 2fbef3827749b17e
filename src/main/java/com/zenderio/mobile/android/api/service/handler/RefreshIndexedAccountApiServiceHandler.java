/*
 * Asks the server to refresh one indexed account by its id and returns the refreshed account. The
 * success path parses the reply's d.BillPayAccount into a BillPayAccount and sends it back in an
 * Intent with the server's description and the account id. Any failure while reading the reply is
 * turned into a failed Intent instead of being thrown. The handler also supplies its own endpoint
 * URL, built from a string resource read through the Application it keeps.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.app.Application;
import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.tioclient.library.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshIndexedAccountApiServiceHandler extends ApiServiceHandler {

    /**
     * The Application is kept only so getServiceApiUrl can read the server root resource.
     */
    private Application context;
    private String sessionId;
    private String authenticationToken;
    private String indexedAccountId;

    public RefreshIndexedAccountApiServiceHandler(String operatorAuthenticatedUser,
                                             String operatorAuthenticatedPassword, String sessionId,
                                             String authenticationToken, String indexedAccountId, Application context
                                             ) {
        super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
        this.sessionId = sessionId;
        this.authenticationToken = authenticationToken;
        this.indexedAccountId=indexedAccountId;
        this.context=context;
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
        Intent responseIntent;
        // Every exception raised here, not just JSON errors, is caught; the partly filled Intent
        // is then dropped and a failed one with default message "Failed" is returned instead.
        try {
            responseIntent = new Intent();
            JSONObject root= jsonResponse.getJSONObject("d");
            JSONObject responseHeader = root.getJSONObject("Header");
            JSONObject billPayAccount=root.getJSONObject("BillPayAccount");
            BillPayAccount account=BillPayAccount.parseBillPayAccount(billPayAccount);
            // The BillPayAccounts key carries the single refreshed account.
            responseIntent.putExtra(ApiIntentExtraKey.BillPayAccounts.toValue(), account);
            responseIntent.putExtra(ApiIntentExtraKey.message.toValue(),
                    responseHeader.getString("ResponseDescription"));
            responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
            // The id is echoed back so the receiver can tell which account was refreshed.
            responseIntent.putExtra(ApiIntentExtraKey.IndexedAccountId.toValue(),indexedAccountId);
        } catch (Exception e) {
            e.printStackTrace();
            responseIntent=generateFailedResponseIntent(jsonResponse, "Failed");
        }

        return responseIntent;
    }

    @Override
    public Intent generateFailedResponseIntent(JSONObject jsonResponse, String defaultErrorMessage) throws JSONException {
        // Delegates unchanged to the base class.
        return super.generateFailedResponseIntent(jsonResponse,defaultErrorMessage);
    }

    @Override
    public String getServiceApiUrl() {
        // The URL is the API_SERVER_ROOT resource followed by a fixed path; because the path
        // starts with a slash, a root ending in a slash would yield a double slash.
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.API_SERVER_ROOT));
        builder.append("/MemberAccounts.svc/json/RefreshIndexedAccount");
        return builder.toString();
    }
}
