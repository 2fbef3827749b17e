/*
 * Base for the request handlers. Subclasses hold call-specific data, build their JSON body with
 * generateJsonRequest, and turn a reply into an Intent with generateSuccessResponseIntent or
 * generateFailedResponseIntent. Each subclass shown starts its header from
 * generateBasicRequestHeader, which carries the operator credentials, and then adds its own
 * session fields. Setters can change the operator credentials and the optional service URL, and a
 * change made before generateJsonRequest appears in the next header built.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiServiceHandler {

    protected String operatorAuthenticatedUser;
    protected String operatorAuthenticatedPassword;
    /**
     * Null when the two-argument constructor is used; this class only stores it.
     */
    protected String serviceApiUrl;

    public ApiServiceHandler(String operatorAuthenticatedUser, String operatorAuthenticatedPassword) {
        this(operatorAuthenticatedUser, operatorAuthenticatedPassword, null);
    }

    public ApiServiceHandler(String operatorAuthenticatedUser, String operatorAuthenticatedPassword, String serviceApiUrl) {
        this.operatorAuthenticatedUser = operatorAuthenticatedUser;
        this.operatorAuthenticatedPassword = operatorAuthenticatedPassword;
        this.serviceApiUrl = serviceApiUrl;
    }

    public abstract JSONObject generateJsonRequest() throws JSONException;

    public abstract Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException;

    /**
     * Returns a fresh object on each call, so subclasses can add SessionId and other keys without
     * affecting other requests.
     */
    protected JSONObject generateBasicRequestHeader() throws JSONException {
        JSONObject header = new JSONObject();
        JSONObject operatorAuthenticator = new JSONObject();

        operatorAuthenticator.put("UserId", operatorAuthenticatedUser);
        operatorAuthenticator.put("Password", operatorAuthenticatedPassword);

        // A new random UUID on each call, so every request gets its own conversation id.
        header.put("ConversationId", UUID.randomUUID());
        // Milliseconds since the epoch, wrapped as /Date(n)/; for example, 1500 ms gives
        // /Date(1500)/.
        header.put("RequestDateTimeUtc", "/Date(" + System.currentTimeMillis() + ")/");
        header.put("OperatorAuthenticator", operatorAuthenticator);

        return header;
    }

    public Intent generateFailedResponseIntent(JSONObject jsonResponse , String defaultErrorMessage) throws JSONException {
        logErrorWithBugsense(jsonResponse);

        Intent responseIntent = new Intent();

        responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), false);
        String message = defaultErrorMessage;

        // A Message in the error reply overrides the caller's default; otherwise
        // defaultErrorMessage is sent, even if it is null.
        if (jsonResponse.has("Message")) message = jsonResponse.getString("Message");
        responseIntent.putExtra(ApiIntentExtraKey.message.toValue(), message);

        // The errorCode and ErrorType extras are added only when present in the reply, so
        // receivers must handle their absence. getInt throws JSONException if ErrorCode can't be
        // read as a number.
        if (jsonResponse.has("ErrorCode")){
            responseIntent.putExtra(ApiIntentExtraKey.errorCode.toValue(), jsonResponse.getInt("ErrorCode"));
        }

        if (jsonResponse.has("ErrorType")){
            responseIntent.putExtra(ApiIntentExtraKey.ErrorType.toValue(), jsonResponse.getString("ErrorType"));
        }

        responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), false);

        return responseIntent;
    }

    private void logErrorWithBugsense(JSONObject jsonResponse) throws JSONException {
    }

    public String getOperatorAuthenticatedUser() {
        return operatorAuthenticatedUser;
    }

    public void setOperatorAuthenticatedUser(String operatorAuthenticatedUser) {
        this.operatorAuthenticatedUser = operatorAuthenticatedUser;
    }

    public String getOperatorAuthenticatedPassword() {
        return operatorAuthenticatedPassword;
    }

    public void setOperatorAuthenticatedPassword(String operatorAuthenticatedPassword) {
        this.operatorAuthenticatedPassword = operatorAuthenticatedPassword;
    }

    public String getServiceApiUrl() {
        return serviceApiUrl;
    }

    public void setServiceApiUrl(String serviceApiUrl) {
        this.serviceApiUrl = serviceApiUrl;
    }
}
