/*
 * Sends a paged product search built from a keyword and take and skip counts, with the usual
 * session header. The success handler checks only that the reply has a "d" object and returns an
 * Intent with no extras, so callers get no results or success flag from it.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductIndexServiceHandler extends ApiServiceHandler {


    private String sessionId;
    private String authenticationToken;
    /**
     * Keyword and paging values are final, fixed for the handler's lifetime.
     */
    private final String keyword;
    private final int take;
    private final int skip;

    public SearchProductIndexServiceHandler(
            String operatorAuthenticatedUser,
            String operatorAuthenticatedPassword, String sessionId,
            String authenticationToken, String keyword,int take,int skip) {
        super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
        this.sessionId = sessionId;
        this.authenticationToken = authenticationToken;
        this.keyword=keyword;
        this.skip=skip;
        this.take=take;

    }

    @Override
    public JSONObject generateJsonRequest() throws JSONException {
        JSONObject apiRequest = new JSONObject();
        JSONObject request = new JSONObject();

        JSONObject header = super.generateBasicRequestHeader();
        header.put("SessionId", sessionId);
        header.put("AuthenticationToken", authenticationToken);
        request.put("Header", header);
        request.put("Keyword",keyword);
        // Take and Skip are sent as given, with no range or sign check here.
        request.put("Take",take);
        request.put("Skip",skip);
        apiRequest.put("request", request);
        return apiRequest;
    }

    @Override
    public Intent generateSuccessResponseIntent(JSONObject jsonResponse)
            throws JSONException {
        // The Intent carries no extras, not even isSuccess.
        Intent intent = new Intent();
        // throws if the response has no "d" object
        jsonResponse.getJSONObject("d");

        return intent;
    }

}
