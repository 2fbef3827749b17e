/*
 * Fetches the full body of one message that has already been listed. The request uses the supplied
 * MessageHeader's Id. The success handler writes the returned body into that same header's
 * FullBody and returns the header itself under the message extra.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMemberMessageApiServiceHandler extends ApiServiceHandler {

    /*~~~~~~~~~~~~~~~~~~ Member Variables ~~~~~~~~~~~~~~~~~~~~~~*/
    private String sessionId;
    private String authenticationToken;

    /*~~~~~~~~~~~~~~~~~~ Member Variables ~~~~~~~~~~~~~~~~~~~~~~*/
    private GetMemberMessageHeadersApiServiceHandler.MessageHeader messageHeader;

    /*~~~~~~~~~~~~~~~~~~~ Constructors ~~~~~~~~~~~~~~~~~~~~~~~~~~*/
    public GetMemberMessageApiServiceHandler(String operatorAuthenticatedUser,
                                    String operatorAuthenticatedPassword,
                                    String sessionId,
                                    String authenticationToken,
                                    GetMemberMessageHeadersApiServiceHandler.MessageHeader messageHeader) {
        super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
        this.sessionId = sessionId;
        this.authenticationToken = authenticationToken;
        this.messageHeader = messageHeader;
    }

    /*~~~~~~~~~~~~~~~~~~~ Interface Methods ~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    @Override
    public JSONObject generateJsonRequest() throws JSONException {
        JSONObject apiRequest = new JSONObject();
        JSONObject request = new JSONObject();
        JSONObject header = super.generateBasicRequestHeader();
        // Here the page size goes into the header under lowercase "take", whereas the header-list
        // request puts "Take" in the request body.
        header.put("take", 10);
        header.put("SessionId", sessionId);
        header.put("AuthenticationToken", authenticationToken);
        request.put("Header", header);
        // messageHeader must be non-null or building the request throws NullPointerException.
        request.put("MessageId", messageHeader.Id);
        apiRequest.put("request", request);
        return apiRequest;
    }

    @Override
    public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {
        Intent intent = new Intent();
        JSONObject data = jsonResponse.getJSONObject("d");

        // A missing "Message" object throws, while a missing "Body" leaves FullBody as the empty
        // string from optString.
        messageHeader.FullBody = data.getJSONObject("Message").optString("Body");
        intent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
        // Under the message key this extra holds a MessageHeader Parcelable, not a string,
        // matching what MessageHeader.requestDetails puts under the same key.
        intent.putExtra(ApiIntentExtraKey.message.toValue(), messageHeader);
        return intent;
    }
}
