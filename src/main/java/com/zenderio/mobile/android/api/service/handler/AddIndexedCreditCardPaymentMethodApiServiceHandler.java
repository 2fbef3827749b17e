/*
 * Adds a card as an indexed payment method for the signed-in member. The card details arrive as a
 * Parcelable that must be a ValidateCardApiServiceHandler.CardData, and its JSON form goes into
 * the request. The member's identifier is read from CurrentUserManager when the handler is built.
 * The success intent carries the parsed CardPaymentMethod, that identifier and the server's
 * description.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;
import android.os.Parcelable;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.MyTioIdentifierType;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.CardPaymentMethod;
import com.zenderio.mobile.android.tioclient.utilities.CurrentUserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AddIndexedCreditCardPaymentMethodApiServiceHandler extends ApiServiceHandler {

    public static final String KEY_PROGRAM_NAME = "ProgramName";
    public static final String KEY_PROGRAM_ID = "ProgramId";
    private String sessionId, authenticationToken;
    private String email,nickname;
    private ValidateCardApiServiceHandler.CardData mCardData;

    public AddIndexedCreditCardPaymentMethodApiServiceHandler(String operatorAuthenticatedUser,
            String operatorAuthenticatedPassword, String sessionId, String authenticationToken,
            Parcelable parcelable,
            String nickname) {
        super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
        this.sessionId = sessionId;
        this.authenticationToken = authenticationToken;
        // The cast throws ClassCastException at construction if any other Parcelable type is
        // passed. A null passes the cast but fails later, when generateJsonRequest calls getJSON
        // on it.
        this.mCardData = (ValidateCardApiServiceHandler.CardData)parcelable;
        this.nickname = nickname;
        // The identifier is captured once, at construction. A user change between building and
        // running the handler does not reach the request or the returned email extra.
        this.email = CurrentUserManager.getInstance().getIdentifier();
    }

    @Override
    public JSONObject generateJsonRequest() throws JSONException {
        JSONObject apiRequest = new JSONObject();
        JSONObject request = new JSONObject();

        JSONObject header = super.generateBasicRequestHeader();
        header.put("SessionId", sessionId);
        header.put("AuthenticationToken", authenticationToken);
        request.put("Header", header);

        // The signed-in member's identifier; the identifier type is fixed to email regardless.
        request.put("IdentifierValue", this.email);
        request.put("IdentifierType", MyTioIdentifierType.EmailAddress.toValue());

        request.put("CardData", mCardData.getJSON());
        request.put("CreditCardNickname", this.nickname);

        apiRequest.put("request", request);
        return apiRequest;
    }

    @Override
    public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {
        Intent responseIntent = new Intent();
        JSONObject root = jsonResponse.getJSONObject("d");
        CardPaymentMethod cardPaymentMethod = new CardPaymentMethod();
        // Throws JSONException if the reply lacks d, IndexedCardPaymentMethod or Header.
        cardPaymentMethod.populate(root.getJSONObject("IndexedCardPaymentMethod"));
        JSONObject responseHeader = root
                .getJSONObject("Header");
        responseIntent.putExtra(ApiIntentExtraKey.PaymentMethod.toValue(), cardPaymentMethod);
        responseIntent.putExtra(ApiIntentExtraKey.email.toValue(), this.email);
        responseIntent.putExtra(ApiIntentExtraKey.message.toValue(),
                responseHeader.getString("ResponseDescription"));
        responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);

        return responseIntent;
    }
}
