/*
 * Sends a bank account to be saved as an indexed payment method and turns the server's reply into
 * a result intent. The constructor only stores its arguments. generateJsonRequest adds the session
 * and authentication token to the shared operator header, then adds the account fields; the
 * routing, transit and institution numbers and the agreement are included only when present.
 * generateSuccessResponseIntent expects the reply wrapped in "d", parses the saved account into a
 * BankAccountPaymentMethod and passes on the server's description as the message.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;
import android.text.TextUtils;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.pojo.PreAuthDebitAgreement;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.BankAccountPaymentMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class AddIndexedBankAccountApiServiceHandler extends ApiServiceHandler {

    public static final String KEY_PROGRAM_NAME = "ProgramName";
    public static final String KEY_PROGRAM_ID = "ProgramId";
    private String sessionId,authenticationToken;
    private String routingNumber,accountNumber,accountNickname;
    private String transitNumber, financialInstitutionNumber,customerName;
    private PreAuthDebitAgreement mAgreement;

    public AddIndexedBankAccountApiServiceHandler(String operatorAuthenticatedUser,
            String operatorAuthenticatedPassword, String sessionId, String authenticationToken,
            String routingNumber,
            String accountNumber,
            String accountNickname,
            String transitNumber,
            String financialInstitutionNumber,
            String customerName,
            PreAuthDebitAgreement agreement) {
        super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
        this.sessionId = sessionId;
        this.authenticationToken = authenticationToken;
        this.routingNumber = routingNumber;
        this.accountNumber = accountNumber;
        this.accountNickname = accountNickname;
        this.customerName = customerName;
        this.financialInstitutionNumber = financialInstitutionNumber;
        this.transitNumber = transitNumber;
        this.mAgreement = agreement;
    }

    @Override
    public JSONObject generateJsonRequest() throws JSONException {
        JSONObject apiRequest = new JSONObject();
        JSONObject request = new JSONObject();

        JSONObject header = super.generateBasicRequestHeader();
        header.put("SessionId", sessionId);
        header.put("AuthenticationToken", authenticationToken);
        request.put("Header", header);

        request.put("BankAccountNickname", this.accountNickname);
        request.put("BankAccountNumber", this.accountNumber);
        // TextUtils.isEmpty treats null and "" alike. In the else branch, Android's JSONObject.put
        // with a null value removes the key instead of storing JSON null, so an empty routing
        // number leaves BankAccountRoutingNumber out of the request.
        if(!TextUtils.isEmpty(this.routingNumber)) {
            request.put("BankAccountRoutingNumber", this.routingNumber);
        } else {
            request.put("BankAccountRoutingNumber", null);
        }
        // Transit and institution numbers are written only when non-empty; otherwise their keys
        // are absent, not blank.
        if(!TextUtils.isEmpty(this.transitNumber)) {
            request.put("BankAccountTransitNumber", this.transitNumber);
        }
        if(!TextUtils.isEmpty(this.financialInstitutionNumber)) {
            request.put("BankAccountFinancialInstitutionNumber", this.financialInstitutionNumber);
        }
        // The agreement is optional; when it is null, no Agreement key is sent.
        if(mAgreement != null) {
            request.put("Agreement", mAgreement.getAgreementJson());
        }
        request.put("CustomerName", this.customerName);
        apiRequest.put("request", request);
        
        return apiRequest;
    }

    @Override
    public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {
        Intent responseIntent = new Intent();
        // getJSONObject throws JSONException if d, IndexedBankAccountPaymentMethod or Header is
        // missing, so a malformed success reply reaches the caller as an exception and no intent
        // is built.
        JSONObject root = jsonResponse.getJSONObject("d");
        BankAccountPaymentMethod bankPaymentMethod = new BankAccountPaymentMethod();
        bankPaymentMethod.populate(root.getJSONObject("IndexedBankAccountPaymentMethod"));
        
        JSONObject responseHeader = root
                .getJSONObject("Header");
        // putExtra accepts the parsed method only because BankAccountPaymentMethod is Parcelable
        // or Serializable; the receiver reads it back under the PaymentMethod key.
        responseIntent.putExtra(ApiIntentExtraKey.PaymentMethod.toValue(), bankPaymentMethod);
        responseIntent.putExtra(ApiIntentExtraKey.email.toValue(), this.routingNumber);
        responseIntent.putExtra(ApiIntentExtraKey.message.toValue(),
                responseHeader.getString("ResponseDescription"));
        responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);

        return responseIntent;
    }
}
